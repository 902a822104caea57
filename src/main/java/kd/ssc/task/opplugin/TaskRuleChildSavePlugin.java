/*
 * Task rule save operation that registers TaskRuleChildSaveValidatorPlugin for validation. After
 * the save transaction, it removes the bill type and operation cache keys. It then clears the
 * business bill configuration cache for the saved entities' primary keys.
 */
package kd.ssc.task.opplugin;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.ssc.cache.SscDistributeCache;
import kd.ssc.task.formplugin.util.BillAttributeControlUtil;

/**
 * @Description: 任务规则保存插件
 */
public class TaskRuleChildSavePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TaskRuleChildSaveValidatorPlugin());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // The saved entities are read first, and their keys drive the bill configuration cache
        // cleanup after the two fixed keys are removed.
        DynamicObject[] dataEntities = e.getDataEntities();

        // 清除缓存
        SscDistributeCache.remove("ssc-task-billtype");
        SscDistributeCache.remove("ssc-task-operation");

        // 清除关联的业务单据配置缓存
        clearBillAttriConfigCache(dataEntities);
    }

    /**
     * 清除业务单据配置缓存
     * @param dataEntities 数据实体
     *
     * */
    private void clearBillAttriConfigCache(DynamicObject[] dataEntities) {
        // With no saved entities there are no keys to clear, so the utility is not called.
        if(dataEntities == null || dataEntities.length == 0){
            return;
        }

        // 存储关联的分录ID
        Set<Long> childPkIds = new HashSet<>();
        for (DynamicObject dataEntity : dataEntities) {
            Object pkValue = dataEntity.getPkValue();
            // Only Long primary keys are collected; keys of any other type are skipped, and
            // duplicates collapse in the set.
            if(pkValue instanceof Long){
                childPkIds.add((Long)pkValue);
            }
        }

        // 根据分录ID清除缓存
        BillAttributeControlUtil.clearBillAttriConfigCacheByChildPkIds(childPkIds);
    }
}
