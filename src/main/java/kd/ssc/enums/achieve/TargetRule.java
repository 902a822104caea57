/*
 * Carries one expression string, read through getExpression; the class itself never assigns it.
 */
package kd.ssc.enums.achieve;

/**
 * @Description: 指标的计算规则，以JSON保存在ruleexpjson_tag中
 */
public class TargetRule {

    private String expression;

    public String getExpression() {
        return expression;
    }
}
