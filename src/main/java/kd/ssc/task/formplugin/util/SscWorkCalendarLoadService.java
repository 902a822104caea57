/*
 * Returns the user ids of a task_usergroup's member rows in query order. Rows with user id 0 are
 * dropped and repeated users are kept. A null or non-numeric groupId throws NumberFormatException.
 */
package kd.ssc.task.formplugin.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SscWorkCalendarLoadService {

    /**
     * 用户组成员的用户ID
     */
    public static List<Long> getUserIdList(String groupId) {
        QFilter idFilter = new QFilter("id", "=", Long.valueOf(groupId));
        return QueryServiceHelper.query("task_usergroup", "entryentity.userfield userfield", idFilter.toArray())
                .stream().map(row -> row.getLong("userfield")).filter(userId -> userId != 0L)
                .collect(Collectors.toList());
    }
}
