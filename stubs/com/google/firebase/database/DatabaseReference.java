package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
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
        return database.write(path, value);
    }

    /** Changes only the given keys (paths below this node); a null value removes its key. */
    public Task<Void> updateChildren(Map<String, Object> values) {
        Task<Void> task = Tasks.forResult(null);
        for (Map.Entry<String, Object> e : values.entrySet())
            task = child(e.getKey()).setValue(e.getValue());
        return task;
    }

    public Task<Void> removeValue() {
        return database.write(path, null);
    }
}
