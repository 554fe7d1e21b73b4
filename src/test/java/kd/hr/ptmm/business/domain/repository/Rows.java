package kd.hr.ptmm.business.domain.repository;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Rows for the tests. The store is shared by every test, so each row, person, team and member
 * takes a new id.
 */
final class Rows {

    private static final AtomicLong IDS = new AtomicLong();

    static long nextId() {
        return IDS.incrementAndGet();
    }

    /**
     * Saves a current-version row with a new id and the given state; Long values are references.
     */
    static DynamicObject saved(HRBaseServiceHelper repository, String state, Object... namesAndValues) {
        DynamicObject row = new DynamicObject();
        row.set("id", nextId());
        row.set("servicestate", state);
        row.set("iscurrentversion", "1");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            row.set((String) namesAndValues[i], value instanceof Long ? ref((Long) value) : value);
        }
        repository.save(new DynamicObject[]{row});
        return row;
    }

    static DynamicObject ref(long id) {
        DynamicObject ref = new DynamicObject();
        ref.set("id", id);
        return ref;
    }

    /** Each row's property, a reference given as its id. */
    static List<Object> values(DynamicObject[] rows, String name) {
        return Arrays.stream(rows).map(row -> {
            Object value = row.get(name);
            return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
        }).collect(Collectors.toList());
    }

    static List<Object> ids(DynamicObject... rows) {
        return values(rows, "id");
    }
}
