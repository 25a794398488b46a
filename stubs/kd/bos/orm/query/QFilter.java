// Stand-in for the Cosmic platform's QFilter: a condition on a (dotted) property, joined with and/or, evaluated on stored records.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Conditions are tested on in-memory records, and values match when they are equal as objects or
 * as strings, whereas the platform's QFilter is turned into a database query.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the record meets this filter (the stand-in's store evaluates filters with it). */
    public boolean matches(DynamicObject obj) {
        boolean result = test(obj);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).matches(obj);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean test(DynamicObject obj) {
        Object actual = key(obj.get(property));
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> same(actual, v));
            case "is not null":
                return actual != null && !"".equals(actual);
            // Any other comparison, such as ">" or "like", throws here, unlike the platform's
            // QFilter, which accepts them.
            default:
                throw new UnsupportedOperationException("QFilter " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return value == null ? new ArrayList<>() : Arrays.asList(value);
    }

    private static Object key(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static boolean same(Object a, Object b) {
        b = key(b);
        if (Objects.equals(a, b)) {
            return true;
        }
        return a != null && b != null && a.toString().equals(b.toString());
    }
}
