/*
 * Gives subclasses a two-argument addMessage that always passes ErrorLevel.Error to the
 * three-argument overload.
 */
package kd.ssc.task.opplugin.util;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

/**
 * @Description: 校验器基类，提示信息默认为错误级别
 */
public abstract class AbstractValidatorOWR extends AbstractValidator {

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }
}
