package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (not served by Maven Central): initializeApp keeps one
 * default app for the application context.
 */
public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }
}
