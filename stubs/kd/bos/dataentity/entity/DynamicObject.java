// Stand-in for the Cosmic platform's DynamicObject: a record of a type, its values by property name; dotted names walk references.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object get(String name) {
        String key = name.toLowerCase();
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object ref = get(name.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
        }
        if (key.endsWith("_id") && values.get(key.substring(0, key.length() - 3)) instanceof DynamicObject) {
            return ((DynamicObject) values.get(key.substring(0, key.length() - 3))).getPkValue();
        }
        IDataEntityProperty p = type.getProperties().get(name);
        if (p instanceof EntryProp || p instanceof MulBasedataProp) {
            DynamicObjectCollection rows = new DynamicObjectCollection(
                    p instanceof EntryProp ? ((EntryProp) p).getDynamicCollectionItemPropertyType() : null, this);
            values.put(key, rows);
            return rows;
        }
        // In this stub, a name the type does not define gives null, whereas the platform's
        // DynamicObject throws for a property that does not exist.
        return null;
    }

    public void set(String name, Object value) {
        // In this stub, setting an undefined name on a plain DynamicObjectType adds a field to the
        // type, whereas the platform's DynamicObject rejects a property its type lacks.
        if (type.getClass() == DynamicObjectType.class && !type.getProperties().containsKey(name)) {
            FieldProp p = new FieldProp();
            p.setName(name);
            type.addProperty(p);
        }
        values.put(name.toLowerCase(), value);
    }

    public Object getPkValue() {
        ISimpleProperty pk = type.getPrimaryKey();
        return get(pk == null ? "id" : pk.getName());
    }

    public void setPkValue(Object pk) {
        ISimpleProperty key = type.getPrimaryKey();
        set(key == null ? "id" : key.getName(), pk);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v == null) {
            v = new DynamicObjectCollection(null, this);
            set(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null || v instanceof LocaleString ? (LocaleString) v : new LocaleString(v.toString());
    }

    /** The values as set, by lower-case name (used by the stand-in's store). */
    public Map<String, Object> getValues() {
        return values;
    }
}
