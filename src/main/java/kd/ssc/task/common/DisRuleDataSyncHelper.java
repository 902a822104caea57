/*
 * Keeps a distribution rule consistent with user groups. When no task_usergroup with the given id
 * has the rule's ssccenter as createorg, including when the group no longer exists, every
 * entryentity1 row using that group is removed and the rule is saved.
 */
package kd.ssc.task.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @Description: 分配规则与用户组的数据一致性
 */
public class DisRuleDataSyncHelper {

    /**
     * 用户组的共享组织不是规则的共享中心时，去掉规则中使用该用户组的分录并保存规则
     */
    public void keepDataSyncByGroup(DynamicObject disRule, Long userGroupId) {
        QFilter[] filters = {new QFilter("id", "=", userGroupId),
                new QFilter("createorg", "=", disRule.getLong("ssccenter.id"))};
        // Returns without writing when the group still belongs to the rule's centre.
        if (ORM.create().exists("task_usergroup", filters)) {
            return;
        }
        disRule.getDynamicObjectCollection("entryentity1")
                .removeIf(row -> row.getLong("usergroup.id") == userGroupId);
        SaveServiceHelper.save(new DynamicObject[] {disRule});
    }
}
