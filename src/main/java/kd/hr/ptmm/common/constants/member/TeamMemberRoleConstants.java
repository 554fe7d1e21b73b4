package kd.hr.ptmm.common.constants.member;

/**
 * 项目团队成员角色常量
 */
public interface TeamMemberRoleConstants {
}
