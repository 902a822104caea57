/*
 * Holds the fields of a work-calendar sync message: ssc id, group id, member user ids, a start and
 * end date, and a type. UserGroupExample reads these from the queue through the getters. All
 * fields are final, but the constructor keeps the list and dates as passed, so a caller that
 * changes them later changes the message.
 */
package kd.ssc.task.formplugin.pojo.workcalendar;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * @Description: 工作日历同步消息
 */
public class WorkCalendarTaskMessage implements Serializable {

    /**
     * Fixed at 1, so serialized messages stay readable across changes to the fields unless this
     * value is changed too.
     */
    private static final long serialVersionUID = 1L;

    private final String sscId;

    private final String groupId;

    /**
     * Serialising succeeds only if the concrete list given to the constructor is itself
     * serializable.
     */
    private final List<Long> userIds;

    private final Date startDate;

    private final Date endDate;

    private final String type;

    public WorkCalendarTaskMessage(String sscId, String groupId, List<Long> userIds, Date startDate, Date endDate,
            String type) {
        this.sscId = sscId;
        this.groupId = groupId;
        this.userIds = userIds;
        this.startDate = startDate;
        this.endDate = endDate;
        this.type = type;
    }

    public String getSscId() {
        return sscId;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getType() {
        return type;
    }
}
