// Stand-in for the Cosmic platform's DecimalProp: a number field.
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {
}
