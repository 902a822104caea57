/*
 * Works on task_taskbillclassify records. One method climbs the parent chain from a
 * classification, loading one record per level and collecting each level's bound business-bill
 * numbers by id. The other empties the bound bills of a set of classifications and saves them in a
 * single batch.
 */
package kd.ssc.task.business.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @Description: 任务规则分类
 */
public class TaskBillClassifyHelper {

    private static final String ENTITY = "task_taskbillclassify";

    /**
     * 该分类及其所有上级分类，各自绑定的业务编码
     */
    public static Map<Long, List<String>> getAllUpBindBillMapByClassify(Long classifyId) {
        Map<Long, List<String>> bindBillMap = new HashMap<>();
        // Stops at parent id 0 or at an id that loads nothing, and a null classifyId throws
        // NullPointerException on unboxing. Example: 30 with parent 20, whose parent is 0, gives
        // {30: [...], 20: [...]}.
        for (long id = classifyId; id != 0L;) {
            DynamicObject[] classifies = BusinessDataServiceHelper.load(ENTITY, "id,parent,bindbill",
                    new QFilter("id", "=", id).toArray());
            if (classifies.length == 0) {
                break;
            }
            // Numbers keep the collection's order; a classification without bound bills maps to an
            // empty list, not to a missing key.
            bindBillMap.put(id, classifies[0].getDynamicObjectCollection("bindbill").stream()
                    .map(bindBill -> bindBill.getString("number")).collect(Collectors.toList()));
            id = classifies[0].getLong("parent.id");
        }
        return bindBillMap;
    }

    /**
     * 清空分类绑定的业务编码
     */
    public static void clearBindBillByClassify(Set<Long> classifyIds) {
        // An empty set returns before any query, and a null set throws NullPointerException.
        if (classifyIds.isEmpty()) {
            return;
        }
        DynamicObject[] classifies = BusinessDataServiceHelper.load(ENTITY, "id,bindbill",
                new QFilter("id", "in", classifyIds).toArray());
        for (DynamicObject classify : classifies) {
            classify.getDynamicObjectCollection("bindbill").clear();
        }
        // Only ids that loaded are saved; ids with no record are simply absent from the array.
        SaveServiceHelper.save(classifies);
    }
}
