// Stand-in for the Cosmic platform's NameVersionEntryProp: the entry keeping a record's name versions.
package kd.bos.entity.property;

import kd.bos.entity.EntryType;

public class NameVersionEntryProp extends EntryProp {
    public NameVersionEntryProp(String name, EntryType itemType) {
        super(name, itemType);
    }
}
