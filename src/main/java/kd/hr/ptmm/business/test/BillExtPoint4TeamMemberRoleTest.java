/*
 * Copies one extension field from a bill entry row into a team member role, choosing the source
 * column by the entry the row came from. Each case writes the same target field,
 * kdtest_extendfield, so roles built from any of the five entries share one column. The validator
 * accepts every role.
 */
package kd.hr.ptmm.business.test;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.ptmm.IBillExPoint;
import kd.sdk.hr.ptmm.common.model.SetMemberRoleFromEntryArgs;

/**
 * description:扩展点example：按单据分录行设置团队成员角色的扩展字段
 */
public class BillExtPoint4TeamMemberRoleTest implements IBillExPoint {

    @Override
    public void setMemberRoleFromEntry(SetMemberRoleFromEntryArgs setMemberRoleFromEntryArgs) {
        String entryKey = setMemberRoleFromEntryArgs.getEntryKey();
        // Switching on a String throws NullPointerException if the entry key is null. For example,
        // a row from "memberquitentry" supplies kdtest_extendfieldquit.
        switch (entryKey){
            case "memberjoinentry":{
                setMemberRoleFromEntryArgs.getTeamMemberRole().set("kdtest_extendfield", setMemberRoleFromEntryArgs.getEntryRow().get("kdtest_extendfieldjoin"));
                break;
            }
            case "memberadjjentry":{
                setMemberRoleFromEntryArgs.getTeamMemberRole().set("kdtest_extendfield", setMemberRoleFromEntryArgs.getEntryRow().get("kdtest_extendfieldadjj"));
                break;
            }
            case "memberadjaentry":{
                setMemberRoleFromEntryArgs.getTeamMemberRole().set("kdtest_extendfield", setMemberRoleFromEntryArgs.getEntryRow().get("kdtest_extendfieldadja"));
                break;
            }
            case "memberadjqentry":{
                setMemberRoleFromEntryArgs.getTeamMemberRole().set("kdtest_extendfield", setMemberRoleFromEntryArgs.getEntryRow().get("kdtest_extendfieldadjq"));
                break;
            }
            case "memberquitentry":{
                setMemberRoleFromEntryArgs.getTeamMemberRole().set("kdtest_extendfield", setMemberRoleFromEntryArgs.getEntryRow().get("kdtest_extendfieldquit"));
                break;
            }
            // Any other entry key leaves the role unchanged rather than failing.
            default:
                break;
        }
    }

    /**
     * Always returns true, so neither the role object nor the validation parameters can reject a
     * role.
     */
    @Override
    public boolean memberRoleValidator(DynamicObject personTeamRoleDO, Map<String, Object> validateParam) {
        return true;
    }
}
