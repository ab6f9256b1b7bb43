package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for Firebase Realtime Database's DataSnapshot: a copy of a node's value. */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Object child : ((Map<?, ?>) value).values()) children.add(new DataSnapshot(child));
        return children;
    }

    public Object getValue() {
        return value;
    }

    /** Fills a new instance through its setters, matching each key to a setter's name in any case. */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map)) return type.cast(value);
        try {
            T object = type.getConstructor().newInstance();
            // Only setters are used; Firebase's mapper also fills public fields, which stay unset
            // here.
            for (Method setter : type.getMethods()) {
                if (!setter.getName().startsWith("set") || setter.getParameterCount() != 1) continue;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                    if (setter.getName().substring(3).equalsIgnoreCase((String) e.getKey()))
                        setter.invoke(object, convert(e.getValue(), setter.getParameterTypes()[0]));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't convert to " + type.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) return value;
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) return number.intValue();
        if (type == long.class || type == Long.class) return number.longValue();
        if (type == double.class || type == Double.class) return number.doubleValue();
        return value;
    }
}
