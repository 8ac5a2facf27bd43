package vng.com.gtsdk.core.notification.push.localpush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import host.GameTestRunner;
import host.Host;
import host.StandInServer;
import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class LocalNotificationTest {
    private Activity game;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;
    /** A bootstrap timer (s). */
    private static final long T = 1700000000L;

    @Before
    public void setUp() throws Exception {
        Host.server();
        game = Host.initSdk();
        alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Opens the login screen; its bootstrap answers with this local_push update time and list (content, timer in s). */
    private void bootstrap(long updateTime, Object... contentsAndTimers) throws Exception {
        JSONArray list = new JSONArray();
        // Arguments pair a content with its timer; an odd count throws.
        for (int i = 0; i < contentsAndTimers.length; i += 2) {
            list.put(new JSONObject(StandInServer.mapOf("content", contentsAndTimers[i], "timer", contentsAndTimers[i + 1])));
        }
        JSONObject push = new JSONObject(StandInServer.mapOf("update_time", updateTime, "list", list));
        // Each answerNext serves one call, so every bootstrap queues its own FilterIP and
        // Bootstrap answers.
        StandInServer.answerNext("do=FilterIP.active", StandInServer.json("{\"country\": \"vietnam\", \"default_lang\": \"vi\"}"));
        StandInServer.answerNext("do=Bootstrap.show", StandInServer.json(new JSONObject(StandInServer.mapOf("local_push", push))));
        // Cleared so the wait below ends on this bootstrap's answer, not an earlier one.
        BootInfo.shared = null;
        GTLoginManager.showLogin(game, new LoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
            }

            @Override
            public void onFail(Error error) {
            }
        });
        // A second bootstrap reuses the login screen that is already open.
        if (MainActivity.currentActivity == null) Host.next(game, MainActivity.class);
        Host.waitFor(() -> BootInfo.shared != null);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String content) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // This returns the first alarm whose intent carries this content, or null if there is
            // none.
            if (content.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("content"))) return alarm;
        }
        return null;
    }

    /** Delivers an alarm intent for this content and time (ms from now), as the alarm manager does. */
    private void ring(String content, long fromNow) {
        // Unlike the bootstrap's timer, this timer is in ms.
        Host.app().sendBroadcast(new Intent(Host.app(), LocalNotificationReceiver.class)
                .putExtra("content", content).putExtra("timer", System.currentTimeMillis() + fromNow));
        // The broadcast reaches the receiver only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBootstrapSchedulesADailyAlarmPerLocalPushThatPostsItsNotification() throws Exception {
        // The receiver compares the alarm's hour and minute with the real clock: leave 20 s of
        // this minute for the test.
        long now = System.currentTimeMillis();
        // If more than 40 s of the minute have passed, sleep to its end; at 45000 ms past, that is
        // 15000 ms.
        if (now % 60000 > 40000) Thread.sleep(60000 - now % 60000);
        long timer = System.currentTimeMillis() / 1000;
        bootstrap(100, "Your energy is full", timer, "The arena opens", timer + 3600);

        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm energy = alarm("Your energy is full");
        // The alarm fires at the bootstrap timer in ms, which is the seconds times 1000.
        assertEquals(timer * 1000, energy.getTriggerAtMs());
        // Each local push repeats daily as a wake-up RTC alarm.
        assertEquals(AlarmManager.INTERVAL_DAY, energy.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, energy.getType());

        alarms.fireAlarm(energy);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(Host.string(R.string.app_name), String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Your energy is full", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void onlyANewerUpdateTimeReplacesTheAlarms() throws Exception {
        bootstrap(100, "A", T, "B", T + 60);
        // The newer update time 200 replaces both alarms and the saved list with C alone.
        bootstrap(200, "C", T + 120);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals((T + 120) * 1000, alarm("C").getTriggerAtMs());
        List<BootInfo.LocalPush> saved = Utils.loadAlarmContent(Host.app());
        assertEquals(1, saved.size());
        assertEquals("C", saved.get(0).content);

        // An equal update time changes nothing; only a greater one replaces the alarms.
        bootstrap(200, "D", T);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNull(alarm("D"));
    }

    @Test
    public void afterARebootTheSavedAlarmsAreSetAgainAtTheSameTime() throws Exception {
        bootstrap(100, "A", T, "B", T + 60);
        // Cancelling stands for the reboot clearing the alarms; the saved list is left in place.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Boot sets every saved alarm again at its original trigger time, not moved to now.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(T * 1000, alarm("A").getTriggerAtMs());
        assertEquals((T + 60) * 1000, alarm("B").getTriggerAtMs());
    }

    @Test
    public void anAlarmShowsOnlyAtItsHourAndMinuteAndNumbersWrapPastTheMaximum() {
        // A minute ago never matches the current hour and minute, so nothing is shown.
        ring("Late", -60000);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Number_Notify holds the last id used, so 41 gives the next notification the id 42.
        Utils.saveInt(Host.app(), 41, "Number_Notify");
        ring("Forty-two", 0);
        assertEquals("Forty-two", String.valueOf(shadowOf(notifications).getNotification(42).extras.getCharSequence(Notification.EXTRA_TEXT)));

        // A stored 1001 gives id 1, because past the maximum the count starts again at 1.
        Utils.saveInt(Host.app(), 1001, "Number_Notify");
        ring("One", 0);
        assertEquals("One", String.valueOf(shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
