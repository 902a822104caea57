/*
 * Refuses every record whose isneedimage is null or empty, one error per record; any non-empty
 * value, such as "0", passes.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @Description: 校验票据处理
 */
public class VoucherHandlerValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            // 是否需要影像会同步到所有子页面，必须填写
            if (StringUtils.isEmpty(dataEntity.getDataEntity().getString("isneedimage"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("“是否需要影像”不能为空。",
                        "VoucherHandlerValidator_0", "ssc-task-opplugin"));
            }
        }
    }
}
