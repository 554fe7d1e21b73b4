/*
 * Holds the three inputs to IBillExPoint.setMemberRoleFromEntry: the entry key, that entry's row,
 * and the team member role row to be set from it. The constructor sets all three final fields
 * once.
 */
package kd.sdk.hr.ptmm.common.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 按分录行设置团队成员角色的参数
 */
public class SetMemberRoleFromEntryArgs {

    private final String entryKey;

    private final DynamicObject entryRow;

    private final DynamicObject teamMemberRole;

    public SetMemberRoleFromEntryArgs(String entryKey, DynamicObject entryRow, DynamicObject teamMemberRole) {
        this.entryKey = entryKey;
        this.entryRow = entryRow;
        this.teamMemberRole = teamMemberRole;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public DynamicObject getEntryRow() {
        return entryRow;
    }

    public DynamicObject getTeamMemberRole() {
        return teamMemberRole;
    }
}
