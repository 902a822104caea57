/*
 * Hooks into the task-parameter-control save operation; its onAddValidators override adds no
 * validators of its own.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @Description: 任务参数控制保存插件
 */
public class TaskParamControlSavePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
    }


}
