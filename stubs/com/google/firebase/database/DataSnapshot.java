/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds one node of the in-memory tree: its key, its value (a sorted map or a leaf), and, for
 * query results, the children in query order; getValue(Class) converts the value with
 * FirebaseDatabase's Jackson mapper.
 */
public class DataSnapshot {
    private final String key;
    final Object value;
    private final List<DataSnapshot> children;

    DataSnapshot(String key, Object value, List<DataSnapshot> children) {
        this.key = key;
        this.value = value;
        this.children = children;
    }

    /** The result of an ordered query: its children in the query's order. */
    DataSnapshot(String key, List<DataSnapshot> children) {
        this(key, asMap(children), children);
    }

    private static Object asMap(List<DataSnapshot> children) {
        if (children.isEmpty()) return null;
        Map<String, Object> map = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (DataSnapshot child : children) map.put(child.key, child.value);
        return map;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        if (children != null) return children;
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                list.add(new DataSnapshot((String) e.getKey(), e.getValue(), null));
            }
        }
        return list;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : FirebaseDatabase.MAPPER.convertValue(value, valueType);
    }

    /** Equal values (maps compare by content, children by value and key) in the same key order. */
    boolean contentEquals(DataSnapshot other) {
        if (other == null) return false;
        if (value == null ? other.value != null : !value.equals(other.value)) return false;
        if (children == null || other.children == null) return true;
        for (int i = 0; i < children.size(); i++) {
            if (!children.get(i).key.equals(other.children.get(i).key)) return false;
        }
        return true;
    }
}
