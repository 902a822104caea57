/*
 * Drives task_taskbill and task_taskbill_child saves end to end. It checks what a successful rule
 * save changes elsewhere: child pages, task subjects, opinions, coefficients, classification
 * bindings and cached entries. It also checks which validator messages a refused save collects.
 * Fixtures are stored through stored() and classify(), while rules and child pages under test go
 * through run() or executeOperate.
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
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.ssc.cache.SscDistributeCache;
import kd.ssc.task.formplugin.util.BillAttributeControlUtil;

class TaskRuleJobsTest {

    private static final DynamicObject SSC = record("bos_org", "id", 3101L);
    /**
     * BIZ_BILL belongs to SSC, so rules from rule() pass the centre check.
     */
    private static final DynamicObject BIZ_BILL = record("task_billtype", "id", 3102L, "number", "AP01",
            "dentityid", "ap_finapbill", "ssccenter", SSC);
    /**
     * Type ids 3103 and 3104 reappear as the last part of the cache keys built below.
     */
    private static final DynamicObject TYPE_AUDIT = record("task_tasktype", "id", 3103L);
    private static final DynamicObject TYPE_PAY = record("task_tasktype", "id", 3104L);

    /**
     * Builds an unsaved rule that meets all three rule validators: equal number and name, a
     * classification, a bill of the same centre and isneedimage "1".
     */
    private static DynamicObject rule(String number, DynamicObject group) {
        return record("task_taskbill", "number", number, "name", number, "ssccenter", SSC, "group", group,
                "bindbill_new", BIZ_BILL, "isneedimage", "1");
    }

    @Test
    void savedRuleUpdatesItsChildPagesClassifiesOpinionsAndCaches() {
        // Chain of three classifications: top binds OTHER, middle binds AP01 (the bill's number),
        // and the rule's own classification binds nothing.
        DynamicObject top = classify(null, "OTHER");
        DynamicObject middle = classify(top, "AP01");
        DynamicObject rule = rule("R-1", classify(middle));
        // kept starts with needimage "0" so the copy of the rule's "1" is visible later; removed
        // refers to a subject, so its deletion can be seen to take the subject with it.
        DynamicObject kept = stored("task_taskbill_child", "needimage", "0");
        DynamicObject subject = stored("task_tasksubject", "name", "主题");
        DynamicObject removed = stored("task_taskbill_child", "tasksubjectid", subject.getPkValue());
        row(rule, "entryentity", "childpkid", kept.getPkValue(), "tasktype", TYPE_AUDIT, "opinion", "同意", "coefficient", 2);
        row(rule, "entryentity", "childpkid", removed.getPkValue(), "tasktype", TYPE_PAY, "opinion", "付款");
        assertTrue(run("save", rule).isSuccess());
        // The stored bindbill.id is BIZ_BILL's dentityid, not its numeric id.
        assertEquals("ap_finapbill", load("task_taskbill", rule.getPkValue()).getString("bindbill.id"));
        assertEquals(427215148743160832L, load("task_taskbill", rule.getPkValue()).getLong("externalerp.id"));
        // Both entries have a task type, so the first save writes 2 opinions.
        assertEquals(2, QueryServiceHelper.query("task_opinion", "opinion", taskbill(rule)).size());

        String attributeKey = BillAttributeControlUtil.BILL_ATTRI_CONFIG_CACHE + rule.getPkValue() + "-3103";
        // Fills three cache keys, one being the attribute key for this rule and type 3103, so the
        // next save can be seen to clear them.
        List.of("ssc-task-billtype", "ssc-task-operation", attributeKey).forEach(key -> SscDistributeCache.put(key, 1));
        // Dropping index 1 removes the TYPE_PAY entry that pointed at removed.
        rule.getDynamicObjectCollection("entryentity").remove(1);
        assertTrue(run("save", rule).isSuccess());

        assertEquals("1", load("task_taskbill_child", kept.getPkValue()).getString("needimage"));
        assertNull(load("task_taskbill_child", removed.getPkValue()));
        assertNull(load("task_tasksubject", subject.getPkValue()));
        // Opinions are rebuilt from the single remaining entry, giving (3103, 同意).
        DynamicObject opinion = QueryServiceHelper.query("task_opinion", "tasktype,opinion", taskbill(rule)).get(0);
        assertEquals(List.of(3103L, "同意"), List.of(opinion.getLong("tasktype"), opinion.getString("opinion")));
        assertEquals(1, QueryServiceHelper.query("task_coefficient", "coefficient", taskbill(rule)).size());
        // top's OTHER binding is expected to be emptied while middle keeps its one AP01 binding.
        assertTrue(load("task_taskbillclassify", top.getPkValue()).getDynamicObjectCollection("bindbill").isEmpty());
        assertEquals(1, load("task_taskbillclassify", middle.getPkValue()).getDynamicObjectCollection("bindbill").size());
        // All three keys are gone, including the attribute key for the still-present type 3103.
        List.of("ssc-task-billtype", "ssc-task-operation", attributeKey).forEach(key -> assertNull(SscDistributeCache.get(key)));
    }

    @Test
    void rulesSavedTogetherEachDropTheirRemovedChildPagesAndUpdateTheKeptOnes() {
        DynamicObject[] rules = {rule("R-5", classify(null)), rule("R-6", classify(null))};
        DynamicObject[] kept = new DynamicObject[2];
        DynamicObject[] removed = new DynamicObject[2];
        // Each rule is saved alone with two entries, then loses entry 1 only in memory, so the
        // batch save below is what drops those child pages.
        for (int i = 0; i < 2; i++) {
            kept[i] = stored("task_taskbill_child", "needimage", "0");
            removed[i] = stored("task_taskbill_child");
            row(rules[i], "entryentity", "childpkid", kept[i].getPkValue(), "tasktype", TYPE_AUDIT, "opinion", "同意");
            row(rules[i], "entryentity", "childpkid", removed[i].getPkValue(), "tasktype", TYPE_PAY);
            assertTrue(run("save", rules[i]).isSuccess());
            rules[i].getDynamicObjectCollection("entryentity").remove(1);
        }
        // One save operation carries both rules; each must still delete its own dropped child page
        // and keep one opinion.
        assertTrue(OperationServiceHelper.executeOperate("save", "task_taskbill", rules).isSuccess());
        for (int i = 0; i < 2; i++) {
            assertEquals("1", load("task_taskbill_child", kept[i].getPkValue()).getString("needimage"));
            assertNull(load("task_taskbill_child", removed[i].getPkValue()));
            assertEquals(1, QueryServiceHelper.query("task_opinion", "opinion", taskbill(rules[i])).size());
        }
    }

    @Test
    void invalidRulesAreRefused() {
        DynamicObject group = classify(null);
        assertTrue(run("save", rule("R-2", group)).isSuccess());

        // A record with only ssccenter: the expected list holds one joined message from
        // TaskRuleSaveValidatorPlugin, then one each from BizBillOrgValidator and
        // VoucherHandlerValidator, in that order.
        assertRefused(record("task_taskbill", "ssccenter", SSC), "编号不能为空；名称不能为空；规则分类不能为空。", "业务编码不能为空。",
                "“是否需要影像”不能为空。");
        // Reuses number R-2 with the new name R-3 and a bill of centre 3106, so the number and
        // centre checks fail while the name passes; replaceEnding turns the lone tip's "；" into
        // "。".
        DynamicObject foreign = rule("R-2", group);
        foreign.set("name", "R-3");
        foreign.set("bindbill_new", record("task_billtype", "id", 3105L, "number", "AR01",
                "ssccenter", record("bos_org", "id", 3106L)));
        assertRefused(foreign, "该编号已存在。", "业务编码“AR01”不属于该规则的共享中心。");
    }

    @Test
    void childPageWithOnePriorityTwiceIsRefusedAndASavedOneClearsItsRulesCache() {
        DynamicObject urgent = record("task_tasklevel", "id", 3107L, "name", "紧急");
        DynamicObject child = record("task_taskbill_child");
        row(child, "entryentitylevel", "priority", urgent);
        row(child, "entryentitylevel", "priority", urgent);
        // The same priority object twice gives the duplicate message, and the child stays unsaved.
        assertRefused(child, "优先级“紧急”重复。");

        child.getDynamicObjectCollection("entryentitylevel").remove(1);
        DynamicObject rule = rule("R-4", classify(null));
        // After the repeat is removed, the child is stored directly and becomes the childpkid of a
        // new rule's TYPE_PAY entry.
        row(rule, "entryentity", "childpkid", store(child).getPkValue(), "tasktype", TYPE_PAY);
        assertTrue(run("save", rule).isSuccess());
        String attributeKey = BillAttributeControlUtil.BILL_ATTRI_CONFIG_CACHE + rule.getPkValue() + "-3104";
        SscDistributeCache.put(attributeKey, 1);
        // Saving the child alone is expected to clear the key of the rule and type that reference
        // it.
        assertTrue(run("save", child).isSuccess());
        assertNull(SscDistributeCache.get(attributeKey));
    }

    /**
     * Stores a classification with an optional parent (null gives a root) and the given bound bill
     * numbers.
     */
    private static DynamicObject classify(DynamicObject parent, String... bindBills) {
        DynamicObject classify = record("task_taskbillclassify", "parent", parent);
        for (String bindBill : bindBills) {
            classify.getDynamicObjectCollection("bindbill").add(record("task_billtype", "number", bindBill));
        }
        return store(classify);
    }

    /**
     * Filter used to query the opinions and coefficients that belong to one rule.
     */
    private static QFilter[] taskbill(DynamicObject rule) {
        return new QFilter("taskbill", "=", rule.getPkValue()).toArray();
    }
}
