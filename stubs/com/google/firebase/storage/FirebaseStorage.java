/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served here):
 * files are copied into the app's own storage, and their download URL is a file Uri that Glide
 * and Picasso load.
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final int generation = FirebaseApp.getGeneration();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null || instance.generation != FirebaseApp.getGeneration()) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(FirebaseApp.getContext().getFilesDir(), "firebase-storage"));
    }
}
