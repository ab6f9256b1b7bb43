package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase Storage: files held in memory by path for the app's process. */
public class FirebaseStorage {
    private static FirebaseStorage instance;
    final Map<String, byte[]> files = new HashMap<>();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}
