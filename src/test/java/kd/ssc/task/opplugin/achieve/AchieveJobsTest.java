/*
 * Tests saving calculation factors (ssc_calculationfactor) and performance targets
 * (ssc_achievetarget). A factor with data source "1" carries a JSON field mapping, and any other
 * source carries a Java plug-in class name. A target of type "0" needs assessed object types and a
 * formula over saved factors. Type "1" needs a full scoring setup with a minimum of at least 0,
 * while type "2" allows a negative minimum and no scoring method. Each refused case changes one
 * field of an otherwise valid record.
 */
package kd.ssc.task.opplugin.achieve;

import static kd.ssc.task.opplugin.Records.assertRefused;
import static kd.ssc.task.opplugin.Records.load;
import static kd.ssc.task.opplugin.Records.record;
import static kd.ssc.task.opplugin.Records.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.fi.ssc.extpoint.achieve.ICustomAchieveFactorPlugin;

class AchieveJobsTest {

    /** A user's own factor plug-in. */
    public static class CountPlugin implements ICustomAchieveFactorPlugin {
    }

    /**
     * Key "0" holds the time parameter, which every mapping must have; keys "1" to "3" hold the
     * dimension parameters, and at least one of them must be entered.
     */
    private static final String FULL_MAPPING = "{\"0\":{\"fieldNumber\":\"auditdate\"},\"1\":{\"fieldKey\":\"1\",\"fieldNumber\":\"auditor\"},"
            + "\"2\":{\"fieldKey\":\"2\",\"fieldNumber\":\"ssc\"},\"3\":{\"fieldKey\":\"usergroup\",\"fieldNumber\":\"group\"}}";

    /**
     * Source "1" stores the third argument under fieldmapping, and every other source stores it
     * under javaplugin.
     */
    private static DynamicObject factor(String number, String dataSource, String mappingOrPlugin) {
        return record("ssc_calculationfactor", "number", number, "name", number, "datasource", dataSource,
                "1".equals(dataSource) ? "fieldmapping" : "javaplugin", mappingOrPlugin);
    }

    /**
     * Builds a target scored from 0 to 10. The expression is pasted into the JSON unescaped, so it
     * must not hold a double quote; the formulas here quote with single quotes.
     */
    private static DynamicObject target(String targetType, String assessObject, String expression) {
        return record("ssc_achievetarget", "targetType", targetType, "scoringmethod", "1", "setup", true, "setdown", true,
                "minScore", BigDecimal.ZERO, "maxScore", BigDecimal.TEN, "assessobject", assessObject,
                "ruleexpjson_tag", expression == null ? null : "{\"expression\":\"" + expression + "\"}");
    }

    @Test
    void factorsAreStoredOrRefused() {
        DynamicObject full = factor("auditCount", "1", FULL_MAPPING);
        assertTrue(run("save", full).isSuccess());
        assertEquals(FULL_MAPPING, load("ssc_calculationfactor", full.getPkValue()).getString("fieldmapping"));
        assertTrue(run("save", factor("customCount", "2", CountPlugin.class.getName())).isSuccess());

        assertRefused(factor("1count", "1", FULL_MAPPING), "编码必须以英文字母开头，可包含大小写英文字母、数字、下划线。");
        assertRefused(factor("empty", "1", ""), "绩效考核时间参数映射不能为空。");
        assertRefused(factor("noTime", "1", "{\"1\":{\"fieldNumber\":\"auditor\"}}"), "绩效考核时间参数映射不能为空。");
        // Key "3" has a fieldKey but no fieldNumber, so no dimension counts as entered.
        assertRefused(factor("noDim", "1", "{\"0\":{\"fieldNumber\":\"d\"},\"3\":{\"fieldKey\":\"usergroup\"}}"),
                "“用户”、“用户组”和“共享中心”至少录入一项。");
        assertRefused(factor("noDim", "1", "{\"0\":{\"fieldNumber\":\"d\"}}"), "“用户”、“工作组”和“共享中心”至少录入一项。");
        assertRefused(factor("missing", "2", "kd.no.SuchPlugin"), "未找到该Java插件。");
        assertRefused(factor("notPlugin", "2", String.class.getName()), "该插件未实现ICustomAchieveFactorPlugin接口。");
    }

    @Test
    void targetsAreStoredOrRefused() {
        // Targets name factors by number, so both factors are saved first.
        assertTrue(run("save", factor("userCount", "1", FULL_MAPPING)).isSuccess());
        assertTrue(run("save", factor("timeOnly", "1", "{\"0\":{\"fieldNumber\":\"d\"},\"1\":{\"fieldNumber\":\"u\"}}")).isSuccess());
        // An empty item in the assessed-type list is accepted. Only userCount is a factor name
        // here: max is followed by a parenthesis, 2 is a number and 'x1' is a literal.
        DynamicObject calculated = target("0", "1,,2,3", "userCount * 2 + max(userCount, 'x1')");
        assertTrue(run("save", calculated).isSuccess());
        // Type "2" saves with no scoring method and a minimum of -5. It is read back under
        // targettype, the same key because keys are lower-cased.
        DynamicObject extra = target("2", null, null);
        extra.set("scoringmethod", null);
        extra.set("minScore", new BigDecimal(-5));
        assertTrue(run("save", extra).isSuccess());
        assertEquals("2", load("ssc_achievetarget", extra.getPkValue()).getString("targettype"));

        DynamicObject unfilled = target("1", null, null);
        unfilled.set("maxScore", null);
        assertRefused(unfilled, "未填写“指标分值最大值”。");
        DynamicObject negative = target("1", null, null);
        negative.set("minScore", new BigDecimal(-1));
        assertRefused(negative, "非“额外加减分”指标的指标最小值应大于等于0。");
        DynamicObject unscored = target("1", null, null);
        unscored.set("scoringmethod", " ");
        assertRefused(unscored, "未填写“评分方式”。");
        // Even an extra target needs a maximum of at least its minimum, so -1 against 0 is
        // refused.
        DynamicObject backwards = target("2", null, null);
        backwards.set("maxScore", BigDecimal.ONE.negate());
        assertRefused(backwards, "指标分值最大值应大于等于指标分值最小值。");

        assertRefused(target("0", "", "userCount"), "“考核对象类型”不能为空。");
        assertRefused(target("0", "1,9", "userCount"), "不存在值为“9”的考核对象类型。");
        assertRefused(target("0", "1", null), "计算指标的“计算公式”不能为空。");
        assertRefused(target("0", "1", "userCount + noSuchFactor"), "计算因子“noSuchFactor”不存在。");
        // timeOnly maps only keys "0" and "1", so assessing types 2 and 3 is refused, and the
        // message names both missing parameters.
        assertRefused(target("0", "1,2,3", "timeOnly"), "计算因子“timeOnly”未维护“用户组”、“共享中心”参数，请修改。");
    }
}
