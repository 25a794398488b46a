// Stand-in for the Cosmic platform's BusinessDataServiceHelper: new records and loads of stored records from the in-memory store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        try {
            return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        } catch (RuntimeException notRegistered) {
            return new DynamicObject(DataStore.bareType(entity));
        }
    }

    /**
     * selectFields is ignored: the stored records come back whole, while the platform loads only
     * the named properties into new objects.
     */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return DataStore.find(entity, filters, null).toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        return loadFromCache(entity, selectFields, filters, null);
    }

    /**
     * Nothing is cached; each call searches the store afresh, unlike the platform's cached load.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject o : DataStore.find(entity, filters, orderBy)) {
            map.put(o.getPkValue(), o);
        }
        return map;
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        for (DynamicObject o : DataStore.all(entity)) {
            Object key = o.getPkValue();
            if (key != null && pk != null && key.toString().equals(pk.toString())) {
                return o;
            }
        }
        return null;
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = DataStore.find(entity, filters, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(String entity, String selectFields, QFilter[] filters) {
        return loadSingle(entity, selectFields, filters);
    }
}
