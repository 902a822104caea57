/*
 * Static test helpers. They build records from alternating keys and values, append entry rows,
 * store records through SaveServiceHelper and run named operations through OperationServiceHelper.
 * They also load records by id and assert refused saves.
 */
package kd.ssc.task.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Records made as a user enters them, and the operations run on them as the platform does. */
public final class Records {

    public static DynamicObject record(String entityName, Object... keysAndValues) {
        DynamicObject record = new DynamicObject(entityName);
        // Keys and values must alternate. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key, and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            record.set((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return record;
    }

    /** A record already in the store, as data that the user picks. */
    public static DynamicObject stored(String entityName, Object... keysAndValues) {
        return store(record(entityName, keysAndValues));
    }

    public static DynamicObject store(DynamicObject record) {
        // Returns the first element of the save result, which callers use for its primary key.
        return SaveServiceHelper.save(new DynamicObject[] {record})[0];
    }

    public static DynamicObject row(DynamicObject record, String entry, Object... keysAndValues) {
        // Every row is created with entity name "entry", whatever collection it joins; it is
        // returned so callers can change it.
        DynamicObject row = record("entry", keysAndValues);
        record.getDynamicObjectCollection(entry).add(row);
        return row;
    }

    public static OperationResult run(String operation, DynamicObject record) {
        // Takes the entity name from the record, so the same helper runs save or delete on any
        // entity.
        return OperationServiceHelper.executeOperate(operation, record.getEntityName(), new DynamicObject[] {record});
    }

    /** The save is refused with these messages, and the record is not stored. */
    public static void assertRefused(DynamicObject record, String... messages) {
        // Requires failure, the exact messages in order, and a primary key still 0. The record
        // must therefore be new when passed in.
        OperationResult result = run("save", record);
        assertFalse(result.isSuccess());
        assertEquals(List.of(messages), result.getMessages());
        assertEquals(0L, record.getPkValue());
    }

    public static DynamicObject load(String entityName, Object id) {
        // Loads only the id field and returns null when nothing matches, so tests can assertNull
        // after a delete.
        DynamicObject[] found = BusinessDataServiceHelper.load(entityName, "id", new QFilter("id", "=", id).toArray());
        return found.length == 0 ? null : found[0];
    }

    private Records() {
    }
}
