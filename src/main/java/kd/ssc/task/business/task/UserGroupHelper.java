/*
 * Loads id and name of a task_usergroup record only when all three filters hold: the given id,
 * isgroup true and createorg equal to sscId. A plain group with that id, or a classification of
 * another organisation, yields null.
 */
package kd.ssc.task.business.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserGroupHelper {

    /**
     * 查询共享组织下的用户组分类，找不到时返回null
     */
    public static DynamicObject queryUserGroupClassify(Long sscId, long classifyId) {
        QFilter[] filters = {new QFilter("id", "=", classifyId), new QFilter("isgroup", "=", true),
                new QFilter("createorg", "=", sscId)};
        DynamicObject[] classifies = BusinessDataServiceHelper.load("task_usergroup", "id,name", filters);
        return classifies.length == 0 ? null : classifies[0];
    }
}
