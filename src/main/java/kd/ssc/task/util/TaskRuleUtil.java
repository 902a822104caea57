/*
 * Rewrites a task rule's task_opinion or task_coefficient records from its entry rows; both public
 * methods go through saveByEntry with the entity and field names.
 */
package kd.ssc.task.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @Description: 任务规则分录的操作意见和效率系数
 */
public class TaskRuleUtil {

    /**
     * 按分录的任务类型重新保存规则的操作意见
     */
    public static void saveOpinionByEntryCol(Long taskbillId, DynamicObjectCollection entries, Object ssccenter) {
        saveByEntry("task_opinion", "opinion", taskbillId, entries, ssccenter);
    }

    /**
     * 按分录的任务类型重新保存规则的效率系数
     */
    public static void saveCoefficientsByEntry(Long taskbillId, DynamicObjectCollection entries, Object ssccenter) {
        saveByEntry("task_coefficient", "coefficient", taskbillId, entries, ssccenter);
    }

    private static void saveByEntry(String entityName, String field, Long taskbillId, DynamicObjectCollection entries,
            Object ssccenter) {
        // The delete is unconditional and comes first, so an empty entry collection, or one
        // without task types, leaves the rule with no records of that kind.
        DeleteServiceHelper.delete(entityName, new QFilter("taskbill", "=", taskbillId).toArray());
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject entry : entries) {
            // Untyped entries are skipped; two entries with the same task type yield two records.
            if (entry.get("tasktype") != null) {
                DynamicObject record = new DynamicObject(entityName);
                record.set("taskbill", taskbillId);
                record.set("tasktype", entry.get("tasktype"));
                record.set("ssccenter", ssccenter);
                // field is both the source and the target key, so entries must carry a property of
                // that name; an entry's coefficient 2 becomes the record's coefficient 2, and a
                // missing value is copied as null.
                record.set(field, entry.get(field));
                records.add(record);
            }
        }
        // All new records go out in one save call; the array is empty when no entry has a task
        // type.
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }
}
