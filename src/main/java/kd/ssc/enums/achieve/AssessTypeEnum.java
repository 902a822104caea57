/*
 * Maps the stored codes "1", "2" and "3" to USER, USER_GROUP and SSC, each linked to the
 * CalFactorFieldConfigEnum parameter used for that kind of assessment object.
 */
package kd.ssc.enums.achieve;

/**
 * @Description: 考核对象类型
 */
public enum AssessTypeEnum {

    /**
     * These codes are not the field keys of the linked constants; for example, USER_GROUP is "2"
     * while its parameter key is "usergroup".
     */
    USER("1", CalFactorFieldConfigEnum.ACHIEVE_USER),
    USER_GROUP("2", CalFactorFieldConfigEnum.ACHIEVE_USER_GROUP),
    SSC("3", CalFactorFieldConfigEnum.ACHIEVE_SSC);

    private final String value;

    private final CalFactorFieldConfigEnum factorFieldConfigEnum;

    AssessTypeEnum(String value, CalFactorFieldConfigEnum factorFieldConfigEnum) {
        this.value = value;
        this.factorFieldConfigEnum = factorFieldConfigEnum;
    }

    public CalFactorFieldConfigEnum getFactorFieldConfigEnum() {
        return factorFieldConfigEnum;
    }

    /**
     * Scans the three constants in order; an unknown code or null matches nothing and returns
     * null, so callers must check the result.
     */
    public static AssessTypeEnum getAssessTypeByValue(String value) {
        for (AssessTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
