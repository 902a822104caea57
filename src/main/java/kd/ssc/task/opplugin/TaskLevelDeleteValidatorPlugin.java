/*
 * Blocks deletion of task priority levels that are system presets. For each entity being deleted,
 * validate reads the ispresets flag of the stored task_tasklevel row with the same id. When the
 * flag is set, it adds an Error-level message. Each DataSet is closed by try-with-resources before
 * the next entity is queried.
 */
package kd.ssc.task.opplugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;

public class TaskLevelDeleteValidatorPlugin extends AbstractValidator {

    protected Map<String, String> notNullEntryTripPropMap = new HashMap<>();

    public TaskLevelDeleteValidatorPlugin() {
        // Maps the priority and ispresets property names to their localized display labels.
        notNullEntryTripPropMap.put("priority", ResManager.loadKDString("优先级", "TaskLevelDeleteValidatorPlugin_0", "ssc-task-opplugin"));
        notNullEntryTripPropMap.put("ispresets", ResManager.loadKDString("系统预设", "TaskLevelDeleteValidatorPlugin_1", "ssc-task-opplugin"));
    }

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        this.setEntityKey("task_tasklevel");
    }

    @Override
    public void validate() {

        ORM orm = ORM.create();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            // 系统预置的优先级不可删除
            long billID = (long)dataEntity.getBillPkId();
            // The primary key is cast to long and used as an exact id filter, so only the stored
            // row with this id is read.
            QFilter filter = new QFilter("id", "=", billID);
            QFilter[] filters = {filter};
            try (DataSet ds = orm.queryDataSet("task", "task_tasklevel", "ispresets", filters)) {
                DynamicObjectCollection collection = ORMUtil.toDynamicObjectCollection(ds, "task_tasklevel");

                // An entity with no stored row yields an empty collection and no message.
                for (DynamicObject taskLevel : collection) {
                    boolean ispresets = taskLevel.getBoolean("ispresets");
                    if(ispresets){
                        this.addMessage(dataEntity,ResManager.loadKDString("系统预置任务优先级不可删除。", "TaskLevelDeleteValidatorPlugin_2", "ssc-task-opplugin"), ErrorLevel.Error);
                    }
                }
            }
        }
    }

    private boolean getListDelete(Long id){
        //根据优先级id在业务单据信息中是否有值

        ORM orm = ORM.create();
        QFilter filter = new QFilter("entryentitylevel.priority", "=", id);
        QFilter[] filters = {filter};
        boolean isExist = orm.exists("task_taskbill_child", filters);
        return isExist;
    }
}
