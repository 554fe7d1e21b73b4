/*
 * Seeds the project member, team member and role stores, prints what several repository lookups
 * return for those rows, then plays the host's part by calling the test plug-in through
 * IBillExPoint once per entry key. Rows are DynamicObjects built in layers: a team row is a member
 * row with team references added, and a role row is a team row with role properties added. A
 * reference to another entity is a row holding only an id. Saved rows stay in a static store keyed
 * by entity name, so every later lookup in main sees them.
 */
package kd.hr.ptmm.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.ptmm.business.domain.repository.ProjectMemberRepository;
import kd.hr.ptmm.business.domain.repository.TeamMemberRepository;
import kd.hr.ptmm.business.domain.repository.TeamMemberRoleRepository;
import kd.hr.ptmm.business.test.BillExtPoint4TeamMemberRoleTest;
import kd.sdk.hr.ptmm.IBillExPoint;
import kd.sdk.hr.ptmm.common.model.SetMemberRoleFromEntryArgs;

/**
 * Plays the host's part: saves a few members into the host stand-in, runs some lookups, and calls
 * the plug-in through IBillExPoint for each entry key.
 */
public class Example {

    public static void main(String[] args) {
        // 项目成员：人员 1 在职(B)，2 待生效(A)，3 离职(C)；人员 1 另有一条旧版本
        ProjectMemberRepository.getInstance().save(new DynamicObject[]{
            member(11L, "P1", 1L, "B", "1"), member(12L, "P1", 2L, "A", "1"),
            member(13L, "P1", 3L, "C", "1"), member(14L, "P1", 1L, "A", "0"),
            member(15L, "P2", 1L, "B", "1")});
        // 团队成员：团队 100 属于 P1，团队 200 属于 P2
        TeamMemberRepository.getInstance().save(new DynamicObject[]{
            teamRow(21L, 11L, 1L, 100L, "B", "1"), teamRow(22L, 12L, 2L, 100L, "A", "1"),
            teamRow(23L, 13L, 3L, 100L, "C", "1"), teamRow(24L, 15L, 1L, 200L, "B", "1")});
        // 团队成员角色：一条有加入单号，一条有结束单号
        DynamicObject joinRole = roleRow(31L, 21L, 11L, 1L, 100L, "B", "1", "1");
        // roleRow has no parameter for bill numbers, so they are set on the built rows before
        // those rows are saved.
        joinRole.set("joinbillno", "JOIN-001");
        DynamicObject endRole = roleRow(32L, 21L, 11L, 1L, 100L, "B", "0", "1");
        endRole.set("endbillno", "END-001");
        // Role 35 is an old, non-main version for team member 21. It sits beside join role 31,
        // which is main, and end role 32, which is not.
        TeamMemberRoleRepository.getInstance().save(new DynamicObject[]{joinRole, endRole,
            roleRow(33L, 22L, 12L, 2L, 100L, "A", "1", "1"), roleRow(34L, 23L, 13L, 3L, 100L, "C", "1", "1"),
            roleRow(35L, 21L, 11L, 1L, 100L, "B", "0", "0")});

        print("project members of P1 (current version)", ProjectMemberRepository.getInstance().listProjectMember("P1"));
        print("project members of P1, P2 for persons 1-3, not quit", ProjectMemberRepository.getInstance()
            .listProjectMember(Arrays.asList("P1", "P2"), Arrays.asList(1L, 2L, 3L)));
        print("history of persons 1-3, states A and B", ProjectMemberRepository.getInstance()
            .loadMemberHisByPersonIds(Arrays.asList(1L, 2L, 3L), true));
        print("serving team members of team 100", TeamMemberRepository.getInstance()
            .listByTeamIds(new HashSet<>(Collections.singletonList(100L))));
        print("roles by bill JOIN-001 or END-001", TeamMemberRoleRepository.getInstance()
            .listTeamMemberRoleArrByBillNo(new String[]{"JOIN-001", "END-001"}));
        print("other roles of team member 21", TeamMemberRoleRepository.getInstance().getOtherRoleByTeamMember(21L));
        print("roles to take effect of team members 21, 22", TeamMemberRoleRepository.getInstance()
            .queryToBeEffectByTeamMember("id,person,servicestate", Arrays.asList(21L, 22L)));

        IBillExPoint exPoint = new BillExtPoint4TeamMemberRoleTest();
        for (String entryKey : new String[]{"memberjoinentry", "memberadjjentry", "memberadjaentry",
            "memberadjqentry", "memberquitentry", "othersentry"}) {
            DynamicObject entryRow = new DynamicObject();
            // The field name takes the key between the "member" prefix and the "entry" suffix.
            // "memberadjjentry" (length 15) gives substring(6, 10) = "adjj", so
            // "kdtest_extendfieldadjj"; "othersentry" (length 11) gives substring(6, 6), an empty
            // suffix.
            entryRow.set("kdtest_extendfield" + entryKey.substring("member".length(), entryKey.length() - "entry".length()),
                "value of " + entryKey);
            // A fresh role for each key keeps one call's write from showing up under the next key.
            DynamicObject role = roleRow(36L, 21L, 11L, 1L, 100L, "B", "1", "1");
            exPoint.setMemberRoleFromEntry(new SetMemberRoleFromEntryArgs(entryKey, entryRow, role));
            // Prints null where the plug-in wrote nothing, which the tests expect for a key
            // outside the five member entries.
            System.out.println(entryKey + " -> kdtest_extendfield = " + role.get("kdtest_extendfield"));
        }
        System.out.println("memberRoleValidator -> " + exPoint.memberRoleValidator(joinRole, new HashMap<>()));
    }

    /**
     * Each row prints through DynamicObject.toString, with properties in the order they were set
     * and references shown as nested id maps.
     */
    private static void print(String title, DynamicObject[] rows) {
        System.out.println(title + ":");
        Arrays.stream(rows).forEach(row -> System.out.println("  " + row));
    }

    private static DynamicObject ref(long id) {
        DynamicObject ref = new DynamicObject();
        ref.set("id", id);
        return ref;
    }

    private static DynamicObject member(long id, String project, long person, String state, String version) {
        DynamicObject row = new DynamicObject();
        row.set("id", id);
        row.set("projectidentify", project);
        row.set("person", ref(person));
        row.set("servicestate", state);
        row.set("iscurrentversion", version);
        return row;
    }

    private static DynamicObject teamRow(long id, long projectMember, long person, long team, String state, String version) {
        // Team rows reuse member with a null project, so their projectidentify is null, and no
        // QFilter comparison matches a null property.
        DynamicObject row = member(id, null, person, state, version);
        row.set("projectmember", ref(projectMember));
        row.set("projectteam", ref(team));
        return row;
    }

    private static DynamicObject roleRow(long id, long teamMember, long projectMember, long person, long team,
                                         String state, String mainRole, String version) {
        DynamicObject row = teamRow(id, projectMember, person, team, state, version);
        row.set("teammember", ref(teamMember));
        // Each role gets its own project role id, 900 plus the row id: role 31 refers to project
        // role 931.
        row.set("projectrole", ref(900L + id));
        row.set("isteammainrole", mainRole);
        return row;
    }
}
