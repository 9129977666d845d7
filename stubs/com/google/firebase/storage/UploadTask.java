/*
 * Stand-in for Firebase Storage's UploadTask (see FirebaseStorage): later on the main thread it
 * reads the Uri through the app's ContentResolver, copies the bytes to the target file and calls
 * the progress and success listeners, or the failure listeners when the Uri cannot be read.
 */
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    /**
     * The copy runs in a later main-thread message, so only listeners added before it runs are
     * called; Firebase also calls a listener that is added after the task has finished.
     */
    UploadTask(final Uri source, final File target) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                upload(source, target);
            }
        });
    }

    private void upload(Uri source, File target) {
        byte[] bytes;
        try (InputStream in = FirebaseApp.getContext().getContentResolver().openInputStream(source)) {
            if (in == null) throw new IOException("Cannot read " + source);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
            bytes = buffer.toByteArray();
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                out.write(bytes);
            }
        } catch (IOException | RuntimeException e) {
            for (OnFailureListener listener : failureListeners) listener.onFailure(e);
            return;
        }
        TaskSnapshot snapshot = new TaskSnapshot(Uri.fromFile(target), bytes.length);
        // Progress is reported once, with the whole size, after the copy; Firebase can report
        // progress several times while the bytes are sent.
        for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) listener.onProgress(snapshot);
        for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) listener.onSuccess(snapshot);
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public static class TaskSnapshot {
        private final Uri downloadUrl;
        private final long bytes;

        TaskSnapshot(Uri downloadUrl, long bytes) {
            this.downloadUrl = downloadUrl;
            this.bytes = bytes;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
