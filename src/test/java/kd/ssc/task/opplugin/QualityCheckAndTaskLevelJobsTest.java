/*
 * Checks quality-check scheme saves and task priority deletes through the Records helpers. A
 * complete scheme from scheme() is stored. Variants that each lack or contradict something are
 * refused with exact message lists. A preset priority resists deletion while another is removed.
 */
package kd.ssc.task.opplugin;

import static kd.ssc.task.opplugin.Records.assertRefused;
import static kd.ssc.task.opplugin.Records.load;
import static kd.ssc.task.opplugin.Records.record;
import static kd.ssc.task.opplugin.Records.row;
import static kd.ssc.task.opplugin.Records.run;
import static kd.ssc.task.opplugin.Records.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;

class QualityCheckAndTaskLevelJobsTest {

    /**
     * Every scheme built here uses this centre reference as ssccenter.
     */
    private static final DynamicObject SSC = record("bos_org", "id", 2101L);

    /**
     * Builds an unsaved scheme with every required field, one checkpoint named 金额 and one row for
     * bill 6 at scale 10. Number and name are both set from the argument, so a repeated number
     * also repeats the name.
     */
    private static DynamicObject scheme(String number) {
        DynamicObject scheme = record("task_qualitycheckscheme", "number", number, "name", number, "ssccenter", SSC,
                "qualitychecktasktype", record("task_tasktype", "id", 1L), "dismethod", "1",
                "tasktype", record("task_tasktype", "id", 2L), "taskduration", 24, "samplingmethod", "0",
                "timeframe", "9", "startdate", new Date(1000L), "enddate", new Date(2000L),
                "selectedorg", record("bos_org", "id", 3L), "isautoprocess", "1", "disrule", record("task_disrule", "id", 4L));
        row(scheme, "cpentry", "cpname", record("task_checkpoint", "id", 5L, "name", "金额"));
        row(scheme, "taskbillentry", "multaskbill", record("task_taskbill", "id", 6L), "scale", 10);
        return scheme;
    }

    @Test
    void validSchemeIsStored() {
        DynamicObject scheme = scheme("QC-1");
        assertTrue(run("save", scheme).isSuccess());
        assertEquals("QC-1", load("task_qualitycheckscheme", scheme.getPkValue()).getString("number"));
    }

    @Test
    void invalidSchemesAreRefusedWithOneJoinedMessage() {
        assertTrue(run("save", scheme("QC-2")).isSuccess());
        // The second QC-2 fails both uniqueness checks; the expected text joins the tips with \n\r
        // and turns only the last "；" into "。".
        assertRefused(scheme("QC-2"), "该编号已存在；\n\r该名称已存在。");

        // Duration 0 and empty entry collections count as missing, so the expected message lists
        // every required field in order.
        DynamicObject empty = record("task_qualitycheckscheme", "number", "QC-3", "name", "QC-3", "ssccenter", SSC,
                "taskduration", 0, "cpentry", new DynamicObjectCollection(), "taskbillentry", new DynamicObjectCollection());
        assertRefused(empty, "质检任务类型不能为空；\n\r任务分配方式不能为空；\n\r任务类型不能为空；\n\r任务期限(小时)不能为空或者为0；\n\r"
                + "抽检方式不能为空；\n\r“时间范围类型”不能为空。\n\r抽选组织不能为空；\n\r审批类型不能为空；\n\r任务分配规则不能为空；\n\r"
                + "质检点不能为空；\n\r业务单据不能为空。");

        DynamicObject backwards = scheme("QC-4");
        // startdate 3000 is after enddate 2000 and is the only fault, so only the date-order
        // message appears.
        backwards.set("startdate", new Date(3000L));
        assertRefused(backwards, "结束日期不能早于起始日期。");

        DynamicObject unsampled = scheme("QC-7");
        // Clearing samplingmethod is expected to produce two tips: the missing method and the
        // sample count being empty or 0.
        unsampled.set("samplingmethod", null);
        assertRefused(unsampled, "抽检方式不能为空；\n\r样本数（单）不能为空或者为0。");

        DynamicObject repeated = scheme("QC-5");
        // A second checkpoint named 金额 and a second row for bill 6 give one combined message
        // covering both repeats, even though only the new row has a condition.
        row(repeated, "cpentry", "cpname", record("task_checkpoint", "id", 7L, "name", "金额"));
        row(repeated, "taskbillentry", "multaskbill", record("task_taskbill", "id", 6L), "scale", 20, "condition", "a>1");
        assertRefused(repeated, "质检点分录列表中存在名称（金额）相同的质检点；相同业务单据需填写抽检参数条件，建议配置互斥条件。");

        DynamicObject hundred = scheme("QC-6");
        // Rows for bills 101 to 200 follow scheme()'s bill 6, making 101 rows, one above the
        // limit.
        for (long bill = 1; bill <= 100; bill++) {
            row(hundred, "taskbillentry", "multaskbill", record("task_taskbill", "id", 100L + bill), "scale", 1);
        }
        assertRefused(hundred, "一个质检方案只支持抽检最多100个业务单据。");
        // Index 100 is the row for bill 200; removing it leaves 100 rows, which saves.
        hundred.getDynamicObjectCollection("taskbillentry").remove(100);
        assertTrue(run("save", hundred).isSuccess());
    }

    @Test
    void presetPriorityIsKeptAndAnotherIsDeleted() {
        // stored() writes the preset priority before delete is tried, so there is something to
        // refuse.
        DynamicObject preset = stored("task_tasklevel", "priority", 1, "ispresets", true);
        OperationResult refused = run("delete", preset);
        // A refused delete reports exactly this one message, and the record can still be loaded.
        assertEquals(List.of("系统预置任务优先级不可删除。"), refused.getMessages());
        assertNotNull(load("task_tasklevel", preset.getPkValue()));

        DynamicObject own = stored("task_tasklevel", "priority", 2, "ispresets", false);
        // ispresets is stored false and set true only in memory; the expected success shows the
        // delete check goes by the stored value, not the object passed in.
        own.set("ispresets", true);
        assertTrue(run("delete", own).isSuccess());
        assertNull(load("task_tasklevel", own.getPkValue()));
    }
}
