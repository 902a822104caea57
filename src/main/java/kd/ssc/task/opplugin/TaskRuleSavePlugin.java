/*
 * Runs the save operation for task processing rules (task_taskbill), filling defaults before the
 * transaction and syncing related records during and after it. beginOperationTransaction reads the
 * child-page ids stored in the database into curChildPKs. endOperationTransaction compares them
 * with the entries being saved: remaining children get the rule's image flag, opinions and
 * coefficients are saved, and removed children are deleted along with their task subjects. It then
 * clears the bound business code of upper classifications that no longer contain the rule's code.
 * curChildPKs is shared state, so beginOperationTransaction must run before
 * endOperationTransaction on the same instance.
 */
package kd.ssc.task.opplugin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ssc.cache.SscDistributeCache;
import kd.ssc.task.business.helper.TaskBillClassifyHelper;
import kd.ssc.task.formplugin.util.BillAttributeControlUtil;
import kd.ssc.task.util.TaskRuleUtil;

/**
 * 任务处理规则保存插件
 */
public class TaskRuleSavePlugin extends AbstractOperationServicePlugIn {

    /**
     * 事务开始前，规则下所有子页面的ID
     */
    private Set<Long> curChildPKs = new HashSet<>(3);

    /**
     * 获取数据库中未在操作前加载的字段值
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Keys added here are loaded with the entities, so later steps can read them: bindbill and
        // bindbill_new before the transaction, ssccenter for opinions and coefficients, and group
        // for the classification check.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("ssccenter");
        fieldKeys.add("bindbill");
        fieldKeys.add("bindbill_new");
        fieldKeys.add("applycond");
        fieldKeys.add("sscbillorgpar");
        fieldKeys.add("effective");
        fieldKeys.add("group"); // 规则分类
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The three validators run before any of the transaction steps below, so records that fail
        // them never reach the child-page or classification updates.
        e.addValidator(new TaskRuleSaveValidatorPlugin());
        // 业务单据是否属于业务单据适用的共享组织校验
        e.addValidator(new BizBillOrgValidator());
        // 校验票据处理
        e.addValidator(new VoucherHandlerValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        for (DynamicObject dataEntity : e.getDataEntities()) {
            DynamicObject bindBill = dataEntity.getDynamicObject("bindbill");
            //若旧字段bindbill为空，将业务编码bindbill_new同步到bindbill上
            if (bindBill == null) {
                // The old bindbill reference gets its id from the dentityid of bindbill_new, so
                // rules saved with only the new field still carry a value in the old one.
                dataEntity.set("bindbill.id", dataEntity.getString("bindbill_new.dentityid"));
            }
            Boolean isEmbed = dataEntity.getBoolean("isembed");
            // A null flag is stored as false, so isembed is never left empty.
            if (isEmbed == null) {
                dataEntity.set("isembed", false);
            }
            // 外部ERP为空时填充默认外部ERP
            DynamicObject externalErp = dataEntity.getDynamicObject("externalerp");
            if (externalErp == null) {
                // Rules with no external ERP get this fixed default id.
                dataEntity.set("externalerp.id", 427215148743160832L);
            }
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities == null) {
            return;
        }
        //事务开始前，拿到规则底下所有子页面分录的ID
        Set<Object> taskbillIds = new HashSet<>(3);
        for (DynamicObject dataEntity : dataEntities) {
            taskbillIds.add(dataEntity.getPkValue());
        }
        // One query covers every rule in the batch, so curChildPKs holds the children of all of
        // them together.
        QFilter idFil = new QFilter("id", "in", taskbillIds);
        String algoKey = TaskRuleSavePlugin.class + ".beginOperationTransaction()";
        // Each row pairs a rule id with one childpkid from its entries, so a rule with three
        // entries yields three rows.
        try (DataSet dSet = QueryServiceHelper.queryDataSet(algoKey, "task_taskbill", "id, entryentity.childpkid childpkid",
                new QFilter[]{idFil}, null)) {
            for (Row row : dSet) {
                // Example: two rules storing children {11, 12} and {20} leave curChildPKs as {11,
                // 12, 20}.
                curChildPKs.add(row.getLong("childpkid"));
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities == null) {
            return;
        }
        for (DynamicObject dataEntity : dataEntities) {
            //得到此次修改后，分录剩余的子页面ID
            Set<Long> newChildPKs = new HashSet<>(3);
            DynamicObjectCollection dynObjs = dataEntity.getDynamicObjectCollection("entryentity");
            for (DynamicObject dynObj : dynObjs) {
                // These are the child ids after the edit, and they decide both which children are
                // updated and which survive.
                newChildPKs.add(dynObj.getLong("childpkid"));
            }
            //将最新的是否需要影像数据，直接更新到子页面上。
            updateAllChildPageSomeInfo(dataEntity, newChildPKs);
            //保存分录的操作意见和效率系数
            updateOpinionAndCoeff(dataEntity, (Long) dataEntity.getPkValue());
            //原有的子页面去除最新的子页面，得到需要删除的子页面ID
            curChildPKs.removeAll(newChildPKs);
        }
        //删除被移除的子页面及其关联的任务主题
        if (curChildPKs.size() > 0) {
            // Task subjects are deleted first because their ids are read from the child rows;
            // deleting the children first would lose tasksubjectid. Example: stored {11, 12, 20},
            // saved entries {11} and {20}, leaving {12} to delete.
            deleteTaskSubject(curChildPKs);
            QFilter childIdFil = new QFilter("id", "in", curChildPKs);
            DeleteServiceHelper.delete("task_taskbill_child", childIdFil.toArray());
        }

        /**
         * 此段代码为了处理，规则绑定的业务编码变更后，分类的绑定业务编码需要重新调整。
         * 校验方式：此规则绑定的业务编码，根据分类查找其所有上层分类的绑定业务编码中是否含有此业务编码：
         *        1:如果不含，需要清空该分类的绑定业务编码;
         *        2:如果包含，不需要做处理。
         */
        for (DynamicObject dataEntity : dataEntities) {
            String bindBill = dataEntity.getString("bindbill_new.number"); // 规则的绑定业务编码
            DynamicObject groupDynamicObject = (DynamicObject) dataEntity.get("group");
            // The lookup starts at the parent classification, so the rule's own group is not among
            // the classifications checked.
            Long parentId = groupDynamicObject.getLong("parent.id"); //规则分类的上级分类PK

            Map<Long, List<String>> bindBillListMap = TaskBillClassifyHelper.getAllUpBindBillMapByClassify(parentId);
            Set<Long> clearGroupIdSet = new HashSet<>();
            Iterator<Map.Entry<Long, List<String>>> iterator = bindBillListMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, List<String>> next = iterator.next();
                Long key = next.getKey();
                List<String> bindBillListItem = next.getValue();
                // Example: an upper classification bound to [A, B] while the rule binds C is
                // cleared. A classification with an empty list is left alone, and so is one whose
                // list contains C.
                if (CollectionUtils.isNotEmpty(bindBillListItem) && !bindBillListItem.contains(bindBill)) {
                    clearGroupIdSet.add(key);
                }
            }
            //批量清空不需要的绑定业务编码
            TaskBillClassifyHelper.clearBindBillByClassify(clearGroupIdSet);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // These caches are removed after commit, so the next read reloads bill types and
        // operations with the saved rules.
        SscDistributeCache.remove("ssc-task-billtype");
        SscDistributeCache.remove("ssc-task-operation");
        clearBillAttriConfigCache(e.getDataEntities());
    }

    private void clearBillAttriConfigCache(DynamicObject[] dataEntities) {
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        for (DynamicObject dataEntity : dataEntities) {
            // The rule's primary key is passed as the bill type id when clearing the attribute
            // cache.
            long billTypeId = (long)dataEntity.getPkValue();
            Set<Long> taskTypeIds = new HashSet<>(3);
            DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection("entryentity");
            if (entries != null) {
                for (DynamicObject entry : entries) {
                    long taskType = entry.getLong("tasktype.id");
                    // Entries with no task type read as 0 and are skipped, so only real task types
                    // are passed on.
                    if (taskType > 0) {
                        taskTypeIds.add(taskType);
                    }
                }
            }

            BillAttributeControlUtil.clearBillAttriConfigCache(billTypeId, taskTypeIds);
        }
    }

    /**
     * 删除已移除的子页面所关联的任务主题
     */
    private void deleteTaskSubject(Set<Long> childPKs) {
        Set<Long> taskSubIds = new HashSet<>();
        String algoKey = TaskRuleSavePlugin.class + ".deleteTaskSubject()";
        QFilter idFil = new QFilter("id", "in", childPKs);
        // tasksubjectid is read for each child being removed and collected into a set, so a
        // subject shared by several children is deleted once.
        try (DataSet dSet = QueryServiceHelper.queryDataSet(algoKey, "task_taskbill_child", "id,tasksubjectid",
                idFil.toArray(), null)) {
            for (Row row : dSet) {
                taskSubIds.add(row.getLong("tasksubjectid"));
            }
        }
        // With no subjects found, the delete call is skipped.
        if (taskSubIds.size() > 0) {
            QFilter subIdsFil = new QFilter("id", "in", taskSubIds);
            DeleteServiceHelper.delete("task_tasksubject", subIdsFil.toArray());
        }
    }

    private void updateAllChildPageSomeInfo(DynamicObject dataEntity, Set<Long> childPKs) {
        // A rule with no entries has no children to update, so nothing is loaded or saved.
        if (childPKs.size() == 0) {
            return;
        }
        // Every remaining child gets the rule's current isneedimage value in its needimage field,
        // and all of them are saved in one call.
        String isNeed = dataEntity.getString("isneedimage");
        QFilter idFil = new QFilter("id", "in", childPKs);
        DynamicObject[] taskbillChildren = BusinessDataServiceHelper.load("task_taskbill_child", "id,needimage",
                new QFilter[]{idFil});
        for (DynamicObject child : taskbillChildren) {
            child.set("needimage", isNeed);
        }
        SaveServiceHelper.save(taskbillChildren);
    }

    private void updateOpinionAndCoeff(DynamicObject dataEntity, Long taskbillId) {
        DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("entryentity");
        // 保存操作意见
        Object ssccenter = dataEntity.get("ssccenter");
        // Both TaskRuleUtil calls receive the same rule id, entries and shared service center, so
        // opinions and coefficients are saved from one entry set.
        TaskRuleUtil.saveOpinionByEntryCol(taskbillId, entryCollection, ssccenter);
        // 保存任务类型中效率系数
        TaskRuleUtil.saveCoefficientsByEntry(taskbillId, entryCollection, ssccenter);
    }
}
