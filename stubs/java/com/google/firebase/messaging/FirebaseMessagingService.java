// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not available here): a plain
// Service whose onMessageReceived/onNewToken a subclass overrides. No push service exists here, so
// messages and tokens reach the service only when a test hands them to it by calling these methods.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each push message for this app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called with the device's new registration token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
