/*
 * Checks what saving a user group (task_usergroup) does. The members' ids reach the work-calendar
 * queue, and a second save removes the groups from the dispatch rules of other sharing centres.
 * Bad groups are refused with their messages. Each test saves under its own org id, and the MQ
 * stub keeps every message of the process, so only the newest message is read.
 */
package kd.ssc.task.opplugin;

import static kd.ssc.task.opplugin.Records.assertRefused;
import static kd.ssc.task.opplugin.Records.load;
import static kd.ssc.task.opplugin.Records.record;
import static kd.ssc.task.opplugin.Records.row;
import static kd.ssc.task.opplugin.Records.run;
import static kd.ssc.task.opplugin.Records.store;
import static kd.ssc.task.opplugin.Records.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mq.MQFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.ssc.task.formplugin.pojo.workcalendar.WorkCalendarTaskMessage;

class UserGroupJobsTest {

    private static final DynamicObject ZHANG = record("bos_user", "id", 11L, "name", "张三");
    private static final DynamicObject LI = record("bos_user", "id", 12L, "name", "李四");

    /**
     * Builds an unsaved group, not a classification, with one enabled non-leader row per user; a
     * user given twice gets two rows.
     */
    private static DynamicObject group(DynamicObject org, String name, DynamicObject... users) {
        DynamicObject group = record("task_usergroup", "number", name, "name", name, "createorg", org, "isgroup", false);
        for (DynamicObject user : users) {
            row(group, "entryentity", "userfield", user, "usestatus", true, "teamleader", false);
        }
        return group;
    }

    @Test
    void savedGroupSyncsDispatchRulesAndPublishesItsMembers() {
        DynamicObject org = record("bos_org", "id", 1101L);
        DynamicObject group = group(org, "审核组", ZHANG, LI);
        assertTrue(run("save", group).isSuccess());
        // Other saves in the process publish to this same list, oldest first, so the last entry is
        // the message of this save.
        List<Object> queue = MQFactory.get().getMessages("kd.ssc.task.ssc_workcalendar_queue");
        WorkCalendarTaskMessage message = (WorkCalendarTaskMessage) queue.get(queue.size() - 1);
        assertEquals(Arrays.asList(11L, 12L), message.getUserIds());
        // The creating org's id becomes sscId as text, so 1101 gives "1101".
        assertEquals(group.getPkValue().toString(), message.getGroupId());
        assertEquals("1101", message.getSscId());

        DynamicObject second = group(org, "复核组", LI);
        assertTrue(run("save", second).isSuccess());
        // own lies in the groups' centre 1101. other lies in 1102 and lists group, a group with id
        // 9 that is never saved, and second.
        DynamicObject own = record("task_disrule", "ssccenter", org);
        row(own, "entryentity1", "usergroup", group);
        DynamicObject other = record("task_disrule", "ssccenter", record("bos_org", "id", 1102L));
        row(other, "entryentity1", "usergroup", group);
        row(other, "entryentity1", "usergroup", record("task_usergroup", "id", 9L));
        row(other, "entryentity1", "usergroup", second);
        store(own);
        store(other);

        // After one save of both groups, own keeps its row. other keeps only the id-9 row, the one
        // group outside this operation.
        assertTrue(OperationServiceHelper.executeOperate("save", "task_usergroup", new DynamicObject[] {group, second}).isSuccess());
        assertEquals(1, load("task_disrule", own.getPkValue()).getDynamicObjectCollection("entryentity1").size());
        DynamicObjectCollection otherRows = load("task_disrule", other.getPkValue()).getDynamicObjectCollection("entryentity1");
        assertEquals(1, otherRows.size());
        assertEquals(9L, otherRows.get(0).getLong("usergroup.id"));
    }

    @Test
    void invalidGroupsAreRefused() {
        DynamicObject org = record("bos_org", "id", 1201L);
        // With 一组 stored under 1201, the same name is refused there but saves under 1202, so names
        // are unique per creating org.
        assertTrue(run("save", group(org, "一组", ZHANG)).isSuccess());

        assertRefused(group(org, "一组", ZHANG), "此名称已经存在。");
        assertTrue(run("save", group(record("bos_org", "id", 1202L), "一组", ZHANG)).isSuccess());

        // The classification lies in org 1202, not in the group's org 1201, so the save cannot
        // find it.
        DynamicObject classify = stored("task_usergroup", "name", "分类", "isgroup", true,
                "createorg", record("bos_org", "id", 1202L));
        DynamicObject misplaced = group(org, "二组", ZHANG);
        misplaced.set("parent", classify);
        assertRefused(misplaced, "找不到用户组分类。");

        assertRefused(group(org, "三组", ZHANG, ZHANG), "用户：张三，已重复，重复数量：1");
        DynamicObject disabled = group(org, "四组", ZHANG);
        disabled.getDynamicObjectCollection("entryentity").get(0).set("usestatus", false);
        assertRefused(disabled, "请至少启用一名用户组成员。");
    }

    @Test
    void teamLeaderIsRequiredOnceTaskParametersSwitchItOn() {
        DynamicObject org = record("bos_org", "id", 1301L);
        assertTrue(run("save", group(org, "组长前", ZHANG)).isSuccess());
        // From here on, groups of this org need a leader.
        assertTrue(run("save", record("task_paramcontrol", "ssccenter", org, "openteamleader", true)).isSuccess());
        assertRefused(group(org, "组长后", ZHANG), "请指定至少一名成员为组长。");

        // The refused group was not stored, so its name can be used again.
        DynamicObject led = group(org, "组长后", ZHANG);
        led.getDynamicObjectCollection("entryentity").get(0).set("teamleader", true);
        assertTrue(run("save", led).isSuccess());
    }
}
