package vng.com.gtsdk;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import host.Host;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game that has run GTSDK.INIT, and the steps a player takes on the SDK's screens. As the
 * listener given to GTLoginManager it writes its calls into outcome.
 */
class LoginHost implements LoginListener, GTSDK.GTSDKListener {
    /**
     * Holds one listener call at a time as "success <id> <type>" or "fail <message>"; outcome()
     * empties it.
     */
    final StringBuilder outcome = new StringBuilder();
    final Activity game;
    /**
     * Set by open() and reused by the view helpers.
     */
    MainActivity sdk;

    /**
     * Storage is granted before INIT so that INIT completes without a dialog.
     */
    LoginHost() throws Exception {
        Host.server();
        Host.grantStorage();
        // Shared models are reset so that nothing from an earlier test leaks in.
        BootInfo.shared = null;
        ExtManager.shared = new ExtManager();
        AppsFlyerLib.getInstance().getTrackedEvents().clear();
        // Set to -1 so the value a bootstrap sets (60 or 30 in the screen tests) shows.
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(-1);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GTSDK.INIT(game, new ArrayList<String>(), this);
        // Takes the PermissionActivity that INIT starts, so open() finds the SDK's own activity
        // next.
        Host.next(game, PermissionActivity.class);
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        outcome.append("success ").append(userInfo.userId).append(' ').append(userInfo.type);
    }

    @Override
    public void onFail(Error error) {
        outcome.append("fail ").append(error.getMessage());
    }

    /**
     * Init callbacks are ignored; only login outcomes are recorded.
     */
    @Override
    public void onComplete() {
    }

    @Override
    public void onFail(int code, String message) {
    }

    /** Opens the SDK's activity that a GTLoginManager call started. */
    void open() {
        sdk = Host.next(game, MainActivity.class);
    }

    void showLogin() {
        GTLoginManager.showLogin(game, this);
        open();
    }

    void loginWith(String button) throws Exception {
        showLogin();
        tap(button);
    }

    /** The SDK closed its activity: the platform destroys it. */
    boolean closed() {
        // When the SDK has finished its activity, it is also destroyed so the next open starts
        // fresh.
        if (!sdk.isFinishing()) return false;
        Host.controller(sdk).pause().stop().destroy();
        return true;
    }

    View root() {
        return sdk.getWindow().getDecorView();
    }

    boolean shows(String text) {
        return find(root(), text, false) != null;
    }

    View see(final String text) throws Exception {
        Host.waitFor(() -> shows(text));
        return find(root(), text, false);
    }

    /** Waits for the listener's call and gives (and forgets) it. */
    String outcome() throws Exception {
        // Clearing the buffer makes the next call wait for a new outcome; an outcome that never
        // comes makes the wait end without one.
        Host.waitFor(() -> outcome.length() > 0);
        String text = outcome.toString();
        outcome.setLength(0);
        return text;
    }

    /** Taps the shown text: its nearest view that takes clicks. */
    void tap(String text) throws Exception {
        View view = see(text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Idling runs the work the click posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void type(String hint, String text) {
        ((EditText) find(root(), hint, true)).setText(text);
    }

    /** Waits for an alert, checks its message and taps its first button. */
    void alert(String message) throws Exception {
        // Waits until a dialog is showing, not just created.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(message, ((TextView) root.findViewById(R.id.lblMessage)).getText().toString());
        ((ViewGroup) root.findViewById(R.id.viewButton)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible view under view whose text (or hint) is the given one. */
    static View find(View view, String text, boolean hint) {
        // A hidden view hides its whole subtree, even children marked visible.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView) {
            CharSequence shown = hint ? ((TextView) view).getHint() : ((TextView) view).getText();
            // The text must match exactly; the first match in depth-first child order wins.
            if (shown != null && text.contentEquals(shown)) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, hint);
                if (found != null) return found;
            }
        }
        return null;
    }
}
