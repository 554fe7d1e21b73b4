package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's QFilter: a condition on one property ("=", "!=", "in",
 * "not in"), with and/or conditions added onto it and tested left to right. The property may be a
 * dotted path; a path that ends on a reference compares that reference's id.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object> values;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.values = values(value);
    }

    public QFilter and(String property, String cp, Object value) {
        return nest(new QFilter(property, cp, value), true);
    }

    public QFilter or(QFilter filter) {
        return nest(filter, false);
    }

    private QFilter nest(QFilter filter, boolean isAnd) {
        nests.add(filter);
        nestIsAnd.add(isAnd);
        return this;
    }

    /** Whether the row meets this filter and those added onto it. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(row) : result || nests.get(i).test(row);
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        Object rowValue = valueOf(resolve(row, property));
        // as in SQL, an empty property meets no comparison
        if (rowValue == null) {
            return false;
        }
        switch (cp.trim().toLowerCase()) {
            case "=":
                return rowValue.equals(valueOf(value));
            case "!=":
                return !rowValue.equals(valueOf(value));
            case "in":
                return values.contains(rowValue);
            case "not in":
                return !values.contains(rowValue);
            default:
                throw new UnsupportedOperationException("QFilter stand-in: operator " + cp);
        }
    }

    private static List<Object> values(Object value) {
        Collection<?> items = value instanceof Collection ? (Collection<?>) value
            : value instanceof Object[] ? Arrays.asList((Object[]) value)
            : value == null ? Collections.emptyList() : Collections.singletonList(value);
        return items.stream().map(QFilter::valueOf).collect(Collectors.toList());
    }

    /** The value at a dotted path of the row, or null where the path breaks off. */
    public static Object resolve(DynamicObject row, String path) {
        Object current = row;
        for (String name : path.split("\\.")) {
            if (!(current instanceof DynamicObject)) {
                return null;
            }
            current = ((DynamicObject) current).get(name);
        }
        return current;
    }

    /** A reference compares as its id; whole numbers compare as long. */
    public static Object valueOf(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            return ((Number) value).longValue();
        }
        return value;
    }
}
