/*
 * Checks the TeamMemberRepository lookups by team, person, depemp and project member against rows
 * saved with fresh ids, comparing lists in save order. References such as projectteam are read
 * back as their ids through Rows.values.
 */
package kd.hr.ptmm.business.domain.repository;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static kd.hr.ptmm.business.domain.repository.Rows.ids;
import static kd.hr.ptmm.business.domain.repository.Rows.nextId;
import static kd.hr.ptmm.business.domain.repository.Rows.saved;
import static kd.hr.ptmm.business.domain.repository.Rows.values;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.Sets;

import kd.bos.dataentity.entity.DynamicObject;

import org.junit.jupiter.api.Test;

class TeamMemberRepositoryTest {

    private final TeamMemberRepository repository = TeamMemberRepository.getInstance();

    @Test
    void listsTeamMembersOfTeams() {
        long team = nextId();
        long otherTeam = nextId();
        long person = nextId();
        long depemp = nextId();
        DynamicObject serving = saved(repository, "B", "projectteam", team, "person", person, "depemp", depemp);
        // The to-take-effect row is expected in none of the team-and-person lookups below.
        saved(repository, "A", "projectteam", team, "person", person);
        DynamicObject elsewhere = saved(repository, "B", "projectteam", otherTeam, "person", person,
            "iscurrentversion", "0");

        // Only serving rows are expected, the old version on the other team included.
        DynamicObject[] listed = repository.listTeamMember(asList(team, otherTeam), singletonList(person));
        assertEquals(asList(team, otherTeam), values(listed, "projectteam"));
        assertEquals(ids(elsewhere), ids(repository.listTeamMember(singletonList(elsewhere.getLong("id")))));
        assertEquals(asList(team, otherTeam), values(repository.listByTeamIds(Sets.newHashSet(team, otherTeam)), "projectteam"));
        // Only the serving row has a depemp, and a row without one meets no filter on it.
        assertEquals(ids(serving), ids(repository.queryOriginalByDepemp("id", Sets.newHashSet(depemp))));
        assertEquals(ids(serving), ids(repository.queryById("id", singletonList(serving.getLong("id")))));
    }

    @Test
    void listsTeamMembersOfProjectMembers() {
        long projectMember = nextId();
        DynamicObject toTakeEffect = saved(repository, "A", "projectmember", projectMember);
        DynamicObject serving = saved(repository, "B", "projectmember", projectMember);
        DynamicObject quit = saved(repository, "C", "projectmember", projectMember);
        saved(repository, "B", "projectmember", projectMember, "iscurrentversion", "0");

        // The not-quit rows of the project member are the current A and B ones; the C row and the
        // old version stay out.
        assertEquals(asList("A", "B"),
            values(repository.listNoQuitTeamMember(Sets.newHashSet(projectMember)), "servicestate"));
        // true gives the not-quit rows, and false gives the quit one.
        assertEquals(ids(toTakeEffect, serving),
            ids(repository.listTeamMemberByProjectMemberId(Sets.newHashSet(projectMember), true)));
        assertEquals(ids(quit), ids(repository.listTeamMemberByProjectMemberId(Sets.newHashSet(projectMember), false)));
    }
}
