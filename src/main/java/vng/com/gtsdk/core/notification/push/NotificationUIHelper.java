/*
 * Builds and posts a system notification that opens the app when tapped. Fluent setters configure
 * the instance, and show does all the work. It resolves the tap target from the current Utils
 * activity or the launcher intent, wraps it in a PendingIntent, and picks a large icon. On Android
 * O and later it creates the notification channel, then posts under a static notification ID.
 * Every failure inside show is caught and logged, so a notification that cannot be shown is
 * silently skipped.
 */
package vng.com.gtsdk.core.notification.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class NotificationUIHelper {
    private static final String TAG = "NotificationUIHelper";

    private String mTitle, mMessage;
    /**
     * The value -1 means no icon resource was set.
     */
    private int mSmallIcon = -1;
    /**
     * When left at -1, show uses the app's launcher icon and falls back to the bundled gt_ic_vng
     * drawable.
     */
    private int mLargeIcon = -1;
    private boolean mBigText = false;
    /**
     * When set, this replaces the default tap target. The activity flags applied in show are not
     * added to it.
     */
    private Intent mNotificationIntent = null;

    public NotificationUIHelper(String title, String message) {
        mTitle = title;
        mMessage = message;
    }

    public NotificationUIHelper setSmallIcon(int icon) {
        mSmallIcon = icon;
        return this;
    }

    public NotificationUIHelper setLargeIcon(int icon) {
        mLargeIcon = icon;
        return this;
    }

    public NotificationUIHelper setNotificationIntent(Intent intent) {
        mNotificationIntent = intent;
        return this;
    }

    public NotificationUIHelper setBigTextStyle(boolean useBigText) {
        mBigText = useBigText;
        return this;
    }
    /**
     * Static, so setNotificationId changes the ID for every later notification from any instance.
     * Posting again with the same ID replaces the notification already shown.
     */
    private static int NOTIFICATION_ID = 100;

    public NotificationUIHelper setNotificationId(int notificationId) {
        NOTIFICATION_ID = notificationId;
        return this;
    }

    public void show(Context context) {
        try {
            // Empty messages and the literal "null" post nothing.
            if (TextUtils.isEmpty(mMessage) || mMessage.equalsIgnoreCase("null")) {
                return;
            }

            Intent intent = null;
            // Without a current activity the launcher intent is used. It is null when the package
            // has no launcher activity, and in that case nothing is posted.
            if (Utils.getActivity() == null) {
                String packageName = context.getPackageName();
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            } else {
                intent = new Intent(context, Utils.getActivity().getClass());
            }

            if (intent == null) {
                return;
            }

            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            PendingIntent pendingIntent = null;
            if (mNotificationIntent == null) {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, so each
                // call updates the extras of the pending intents already issued.
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Bitmap largeIcon = null;
            if (mLargeIcon == -1) {
                try {
                    // On newer Android versions the app icon can be an adaptive icon rather than a
                    // BitmapDrawable. The cast then throws, the exception is ignored, and the
                    // bundled drawable is used.
                    Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
                    largeIcon = ((BitmapDrawable) icon).getBitmap();
                } catch (Exception e) {
                }

                if (largeIcon == null) {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.gt_ic_vng);
                }
            } else {
                largeIcon = BitmapFactory.decodeResource(context.getResources(), mLargeIcon);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }

            // The same channel ID serves every notification.
            String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);

            // Channels are mandatory from Android O. Recreating an existing channel only updates
            // its name and description, which here come from the current title and message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, mTitle, importance);
                mChannel.setDescription(mMessage);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                notificationManager.createNotificationChannel(mChannel);
            }

            // The small icon is always the bundled gt_ic_vng drawable.
            NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.gt_ic_vng)
                    .setLargeIcon(largeIcon)
                    .setSound(soundUri)
                    .setWhen(System.currentTimeMillis())
                    .setContentText(mMessage)
                    .setColor(ContextCompat.getColor(context, R.color.colorNotification))
                    .setContentTitle(mTitle)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            Notification notification = notifiBuilder.build();
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            Log.w(TAG, "NotificationUIHelper failed to show notification. Message: " + e.getMessage());
        }
    }
}
