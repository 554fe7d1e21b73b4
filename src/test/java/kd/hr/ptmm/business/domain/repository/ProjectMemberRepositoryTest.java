/*
 * Checks what each ProjectMemberRepository lookup is expected to return from rows saved through
 * Rows.saved, and that deleteByPks in all three repositories removes only the rows named. The
 * store is shared by all tests and keeps rows in save order. Each test therefore draws fresh ids
 * for its persons and projects and compares id lists in that order.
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

class ProjectMemberRepositoryTest {

    private final ProjectMemberRepository repository = ProjectMemberRepository.getInstance();

    @Test
    void listsMembersOfProjectsAndPersons() {
        long person = nextId();
        long quitPerson = nextId();
        String project = "P" + nextId();
        String otherProject = "P" + nextId();
        // There are four rows: a serving member and a quit member of the project, an old version
        // of the serving person, and that person in another project, still to take effect.
        DynamicObject serving = saved(repository, "B", "projectidentify", project, "person", person);
        DynamicObject quit = saved(repository, "C", "projectidentify", project, "person", quitPerson);
        DynamicObject old = saved(repository, "B", "projectidentify", project, "person", person, "iscurrentversion", "0");
        DynamicObject elsewhere = saved(repository, "A", "projectidentify", otherProject, "person", person);

        // By project alone, current versions come back in any state, so the quit member is in and
        // the old version is out.
        assertEquals(ids(serving, quit), ids(repository.listProjectMember(project)));
        // By projects and persons, the quit member drops out, while the to-take-effect row in the
        // other project stays.
        assertEquals(ids(serving, elsewhere),
            ids(repository.listProjectMember(asList(project, otherProject), asList(person, quitPerson))));
        // The alias after the space names the flat column, so person.id comes back as person_id,
        // holding the plain id.
        DynamicObject[] original = repository.queryOriginalByProjectIdentifyAndPersonIds("id,person.id person_id",
            Sets.newHashSet(person, quitPerson), project);
        assertEquals(ids(serving, quit), ids(original));
        assertEquals(asList(person, quitPerson), values(original, "person_id"));
        // Lookup by id ignores the version flag.
        assertEquals(ids(old), ids(repository.queryById("id", singletonList(old.getLong("id")))));
    }

    @Test
    void readsStateAndHistory() {
        long person = nextId();
        DynamicObject toTakeEffect = saved(repository, "A", "person", person, "quitdate", "2026-12-31");
        DynamicObject serving = saved(repository, "B", "person", person);
        DynamicObject quit = saved(repository, "C", "person", person);
        DynamicObject old = saved(repository, "B", "person", person, "iscurrentversion", "0");

        // Of the two ids, only the current-version row comes back, carrying its state and quit
        // date.
        DynamicObject[] states = repository.listProjectMember(
            Sets.newHashSet(toTakeEffect.getLong("id"), old.getLong("id")));
        assertEquals(singletonList("A"), values(states, "servicestate"));
        assertEquals(singletonList("2026-12-31"), values(states, "quitdate"));
        // true gives the to-take-effect and serving rows, and false gives the quit one; the old
        // version is in neither.
        assertEquals(ids(toTakeEffect, serving), ids(repository.loadMemberHisByPersonIds(singletonList(person), true)));
        assertEquals(ids(quit), ids(repository.loadMemberHisByPersonIds(singletonList(person), false)));
    }

    @Test
    void deletesRowsByPrimaryKeyInEachRepository() {
        DynamicObject member = saved(repository, "B");
        DynamicObject teamMember = saved(TeamMemberRepository.getInstance(), "B");
        DynamicObject role = saved(TeamMemberRoleRepository.getInstance(), "B");
        // A second role shows that the delete takes only the given key.
        DynamicObject kept = saved(TeamMemberRoleRepository.getInstance(), "B");

        repository.deleteByPks(new Object[]{member.get("id")});
        TeamMemberRepository.getInstance().deleteByPks(new Object[]{teamMember.get("id")});
        TeamMemberRoleRepository.getInstance().deleteByPks(new Object[]{role.get("id")});

        assertEquals(0, repository.queryById("id", singletonList(member.getLong("id"))).length);
        assertEquals(0, TeamMemberRepository.getInstance().queryById("id", singletonList(teamMember.getLong("id"))).length);
        assertEquals(ids(kept), ids(TeamMemberRoleRepository.getInstance()
            .queryById("id", asList(role.getLong("id"), kept.getLong("id")))));
    }
}
