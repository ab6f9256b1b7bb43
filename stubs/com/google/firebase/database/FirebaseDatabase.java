package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database: an in-memory tree that lives as long as the app's
 * process. Nodes are maps ordered by key, leaves are the values written. Listeners and the writes'
 * task callbacks run later on the main thread, as the real client's do.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object data;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.split(path));
    }

    /** A copy of the node at path, or null where nothing is stored. */
    Object read(List<String> path) {
        Object node = data;
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return copy(node);
    }

    /** Puts each value (null removes) at its path, then tells the listeners whose value changed. */
    Task<Void> write(Map<List<String>, Object> changes) {
        // Values keep their Java types, so an Integer reads back as an Integer, whereas Firebase
        // returns whole numbers as Long.
        for (Map.Entry<List<String>, Object> e : changes.entrySet()) data = put(data, e.getKey(), 0, copy(e.getValue()));
        main.post(() -> {
            for (Registration r : new ArrayList<>(registrations)) r.deliver();
        });
        // Already complete, unlike Firebase, whose write task completes once the server confirms
        // the write.
        return Tasks.forResult(null);
    }

    void listen(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        registrations.add(r);
        main.post(r::deliver);
    }

    void unlisten(ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener);
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        @SuppressWarnings("unchecked")
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /** Deep copy; maps become key-ordered nodes without null or empty children. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object child = copy(e.getValue());
            if (child != null) node.put(String.valueOf(e.getKey()), child);
        }
        return node.isEmpty() ? null : node;
    }

    private class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }

        void deliver() {
            Object value = query.value();
            if (!registrations.contains(this) || (delivered && Objects.equals(value, last))) return;
            delivered = true;
            last = value;
            if (once) registrations.remove(this);
            listener.onDataChange(new DataSnapshot(value));
        }
    }
}
