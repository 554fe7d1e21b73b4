package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's HRBaseServiceHelper: keeps each entity's rows in memory, by id,
 * shared by every helper of that entity name, and answers queries by testing their filters on
 * those rows.
 */
public class HRBaseServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private Map<Object, DynamicObject> rows() {
        return STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    /** The rows that meet every filter. */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return rows().values().stream()
            .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
            .toArray(DynamicObject[]::new);
    }

    /** The matching rows with only the selected properties; a dotted field brings its reference. */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Arrays.stream(loadDynamicObjectArray(filters)).map(row -> {
            DynamicObject result = new DynamicObject();
            for (String field : selectFields.split(",")) {
                String name = field.trim().split("[\\s.]")[0];
                result.set(name, row.get(name));
            }
            return result;
        }).toArray(DynamicObject[]::new);
    }

    /** Flat matching rows: each field under its alias or else its path, references as their ids. */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return Arrays.stream(loadDynamicObjectArray(filters)).map(row -> {
            DynamicObject result = new DynamicObject();
            for (String field : selectFields.split(",")) {
                String[] pathAndAlias = field.trim().split("\\s+");
                String path = pathAndAlias[0];
                result.set(pathAndAlias[pathAndAlias.length - 1], QFilter.valueOf(QFilter.resolve(row, path)));
            }
            return result;
        }).toArray(DynamicObject[]::new);
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            rows().remove(QFilter.valueOf(pk));
        }
    }

    /** Stores the rows by id; a row with an id already stored replaces it. */
    public void save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            rows().put(QFilter.valueOf(row.get("id")), row);
        }
    }
}
