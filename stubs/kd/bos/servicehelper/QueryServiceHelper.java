// Stand-in for the Cosmic platform's QueryServiceHelper: flat query rows of the selected fields (multilingual text as its text), from the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectType rowType = new DynamicObjectType(entity);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (DynamicObject o : DataStore.find(entity, filters, orderBy)) {
            DynamicObject row = new DynamicObject(rowType);
            for (String field : selectFields.split(",")) {
                String name = field.trim();
                if (!name.isEmpty()) {
                    Object v = DataStore.value(o, name);
                    row.set(name, v instanceof LocaleString ? v.toString() : v);
                }
            }
            rows.add(row);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entity) != null;
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !DataStore.find(entity, filters, null).isEmpty();
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> keys = new ArrayList<>();
        for (DynamicObject o : DataStore.find(entity, filters, orderBy)) {
            if (top >= 0 && keys.size() >= top) {
                break;
            }
            keys.add(o.getPkValue());
        }
        return keys;
    }
}
