package com.google.firebase.messaging;

import android.util.Log;

/** Stand-in for Firebase Cloud Messaging: a subscription is written to the log. */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribeToTopic " + topic);
    }
}
