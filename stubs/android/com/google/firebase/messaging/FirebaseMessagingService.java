package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/** Stand-in for Firebase Cloud Messaging's service: no messages or tokens arrive here by themselves. */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("FirebaseMessagingService", "onMessageReceived");
    }

    public void onNewToken(String token) {
        Log.i("FirebaseMessagingService", "onNewToken " + token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
