// Stand-in for the Cosmic platform's SaveServiceHelper: stores records in the in-memory store, replacing by key; a missing key gets a new id.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Object pk = obj.getPkValue();
            if (pk == null || "".equals(pk.toString()) || "0".equals(pk.toString())) {
                obj.setPkValue(ID.genLongId());
            }
            String key = obj.getPkValue().toString();
            List<DynamicObject> records = DataStore.all(obj.getDynamicObjectType().getName());
            records.removeIf(o -> o.getPkValue() != null && key.equals(o.getPkValue().toString()));
            records.add(obj);
        }
        return objs;
    }
}
