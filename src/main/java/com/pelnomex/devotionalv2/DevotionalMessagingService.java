/*
 * Firebase messaging service. Whenever a new registration token arrives, it subscribes the device
 * to a general topic and to a topic named by the appSegment string resource. Incoming messages get
 * only the base class's default handling.
 */
package com.pelnomex.devotionalv2;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class DevotionalMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/"+"generalDevotional");
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/"+getString(R.string.appSegment));
    }
}
