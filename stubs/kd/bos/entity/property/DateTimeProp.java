// Stand-in for the Cosmic platform's DateTimeProp: a date-time field.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
}
