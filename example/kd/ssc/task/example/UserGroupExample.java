/*
 * Builds an unsaved task_usergroup record with a creating organisation and two member rows that
 * both hold user id 2001. It runs the save operation on it, then points the second member at user
 * 2002 and saves the same object again, printing each result's success flag and messages.
 * Afterwards it loads the group by the key the object now carries. It also prints every object
 * read from the ssc_workcalendar queue as a WorkCalendarTaskMessage.
 */
package kd.ssc.task.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.ssc.task.formplugin.pojo.workcalendar.WorkCalendarTaskMessage;

/**
 * Saves a user group as a user would, through the platform stand-in: first with a member listed
 * twice, which the validator refuses, then with the mistake mended.
 */
public class UserGroupExample {

    public static void main(String[] args) {
        DynamicObject ssc = reference("bos_org", 1001L, "共享中心");
        DynamicObject group = new DynamicObject("task_usergroup");
        group.set("number", "UG-001");
        group.set("name", "应付审核组");
        group.set("createorg", ssc);
        group.set("isgroup", false);
        addMember(group, reference("bos_user", 2001L, "张三"));
        addMember(group, reference("bos_user", 2001L, "张三"));

        OperationResult result = OperationServiceHelper.executeOperate("save", "task_usergroup", new DynamicObject[] {group});
        System.out.println("First save succeeded: " + result.isSuccess() + ", messages: " + result.getMessages());

        // Index 1 is the second row that addMember appended, the repeated one. Giving it id 2002
        // makes the two members differ before the second save of the same object.
        group.getDynamicObjectCollection("entryentity").get(1).set("userfield", reference("bos_user", 2002L, "李四"));
        result = OperationServiceHelper.executeOperate("save", "task_usergroup", new DynamicObject[] {group});
        System.out.println("Second save succeeded: " + result.isSuccess() + ", messages: " + result.getMessages());

        // Indexing [0] needs at least one match, so this throws ArrayIndexOutOfBoundsException if
        // no save ever stored the group.
        DynamicObject stored = BusinessDataServiceHelper.load("task_usergroup", "id,name",
                new QFilter("id", "=", group.getPkValue()).toArray())[0];
        System.out.println("Stored group: " + stored);
        for (Object published : MQFactory.get().getMessages("kd.ssc.task.ssc_workcalendar_queue")) {
            // The cast assumes every queued object is a WorkCalendarTaskMessage; any other type
            // throws ClassCastException and ends the loop.
            WorkCalendarTaskMessage message = (WorkCalendarTaskMessage) published;
            System.out.println("Calendar message: shared centre " + message.getSscId() + ", group " + message.getGroupId()
                    + ", users " + message.getUserIds() + ", type " + message.getType());
        }
    }

    /**
     * Creates an unsaved object of the given entity carrying only id and name, which is enough to
     * fill reference fields such as createorg and userfield.
     */
    private static DynamicObject reference(String entityName, long id, String name) {
        DynamicObject reference = new DynamicObject(entityName);
        reference.set("id", id);
        reference.set("name", name);
        return reference;
    }

    /**
     * Appends one enabled member row that is not a team leader. Calling it twice with the same id
     * is how the repeated member is made.
     */
    private static void addMember(DynamicObject group, DynamicObject user) {
        DynamicObject member = new DynamicObject("entryentity");
        member.set("userfield", user);
        member.set("usestatus", true);
        member.set("teamleader", false);
        group.getDynamicObjectCollection("entryentity").add(member);
    }
}
