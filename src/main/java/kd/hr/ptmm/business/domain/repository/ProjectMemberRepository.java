/*
 * Reads and deletes project member records of the ptmm_projectmember entity through one shared
 * instance returned by getInstance. Most lookups add a filter that requires iscurrentversion to
 * equal "1", so they see only the current version of each record. queryById and deleteByPks add no
 * such filter. Each query method builds QFilter conditions from the caller's identifiers and
 * passes them as one array to the inherited load or query helpers.
 */
package kd.hr.ptmm.business.domain.repository;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.ptmm.common.constants.member.TeamMemberConstants;

import org.apache.commons.collections.CollectionUtils;

/**
 * 项目成员实体仓储类
 */
public class ProjectMemberRepository extends HRBaseServiceHelper  implements TeamMemberConstants {

    /**
     * Class initialisation of this class creates the static instance, so the field is set before
     * this method can return it.
     */
    public static ProjectMemberRepository getInstance(){
        return INSTANCE;
    }

    private static final ProjectMemberRepository INSTANCE = new ProjectMemberRepository("ptmm_projectmember");

    public ProjectMemberRepository(String entityName) {
        super(entityName);
    }

    /**
     * 最新版本过滤条件
     */
    private QFilter getCurVersionQFilter() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    public DynamicObject[] listProjectMember(String projectIdentify){
        QFilter projectNameFilter = new QFilter("projectidentify", "=", projectIdentify);
        // Returns every current member of one project, whatever its service state; the set-based
        // overload below is the one that drops state C.
        return this.loadDynamicObjectArray(new QFilter[] {projectNameFilter, INSTANCE.getCurVersionQFilter()});
    }

    public DynamicObject[] listProjectMember(Collection<String> projectNames, List<Long>  personIds){
        QFilter projectNameFilter = new QFilter("projectidentify", "in", projectNames);
        QFilter personFilter = new QFilter("person.id", "in", personIds);
        // State C rows are left out, and the project, version, person and state filters are passed
        // together.
        QFilter serviceStatusFilter = new QFilter("servicestate", "!=", "C");
        return this.loadDynamicObjectArray(new QFilter[] {projectNameFilter, INSTANCE.getCurVersionQFilter(), personFilter, serviceStatusFilter});
    }

    public DynamicObject[] listProjectMember(Set<Long> ids) {
        // CollectionUtils.isEmpty is null-safe, so a null or empty set returns an empty array and
        // no query is run.
        if (CollectionUtils.isEmpty(ids)) {
            return new DynamicObject[0];
        } else {
            // Only these two fields are read; the joined select string is "servicestate,quitdate".
            String selectProperties = String.join(",", "servicestate", "quitdate");
            QFilter idsQFilter = new QFilter("id", "in", ids);
            return this.query(selectProperties, new QFilter[]{idsQFilter, this.getCurVersionQFilter()});
        }
    }

    public void deleteByPks(Object[] pks){
        this.delete(pks);
    }

    public DynamicObject[]  queryOriginalByProjectIdentifyAndPersonIds(String selectFields, Set<Long> personIdSet, String projectIdentify) {
        // Matches the person reference itself rather than person.id, and returns raw rows holding
        // only the caller's selectFields.
        QFilter personFilter = new QFilter("person", "in", personIdSet);
        QFilter projectFilter = new QFilter("projectidentify", "=", projectIdentify);
        return this.queryOriginalArray(selectFields, new QFilter[]{personFilter, projectFilter, INSTANCE.getCurVersionQFilter()});
    }

    public DynamicObject[] queryById(String selectFields, Collection<Long> idCollection) {
        QFilter idFilter = new QFilter("id", "in", idCollection);
        // No version filter is added here, so every stored version of each id can come back.
        return  query(selectFields, new QFilter[]{idFilter});
    }

    /**
     * 加载项目成员历史数据
     *
     * @param personIds
     * @param isQuit true:查询状态A、B false:查询状态C
     * @return 成员历史数据
     */
    public DynamicObject[] loadMemberHisByPersonIds(Collection<Long> personIds, boolean isQuit) {
        QFilter personIdFilter = new QFilter("person.id", "in", personIds);
        // and() adds the condition to personIdFilter itself, so the single filter passed below
        // carries all three conditions.
        personIdFilter.and("iscurrentversion", "=", "1");
        // Example: isQuit=false with personIds [5] loads person 5's current-version rows in state
        // C, and isQuit=true loads those in A or B.
        String[] serviceStatus = isQuit ? new String[] {"A", "B"} : new String[] {"C"};
        personIdFilter.and("servicestate", "in", serviceStatus);
        return this.loadDynamicObjectArray(new QFilter[] {personIdFilter});
    }

}
