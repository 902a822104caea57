/*
 * Stand-in for the business platform's QFilter: one condition on a record's field, tested in
 * memory. A path through an entry, such as "entryentity1.usergroup", matches when any row does;
 * a reference compares by its id.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean test(DynamicObject record) {
        return valuesAt(record, property.toLowerCase()).stream().anyMatch(this::matches);
    }

    private boolean matches(Object fieldValue) {
        String key = key(fieldValue);
        switch (cp) {
            case "=":
                return key.equals(key(value));
            case "!=":
                return !key.equals(key(value));
            case "in":
                return ((Collection<?>) value).stream().anyMatch(item -> key.equals(key(item)));
            default:
                // Other operators, such as ">" or "like", throw here, unlike the platform's
                // QFilter, which supports them.
                throw new UnsupportedOperationException(cp);
        }
    }

    private static String key(Object value) {
        return String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
    }

    private static List<Object> valuesAt(DynamicObject record, String path) {
        int dot = path.indexOf('.');
        Object value = record.get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) {
            return Collections.singletonList(value);
        }
        List<Object> values = new ArrayList<>();
        if (value instanceof DynamicObject) {
            values.addAll(valuesAt((DynamicObject) value, path.substring(dot + 1)));
        } else if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                values.addAll(valuesAt(row, path.substring(dot + 1)));
            }
        }
        return values;
    }
}
