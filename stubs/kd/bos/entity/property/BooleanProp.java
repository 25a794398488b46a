// Stand-in for the Cosmic platform's BooleanProp: a yes/no field.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
}
