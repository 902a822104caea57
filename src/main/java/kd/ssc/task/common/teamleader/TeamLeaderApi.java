/*
 * Answers with a single exists query, loading no data, whether any task_paramcontrol for the given
 * ssccenter has openteamleader set.
 */
package kd.ssc.task.common.teamleader;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class TeamLeaderApi {

    /**
     * 共享中心的任务参数是否开启了组长协办
     */
    public static boolean isOpenTeamleader(String sscId) {
        // sscId must be decimal long text; null or non-numeric text throws NumberFormatException.
        QFilter[] filters = {new QFilter("ssccenter", "=", Long.valueOf(sscId)),
                new QFilter("openteamleader", "=", true)};
        return ORM.create().exists("task_paramcontrol", filters);
    }
}
