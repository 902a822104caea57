/*
 * Stand-in for the business platform's ORM and its database: one in-memory store of records by
 * entity name, for this process.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class ORM {

    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();

    private static long lastId = 100000L;

    public static ORM create() {
        return new ORM();
    }

    public boolean exists(String entityName, QFilter[] filters) {
        return !find(entityName, filters).isEmpty();
    }

    /**
     * Selects "path alias" fields, separated by commas; a reference gives its id. A field through
     * an entry, such as "entryentity.childpkid childpkid", gives one row per row of that entry.
     */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        // algoKey is not used here, whereas the platform's ORM uses it to name the query's
        // DataSet.
        List<String[]> fields = Arrays.stream(selectFields.split(","))
                .map(field -> field.trim().split("\\s+")).collect(Collectors.toList());
        List<Row> rows = new ArrayList<>();
        for (DynamicObject record : find(entityName, filters)) {
            String entry = null;
            for (String[] field : fields) {
                int dot = field[0].indexOf('.');
                if (dot > 0 && record.get(field[0].substring(0, dot)) instanceof DynamicObjectCollection) {
                    entry = field[0].substring(0, dot).toLowerCase();
                }
            }
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null)
                    : record.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (String[] field : fields) {
                    String path = field[0].toLowerCase();
                    Object value = entry != null && path.startsWith(entry + ".")
                            ? entryRow.get(path.substring(entry.length() + 1)) : record.get(path);
                    values.put(field[field.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                rows.add(new Row(values));
            }
        }
        return new DataSet(rows);
    }

    /** The stored records that pass every filter, as they are stored. */
    public static synchronized List<DynamicObject> find(String entityName, QFilter[] filters) {
        return TABLES.getOrDefault(entityName, Collections.emptyList()).stream()
                .filter(record -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(record)))
                .collect(Collectors.toList());
    }

    /** Stores a copy of the record, in place of the one with its id; a new record gets an id. */
    public static synchronized void store(DynamicObject record) {
        if (Long.valueOf(0L).equals(record.getPkValue())) {
            record.set("id", ++lastId);
        }
        List<DynamicObject> table = TABLES.computeIfAbsent(record.getEntityName(), k -> new ArrayList<>());
        table.removeIf(stored -> stored.getPkValue().equals(record.getPkValue()));
        table.add(record.copy());
    }

    public static synchronized int remove(String entityName, QFilter[] filters) {
        List<DynamicObject> found = find(entityName, filters);
        TABLES.getOrDefault(entityName, new ArrayList<>()).removeAll(found);
        return found.size();
    }
}
