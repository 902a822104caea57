/*
 * Invalidates bill-attribute configuration entries in SscDistributeCache, whose keys are the
 * prefix, the rule id, a dash and the task type id. One method builds keys directly from a rule id
 * and type ids. The other finds each child page's rule and task type through a task_taskbill query
 * and removes those keys.
 */
package kd.ssc.task.formplugin.util;

import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.cache.SscDistributeCache;

/**
 * @Description: 业务单据属性配置
 */
public class BillAttributeControlUtil {

    /**
     * 业务单据属性配置在缓存中的键的前缀，其后为任务规则ID和任务类型ID
     */
    public static final String BILL_ATTRI_CONFIG_CACHE = "ssc-task-billattriconfig-";

    /**
     * 清除任务规则下各任务类型的业务单据属性配置缓存
     */
    public static void clearBillAttriConfigCache(long ruleId, Set<Long> taskTypeIds) {
        for (Long taskTypeId : taskTypeIds) {
            // Example: rule 42 with types {3103} removes "ssc-task-billattriconfig-42-3103"; keys
            // of types not in the set stay cached.
            SscDistributeCache.remove(BILL_ATTRI_CONFIG_CACHE + ruleId + "-" + taskTypeId);
        }
    }

    /**
     * 根据子页面ID找到任务规则分录，清除其业务单据属性配置缓存
     */
    public static void clearBillAttriConfigCacheByChildPkIds(Set<Long> childPkIds) {
        // An empty set returns before querying.
        if (childPkIds.isEmpty()) {
            return;
        }
        QFilter childFilter = new QFilter("entryentity.childpkid", "in", childPkIds);
        // try-with-resources closes the DataSet even if a removal throws.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(BillAttributeControlUtil.class.getName(), "task_taskbill",
                "id, entryentity.childpkid childpkid, entryentity.tasktype tasktype", childFilter.toArray(), null)) {
            for (Row row : dataSet) {
                // Only rows whose childpkid is in the set clear a key, so another entry of the
                // same rule with a different child page keeps its cached type.
                if (childPkIds.contains(row.getLong("childpkid"))) {
                    SscDistributeCache.remove(BILL_ATTRI_CONFIG_CACHE + row.getLong("id") + "-" + row.getLong("tasktype"));
                }
            }
        }
    }
}
