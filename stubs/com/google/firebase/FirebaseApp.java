/*
 * Stand-in for Firebase's app initialisation (com.google.firebase:firebase-common is not served
 * here). FirebaseInitProvider hands it the application Context when the app starts, as the real
 * SDK does; each start begins a new generation, so the stand-ins' singletons start afresh.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context context;
    private static int generation;

    public static synchronized void initializeApp(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        generation++;
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized int getGeneration() {
        return generation;
    }
}
