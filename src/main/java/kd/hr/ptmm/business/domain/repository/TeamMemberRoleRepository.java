/*
 * Reads and deletes team member role records of the ptmm_teammemberrole entity through one shared
 * instance returned by getInstance. Each method turns caller ids, bill numbers or (person, team,
 * role) triples into QFilter conditions on service state, main or other role (isteammainrole "1"
 * or "0"), team member, project member and version. It passes those conditions to the inherited
 * query, queryOriginalArray or loadDynamicObjectArray helpers. Some methods fix the selected
 * fields, while the queryOriginal and queryBy methods take the caller's field list.
 * listTeamMemberRoleMap builds on listTeamMemberRole, and the two id-based listMemberRole methods
 * share the filter-array overload that fixes their fields.
 */
package kd.hr.ptmm.business.domain.repository;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.ptmm.common.constants.member.TeamMemberRoleConstants;
import kd.hr.ptmm.common.enums.PersonServiceStatusEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

public class TeamMemberRoleRepository extends HRBaseServiceHelper implements TeamMemberRoleConstants {

        /**
         * The static field is filled during class initialisation, which completes before this
         * method can return it.
         */
        public static TeamMemberRoleRepository getInstance() {
                return INSTANCE;
        }

        private static final TeamMemberRoleRepository INSTANCE = new TeamMemberRoleRepository(
            "ptmm_teammemberrole");

        public TeamMemberRoleRepository(String entityName) {
                super(entityName);
        }

        /**
         * Returns a new filter object on each call, so a caller that adds conditions to one result
         * leaves later calls unchanged.
         */
        private QFilter getCurVersionQFilter() {
                return new QFilter("iscurrentversion", "=", "1");
        }

        public DynamicObject[] listTeamMemberRole(List<Long> roleIds) {
                // Reads the listed role ids at the current version only, with a fixed field list
                // whose names are passed through as written.
                return this.query("id,person,joindate,quitdate,isprincipal,isteammainrole,joinbillno,endbillno,teammember,"
                    + "servicestate,projectteam,projectrole,adjustreason,modifier,modifytime,disabledate,"
                    + "firstbsed,changebsed,bred,brled,brfd,boid,datastatus",
                    new QFilter[]{
                            new QFilter("id", "in", roleIds), this.getCurVersionQFilter()
                    });
        }


        public DynamicObject[] listTeamMemberRoleByProjectMemberId(List<Long> projectMemberIds) {
                // Uses the same fields as listTeamMemberRole plus the linked project member's id,
                // state, join date and quit date, and matches on projectmember.id.
                return this.query("id,person,joindate,quitdate,isprincipal,isteammainrole,joinbillno,endbillno,teammember,"
                                + "servicestate,projectteam,projectrole,adjustreason,modifier,modifytime,projectmember.id,projectmember.servicestate,"
                                + "projectmember.joindate,projectmember.quitdate,disabledate,firstbsed,changebsed,bred,brled,brfd,boid,datastatus",
                        new QFilter[]{
                                new QFilter("projectmember.id", "in", projectMemberIds), this.getCurVersionQFilter()
                        });
        }


        public DynamicObject[] listTeamMemberRoleArr(List<Long> roleIds) {
                // Loads whole objects without a field list, unlike listTeamMemberRole, for the
                // same ids and version condition.
                return this.loadDynamicObjectArray(new QFilter[]{
                        new QFilter("id", "in", roleIds), this.getCurVersionQFilter()
                    }
                );
        }


        public DynamicObject[] listTeamMemberRoleArrByBillNo(final String[] billNos) {
                // State C rows are excluded, whichever bill number they carry.
                final QFilter serviceStatusFilter = new QFilter("servicestate", "!=", "C");
                final QFilter joinBillFilter = new QFilter("joinbillno", "in", billNos);
                final QFilter quitBillFilter = new QFilter("endbillno", "in", billNos);

                // or() joins the quit-bill condition onto joinBillFilter, so a row matches when
                // either joinbillno or endbillno is in billNos; for example, ["X"] finds a role
                // joined by X and another ended by X.
                return this.loadDynamicObjectArray(new QFilter[]{serviceStatusFilter,
                    joinBillFilter.or(quitBillFilter), this.getCurVersionQFilter()});
        }

        public DynamicObject[] listOtherRoleByBillNos(final String[] billNos) {
                final QFilter quitBillFilter = new QFilter("endbillno", "in", billNos);
                // Only other roles (isteammainrole "0") whose end bill is listed are returned, and
                // service state is not checked.
                final QFilter isTeamMainRole = new QFilter("isteammainrole", "=", "0");

                return this.loadDynamicObjectArray(
                    new QFilter[]{quitBillFilter, isTeamMainRole, this.getCurVersionQFilter()});
        }

        /**
         * 人员项目团队角色ID
         * @param uniqueKey L：person，M：projectteam，R：projectrole
         */
        public DynamicObject[] listTeamMemberRoleTriple(List<Triple<Long,Long,Long>> uniqueKey) {
                // The triples are split into three independent lists, so the filters match any mix
                // of their values: from (1,10,100) and (2,20,200), a row with person 1, team 20
                // and role 200 also matches.
                List<Long> personIds = uniqueKey.stream().map(e-> e.getLeft()).collect(Collectors.toList());
                List<Long> teamIds = uniqueKey.stream().map(e-> e.getMiddle()).collect(Collectors.toList());
                List<Long> roleIds = uniqueKey.stream().map(e-> e.getRight()).collect(Collectors.toList());
                final QFilter serviceStatusFilter = new QFilter("servicestate", "!=", "C");
                final QFilter personFilter = new QFilter("person.id", "in", personIds);
                final QFilter teamFilter = new QFilter("projectteam.id", "in", teamIds);
                final QFilter roleFilter = new QFilter("projectrole.id", "in", roleIds);
                // The aliases, such as person_id and projectteam_id, name the columns of the raw
                // rows; mainpeoincharge and belongadminorg_id are read through the role and team
                // references.
                return this.queryOriginalArray("id,person.id person_id, projectrole.mainpeoincharge mainpeoincharge,"
                                +"projectrole.id projectrole_id,projectteam.id projectteam_id, projectteam.belongadminorg.id belongadminorg_id",
                        new QFilter[]{serviceStatusFilter, personFilter, teamFilter, roleFilter, this.getCurVersionQFilter()});
        }

        public Map<Pair<Long, Long>, DynamicObject> listTeamMemberRoleMap(
            final List<Long> roleIds) {
                // Depends on listTeamMemberRole, so only current-version roles from its field list
                // reach the map.
                final DynamicObject[] teamMemberRoleObjs = this.listTeamMemberRole(roleIds);

                // Each record is keyed by a pair that holds its own id twice; when two records
                // give the same key, the merge function keeps the first.
                return Arrays.stream(teamMemberRoleObjs).collect(
                    Collectors.toMap(obj -> Pair.of(obj.getLong("id"), obj.getLong("id")),
                        obj -> obj, (v1, v2) -> v1));
        }

        /**
         * 查询没有离职的项目团队成员角色
         * @param teamMemberIds 项目团队成员ID
         */
        public DynamicObject[] listNoQuitTeamMemberRole(Set<Long> teamMemberIds){
            // The null-safe emptiness check returns an empty array without querying.
            if (CollectionUtils.isEmpty(teamMemberIds)) {
                return new DynamicObject[0];
            } else {
                // Selects these eight fields, including personrolerel, for current-version rows in
                // state B.
                String selectProperties = String.join(",", "servicestate", "quitdate", "teammember", "projectmember", "endbillno","isteammainrole","person","personrolerel");
                QFilter teamMemberIdsQFilter = new QFilter("teammember", "in", teamMemberIds);
                QFilter serviceStateQFilter = new QFilter("servicestate", "in", Lists.newArrayList("B"));
                return this.query(selectProperties, new QFilter[]{teamMemberIdsQFilter, serviceStateQFilter, this.getCurVersionQFilter()});
            }
        }

        /**
         * 根据项目团队成员ID查询其他项目角色
         * @param teamMemberIds
         */
        public DynamicObject[] listOtherRole(Set<Long> teamMemberIds) {
            if (CollectionUtils.isEmpty(teamMemberIds)) {
                return new DynamicObject[0];
            } else {
                QFilter teamMemberIdsQFilter = new QFilter("teammember", "in", teamMemberIds);
                // Returns only other roles (isteammainrole "0") in state B at the current version,
                // reading role, team member and person.
                QFilter isTeamMainRoleQFilter = new QFilter("isteammainrole", "=", "0");
                QFilter serviceStateQFilter = new QFilter("servicestate", "in", Lists.newArrayList("B"));
                return this.query("projectrole,teammember,person", new QFilter[]{teamMemberIdsQFilter, isTeamMainRoleQFilter, serviceStateQFilter, this.getCurVersionQFilter()});
            }
        }

        /**
         * 查询没有离职的项目团队成员角色
         * @param projectMemberIds 项目成员ID
         */
        public DynamicObject[] listNoQuitProjectMemberRole(Set<Long> projectMemberIds,Set<Long> quitTeamMemberIds){
            // Only projectMemberIds is checked for emptiness; quitTeamMemberIds goes into the
            // not-in filter as given.
            if (CollectionUtils.isEmpty(projectMemberIds)) {
                return new DynamicObject[0];
            } else {
                String selectProperties = String.join(",", "projectmember", "servicestate");
                QFilter projectMemberIdsQFilter = new QFilter("projectmember", "in", projectMemberIds);
                // Drops roles whose team member is in quitTeamMemberIds; the rest pass when they
                // are in state A or B.
                QFilter teamMemberIdsQFilter = new QFilter("teammember", "not in", quitTeamMemberIds);
                QFilter serviceStateQFilter = new QFilter("servicestate", "in", Lists.newArrayList("A","B"));
                return this.query(selectProperties, new QFilter[]{projectMemberIdsQFilter, teamMemberIdsQFilter,serviceStateQFilter,getCurVersionQFilter() });
            }

        }

    /**
     * 查询有离职的项目团队成员角色
     *
     * @param projectMemberIds 项目成员ID
     */
    public DynamicObject[] listQuitProjectMemberRole(Set<Long> projectMemberIds,Set<Long> quitTeamMemberIds){
        if (CollectionUtils.isEmpty(projectMemberIds)) {
            return new DynamicObject[0];
        } else {
            String selectProperties = String.join(",", "projectmember", "servicestate");
            QFilter projectMemberIdsQFilter = new QFilter("projectmember", "in", projectMemberIds);
            // Counterpart of the method above: keeps only roles whose team member is in
            // quitTeamMemberIds and whose state is A.
            QFilter teamMemberIdsQFilter = new QFilter("teammember", "in", quitTeamMemberIds);
            QFilter serviceStateQFilter = new QFilter("servicestate", "in", Lists.newArrayList("A"));
            return this.query(selectProperties, new QFilter[]{projectMemberIdsQFilter, teamMemberIdsQFilter,serviceStateQFilter,getCurVersionQFilter() });
        }

    }

    /**
     * 根据团队成员获取其他项目角色
     * @param teamMemberId
     */
    public DynamicObject[] getOtherRoleByTeamMember(long teamMemberId){
        // Compares the state with the SERVING code from PersonServiceStatusEnum, not a literal
        // letter, and adds no version filter.
        QFilter statusQFilter = new QFilter("servicestate", "=", PersonServiceStatusEnum.SERVING.getCode());
        QFilter teamMemberQFilter = new QFilter("teammember", "=", teamMemberId);
        QFilter otherRoleQFilter = new QFilter("isteammainrole","=","0");
        // Runs on the shared instance rather than this, so it always reads ptmm_teammemberrole,
        // even when the repository was built with another entity name.
        return TeamMemberRoleRepository.getInstance().query("projectrole", new QFilter[]{statusQFilter, teamMemberQFilter, otherRoleQFilter});
    }

    /**
     * 根据团队成员，返还角色原始对象
     * @param selectFields
     * @param teamMemberSet
     */
    public DynamicObject[]  queryOriginalByTeamMember(String selectFields, Set<Long> teamMemberSet) {
        QFilter teamMemberQFilter = new QFilter("teammember", "in", teamMemberSet);
        // Returns raw rows of the caller's fields for every state and version of the given team
        // members.
        return this.queryOriginalArray(selectFields, new QFilter[] { teamMemberQFilter});
    }


    public DynamicObject[] getProjectTeamMainRole(List<Long> projectTeamIds, List<Long> personIds) {
            // Returns main roles (isteammainrole "1") of the listed teams and persons that are not
            // in state C, across all versions.
            return this.query("projectteam.id,person.id,teammember.id,createtime,servicestate,joindate", new QFilter[]{
                    new QFilter("projectteam.id", "in", projectTeamIds),
                    new QFilter("person.id", "in", personIds),
                    new QFilter("isteammainrole", "=", "1"),
                    new QFilter("servicestate", "!=", "C")
            });
    }

    public DynamicObject[] listByTeamIds(Set<Long> teamIds) {
        QFilter projectTeamIdsQFilter = new QFilter("projectteam", "in", teamIds);
        QFilter serviceStateQFilter = new QFilter("servicestate", "in", Lists.newArrayList("B"));
        // Returns state B rows of the given teams with role, team and person, and adds no version
        // filter.
        return this.query("projectrole,projectteam,person", new QFilter[]{projectTeamIdsQFilter,serviceStateQFilter });
    }

    public DynamicObject[] listMemberRoleByProjectMemberId(long id) {
        final QFilter projectMemberId = new QFilter("projectmember.id", "=", id);
        // Wraps the single id in an equality filter plus the version filter, then defers to the
        // array overload, which fixes the fields.
        return listMemberRoleByProjectMemberId(new QFilter[]{projectMemberId, this.getCurVersionQFilter()});
    }

    public DynamicObject[] listMemberRoleByProjectMemberIds(List<Long> ids) {
        // List form of the method above: the same fields, with an in filter on the project member
        // ids.
        final QFilter projectMemberIds = new QFilter("projectmember.id", "in", ids);
        return listMemberRoleByProjectMemberId(new QFilter[]{projectMemberIds, this.getCurVersionQFilter()});
    }

    public DynamicObject[] listMemberRoleByProjectMemberId(final QFilter[] filters) {
        // The caller supplies every condition, including any version filter, and only these five
        // fields are read.
        return this.query("id,projectmember,joindate,quitdate,servicestate", filters);
    }

    public void deleteByPks(Object[] pks){
        this.delete(pks);
    }

    /**
     * 查询人员角色现有数据
     * @param selectFields
     * @param personIdSet
     */
    public DynamicObject[] queryOriginalByPersonIds(String selectFields, Set<Long> personIdSet) {
        QFilter personFilter = new QFilter("person", "in", personIdSet);
        // Matches the person reference against personIdSet with no state or version condition.
        return this.queryOriginalArray(selectFields, new QFilter[] {personFilter});
    }

    public DynamicObject[]  queryOriginalByProjectTeamAndPersonIds(String selectFields, Set<Long> personIdSet, long projectTeamId) {
        QFilter personFilter = new QFilter("person", "in", personIdSet);
        QFilter projectTeamFilter = new QFilter("projectteam", "=", projectTeamId);
        // Limits the rows to one team at the current version, taking the version filter from the
        // shared instance; it is built the same way as this instance's.
        return this.queryOriginalArray(selectFields, new QFilter[]{personFilter, projectTeamFilter, INSTANCE.getCurVersionQFilter()});
    }

    public DynamicObject[] queryById(String selectFields, Collection<Long> idCollection) {
        QFilter idFilter = new QFilter("id", "in", idCollection);
        // No version filter is added, so older versions of each id are returned too.
        return query(selectFields, new QFilter[]{idFilter});
    }

    /**
     * 查询待生效的项目成员角色
     * @param teamMemberIdCollection 待生效的项目成员
     * @return 待生效的项目成员角色
     */
    public DynamicObject[] queryToBeEffectByTeamMember(String selectFields,Collection<Long> teamMemberIdCollection) {
        QFilter teamMemberFilter = new QFilter("teammember", "in", teamMemberIdCollection);
        // Returns only state A rows, from any version, with the caller's fields.
        QFilter serviceStatusFilter = new QFilter("servicestate", "=", "A");
        return query(selectFields, new QFilter[]{teamMemberFilter, serviceStatusFilter});
    }

    /**
     * 根据项目成员查询项目成员角色
     *
     * @param projectMemberIdCollection 项目成员ID
     * @return 项目成员角色
     */
    public DynamicObject[] queryByProjectMember(String selectFields,Collection<Long> projectMemberIdCollection) {
        QFilter projectMemberFilter = new QFilter("projectmember", "in", projectMemberIdCollection);
        // Returns every state and version for the given project members.
        return query(selectFields, new QFilter[]{ projectMemberFilter});
    }
    /**
     * 通过项目成员ID加载项目角色数据
     * @param teamMemberIds
     * @param isQuit true-查询状态A、B false-查询状态C
     */
    public DynamicObject[] loadTeamMemberRoleByTeamMemberId(Set<Long> teamMemberIds, boolean isQuit) {
        // The teamMemberIds values are compared with the projectmember field.
        QFilter teamMemberIdsQFilter = new QFilter("projectmember", "in", teamMemberIds);
        // Example: isQuit=false gives ["C"], so the query returns current-version rows in state C
        // only.
        String[] serviceStatus = isQuit ? new String[] {"A", "B"} : new String[] {"C"};
        QFilter serviceStateQFilter = new QFilter("servicestate", "in", serviceStatus);
        return this.loadDynamicObjectArray(new QFilter[]{teamMemberIdsQFilter, serviceStateQFilter ,getCurVersionQFilter()});
    }

}
