// Stand-in for the Cosmic platform's record store: one in-memory list of DynamicObjects per entity name, shared by every helper.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class DataStore {
    private static final Map<String, List<DynamicObject>> RECORDS = new ConcurrentHashMap<>();
    private static final Map<String, DynamicObjectType> BARE_TYPES = new ConcurrentHashMap<>();

    private DataStore() {
    }

    public static List<DynamicObject> all(String entity) {
        return RECORDS.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public static void clear() {
        RECORDS.clear();
        BARE_TYPES.clear();
    }

    static DynamicObjectType bareType(String entity) {
        return BARE_TYPES.computeIfAbsent(entity, DynamicObjectType::new);
    }

    public static List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = all(entity).stream().filter(o -> {
            if (filters != null) {
                for (QFilter f : filters) {
                    if (f != null && !f.matches(o)) {
                        return false;
                    }
                }
            }
            return true;
        }).collect(Collectors.toList());
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            found.sort(comparator(orderBy));
        }
        return found;
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            Comparator<DynamicObject> c = (a, b) -> compare(value(a, field), value(b, field));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    static Object value(DynamicObject o, String field) {
        Object v = o.get(field);
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
