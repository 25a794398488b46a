// Stand-in for the Cosmic platform's IDataEntityType: an entity type with named properties.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
    String getName();

    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();
}
