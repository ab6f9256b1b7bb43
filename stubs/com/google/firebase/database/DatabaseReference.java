package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Firebase Realtime Database's DatabaseReference: reads and writes one path. */
public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeIf(String::isEmpty);
        return keys;
    }

    public DatabaseReference child(String path) {
        List<String> keys = new ArrayList<>(this.path);
        keys.addAll(split(path));
        return new DatabaseReference(database, keys);
    }

    /** Replaces the node. */
    public Task<Void> setValue(Object value) {
        // A non-map object is kept as one leaf, whereas Firebase turns such an object into child
        // nodes.
        return database.write(Collections.singletonMap(path, value));
    }

    /** Changes only the given keys (paths below this node); a null value removes its key. */
    public Task<Void> updateChildren(Map<String, Object> values) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) changes.put(child(e.getKey()).path, e.getValue());
        return database.write(changes);
    }

    public Task<Void> removeValue() {
        return database.write(Collections.singletonMap(path, null));
    }
}
