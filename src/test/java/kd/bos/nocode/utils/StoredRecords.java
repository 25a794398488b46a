/*
 * A test helper that builds a record of any entity from alternating name and value arguments. An
 * odd argument count throws ArrayIndexOutOfBoundsException, and a non-String name throws
 * ClassCastException.
 */
package kd.bos.nocode.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** 测试用：把一条记录（属性名、值交替给出）存进平台替身。 */
final class StoredRecords {

    private StoredRecords() {
    }

    static DynamicObject save(String entity, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }
}
