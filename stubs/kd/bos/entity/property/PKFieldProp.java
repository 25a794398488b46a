// Stand-in for the Cosmic platform's PKFieldProp: the primary key field.
package kd.bos.entity.property;

public class PKFieldProp extends FieldProp {
}
