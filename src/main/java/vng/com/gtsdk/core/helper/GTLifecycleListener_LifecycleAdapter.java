/*
 * Passes lifecycle events to GTLifecycleListener by direct method calls rather than reflection.
 * ON_START goes to onMoveToForeground and ON_STOP to onMoveToBackground; other events do nothing.
 */
package vng.com.gtsdk.core.helper;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class GTLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
  final GTLifecycleListener mReceiver;

  GTLifecycleListener_LifecycleAdapter(GTLifecycleListener mReceiver) {
    this.mReceiver = mReceiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The receiver has no ON_ANY handlers, so the pass made for any-event observers returns at
    // once.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // When a logger is present, the call runs only if the logger approves it, which keeps one
      // method from running twice for the same event.
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        mReceiver.onMoveToForeground();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
        mReceiver.onMoveToBackground();
      }
      return;
    }
  }
}
