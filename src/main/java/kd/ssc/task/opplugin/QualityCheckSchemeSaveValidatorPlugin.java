/*
 * Validates a quality check scheme before it is saved and attaches one combined error message to
 * each entity that fails. For each entity in dataEntities, validate builds a fresh buffer and has
 * CommonValidateUtil check number and name, each scoped by the shared-service center. It then
 * calls nullTip for each required field and for the two entry lists, adds a date-order check when
 * the time frame is custom, and finally runs checkMulTaskBillConfig. Messages accumulate in the
 * shared StringBuffer in call order. If any were added, the trailing separator is trimmed and the
 * text is added as an Error-level message.
 */
package kd.ssc.task.opplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.util.CommonValidateUtil;

/**
 * @Description: 质检方案保存校验插件
 */
public class QualityCheckSchemeSaveValidatorPlugin extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        // Binds this validator to task_qualitycheckscheme, the same entity key that is passed to
        // both uniqueness checks below.
        this.setEntityKey("task_qualitycheckscheme");
    }

    @Override
    public void validate() {
        StringBuffer errorMsg = null;

        // 判断编号，名称等是否重复
        for (ExtendedDataEntity dataEntity : this.dataEntities) {

            // A new buffer for each entity keeps one entity's messages out of the next entity's
            // error text.
            errorMsg = new StringBuffer();

            // The primary key is converted through its String form into a Long, which is passed to
            // the uniqueness checks with the entity.
            Long id = Long.valueOf(String.valueOf(dataEntity.getBillPkId()));
            String name = dataEntity.getValue("name") == null ? null : dataEntity.getValue("name").toString();
            String number = (dataEntity.getValue("number") == null) ? null : dataEntity.getValue("number").toString();

            Object objSSCCenter = dataEntity.getValue("ssccenter");
            // An empty center leaves 0L, so the uniqueness checks still receive a numeric scope
            // value rather than null.
            Long ssccenter = 0L;
            if (objSSCCenter != null) {
                DynamicObject dySSCCenter = (DynamicObject) objSSCCenter;
                ssccenter = dySSCCenter.getLong("id");
            }

            // Number is passed with the center id as its scoping property, together with the empty
            // and already-exists messages to append into errorMsg; the name check below takes the
            // same shape.
            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_qualitycheckscheme", id,
                    "number", number, "ssccenter", ssccenter,
                    ResManager.loadKDString("编号不能为空；",
                            "QualityCheckSchemeSaveValidatorPlugin_0", "ssc-task-opplugin") + "\n\r",
                    ResManager.loadKDString("该编号已存在；",
                            "QualityCheckSchemeSaveValidatorPlugin_1", "ssc-task-opplugin") + "\n\r",
                    errorMsg);

            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_qualitycheckscheme", id,
                    "name", name, "ssccenter", ssccenter,
                    ResManager.loadKDString("名称不能为空；",
                            "QualityCheckSchemeSaveValidatorPlugin_2", "ssc-task-opplugin") + "\n\r",
                    ResManager.loadKDString("该名称已存在；",
                            "QualityCheckSchemeSaveValidatorPlugin_3", "ssc-task-opplugin") + "\n\r",
                    errorMsg);

            nullTip(dataEntity, "ssccenter",
                    ResManager.loadKDString("共享中心不能为空；",
                            "QualityCheckSchemeSaveValidatorPlugin_4", "ssc-task-opplugin") + "\n\r", errorMsg);
            nullTip(dataEntity, "qualitychecktasktype",
                    ResManager.loadKDString("质检任务类型不能为空；",
                            "QualityCheckSchemeSaveValidatorPlugin_5", "ssc-task-opplugin") + "\n\r", errorMsg);
            nullTip(dataEntity, "dismethod",
                    ResManager.loadKDString("任务分配方式不能为空；",
                            "QualityCheckSchemeSaveValidatorPlugin_6", "ssc-task-opplugin") + "\n\r", errorMsg);
            nullTip(dataEntity, "tasktype",
                    ResManager.loadKDString("任务类型不能为空；",
                            "QualityCheckSchemeSaveValidatorPlugin_8", "ssc-task-opplugin") + "\n\r", errorMsg);
            // nullTip treats an Integer 0, or any other non-String value whose text is "0", as
            // missing, so a duration of 0 gets the same message as an empty one.
            nullTip(dataEntity, "taskduration",
                    ResManager.loadKDString("任务期限(小时)不能为空或者为0；",
                            "QualityCheckSchemeSaveValidatorPlugin_9", "ssc-task-opplugin") + "\n\r", errorMsg);
            nullTip(dataEntity, "samplingmethod",
                    ResManager.loadKDString("抽检方式不能为空；",
                            "QualityCheckSchemeSaveValidatorPlugin_10", "ssc-task-opplugin") + "\n\r", errorMsg);
            // 抽样时间范围
            nullTip(dataEntity, "timeframe",
                    ResManager.loadKDString("“时间范围类型”不能为空。",
                            "QualityCheckSchemeSaveValidatorPlugin_11", "ssc-task-opplugin") + "\n\r", errorMsg);
            // 校验有效时间是否输入
            if ("9".equals(String.valueOf(dataEntity.getValue("timeframe")))) {// 自定义时间
                nullTip(dataEntity, "startdate",
                        ResManager.loadKDString("起始日期不能为空；",
                                "QualityCheckSchemeSaveValidatorPlugin_14", "ssc-task-opplugin") + "\n\r", errorMsg);
                nullTip(dataEntity, "enddate",
                        ResManager.loadKDString("结束日期不能为空；",
                                "QualityCheckSchemeSaveValidatorPlugin_15", "ssc-task-opplugin") + "\n\r", errorMsg);
                // 校验有效时间的正确性
                Object objStartdate = dataEntity.getValue("startdate");
                Object objEnddate = dataEntity.getValue("enddate");
                // The order check runs only when both dates exist, because a missing date was
                // already reported just above. Equal dates pass, since only a start later than the
                // end is an error.
                if (objStartdate != null && objEnddate != null) {
                    Date startDate = (Date) objStartdate;
                    Date endDate = (Date) objEnddate;
                    long startTime = startDate.getTime();
                    long endTime = endDate.getTime();
                    if (startTime > endTime) {
                        errorMsg.append(ResManager.loadKDString("结束日期不能早于起始日期；",
                                "QualityCheckSchemeSaveValidatorPlugin_16", "ssc-task-opplugin")).append("\n\r");
                    }
                }
            }

            nullTip(dataEntity, "selectedorg",
                    ResManager.loadKDString("抽选组织不能为空；",
                            "QualityCheckSchemeSaveValidatorPlugin_17", "ssc-task-opplugin") + "\n\r", errorMsg);
            nullTip(dataEntity, "isautoprocess",
                    ResManager.loadKDString("审批类型不能为空；",
                            "QualityCheckSchemeSaveValidatorPlugin_18", "ssc-task-opplugin") + "\n\r", errorMsg);
            nullTip(dataEntity, "disrule",
                    ResManager.loadKDString("任务分配规则不能为空；",
                            "QualityCheckSchemeSaveValidatorPlugin_19", "ssc-task-opplugin") + "\n\r", errorMsg);
            // nullTip handles cpentry specially: it reports an empty list, a row without a check
            // point, or two rows whose check points share a name.
            nullTip(dataEntity, "cpentry",
                    ResManager.loadKDString("质检点不能为空；",
                            "QualityCheckSchemeSaveValidatorPlugin_20", "ssc-task-opplugin") + "\n\r", errorMsg);
            // nullTip limits taskbillentry to 100 rows, and each row needs a business bill plus,
            // depending on samplingmethod, a non-zero scale or sample count.
            nullTip(dataEntity, "taskbillentry",
                    ResManager.loadKDString("业务单据不能为空；",
                            "QualityCheckSchemeSaveValidatorPlugin_24", "ssc-task-opplugin") + "\n\r", errorMsg);

            // 同一单据下，配置多个抽检规则，建议填写互斥条件
            checkMulTaskBillConfig(dataEntity, errorMsg);

            // Most messages end in "\n\r", and only a separator at the very end is removed, so
            // "A；\n\rB；\n\r" becomes "A；\n\rB；". Text whose last message has no separator, such as
            // the duplicate check point name, is left whole.
            if (errorMsg.length() > 0) {
                String output = errorMsg.toString();
                String suffix = "\n\r";

                int lastIndex = output.lastIndexOf(suffix);
                if (lastIndex + suffix.length() == output.length()) {
                    output = output.substring(0, lastIndex);
                }

                addMessage(dataEntity, CommonValidateUtil.replaceEnding(output), ErrorLevel.Error);
            }
        }
    }

    // 非空字段提示
    private boolean nullTip(ExtendedDataEntity dataEntity, String property, String description, StringBuffer errorMsg) {
        // For the two entry lists, fieldValue is reused inside the loop, so a list with no rows
        // leaves it null and the final null check reports the list as empty.
        Object fieldValue = null;
        if (property.equals("cpentry")) { // 分录类型特殊处理一下
            DynamicObjectCollection collection = (DynamicObjectCollection) dataEntity.getValue("cpentry");
            Set<String> cpnameSet = new HashSet<>();
            // Stops at the first row without a check point; otherwise it collects names and
            // reports only the first repeat. For example, check points named P, Q, P report P.
            for (DynamicObject cpEntry : collection) {
                fieldValue = cpEntry.get("cpname");
                if (fieldValue == null) {
                    errorMsg.append(description);
                    return true;
                }
                DynamicObject checkPoint = (DynamicObject) fieldValue;
                String name = checkPoint.getString("name");
                if (!cpnameSet.add(name)) {
                    errorMsg.append(String.format(ResManager.loadKDString("质检点分录列表中存在名称（%s）相同的质检点；", "QualityCheckSchemeSaveValidatorPlugin_21",
                            "ssc-task-opplugin"), name));
                    return false;
                }
            }
        } else if (property.equals("taskbillentry")) {
            // 业务单据分录需要特殊处理
            DynamicObjectCollection collection = (DynamicObjectCollection) dataEntity.getValue(property);
            // This rejects more than 100 rows before any row is inspected.
            if (collection.size() > 100) {
                errorMsg.append(String.format(ResManager.loadKDString("一个质检方案只支持抽检最多100个业务单据；",
                        "QualityCheckSchemeSaveValidatorPlugin_25", "ssc-task-opplugin")));
                return true;
            }
            for (DynamicObject taskBill : collection) {
                // 业务单据不能为空
                fieldValue = taskBill.get("multaskbill");
                if (fieldValue == null) {
                    errorMsg.append(description);
                    return true;
                }
                // 比例 or 样本数量不能为空并且为0
                Object samplingmethod = dataEntity.getValue("samplingmethod");// 抽检方式
                // A samplingmethod of "0" requires scale; any other value, including null,
                // requires samplenum. Both values are parsed as integers, so zero counts the same
                // as missing.
                if ("0".equals(samplingmethod)) {// 比例校验
                    if (taskBill.get("scale") == null || Integer.parseInt(taskBill.getString("scale")) == 0) {
                        errorMsg.append(ResManager.loadKDString("比例（%）不能为空；",
                                "QualityCheckSchemeSaveValidatorPlugin_12", "ssc-task-opplugin"));
                        return false;
                    }
                } else {// 样本数校验
                    if (taskBill.get("samplenum") == null || Integer.parseInt(taskBill.getString("samplenum")) == 0) {
                        errorMsg.append(ResManager.loadKDString("样本数（单）不能为空或者为0；",
                                "QualityCheckSchemeSaveValidatorPlugin_13", "ssc-task-opplugin"));
                        return false;
                    }
                }
            }
        } else {
            fieldValue = dataEntity.getValue(property);
        }
        if (fieldValue == null) {
            errorMsg.append(description);
            return true;
        }
        // Past the special cases, an empty String, an empty collection, an Integer 0, or any other
        // value whose text is empty or "0" is reported with the given description.
        if (fieldValue instanceof String) {
            String fieldValueStr = fieldValue.toString();

            if (StringUtils.isEmpty(fieldValueStr)) {
                errorMsg.append(description);
                return true;
            }

        } else if (fieldValue instanceof DynamicObjectCollection) {
            DynamicObjectCollection fieldCollection = (DynamicObjectCollection) fieldValue;
            if (fieldCollection.size() <= 0) {
                errorMsg.append(description);
                return true;
            }
        } else if (fieldValue instanceof Integer) {
            Integer value = (Integer) fieldValue;
            if (value == null || value == 0) {
                errorMsg.append(description);
                return false;
            }

        } else {
            String fieldValueStr = fieldValue.toString();
            if (StringUtils.isEmpty(fieldValueStr) || fieldValueStr.equals("0")) {
                errorMsg.append(description);
                return true;
            }
        }
        return false;
    }

    // 同一单据下，配置多个抽检规则，建议填写互斥条件 检验
    private boolean checkMulTaskBillConfig(ExtendedDataEntity dataEntity, StringBuffer errorMsg) {
        // Rows are grouped by the id of their business bill as they are read, so the condition
        // check runs each time a group reaches two or more rows.
        DynamicObjectCollection taskBillEntry = (DynamicObjectCollection) dataEntity.getValue("taskbillentry");

        // 业务单据分组map
        Map<Long, List<DynamicObject>> taskBillGroupMap = new HashMap<>();
        for (DynamicObject taskBillItem : taskBillEntry) {
            Long taskBill = taskBillItem.getLong("multaskbill.id");
            taskBillGroupMap.computeIfAbsent(taskBill, k -> new ArrayList<>(8));
            List<DynamicObject> list = taskBillGroupMap.get(taskBill);
            list.add(taskBillItem);
            taskBillGroupMap.put(taskBill, list);

            // Once a bill appears in two or more rows, every row of that bill needs a non-blank
            // condition. For example, rows A with x and A blank fail when the second row is read.
            // Returning at the first failure keeps the message to a single occurrence.
            if (list.size() > 1) {
                // 相同业务单据大于1个时，检查每行是否填写了抽检参数条件(condition)
                for (DynamicObject taskBillItem2 : list) {
                    String condition = taskBillItem2.getString("condition");
                    if (StringUtils.isBlank(condition)) {
                        errorMsg.append(ResManager.loadKDString("相同业务单据需填写抽检参数条件，建议配置互斥条件。", "QualityCheckSchemeSaveValidatorPlugin_26",
                                "ssc-task-opplugin")).append("\n\r");
                        return false;
                    }
                }
            }
        }

        // No bill repeats, or every repeated bill has conditions on all of its rows.
        return true;
    }
}
