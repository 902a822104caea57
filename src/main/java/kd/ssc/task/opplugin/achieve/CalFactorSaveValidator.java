/*
 * Checks calculation factor records before they are saved. Each number must pass checkEngLetter; a
 * failure ends the checks for that entity. For datasource "1", the fieldmapping JSON must hold a
 * fieldNumber in slot "0" and in at least one of slots "1" to "3". The wording of that error
 * depends on whether slot "3" carries the user-group key. For any other datasource, the javaplugin
 * class name must load, implement ICustomAchieveFactorPlugin and be instantiable.
 */
package kd.ssc.task.opplugin.achieve;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.util.StringUtils;
import kd.sdk.fi.ssc.extpoint.achieve.ICustomAchieveFactorPlugin;
import kd.ssc.enums.achieve.CalFactorFieldConfigEnum;

public class CalFactorSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject calFactor = dataEntity.getDataEntity();
            String number = calFactor.getString("number");
            // null or empty numbers pass this check, because checkEngLetter returns true for them.
            if (!checkEngLetter(number)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("编码必须以英文字母开头，可包含大小写英文字母、数字、下划线。", "CalFactorSaveValidator_5", "ssc-task-opplugin"));
                continue;
            }
            String dataSource = calFactor.getString("datasource");
            // Any datasource value other than "1", including null, is treated as a Java plugin
            // factor.
            if ("1".equals(dataSource)) {
                String fieldMapping = calFactor.getString("fieldmapping");
                if (StringUtils.isEmpty(fieldMapping)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("绩效考核时间参数映射不能为空。", "CalFactorSaveValidator_0", "ssc-task-opplugin"));
                } else {
                    // The mapping is keyed by the string slots "0" to "3"; each value holds
                    // fieldNumber and fieldKey entries.
                    Map<String, Map<String, String>> fieldMap = SerializationUtils.fromJsonString(fieldMapping, Map.class);
                    boolean dimCheck = false, isUserGroup = false;
                    // The upper bound is inclusive, so four slots are read: "0" for the time
                    // parameter and "1" to "3" for dimension parameters.
                    for (int i = 0; i <= 3; i++) {
                        Map<String, String> mapping = fieldMap.get(String.valueOf(i));
                        boolean mappingEmpty = mapping == null || StringUtils.isEmpty(mapping.get("fieldNumber"));
                        if (i == 0 && mappingEmpty) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("绩效考核时间参数映射不能为空。", "CalFactorSaveValidator_0", "ssc-task-opplugin"));
                        }
                        // One configured dimension slot is enough; for example, if only slot "2"
                        // has a fieldNumber, dimCheck becomes true.
                        if (i != 0 && !mappingEmpty) {
                            // 维度参数至少有一个
                            dimCheck = true;
                        }
                        // Slot "3" sets only the message wording; its fieldKey is read whether or
                        // not its fieldNumber is filled.
                        if (i == 3 && mapping != null) {
                            String fieldKey = mapping.get("fieldKey");
                            if (StringUtils.isNotEmpty(fieldKey)) {
                                if (CalFactorFieldConfigEnum.ACHIEVE_USER_GROUP.getFieldKey().equals(fieldKey)) {
                                    // 是否有用户组参数
                                    isUserGroup = true;
                                }
                            }
                        }
                    }

                    if (!dimCheck) {
                        // 维度参数均为空
                        if (isUserGroup) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("“用户”、“用户组”和“共享中心”至少录入一项。", "CalFactorSaveValidator_7", "ssc-task-opplugin"));
                        } else {
                            addErrorMessage(dataEntity, ResManager.loadKDString("“用户”、“工作组”和“共享中心”至少录入一项。", "CalFactorSaveValidator_6", "ssc-task-opplugin"));
                        }
                    }
                }
            } else {
                // java插件
                String javaPlugin = calFactor.getString("javaplugin");
                try {
                    // 判断java插件是否能实例化
                    Class<?> aClass = Class.forName(javaPlugin, false, CalFactorSaveValidator.class.getClassLoader());
                    if (!ICustomAchieveFactorPlugin.class.isAssignableFrom(aClass)) {
                        // java插件需实现ICustomAchieveFactorPlugin接口
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("该插件未实现ICustomAchieveFactorPlugin接口。",
                                 "CalFactorSaveValidator_2", "ssc-task-opplugin"));
                    } else {
                        // The instance is discarded; the call only proves that a no-argument
                        // instance can be created, and abstract classes fail with
                        // InstantiationException.
                        aClass.newInstance();
                    }
                } catch (ClassNotFoundException e) {
                    // 该java插件不存在
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("未找到该Java插件。",
                            "CalFactorSaveValidator_3", "ssc-task-opplugin"));
                } catch (Exception | ExceptionInInitializerError e) {
                    // 该java插件实例化失败
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("实例化该类失败。",
                            "CalFactorSaveValidator_4", "ssc-task-opplugin"));
                }
            }
        }
    }

    /**
     * Returns true for null or empty input. Otherwise the input must be a letter followed only by
     * letters, digits or underscores: "a1_b" passes, while "1ab" and "a-b" fail.
     */
    private static boolean checkEngLetter(String number) {

        /*
              1.必须以字母开头
              2.只能包含字母、数字、下划线（_）
              3.大小写敏感
         */
        if (number != null && !"".equals(number)) {

            // The pattern is compiled again on each call; matches() requires the whole string to
            // fit it.
            String eng = "^[a-zA-Z][a-zA-Z0-9_]*$";

            Pattern pattern = Pattern.compile(eng);

            Matcher matcher = pattern.matcher(number);

            if (matcher.matches()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

}
