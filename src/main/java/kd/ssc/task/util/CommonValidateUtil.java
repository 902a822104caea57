/*
 * Save-validation helpers. One appends tips to a caller-owned StringBuffer instead of reporting
 * them. The other turns a trailing full-width semicolon into a full-width full stop.
 */
package kd.ssc.task.util;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * @Description: 保存校验的公共方法
 */
public class CommonValidateUtil {

    /**
     * 校验属性非空，且在范围内（如共享中心）没有其他记录使用相同的值
     */
    public static void validatePropertyIfExisted(ExtendedDataEntity dataEntity, String entityName, Long id,
            String property, String value, String scopeProperty, Long scopeValue, String emptyTip, String existedTip,
            StringBuffer errorMsg) {
        // An empty value appends only emptyTip and skips the uniqueness query.
        if (StringUtils.isEmpty(value)) {
            errorMsg.append(emptyTip);
            return;
        }
        // The id filter leaves out the record being saved, so resaving an unchanged record is not
        // a duplicate.
        QFilter[] filters = {new QFilter(property, "=", value), new QFilter(scopeProperty, "=", scopeValue),
                new QFilter("id", "!=", id)};
        if (ORM.create().exists(entityName, filters)) {
            errorMsg.append(existedTip);
        }
    }

    /**
     * 将提示信息末尾的“；”替换为“。”
     */
    public static String replaceEnding(String message) {
        // Only the last "；" changes: "a；b；" becomes "a；b。"; null is returned as null.
        if (message != null && message.endsWith("；")) {
            return message.substring(0, message.length() - 1) + "。";
        }
        return message;
    }
}
