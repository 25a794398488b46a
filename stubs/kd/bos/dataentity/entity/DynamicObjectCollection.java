// Stand-in for the Cosmic platform's DynamicObjectCollection: a list of records (query rows, entry rows).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    public DynamicObjectCollection() {
    }

    /**
     * Ignores both arguments; the platform keeps them as the item type and parent.
     */
    public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {
    }
}
