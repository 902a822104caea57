/*
 * Stand-in for the business platform's DynamicObject, which the platform itself provides to the
 * plug-ins. Not the platform's code: a plain record of values by key, written from its callers.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final String entityName;

    /** Values by lower-cased key: field keys are not case-sensitive. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** A dotted key such as "parent.id" reads through the reference named by its first part. */
    public Object get(String key) {
        String lower = key.toLowerCase();
        int dot = lower.indexOf('.');
        if (dot < 0) {
            return values.get(lower);
        }
        Object ref = values.get(lower.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(lower.substring(dot + 1)) : null;
    }

    /** A dotted key makes the reference named by its first part when it is missing. */
    public void set(String key, Object value) {
        String lower = key.toLowerCase();
        int dot = lower.indexOf('.');
        if (dot < 0) {
            values.put(lower, value);
            return;
        }
        String refKey = lower.substring(0, dot);
        if (!(values.get(refKey) instanceof DynamicObject)) {
            values.put(refKey, new DynamicObject(refKey));
        }
        ((DynamicObject) values.get(refKey)).set(lower.substring(dot + 1), value);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = get(key);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    /** An unset entry is made empty, so that rows added to it are kept. */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        if (get(key) == null) {
            set(key, new DynamicObjectCollection());
        }
        return (DynamicObjectCollection) get(key);
    }

    /** The value of "id", 0 until the record is saved. */
    public Object getPkValue() {
        Object id = get("id");
        return id == null ? 0L : id;
    }

    /** A copy of the whole record, its entries and references included, as the store keeps it. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((key, value) -> copy.values.put(key, copyOf(value)));
        return copy;
    }

    private static Object copyOf(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                rows.add(row.copy());
            }
            return rows;
        }
        return value;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
