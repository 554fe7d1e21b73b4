/*
 * Checks the TeamMemberRoleRepository lookups, grouped by what they key on. The groups are role
 * ids with project member, join and end bill numbers, person with team and role, team member, and
 * project member across staying and quitting team members. Each test saves roles in several states
 * and versions with fresh ids, then asserts in save order which of them each lookup is expected to
 * return. The checks include flat columns read through references and empty results for empty or
 * null id sets.
 */
package kd.hr.ptmm.business.domain.repository;

import static java.util.Arrays.asList;
import static java.util.Collections.emptySet;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static kd.hr.ptmm.business.domain.repository.Rows.ids;
import static kd.hr.ptmm.business.domain.repository.Rows.nextId;
import static kd.hr.ptmm.business.domain.repository.Rows.ref;
import static kd.hr.ptmm.business.domain.repository.Rows.saved;
import static kd.hr.ptmm.business.domain.repository.Rows.values;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.Sets;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.junit.jupiter.api.Test;

class TeamMemberRoleRepositoryTest {

    private final TeamMemberRoleRepository repository = TeamMemberRoleRepository.getInstance();

    /** A role whose projectrole reference takes the role's own id. */
    private DynamicObject role(String state, Object... namesAndValues) {
        DynamicObject role = saved(repository, state, namesAndValues);
        // Setting projectrole to the role's own id lets assertions on projectrole values be
        // compared with ids(...) of the same rows.
        role.set("projectrole", ref(role.getLong("id")));
        return role;
    }

    @Test
    void listsRolesByIdAndProjectMember() {
        long projectMember = nextId();
        DynamicObject current = role("B", "projectmember", projectMember);
        DynamicObject old = role("B", "projectmember", projectMember, "iscurrentversion", "0");
        DynamicObject quit = role("C", "projectmember", projectMember);
        List<Long> roleIds = asList(current.getLong("id"), old.getLong("id"), quit.getLong("id"));
        // Current versions come back in any state: the old version drops out, and the quit role
        // stays.
        List<Object> currentIds = ids(current, quit);

        assertEquals(currentIds, ids(repository.listTeamMemberRole(roleIds)));
        assertEquals(currentIds, ids(repository.listTeamMemberRoleArr(roleIds)));
        // Each map key pairs two ids that, in these rows, are both the role's own id, since
        // projectrole takes it.
        assertEquals(Sets.newHashSet(Pair.of(current.getLong("id"), current.getLong("id")), Pair.of(quit.getLong("id"), quit.getLong("id"))),
            repository.listTeamMemberRoleMap(roleIds).keySet());
        assertEquals(currentIds, ids(repository.listTeamMemberRoleByProjectMemberId(singletonList(projectMember))));
        assertEquals(currentIds, ids(repository.listMemberRoleByProjectMemberId(projectMember)));
        assertEquals(currentIds, ids(repository.listMemberRoleByProjectMemberIds(singletonList(projectMember))));
        // Given its own filter array, the lookup applies only that filter, so the old version
        // comes back too.
        assertEquals(ids(current, old, quit), ids(repository.listMemberRoleByProjectMemberId(
            new QFilter[]{new QFilter("projectmember.id", "=", projectMember)})));
        assertEquals(ids(current, old, quit), ids(repository.queryById("id", roleIds)));
        assertEquals(ids(current, old, quit), ids(repository.queryByProjectMember("id", singletonList(projectMember))));
        // The id passed is the project member's. true yields the current serving role and false
        // the quit one; the old version appears in neither.
        assertEquals(ids(current), ids(repository.loadTeamMemberRoleByTeamMemberId(singleton(projectMember), true)));
        assertEquals(ids(quit), ids(repository.loadTeamMemberRoleByTeamMemberId(singleton(projectMember), false)));
    }

    @Test
    void listsRolesByJoinOrEndBillNo() {
        String join = "J" + nextId();
        String end = "E" + nextId();
        DynamicObject joined = role("B", "joinbillno", join, "isteammainrole", "1");
        DynamicObject ended = role("A", "endbillno", end, "isteammainrole", "0");
        DynamicObject endedMain = role("B", "endbillno", end, "isteammainrole", "1");
        // Excluded below are a quit role on the join bill, an old version on the end bill, and a
        // role on other bill numbers.
        role("C", "joinbillno", join, "isteammainrole", "1");
        role("B", "endbillno", end, "isteammainrole", "0", "iscurrentversion", "0");
        role("B", "joinbillno", "J" + nextId(), "endbillno", "E" + nextId());

        // Current, not-quit roles whose join or end bill is among those given.
        assertEquals(ids(joined, ended, endedMain), ids(repository.listTeamMemberRoleArrByBillNo(new String[]{join, end})));
        // Of those, only the non-main role is expected.
        assertEquals(ids(ended), ids(repository.listOtherRoleByBillNos(new String[]{join, end})));
    }

    @Test
    void listsRolesByPersonTeamAndRole() {
        long person = nextId();
        long otherPerson = nextId();
        long org = nextId();
        // The team is a reference carrying its own belongadminorg reference, so flat columns can
        // reach two levels deep.
        DynamicObject team = ref(nextId());
        team.set("belongadminorg", ref(org));
        // The main role's project role is flagged mainpeoincharge, to be read back as a flat
        // column.
        DynamicObject main = role("B", "person", person, "projectteam", team, "isteammainrole", "1");
        ((DynamicObject) main.get("projectrole")).set("mainpeoincharge", true);
        DynamicObject quit = role("C", "person", person, "projectteam", team, "isteammainrole", "1");
        DynamicObject other = role("B", "person", otherPerson, "projectteam", team, "isteammainrole", "0");
        DynamicObject old = role("A", "person", person, "projectteam", team, "isteammainrole", "1", "iscurrentversion", "0");
        long teamId = team.getLong("id");

        // Each triple holds person, team, and an id that here is both the role id and the project
        // role id. The second triple pairs the other person with the quit role's id, a pairing no
        // row has, so only main matches.
        DynamicObject[] triple = repository.listTeamMemberRoleTriple(asList(Triple.of(person, teamId, main.getLong("id")),
            Triple.of(otherPerson, teamId, quit.getLong("id"))));
        assertEquals(ids(main), ids(triple));
        DynamicObject row = triple[0];
        // The flat row reads person directly, the flag through projectrole, and the org through
        // projectteam.belongadminorg, each as a plain value.
        assertEquals(asList(person, true, main.getLong("id"), teamId, org), asList(row.get("person_id"),
            row.get("mainpeoincharge"), row.get("projectrole_id"), row.get("projectteam_id"), row.get("belongadminorg_id")));

        // Two rows come back, both of the first person; the other person's non-main role is left
        // out.
        assertEquals(asList(person, person), values(repository.getProjectTeamMainRole(singletonList(teamId),
            asList(person, otherPerson)), "person"));
        // Only the team's serving current roles come back: the quit and old ones drop out.
        assertEquals(ids(main, other), values(repository.listByTeamIds(singleton(teamId)), "projectrole"));
        assertEquals(ids(main, quit, old), ids(repository.queryOriginalByPersonIds("id", singleton(person))));
        // By team and persons, current versions of both persons come back in any state.
        assertEquals(ids(main, quit, other), ids(repository.queryOriginalByProjectTeamAndPersonIds("id",
            Sets.newHashSet(person, otherPerson), teamId)));
    }

    @Test
    void listsRolesOfTeamMembers() {
        long teamMember = nextId();
        DynamicObject main = role("B", "teammember", teamMember, "isteammainrole", "1");
        DynamicObject other = role("B", "teammember", teamMember, "isteammainrole", "0");
        DynamicObject toTakeEffect = role("A", "teammember", teamMember, "isteammainrole", "0");
        DynamicObject oldOther = role("B", "teammember", teamMember, "isteammainrole", "0", "iscurrentversion", "0");

        // Exactly two rows are expected, with the main role first.
        assertEquals(asList("1", "0"), values(repository.listNoQuitTeamMemberRole(singleton(teamMember)), "isteammainrole"));
        // Only the current serving non-main role counts as other here.
        assertEquals(ids(other), values(repository.listOtherRole(singleton(teamMember)), "projectrole"));
        // By team member, the old version counts too, but the to-take-effect role does not.
        assertEquals(ids(other, oldOther), values(repository.getOtherRoleByTeamMember(teamMember), "projectrole"));
        assertEquals(ids(main, other, toTakeEffect, oldOther),
            ids(repository.queryOriginalByTeamMember("id", singleton(teamMember))));
        assertEquals(ids(toTakeEffect), ids(repository.queryToBeEffectByTeamMember("id", singletonList(teamMember))));
    }

    @Test
    void listsRolesOfProjectMembersOnQuittingTeamsOrNot() {
        long projectMember = nextId();
        long staying = nextId();
        long quitting = nextId();
        role("B", "projectmember", projectMember, "teammember", staying);
        role("C", "projectmember", projectMember, "teammember", staying);
        role("A", "projectmember", projectMember, "teammember", quitting);
        role("B", "projectmember", projectMember, "teammember", quitting);
        // The staying team member holds a B role and a C role; the quitting one holds an A role
        // and a B role, plus an old A version.
        role("A", "projectmember", projectMember, "teammember", quitting, "iscurrentversion", "0");

        // Exactly one B row is expected from the not-quit lookup.
        assertEquals(singletonList("B"), values(repository.listNoQuitProjectMemberRole(singleton(projectMember),
            singleton(quitting)), "servicestate"));
        // Exactly one A row is expected from the quit lookup, and it can only come from the
        // quitting team member, as only it has A rows.
        assertEquals(singletonList("A"), values(repository.listQuitProjectMemberRole(singleton(projectMember),
            singleton(quitting)), "servicestate"));
    }

    @Test
    void emptyIdSetsReturnNoRows() {
        // Empty or null id sets give empty arrays rather than failing.
        assertEquals(0, ProjectMemberRepository.getInstance().listProjectMember(emptySet()).length);
        assertEquals(0, repository.listNoQuitTeamMemberRole(null).length);
        assertEquals(0, repository.listOtherRole(emptySet()).length);
        assertEquals(0, repository.listNoQuitProjectMemberRole(emptySet(), null).length);
        assertEquals(0, repository.listQuitProjectMemberRole(null, emptySet()).length);
    }
}
