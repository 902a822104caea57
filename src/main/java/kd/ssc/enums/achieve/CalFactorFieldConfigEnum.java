/*
 * Lists the parameters of a calculation factor's parameter mapping, each with a field key and a
 * display name looked up through ResManager in the ssc-task-opplugin project.
 */
package kd.ssc.enums.achieve;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description: 计算因子参数映射中的参数
 */
public enum CalFactorFieldConfigEnum {

    /**
     * The display names are loaded once, when the enum class initialises. The keys mix numeric
     * strings and "usergroup" and do not match AssessTypeEnum codes: ACHIEVE_SSC is "2" but
     * AssessTypeEnum.SSC is "3".
     */
    ACHIEVE_USER("1", ResManager.loadKDString("用户", "CalFactorFieldConfigEnum_0", "ssc-task-opplugin")),
    ACHIEVE_SSC("2", ResManager.loadKDString("共享中心", "CalFactorFieldConfigEnum_1", "ssc-task-opplugin")),
    ACHIEVE_USER_GROUP("usergroup", ResManager.loadKDString("用户组", "CalFactorFieldConfigEnum_2", "ssc-task-opplugin"));

    private final String fieldKey;

    private final String fieldName;

    CalFactorFieldConfigEnum(String fieldKey, String fieldName) {
        this.fieldKey = fieldKey;
        this.fieldName = fieldName;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }
}
