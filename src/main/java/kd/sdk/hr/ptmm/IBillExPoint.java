package kd.sdk.hr.ptmm;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.ptmm.common.model.SetMemberRoleFromEntryArgs;

/**
 * 团队成员单据扩展点：宿主对单据的每个分录行调用
 */
public interface IBillExPoint {

    /**
     * 按分录行设置团队成员角色
     */
    void setMemberRoleFromEntry(SetMemberRoleFromEntryArgs setMemberRoleFromEntryArgs);

    /**
     * 校验团队成员角色
     */
    boolean memberRoleValidator(DynamicObject personTeamRoleDO, Map<String, Object> validateParam);
}
