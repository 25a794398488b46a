// Stand-in for the Cosmic platform's OrmUtils: copies a DynamicObject (entry rows too), clearing the keys when asked.
package kd.bos.dataentity.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class OrmUtils {
    private OrmUtils() {
    }

    /**
     * Ignores onlyDbProperty and copies every value; the platform, when it is true, copies only
     * database properties.
     */
    public static Object clone(DynamicObject dataEntity, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        DynamicObject copy = new DynamicObject(dataEntity.getDynamicObjectType());
        for (Map.Entry<String, Object> e : dataEntity.getValues().entrySet()) {
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) value;
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : src) {
                    rows.add((DynamicObject) clone(row, onlyDbProperty, clearPrimaryKeyValue));
                }
                value = rows;
            }
            copy.set(e.getKey(), value);
        }
        if (clearPrimaryKeyValue) {
            copy.setPkValue(null);
        }
        return copy;
    }
}
