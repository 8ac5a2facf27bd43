// Stand-in for the AppsFlyer SDK's AppsFlyerLib, 4.x call names (not available here): no
// attribution server is reachable, so it records what it is given (dev key, events, session
// interval, uninstall token), readable by tests through the getters at the end. The AppsFlyer id
// is generated once per install and kept in the context's preferences.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String PREFS = "appsflyer-data";
    private static final String KEY_UID = "AF_UID";
    private static final String SDK_VERSION = "4.x (stand-in)";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private int minTimeBetweenSessions = -1;
    private String uninstallToken;
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    /** One tracked in-app event: its name and a copy of its values. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** Keeps the dev key; the listener gets nothing, as no attribution data arrives here. */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    /** Nothing to start here: the events are recorded as they come. */
    public void startTracking(Application application) {
    }

    /** No attribution service here to send the activity's deep link to. */
    public void sendDeepLinkData(Activity activity) {
    }

    /**
     * Ignored here; in the SDK it turns on the SDK's debug logging.
     */
    public void setDebugLog(boolean enabled) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null ? null : new HashMap<>(eventValues);
        events.add(new Event(eventName, values));
    }

    /** This install's AppsFlyer id: made on the first call, then read back from the preferences. */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString(KEY_UID, uid).commit();
        }
        return uid;
    }

    /**
     * A fixed text, unlike the SDK, which returns its own version number.
     */
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public void setMinTimeBetweenSessions(int seconds) {
        minTimeBetweenSessions = seconds;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    /** Test hook: the dev key given to init, or null. */
    public String getDevKey() {
        return devKey;
    }

    /** Test hook: the events tracked so far, oldest first. */
    public List<Event> getTrackedEvents() {
        return events;
    }

    /** Test hook: the interval given to setMinTimeBetweenSessions, or -1 when never set. */
    public int getMinTimeBetweenSessions() {
        return minTimeBetweenSessions;
    }

    /** Test hook: the token given to updateServerUninstallToken, or null. */
    public String getUninstallToken() {
        return uninstallToken;
    }
}
