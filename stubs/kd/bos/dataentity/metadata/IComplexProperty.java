// Stand-in for the Cosmic platform's IComplexProperty: a property referencing an object of another type.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
    IDataEntityType getComplexType();
}
