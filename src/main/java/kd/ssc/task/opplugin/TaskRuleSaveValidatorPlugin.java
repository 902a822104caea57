/*
 * Validates task_taskbill saves by collecting number, name and rule-classification problems per
 * record into one buffer. They are reported as a single Error-level message whose final "；"
 * becomes "。". CommonValidateUtil does the empty and uniqueness checks, scoped to the record's
 * ssccenter and excluding the record's own id.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.util.CommonValidateUtil;

/**
 * @Description: 任务规则保存校验插件
 */
public class TaskRuleSaveValidatorPlugin extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        this.setEntityKey("task_taskbill");
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            // One buffer per record; tips append in the order of the checks below, so an empty
            // record yields "编号不能为空；名称不能为空；规则分类不能为空。".
            StringBuffer errorMsg = new StringBuffer();
            // The key is read through its string form; non-numeric text would throw
            // NumberFormatException.
            Long id = Long.valueOf(String.valueOf(dataEntity.getBillPkId()));
            String number = dataEntity.getValue("number") == null ? null : dataEntity.getValue("number").toString();
            String name = dataEntity.getValue("name") == null ? null : dataEntity.getValue("name").toString();
            DynamicObject ssccenterDynObj = (DynamicObject) dataEntity.getValue("ssccenter");
            // A missing centre becomes 0, so uniqueness is then checked among records whose
            // ssccenter is 0.
            Long ssccenter = ssccenterDynObj == null ? 0L : ssccenterDynObj.getLong("id");

            // 编号、名称在共享中心内唯一
            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_taskbill", id, "number", number,
                    "ssccenter", ssccenter,
                    ResManager.loadKDString("编号不能为空；", "TaskRuleSaveValidatorPlugin_0", "ssc-task-opplugin"),
                    ResManager.loadKDString("该编号已存在；", "TaskRuleSaveValidatorPlugin_1", "ssc-task-opplugin"),
                    errorMsg);
            // The name check runs even when the number check failed, so both tips can appear in
            // one message.
            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_taskbill", id, "name", name,
                    "ssccenter", ssccenter,
                    ResManager.loadKDString("名称不能为空；", "TaskRuleSaveValidatorPlugin_2", "ssc-task-opplugin"),
                    ResManager.loadKDString("该名称已存在；", "TaskRuleSaveValidatorPlugin_3", "ssc-task-opplugin"),
                    errorMsg);
            // 规则分类
            if (dataEntity.getValue("group") == null) {
                errorMsg.append(ResManager.loadKDString("规则分类不能为空；", "TaskRuleSaveValidatorPlugin_4",
                        "ssc-task-opplugin"));
            }

            // A record that passes every check gets no message at all.
            if (errorMsg.length() > 0) {
                addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
            }
        }
    }
}
