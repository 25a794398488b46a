// Stand-in for the Cosmic platform's VarcharProp: a text primary key.
package kd.bos.entity.property;

public class VarcharProp extends PKFieldProp {
}
