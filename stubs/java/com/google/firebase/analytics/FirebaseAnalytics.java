// Stand-in for Firebase Analytics' FirebaseAnalytics (not available here): no analytics service is
// reachable, so each logged event is recorded, in order, in a list that tests can read
// (getLoggedEvents).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private static final List<Event> loggedEvents = Collections.synchronizedList(new ArrayList<Event>());

    /** One logged event: its name and a copy of its parameters as they were when logged. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is kept here; Firebase drops events whose names break its naming rules.
        loggedEvents.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    /** Test hook: the events logged so far, oldest first (clear() empties it). */
    public static List<Event> getLoggedEvents() {
        return loggedEvents;
    }
}
