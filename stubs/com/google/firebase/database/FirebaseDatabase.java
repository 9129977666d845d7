/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served
 * here): the data lives in memory for the life of the process, as a tree of sorted maps whose
 * leaves are String, Long, Double and Boolean. Objects are stored by their getters under
 * Firebase's property names and read back by their setters (Jackson does the mapping); nulls are
 * not stored and whole numbers come back as Long. Listeners are called later on the main thread:
 * once with the current result, a moment later as from the network, and then each time their
 * result changes, until they are removed. A transaction reads and writes its location at once.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    /** Firebase's key order: keys that are 32-bit integers first, by value; then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    /** A first result arrives as from the network: after the screen has drawn its first frame. */
    private static final long NETWORK_DELAY_MS = 30;
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;
    private static long lastPushTime;
    private static long pushCount;

    private final int generation = FirebaseApp.getGeneration();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || instance.generation != FirebaseApp.getGeneration()) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // ---- the tree

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    void write(List<String> path, Object value) {
        synchronized (this) {
            root = put(root, path, 0, toTree(value));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyChanged();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        // a copy: snapshots already delivered keep the data they were given
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) map.remove(path.get(index));
        else map.put(path.get(index), child);
        return map.isEmpty() ? null : map;
    }

    /** An object as Firebase stores it. */
    @SuppressWarnings("unchecked")
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (value instanceof Double || value instanceof Float) {
                double d = n.doubleValue();
                return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
            }
            return n.longValue();
        }
        if (!(value instanceof Map)) value = MAPPER.convertValue(value, Map.class);
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
            Object child = toTree(e.getValue());
            if (child != null) map.put(e.getKey(), child);
        }
        return map.isEmpty() ? null : map;
    }

    static synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        lastPushTime = now;
        pushCount++;
        StringBuilder time = new StringBuilder(), count = new StringBuilder();
        for (int i = 0; i < 8; i++, now >>>= 6) time.insert(0, PUSH_CHARS.charAt((int) (now & 63)));
        long c = pushCount;
        for (int i = 0; i < 12; i++, c >>>= 6) count.insert(0, PUSH_CHARS.charAt((int) (c & 63)));
        return time.append(count).toString();
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- listeners

    void listen(Query query, ValueEventListener listener, boolean once) {
        final Registration registration = new Registration(query, listener, once);
        if (!once) registrations.add(registration);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!registration.removed) registration.deliver(registration.query.snapshot());
            }
        }, NETWORK_DELAY_MS);
    }

    void unlisten(List<String> path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.query.path.equals(path)) {
                registration.removed = true;
                registrations.remove(registration);
            }
        }
    }

    void transaction(final DatabaseReference ref, final Transaction.Handler handler) {
        final Transaction.Result result;
        synchronized (this) {
            MutableData data = new MutableData(read(ref.path));
            result = handler.doTransaction(data);
            if (result.success) root = put(root, ref.path, 0, data.value);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyChanged();
                handler.onComplete(null, result.success, new DataSnapshot(ref.getKey(), read(ref.path), null));
            }
        });
    }

    private void notifyChanged() {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (!registration.delivered || registration.removed) continue;
            DataSnapshot snapshot = registration.query.snapshot();
            if (!snapshot.contentEquals(registration.last)) registration.deliver(snapshot);
        }
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        boolean delivered, removed;
        DataSnapshot last;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }

        void deliver(DataSnapshot snapshot) {
            delivered = true;
            last = snapshot;
            listener.onDataChange(snapshot);
        }
    }
}
