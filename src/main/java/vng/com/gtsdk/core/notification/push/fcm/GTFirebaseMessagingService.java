/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is wrapped in an explicit
 * Intent and queued to GTNotificationJobIntentService for processing. Each refreshed device token
 * is logged, stored locally through Utils and forwarded to AppsFlyer.
 */
package vng.com.gtsdk.core.notification.push.fcm;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.notification.push.GTNotificationJobIntentService;

public class GTFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // create an Intent carrying the firebase message
        // and hand it over to the JobIntentService

        ComponentName comp = new ComponentName(getApplication().getPackageName(),
                GTNotificationJobIntentService.class.getName());
        Intent intent = new Intent();
        intent.setComponent(comp);
        // RemoteMessage is Parcelable, so the whole message can travel in the Intent under the
        // FCM_REMOTE_MSG key.
        intent.putExtra(GTNotificationJobIntentService.FCM_REMOTE_MSG, remoteMessage);
        GTNotificationJobIntentService.enqueueWork(getApplicationContext(), intent);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Log.d("GTSDK", "Device Token: " + s);
        // The same token goes both to local storage and to AppsFlyer, which uses it for uninstall
        // tracking.
        Utils.saveDeviceToken(getApplicationContext(), s);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), s);
    }
}
