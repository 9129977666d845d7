/*
 * Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase): children ordered by key
 * or by the value at a child path, cut to a range of that order and to the last n.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private String orderChild;
    private boolean ordered;
    private Object start, end;
    private String endKey;
    private boolean hasStart, hasEnd;
    private int limitLast = -1;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(database, path);
        q.orderChild = orderChild;
        q.ordered = ordered;
        q.start = start;
        q.end = end;
        q.endKey = endKey;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.limitLast = limitLast;
        return q;
    }

    /**
     * A second order call replaces the first in this stub, unlike Firebase, which throws
     * IllegalArgumentException when orderByChild, orderByKey or another orderBy method is combined
     * with one already set.
     */
    public Query orderByChild(String childPath) {
        Query q = copy();
        q.ordered = true;
        q.orderChild = childPath;
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.ordered = true;
        q.orderChild = null;
        return q;
    }

    public Query startAt(String value) {
        return range(value, true, false);
    }

    public Query startAt(double value) {
        return range(value, true, false);
    }

    public Query endAt(String value) {
        return range(value, false, true);
    }

    public Query endAt(double value) {
        return range(value, false, true);
    }

    /** Ends at the child with this value and key: children of the same value end at the key. */
    public Query endAt(double value, String key) {
        Query q = range(value, false, true);
        q.endKey = key;
        return q;
    }

    public Query equalTo(String value) {
        return range(value, true, true);
    }

    public Query equalTo(double value) {
        return range(value, true, true);
    }

    public Query equalTo(boolean value) {
        return range(value, true, true);
    }

    /**
     * A bound that is already set is overwritten here, while Firebase throws
     * IllegalArgumentException when startAt, endAt or equalTo sets a start or end a second time.
     */
    private Query range(Object value, boolean setStart, boolean setEnd) {
        Query q = copy();
        q.ordered = true;
        if (setStart) {
            q.start = value;
            q.hasStart = true;
        }
        if (setEnd) {
            q.end = value;
            q.hasEnd = true;
        }
        return q;
    }

    /**
     * Any int is taken in this stub, with a negative one meaning no limit and zero giving an empty
     * result; Firebase throws IllegalArgumentException for a limit of zero or less.
     */
    public Query limitToLast(int limit) {
        Query q = copy();
        q.limitLast = limit;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    /** Stops the listener's calls for queries at this location. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    String lastKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The current result of this query. */
    DataSnapshot snapshot() {
        Object node = database.read(path);
        if (!ordered && limitLast < 0) return new DataSnapshot(lastKey(), node, null);
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue(), null));
            }
        }
        Collections.sort(children, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                int c = compareValues(orderValue(a), orderValue(b));
                return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        List<DataSnapshot> result = new ArrayList<>();
        for (DataSnapshot child : children) {
            Object value = orderValue(child);
            if (hasStart && compareValues(value, start) < 0) continue;
            if (hasEnd && compareValues(value, end) > 0) continue;
            if (endKey != null && compareValues(value, end) == 0 && FirebaseDatabase.KEY_ORDER.compare(child.getKey(), endKey) > 0) continue;
            result.add(child);
        }
        if (limitLast >= 0 && result.size() > limitLast) {
            result = new ArrayList<>(result.subList(result.size() - limitLast, result.size()));
        }
        return new DataSnapshot(lastKey(), result);
    }

    private Object orderValue(DataSnapshot child) {
        if (orderChild == null) return child.getKey();
        Object value = child.value;
        for (String key : orderChild.split("/")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    /** Firebase's value order: null, false, true, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
