/*
 * Reads and deletes project team member records of the ptmm_teammember entity through one shared
 * instance. Each method turns team, person, project member, depemp or id collections into QFilter
 * conditions and hands them to the inherited query helpers. Some of those calls select a fixed
 * field list, and others load without one. Only listNoQuitTeamMember and
 * listTeamMemberByProjectMemberId add the iscurrentversion filter, so the other lookups can return
 * rows of any version.
 */
package kd.hr.ptmm.business.domain.repository;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.ptmm.common.constants.member.TeamMemberConstants;

public class TeamMemberRepository extends HRBaseServiceHelper implements TeamMemberConstants {

    /**
     * The static field is set during class initialisation, which completes before this method can
     * run.
     */
    public static TeamMemberRepository getInstance() {
        return INSTANCE;
    }

    private static final TeamMemberRepository INSTANCE = new TeamMemberRepository(
        "ptmm_teammember");

    public TeamMemberRepository(String entityName) {
        super(entityName);
    }

    private QFilter getCurVersionQFilter(){
        return new QFilter("iscurrentversion", "=", "1");
    }

    public DynamicObject[] listTeamMember(List<Long> teamIds, List<Long> personIds) {
        // Keeps only state B rows whose team is in teamIds and whose person is in personIds, and
        // selects just these nine fields.
        return this.query("projectmember,person,projectteam,servicestate,joindate,quitdate,isprincipal,projectrole,belongadminorg", new QFilter[]{
            new QFilter("projectteam.id", "in", teamIds),
            new QFilter("person.id", "in", personIds),
            new QFilter("servicestate", "=", "B")
        });
    }

    public DynamicObject[] listTeamMember(List<Long> teamIds) {
        // Matches the list against this entity's own id, with no state or version condition, and
        // loads objects without a field list.
        return this.loadDynamicObjectArray(new QFilter[]{
            new QFilter("id", "in", teamIds)
        });
    }

    /**
     * 查询没有离职的项目团队成员
     * @param projectMemberIds 项目成员ID
     * @return 结果
     */
    public DynamicObject[] listNoQuitTeamMember(Set<Long> projectMemberIds) {
        // Unlike the set lookups in the other repositories, there is no empty-set guard, so an
        // empty projectMemberIds still reaches the query.
        String selectProperties = String.join(",", "servicestate", "quitdate","projectmember","endbillno");
        QFilter idsQFilter = new QFilter("projectmember", "in", projectMemberIds);
        // Rows in state A or B pass, but only at the current version.
        QFilter serviceStateQFilter = new QFilter("servicestate", "in", Lists.newArrayList("A","B"));
        return this.query(selectProperties, new QFilter[]{idsQFilter,serviceStateQFilter,getCurVersionQFilter() });

    }


    public DynamicObject[] listByTeamIds(Set<Long> teamIds) {
        String selectProperties = String.join(",", "person","projectteam");
        QFilter projectTeamIdsQFilter = new QFilter("projectteam", "in", teamIds);
        // Only state B rows are returned, and only the person and projectteam fields are read.
        QFilter serviceStateQFilter = new QFilter("servicestate", "in", Lists.newArrayList("B"));
        return this.query(selectProperties, new QFilter[]{projectTeamIdsQFilter,serviceStateQFilter });

    }

    public DynamicObject[] queryOriginalByDepemp(String selectFields, Set<Long> depempSet) {
        // Returns raw rows of the caller's fields matched on depemp, across every state and
        // version.
        QFilter depempFilter = new QFilter("depemp", "in", depempSet);
        return this.queryOriginalArray(selectFields, new QFilter[] {depempFilter});
    }

    public void deleteByPks(Object[] pks) {
        this.delete(pks);
    }

    public DynamicObject[] queryById(String selectFields, Collection<Long> idCollection) {
        QFilter idFilter = new QFilter("id", "in", idCollection);
        // No version filter is added, so all stored versions of the ids are returned.
        return query(selectFields, new QFilter[]{idFilter});
    }
    public DynamicObject[] listTeamMemberByProjectMemberId(Set<Long> projectMemberIds, boolean isQuit) {
        QFilter idsQFilter = new QFilter("projectmember", "in", projectMemberIds);
        String[] serviceStatus = isQuit ? new String[] {"A", "B"} : new String[] {"C"};
        // and() changes idsQFilter itself, so the state condition travels inside the first array
        // element.
        idsQFilter.and("servicestate", "in", serviceStatus);
        // Example: isQuit=true with {7} loads current rows for project member 7 in state A or B,
        // and false loads those in C.
        return this.loadDynamicObjectArray(new QFilter[]{idsQFilter,getCurVersionQFilter()});
    }

}
