package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;

/** Stand-in for Firebase Storage's StorageReference: one path of the in-memory files. */
public class StorageReference {
    final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Leading, trailing and doubled slashes are ignored, so getPath() values can be passed back. */
    public StorageReference child(String path) {
        return new StorageReference(storage, (this.path + "/" + path).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    public String getPath() {
        return "/" + path;
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    public Task<Void> delete() {
        // Fails with FileNotFoundException here; Firebase fails with a StorageException.
        return storage.files.remove(path) != null ? Tasks.forResult(null) : Tasks.forException(new FileNotFoundException(getPath()));
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = storage.files.get(path);
        if (bytes == null) return Tasks.forException(new FileNotFoundException(getPath()));
        if (bytes.length > maxDownloadSizeBytes) return Tasks.forException(new IllegalStateException("larger than " + maxDownloadSizeBytes));
        return Tasks.forResult(bytes);
    }

    void store(byte[] bytes) {
        storage.files.put(path, bytes);
    }
}
