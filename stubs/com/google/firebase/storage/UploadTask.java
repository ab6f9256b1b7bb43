package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Storage's UploadTask: on the main thread, after the call that started it,
 * reads the bytes behind a file: Uri, reports progress per chunk, stores them and succeeds; fails
 * when the Uri can't be read.
 */
public class UploadTask {
    private static final int CHUNK = 256 * 1024;
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(StorageReference reference, Uri uri) {
        new Handler(Looper.getMainLooper()).post(() -> {
            byte[] bytes;
            try {
                // Any Uri's path is read as a local file, content: Uris included, which Firebase
                // opens through the ContentResolver instead.
                bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
            } catch (IOException | RuntimeException e) {
                source.setException(e);
                return;
            }
            long done = 0;
            do {
                done = Math.min(bytes.length, done + CHUNK);
                for (OnProgressListener<? super TaskSnapshot> l : progressListeners)
                    l.onProgress(new TaskSnapshot(done, bytes.length));
            } while (done < bytes.length);
            reference.store(bytes);
            source.setResult(new TaskSnapshot(bytes.length, bytes.length));
        });
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }
}
