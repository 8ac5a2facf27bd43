package vng.com.gtsdk.core.notification.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.GameTestRunner;
import host.Host;
import host.StandInServer;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.notification.push.fcm.GTFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
@Config(shadows = JobWork.class)
public class PushNotificationTest {
    private GTFirebaseMessagingService fcm;

    @Before
    public void setUp() throws Exception {
        Host.server();
        // JobWork.enqueued is static and would otherwise carry work over from an earlier test.
        JobWork.enqueued.clear();
        // There is no current activity, so every push here is handled as if the app were in the
        // background.
        Utils.setActivity(null);
        // Firebase starts the app's service that takes the messaging action.
        ResolveInfo route = Host.app().getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(Host.app().getPackageName()), 0);
        // The class comes from the manifest entry for the messaging action. The cast fails if that
        // class is not a GTFirebaseMessagingService.
        fcm = (GTFirebaseMessagingService) Robolectric.buildService(
                Class.forName(route.serviceInfo.name).asSubclass(Service.class)).create().get();
    }

    /** Hands the message to the messaging service, then the queued work to the job service. */
    private List<Notification> push(Map<String, String> data, String notificationBody) {
        fcm.onMessageReceived(new RemoteMessage("sender", data, notificationBody));
        GTNotificationJobIntentService jobs = Robolectric.buildService(GTNotificationJobIntentService.class).create().get();
        // The job scheduler never runs the work itself, so each kept intent is handed to the job
        // service here.
        for (Intent work : JobWork.enqueued) jobs.onHandleWork(work);
        // Cleared so the next push does not handle this work again.
        JobWork.enqueued.clear();
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // This returns all notifications posted so far, not only this push's.
        return shadowOf(manager).getAllNotifications();
    }

    private static Map<String, String> data(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // Arguments are pairs of key and value. An odd count throws, and a repeated key keeps its
        // last value.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String title(Notification notification) {
        // A missing title becomes the text "null".
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void aPushIsShownAndTheDeviceTokenGoesIntoTheLogs() throws Exception {
        // The token arrives before initSdk and still reaches the open-app log.
        fcm.onNewToken("device-token-1");
        Activity game = Host.initSdk();
        Host.waitFor(() -> !StandInServer.callsTo("do=Log.writeLogOpenApp").isEmpty());
        assertEquals("device-token-1", StandInServer.callsTo("do=Log.writeLogOpenApp").get(0).param("device_token"));
        assertEquals("device-token-1", Utils.loadDeviceToken());
        assertEquals("device-token-1", AppsFlyerLib.getInstance().getUninstallToken());

        // A data message wins over the notification body.
        List<Notification> shown = push(data("title", "Gift", "message", "Come back for your gift"), "ignored");
        assertEquals(1, shown.size());
        assertEquals("Gift", title(shown.get(0)));
        assertEquals("Come back for your gift", text(shown.get(0)));
    }

    @Test
    public void withoutATitleOrADataMessageTheAppNameAndTheNotificationBodyAreUsed() {
        String app = Host.string(R.string.app_name);
        List<Notification> shown = push(data("message", "Daily reward"), null);
        assertEquals(app, title(shown.get(0)));
        assertEquals("Daily reward", text(shown.get(0)));

        // No current activity: the service runs with the app in the background. Pushes share one
        // notification id, so this one replaces the first.
        shown = push(data("title", "Gift"), "Server maintenance at 10:00");
        assertEquals(1, shown.size());
        assertEquals(app, title(shown.get(0)));
        assertEquals("Server maintenance at 10:00", text(shown.get(0)));
    }

    @Test
    public void aNullBodyIsNotShown() {
        // A message or body equal to "null" counts as none, and nothing is shown.
        assertTrue(push(data("title", "Gift", "message", "null"), "Body").isEmpty());
        assertTrue(push(data(), "null").isEmpty());
    }
}
