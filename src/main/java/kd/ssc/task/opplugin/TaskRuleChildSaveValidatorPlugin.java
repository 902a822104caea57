/*
 * Refuses a task_taskbill_child whose entryentitylevel rows name the same priority more than once,
 * judged by priority id.
 */
package kd.ssc.task.opplugin;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @Description: 任务规则子页面保存校验插件
 */
public class TaskRuleChildSaveValidatorPlugin extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        this.setEntityKey("task_taskbill_child");
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObjectCollection levels = dataEntity.getDataEntity().getDynamicObjectCollection("entryentitylevel");
            // A new set per record, so one priority used by two different records is allowed.
            Set<Long> priorityIds = new HashSet<>();
            // Rows with no priority are skipped. Example: rows 紧急, 紧急 give "优先级“紧急”重复。".
            for (DynamicObject level : levels) {
                DynamicObject priority = level.getDynamicObject("priority");
                // 同一优先级只能出现一次
                if (priority != null && !priorityIds.add(priority.getLong("id"))) {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("优先级“%s”重复。",
                            "TaskRuleChildSaveValidatorPlugin_0", "ssc-task-opplugin"), priority.getString("name")));
                    // Stopping here means three copies, or two different repeated priorities,
                    // still yield one message per record.
                    break;
                }
            }
        }
    }
}
