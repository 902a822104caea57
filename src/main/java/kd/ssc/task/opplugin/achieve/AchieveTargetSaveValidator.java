/*
 * Checks achievement target records before they are saved. validate() goes through each entity and
 * checks the score bounds against the up and down flags. For targets whose type is not "2", it
 * also requires a scoring method and non-negative bounds. It then checks that the minimum does not
 * exceed the maximum and calls checkFunction. checkFunction acts only on type "0" targets. It
 * turns the comma-separated assessment object types into enums and parses the rule JSON into an
 * expression. It then queries ssc_calculationfactor for each expression variable and, for
 * datasource "1" factors, checks the field mapping against each assessment type's config key.
 * Errors are recorded per entity with addErrorMessage, and many failures end the checks for that
 * entity early.
 */
package kd.ssc.task.opplugin.achieve;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.enums.achieve.AssessTypeEnum;
import kd.ssc.enums.achieve.CalFactorFieldConfigEnum;
import kd.ssc.enums.achieve.TargetRule;

public class AchieveTargetSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject achieveTarget = dataEntity.getDataEntity();
            String targetType = achieveTarget.getString("targetType");
            // Either bound may be null here; the branches below make sure a bound is only
            // dereferenced when its flag is set and the value is present.
            BigDecimal minScore = achieveTarget.getBigDecimal("minScore"),
                    maxScore = achieveTarget.getBigDecimal("maxScore");
            boolean setUp = achieveTarget.getBoolean("setup"),
                    setDown = achieveTarget.getBoolean("setdown");

            // Because these are else-if branches, at most one missing-value error is reported per
            // entity; if both bounds are missing, only the minimum is reported, and checkFunction
            // does not run.
            if (setDown && minScore == null) {
                // 未填写指标分值最小值
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("未填写“指标分值最小值”。",
                                "AchieveTargetSaveValidator_4", "ssc-task-opplugin"));
            } else if (setUp && maxScore == null) {
                // 未填写指标分值最大值
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("未填写“指标分值最大值”。",
                                "AchieveTargetSaveValidator_5", "ssc-task-opplugin"));
            } else {
                // Type "2" targets skip the scoring-method check and both non-negative checks, so
                // their bounds may be negative.
                if (!"2".equals(targetType)) { // 非“额外加减分”指标
                    final String scoringmethod = achieveTarget.getString("scoringmethod");
                    if (StringUtils.isBlank(scoringmethod)) {
                        this.addErrorMessage(dataEntity,
                                ResManager.loadKDString("未填写“评分方式”。",
                                        "AchieveTargetSaveValidator_0", "ssc-task-opplugin"));
                        // continue skips the min/max ordering check and checkFunction for this
                        // entity.
                        continue;
                    }

                    // minScore cannot be null here: with setDown true and a null minScore, the
                    // first branch above would have been taken.
                    if (setDown && minScore.compareTo(BigDecimal.ZERO) < 0) {
                        this.addErrorMessage(dataEntity,
                                ResManager.loadKDString("非“额外加减分”指标的指标最小值应大于等于0。",
                                        "AchieveTargetSaveValidator_1", "ssc-task-opplugin"));
                        continue;
                    }
                    if (setUp && maxScore.compareTo(BigDecimal.ZERO) < 0) {
                        this.addErrorMessage(dataEntity,
                                ResManager.loadKDString("非“额外加减分”指标的指标最大值应大于等于0。",
                                        "AchieveTargetSaveValidator_2", "ssc-task-opplugin"));
                        continue;
                    }
                }

                // Runs only when both bounds are enabled; for example min 10 and max 5 gives 10 >
                // 5 and an error. This check has no continue, so checkFunction still runs.
                if (setUp && setDown && minScore.compareTo(maxScore) > 0) {
                    // 指标分值最大值应大于等于指标分值最小值
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("指标分值最大值应大于等于指标分值最小值。",
                                    "AchieveTargetSaveValidator_3", "ssc-task-opplugin"));
                }

                checkFunction(dataEntity);
            }
        }
    }

    /**
     * Checks that a calculated target's formula refers only to existing calculation factors, and
     * that each data-source factor maps a parameter for every assessment object type of the
     * target.
     */
    private void checkFunction(ExtendedDataEntity data) {
        String targetType = (String) data.getValue("targetType");
        // Any other target type returns here without a check.
        if (!"0".equals(targetType)) {
            return;
        }

        String assessTypeStr = (String) data.getValue("assessobject");
        if (StringUtils.isEmpty(assessTypeStr)) {
            addErrorMessage(data,
                    ResManager.loadKDString("“考核对象类型”不能为空。",
                            "AchieveTargetSaveValidator_6", "ssc-task-opplugin"));
            return;
        }

        // Empty pieces, such as the middle one in "1,,2", are skipped below; only values that
        // resolve to an enum are kept.
        String[] targetAssessType = assessTypeStr.split(",");
        List<AssessTypeEnum> assessTypeEnums = new ArrayList<>(3);
        for (String type : targetAssessType) {
            if (!StringUtils.isEmpty(type)) {
                AssessTypeEnum typeEnum = AssessTypeEnum.getAssessTypeByValue(type);
                // The first unknown value adds one error and stops every remaining formula check
                // for this entity.
                if (null == typeEnum) {
                    addErrorMessage(data,
                            String.format(
                                    ResManager.loadKDString("不存在值为“%1$s”的考核对象类型。",
                                            "AchieveTargetSaveValidator_9", "ssc-task-opplugin"), type));
                    return;
                }
                assessTypeEnums.add(typeEnum);
            }
        }

        String ruleExpJson = (String) data.getValue("ruleexpjson_tag");
        if (StringUtils.isEmpty(ruleExpJson)) {
            addErrorMessage(data,
                    ResManager.loadKDString("计算指标的“计算公式”不能为空。",
                            "AchieveTargetSaveValidator_7", "ssc-task-opplugin"));
            return;
        }

        // The variables of the parsed expression are matched against calculation factor numbers.
        TargetRule targetRule = SerializationUtils.fromJsonString(ruleExpJson, TargetRule.class);
        BOSExpression bosExpression = new BOSExpression(targetRule.getExpression());
        Set<String> vars = bosExpression.getVars();
        QFilter numberFilter = new QFilter("number", "in", vars);
        String selectFields = "number,name,datasource,fieldmapping";
        DynamicObjectCollection factors = QueryServiceHelper.query("ssc_calculationfactor", selectFields, numberFilter.toArray());
        if (factors == null) {
            return;
        }
        // If two factors share a number, the merge function keeps the later one.
        Map<String, DynamicObject> numberMap = factors.stream().collect(Collectors.toMap(d -> d.getString("number"), d -> d, (d1, d2) -> d2));
        // A missing factor is reported for each unknown variable, and checking continues with the
        // next one.
        for (String var : vars) {
            DynamicObject factor = numberMap.get(var);
            if (factor == null) {
                addErrorMessage(data,
                        String.format(
                                ResManager.loadKDString("计算因子“%1$s”不存在。",
                                        "AchieveTargetSaveValidator_8", "ssc-task-opplugin"), var));
                continue;
            }
            String fieldMapping = factor.getString("fieldmapping");
            String dataSource = factor.getString("datasource");
            // Only datasource "1" factors with a non-empty mapping are checked against the
            // assessment types; all other factors pass here.
            if ("1".equals(dataSource) && !StringUtils.isEmpty(fieldMapping)) {
                Map<String, Map<String, String>> fieldMap = SerializationUtils.fromJsonString(fieldMapping, Map.class);

                List<String> notConfigFields = new ArrayList<>(3);
                // Collects the display names of parameters that are not configured for this
                // factor, one per assessment type that fails.
                for (AssessTypeEnum assessType : assessTypeEnums) {
                    CalFactorFieldConfigEnum factorFieldConfig = assessType.getFactorFieldConfigEnum();
                    String configKey = factorFieldConfig.getFieldKey();
                    // For the user-group type, the code scans every mapping entry for a matching
                    // inner fieldKey instead of looking the entry up by map key.
                    if (factorFieldConfig == CalFactorFieldConfigEnum.ACHIEVE_USER_GROUP) {
                        //当考核对象类型为用户组
                        //判断用户组是否在集合中
                        Collection<Map<String, String>> values = fieldMap.values();
                        boolean exist = false;
                        for (Map<String, String> value : values) {
                            String fieldKey = value.get("fieldKey");
                            if (StringUtils.isNotEmpty(fieldKey)) {
                                if (configKey.equals(fieldKey)) {                  //维护了用户组参数
                                    // An entry counts only when its fieldKey matches and its
                                    // fieldNumber is non-empty.
                                    if (StringUtils.isNotEmpty(value.get("fieldNumber"))) {         //用户组参数已经配置
                                        exist = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!exist) {
                            notConfigFields.add(factorFieldConfig.getFieldName());
                        }
                        // This skips the direct key lookup below, which other assessment types
                        // use.
                        continue; //循环下一个考核对象类型判断
                    }
                    Map<String, String> config = fieldMap.get(configKey);
                    // A missing entry and an entry with a blank fieldNumber both count as not
                    // configured.
                    if (config == null || StringUtils.isEmpty(config.get("fieldNumber"))) {
                        notConfigFields.add(factorFieldConfig.getFieldName());
                    }
                }

                // Each count from one to three has its own message template, which lists the
                // factor name followed by each unconfigured parameter name.
                if (notConfigFields.size() == 1) {
                    addErrorMessage(data,
                            String.format(
                                    ResManager.loadKDString("计算因子“%1$s”未维护“%2$s”参数，请修改。",
                                            "AchieveTargetSaveValidator_10", "ssc-task-opplugin"), factor.getString("name"), notConfigFields.get(0)));
                } else if (notConfigFields.size() == 2) {
                    addErrorMessage(data,
                            String.format(
                                    ResManager.loadKDString("计算因子“%1$s”未维护“%2$s”、“%3$s”参数，请修改。",
                                            "AchieveTargetSaveValidator_11", "ssc-task-opplugin"), factor.getString("name"), notConfigFields.get(0), notConfigFields.get(1)));
                } else if (notConfigFields.size() == 3) {
                    addErrorMessage(data,
                            String.format(
                                    ResManager.loadKDString("计算因子“%1$s”未维护“%2$s”、“%3$s”、“%4$s”参数，请修改。",
                                            "AchieveTargetSaveValidator_12", "ssc-task-opplugin"), factor.getString("name"), notConfigFields.get(0), notConfigFields.get(1), notConfigFields.get(2)));
                }
            }
        }
    }

}
