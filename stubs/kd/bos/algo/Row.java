/*
 * Stand-in for the business platform's Row: one row of a query, its values by selected name.
 */
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Long getLong(String name) {
        Object value = values.get(name);
        return value == null ? null : Long.valueOf(value.toString());
    }
}
