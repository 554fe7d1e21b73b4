package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's DynamicObject: a row of named properties. A reference to
 * another entity is held as a DynamicObject with its own "id".
 */
public class DynamicObject {

    private final Map<String, Object> properties = new LinkedHashMap<>();

    public Object get(String name) {
        return properties.get(name);
    }

    public void set(String name, Object value) {
        properties.put(name, value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
