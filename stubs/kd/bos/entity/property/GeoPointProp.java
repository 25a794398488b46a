// Stand-in for the Cosmic platform's GeoPointProp: a geographic point field.
package kd.bos.entity.property;

public class GeoPointProp extends FieldProp {
}
