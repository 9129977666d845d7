/* Stand-in for Firebase Storage's StorageReference (see FirebaseStorage). */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /**
     * Copies the Uri's bytes into a local file here, where Firebase uploads them to the storage
     * bucket.
     */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(uri, file);
    }
}
