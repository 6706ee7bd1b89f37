package com.google.firebase;

import android.content.Context;
import android.util.Log;

/** Stand-in for Firebase, which no registry serves: it only logs the call. */
public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        Log.i("FirebaseApp", "initializeApp " + context.getPackageName());
        return new FirebaseApp();
    }
}
