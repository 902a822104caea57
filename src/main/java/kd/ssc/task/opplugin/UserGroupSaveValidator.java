/*
 * Validates saves of user groups (task_usergroup). For each record, it checks that the name is
 * present and unique within the record's shared organization (createorg), and that any chosen
 * parent classification exists in that organization. Records whose isgroup flag is false also get
 * member checks: a team leader is required when team-leader assist is on for the organization, no
 * user may appear twice, and at least one member must be enabled. Errors are attached to the
 * record as messages.
 */
package kd.ssc.task.opplugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.business.task.UserGroupHelper;
import kd.ssc.task.common.teamleader.TeamLeaderApi;
import kd.ssc.task.opplugin.util.AbstractValidatorOWR;
import kd.ssc.task.util.CommonValidateUtil;

public class UserGroupSaveValidator extends AbstractValidatorOWR {
    /**
     * 共享组织
     */
    private static final String ORG_FIELD = "createorg";


    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        // Binds this validator to the task_usergroup entity.
        this.setEntityKey("task_usergroup");
    }


    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 名称非空判断
            StringBuffer errorMsg = new StringBuffer();
            // A record with no primary key yet uses 0 as its id in the uniqueness check.
            Long id = dataEntity.getBillPkId() == null ? 0L : Long.parseLong(dataEntity.getBillPkId().toString());
            String name = dataEntity.getValue("name") == null ? null : dataEntity.getValue("name").toString();
            String number = dataEntity.getValue("number") == null ? null : dataEntity.getValue("number").toString();
            DynamicObject ssccenterDynObj = (DynamicObject)dataEntity.getValue(ORG_FIELD);
            // A record with no organization uses 0 as the organization id for both the name check
            // and the parent lookup.
            Long orgfield = ssccenterDynObj == null ? 0L : ssccenterDynObj.getLong("id");

            // 校验属性是否已经存在
            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_usergroup", id, "name", name,
                ORG_FIELD, orgfield,
                ResManager.loadKDString("名称不能为空；", "UserGroupSaveValidator_2", "ssc-task-opplugin", new Object[0]) + '\n',
                ResManager.loadKDString("此名称已经存在；", "UserGroupSaveValidator_3", "ssc-task-opplugin", new Object[0]) + '\n',
                errorMsg);
            if (errorMsg.length() > 0) {
                // Each name message ends with a newline, so the last one is removed before the
                // ending is normalized. Example: "名称不能为空；\n" becomes "名称不能为空；".
                errorMsg.deleteCharAt(errorMsg.length() - 1);
                addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
            }

            // 父级校验
            validateParent(dataEntity, orgfield);

            //组员校验：组长、组员重复、至少启用一名组员
            boolean isGroup = (boolean)dataEntity.getValue("isgroup");
            // Classification records skip the member checks.
            if (!isGroup) {
                userValidate(dataEntity);
            }
        }
    }


    private void userValidate(ExtendedDataEntity dataEntity) {
        DynamicObjectCollection dynObjs = (DynamicObjectCollection)dataEntity.getObjectByName("entryentity");
        StringBuilder sb = new StringBuilder();
        // dupIdMap counts extra occurrences per user id: the first row stores 0 and each repeat
        // adds 1. userIDNameMap keeps the name from the first row.
        Map<Long, Integer> dupIdMap = new HashMap<>();
        Map<Long, String> userIDNameMap = new HashMap<>();
        int entrySize = dynObjs.size();
        // 存放组长的集合
        Set<Integer> teamLeader = new HashSet<>(8);

        for (int i = 0; i < entrySize; i++) {
            DynamicObject dynObj = dynObjs.get(i);
            // 是否组长判断
            if (dynObj.getBoolean("teamleader")) {
                // Leaders are tracked by row index, so only their count matters below.
                teamLeader.add(i);
            }
            // 组员重复判断
            Object userNum = dynObj.get("userfield");
            // Rows with no user are left out of the duplicate count but still count toward the
            // team-leader and enabled-member checks.
            if (userNum != null) {
                Long userID = ((DynamicObject)userNum).getLong("id");
                String userName = ((DynamicObject)userNum).getString("name");
                Integer dupCount = dupIdMap.get(userID);
                if (dupCount != null) {
                    dupCount++;
                    dupIdMap.put(userID, dupCount);
                } else {
                    dupIdMap.put(userID, 0);
                    userIDNameMap.put(userID, userName);
                }
            }
        }

        //是否开启组长协办
        DynamicObject createOrg = (DynamicObject)dataEntity.getValue("createorg");
        // Team-leader assist is looked up by the organization's primary key as a string.
        boolean openTeamleader = TeamLeaderApi.isOpenTeamleader(String.valueOf(createOrg.getPkValue()));

        //组员必须指定一名组长，若启用组长协办功能
        if (entrySize > 0 && teamLeader.size() == 0 && openTeamleader) {
            sb.append(ResManager.loadKDString("请指定至少一名成员为组长。", "UserGroupSaveValidator_8", "ssc-task-opplugin", new Object[0]));
        }

        //组员重复校验
        for (Map.Entry<Long, Integer> entry : dupIdMap.entrySet()) {
            int dupNumber = entry.getValue();
            String dupName = userIDNameMap.get(entry.getKey());
            // Example: a user on three rows has a count of 2, so the message reports 2 repeats and
            // names the user from the first row.
            if (dupNumber > 0) {
                sb.append(String.format(ResManager.loadKDString("用户：%1$s，已重复，重复数量：%2$s", "UserGroupSaveValidator_4",
                    "ssc-task-opplugin", new Object[0]), dupName, dupNumber));
            }
        }

        //至少有一名组员为启用状态
        int abortCount = 0;
        for (DynamicObject entry : dynObjs) {
            boolean usestatus = (boolean)entry.get("usestatus");
            if (!usestatus) {
                abortCount += 1;
            }
        }
        // The check fails when the group has no rows, or when every row's usestatus is false.
        // Example: 3 rows, all disabled, gives abortCount 3, which equals entrySize.
        if (entrySize == 0 || entrySize == abortCount) {
            sb.append(ResManager.loadKDString("请至少启用一名用户组成员。", "UserGroupSaveValidator_10", "ssc-task-opplugin", new Object[0]));
        }

        if (sb.length() > 0) {
            // All member problems are joined into one message and added with the overload that
            // takes no error level.
            addMessage(dataEntity, sb.toString());
        }
    }

    /**
     * 校验所选的上级用户组分类是否存在
     */
    private void validateParent(ExtendedDataEntity dataEntity, Long sscId) {
        Object parent = dataEntity.getValue("parent");
        long classifyId = 0L;
        // parent may arrive as a loaded object or a raw Long id. Any other value, including null,
        // leaves classifyId at 0, so no check is made.
        if (parent instanceof DynamicObject) {
            DynamicObject parentDo = (DynamicObject)parent;
            classifyId = parentDo.getLong("id");
        } else if (parent instanceof Long) {
            classifyId = (Long)parent;
        }

        if (classifyId != 0L) {
            // The lookup is scoped to the record's organization, so a classification from another
            // organization is reported as not found.
            DynamicObject parentClassifyDo = UserGroupHelper.queryUserGroupClassify(sscId, classifyId);
            if (parentClassifyDo == null) {
                String errorMsg =
                    ResManager.loadKDString("找不到用户组分类。", "UserGroupSaveValidator_11", "ssc-task-opplugin", new Object[0]);

                addMessage(dataEntity, errorMsg, ErrorLevel.Error);
            }
        }

    }

}
