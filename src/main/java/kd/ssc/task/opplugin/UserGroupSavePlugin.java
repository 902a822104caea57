/*
 * Runs after user groups are saved, using UserGroupSaveValidator for validation. Only records
 * whose isgroup flag is false are processed; those with it set are classifications. For each such
 * group id, it reloads the distribution rules (task_disrule) whose entryentity1 references the
 * group and passes each to DisRuleDataSyncHelper.keepDataSyncByGroup. It then publishes a work
 * calendar message holding the group's member user ids to the ssc work calendar queue.
 */
package kd.ssc.task.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ssc.task.common.DisRuleDataSyncHelper;
import kd.ssc.task.formplugin.pojo.workcalendar.WorkCalendarTaskMessage;
import kd.ssc.task.formplugin.util.SscWorkCalendarLoadService;

public class UserGroupSavePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new UserGroupSaveValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Records with isgroup set are classifications and are left out of rule syncing, matching
        // the check in the loop below.
        List<Object> userGroupIds = Arrays.stream(dataEntities).filter(dyn -> !dyn.getBoolean("isgroup"))
                .map(dyn -> dyn.get("id")).collect(Collectors.toList());
        // 检查并保持用户组分配任务规则数据一致性
        checkAndKeepDataSync(userGroupIds);
        for (DynamicObject dynamicObject : dataEntities) {
            boolean isGroup = dynamicObject.getBoolean("isgroup");
            if (!isGroup) {
                DynamicObject createOrg = dynamicObject.getDynamicObject("createorg");
                Long groupId = dynamicObject.getLong("id");
                // 同步用户组成员到工作日历
                synchroData(createOrg, groupId);
            }

        }

    }

    /**
     * 检查并保持使用该用户组的分配任务规则数据之间的一致性
     * 
     * @param userGroupIDs 用户组IDs
     */
    private void checkAndKeepDataSync(List<Object> userGroupIDs) {
        if (CollectionUtils.isEmpty(userGroupIDs)) {
            return;
        }
        String entityName = "task_disrule";
        // These are the rule fields loaded for the sync helper, covering the bill type and filter
        // entries and the user group entries in entryentity1.
        String selectProperties =
            "id,number,name,ssccenter,priority,tasktype,entryentity.billtype,entryentity.filterrule,entryentity.filterrulejson_tag,entryentity.applycreditleveljoson_tag,entryentity1.usergroup,entryentity1.orgrange";
        DisRuleDataSyncHelper disRuleDataSyncHelper = new DisRuleDataSyncHelper();
        // Every saved user group has the rules that use it synced.
        for (Object userGroupIdObj : userGroupIDs) {
            // The id read from each saved group is cast to Long, matching the Long filter value on
            // entryentity1.usergroup.
            Long userGroupId = (Long)userGroupIdObj;
            QFilter userGroupFilter = new QFilter("entryentity1.usergroup", "=", userGroupId);
            // 根据用户组查询到所有用此用户组的规则
            DynamicObject[] disRuleDos = BusinessDataServiceHelper.load(entityName, selectProperties, new QFilter[] {userGroupFilter});
            // Each matching rule is handed to the helper together with the group id that matched
            // it.
            if (disRuleDos != null) {
                for (DynamicObject disRuleDo : disRuleDos) {
                    disRuleDataSyncHelper.keepDataSyncByGroup(disRuleDo, userGroupId);
                }
            }
        }
    }

    private void synchroData(DynamicObject ssc, Long groupId) {
        // The group id is passed as a string, and the result is the list of member user ids.
        List<Long> userIds = SscWorkCalendarLoadService.getUserIdList(groupId + "");
        // A group with no members publishes no message.
        if (!userIds.isEmpty()) {
            // A new publisher is created for each group and closed in the finally block, so it is
            // released whether publish succeeds or throws.
            MessagePublisher pub = MQFactory.get().createSimplePublisher("ssc",
                "kd.ssc.task.ssc_workcalendar_queue");
            try {
                // 发布工作日历同步消息
                pub.publish(new WorkCalendarTaskMessage(ssc.getPkValue() + "", groupId + "", userIds, null, null,
                    "usergroup"));
            } catch (Exception exp) {
                // Any failure while publishing is rethrown as a KDException with systemError,
                // which ends afterExecuteOperationTransaction for the remaining groups.
                throw new KDException(BosErrorCode.systemError, exp);
            } finally {
                pub.close();// 使用完成之后关闭
            }
        }
    }

}
