/*
 * Handles Firebase push messages in a JobIntentService and turns them into local notifications.
 * enqueueWork schedules an Intent that carries the RemoteMessage as a parcelable extra under
 * FCM_REMOTE_MSG. onHandleWork extracts it and picks the text. A non-empty "message" in the data
 * payload wins, with the "title" entry or the app name as the title. Otherwise the notification
 * body is used. NotificationUIHelper then displays the result.
 */
package vng.com.gtsdk.core.notification.push;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.GameInfo;

public class GTNotificationJobIntentService extends JobIntentService {
    private static final String TAG = "GTNotificationJobIntent";
    /**
     * JobIntentService requires the same job ID for all work enqueued for this class.
     */
    private static final int JOB_ID = 1000;
    /**
     * Callers must store the RemoteMessage under this key, or onHandleWork finds nothing.
     */
    public static String FCM_REMOTE_MSG = "fcm.remote.msg";

    public static void enqueueWork(Context ctx, Intent intent) {
        enqueueWork(ctx, GTNotificationJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.d("GTSDK", "onHandleWork() called with: intent = [" + intent + "]");

        RemoteMessage remoteMessage = intent.getParcelableExtra(FCM_REMOTE_MSG);

        handlePushMessage(remoteMessage);
    }

    private void handlePushMessage(RemoteMessage remoteMessage) {
        // A missing extra shows nothing.
        if (remoteMessage == null) return;

        Log.d("GTSDK", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("GTSDK", "Message data payload: " + remoteMessage.getData());

            String message = remoteMessage.getData().get("message");
            String title = remoteMessage.getData().get("title");
            if (TextUtils.isEmpty(title)) {
                title = GameInfo.getAppName(getApplicationContext());
            }

            // An empty message falls through to the notification part below instead of showing an
            // empty notification.
            if (!TextUtils.isEmpty(message)) {
                sendNotification(title, message);
                return;
            }
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("GTSDK", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String notiBody = remoteMessage.getNotification().getBody();
            if (notiBody != null) {
                // The null title is replaced by the app name in sendNotification.
                sendNotification(null, notiBody);
                return;
            }
        }
    }

    private void sendNotification(String contentTitle, @NonNull String messageBody) {
        // The literal string "null" is treated like a missing title.
        if (TextUtils.isEmpty(contentTitle) || "null".equalsIgnoreCase(contentTitle)) {
            contentTitle = GameInfo.getAppName(getApplicationContext());
        }

        try {
            // A body equal to "null" in any case is only printed, not shown.
            if (!messageBody.equalsIgnoreCase("null")) {
                new NotificationUIHelper(contentTitle, messageBody).show(getApplicationContext());
            } else {
                System.out.println("Push Notification Value: " + messageBody);
            }
        } catch (Exception e) {
            System.out.println("Error in push notification: " + e.getMessage());
        }
    }
}
