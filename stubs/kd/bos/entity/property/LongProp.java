// Stand-in for the Cosmic platform's LongProp: a long primary key.
package kd.bos.entity.property;

public class LongProp extends PKFieldProp {
}
