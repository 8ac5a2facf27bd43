/*
 * Starts the socket connection when the observed lifecycle reaches ON_START and stops it at
 * ON_STOP. The stored activity is passed to GTSocketManager.init, so each stop follows an earlier
 * init.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import vng.com.gtsdk.core.socket.GTSocketManager;

public class GTLifecycleListener implements LifecycleObserver {
    public Activity activity;
    public GTLifecycleListener(Activity activity){
        this.activity = activity;
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        String tag = "GTSDK_LOG";
        Log.d(tag, "Returning to foreground…");

        GTSocketManager.init(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        String tag = "GTSDK_LOG";
        Log.d(tag, "Moving to background…");

        GTSocketManager.getInstance().stop();
    }
}
