/*
 * For every record in the operation, requires bindbill_new and requires that the bill's ssccenter
 * equals the record's own ssccenter, adding at most one error per record.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @Description: 业务单据是否属于业务单据适用的共享组织校验
 */
public class BizBillOrgValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject bizBill = (DynamicObject) dataEntity.getValue("bindbill_new");
            // A missing bill skips the centre check, so that record gets only the empty-field
            // message.
            if (bizBill == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("业务编码不能为空。", "BizBillOrgValidator_0",
                        "ssc-task-opplugin"));
                continue;
            }
            DynamicObject ssccenter = (DynamicObject) dataEntity.getValue("ssccenter");
            // A record without ssccenter compares against 0, so any bill that has a centre fails.
            // Example: bill centre 3106 against rule centre 3101 reports the bill's number, e.g.
            // "AR01".
            long ssccenterId = ssccenter == null ? 0L : ssccenter.getLong("id");
            if (bizBill.getLong("ssccenter.id") != ssccenterId) {
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("业务编码“%s”不属于该规则的共享中心。",
                        "BizBillOrgValidator_1", "ssc-task-opplugin"), bizBill.getString("number")));
            }
        }
    }
}
