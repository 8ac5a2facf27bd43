package vng.com.gtsdk.web;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;
import vng.com.gtsdk.core.model.UserInfo;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the web page and event button tests. */
final class Web {
    private Web() {
    }

    /** A game activity after GTSDK.INIT has completed, as a game starts the SDK. */
    static Activity game() throws Exception {
        Host.server();
        return Host.initSdk();
    }

    /** Saves a login the way a login does. */
    static UserInfo login(int type, String userId, String tokenForBusiness) {
        UserInfo user = new UserInfo();
        user.type = type;
        user.userId = userId;
        user.tokenForBusiness = tokenForBusiness;
        user.save();
        return user;
    }

    /** URLs of the web pages stacked in a view, bottom first. */
    static List<String> pages(View view) {
        List<String> urls = new ArrayList<>();
        // A view is listed before its children, so the bottom page comes first.
        if (view instanceof WebView) urls.add(shadowOf((WebView) view).getLastLoadedUrl());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) urls.addAll(pages(((ViewGroup) view).getChildAt(i)));
        }
        return urls;
    }

    /** Lets time pass on the main looper (timers, animations, delayed work). */
    static void pass(long ms) {
        // Advances the looper's clock, so delayed messages and animations due in that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Like Host.waitFor, but lets looper time pass too (Picasso batches its results). */
    static void await(Callable<Boolean> condition) throws Exception {
        // A ten-second wall-clock limit; each round sleeps 10 ms of real time and advances the
        // looper 20 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(10);
            pass(20);
        }
    }
}
