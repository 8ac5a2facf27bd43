package vng.com.gtsdk.login.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.robolectric.shadows.ShadowActivity;

import host.Host;
import host.StandInServer;
import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the Facebook and Google tests: the SDK as a game starts it, the SDK screen, and
 * the sign-in, share and request screens that the stand-ins start for result.
 */
public final class SocialHost {
    private SocialHost() {
    }

    /** A game activity after GTSDK.INIT (permissions granted); the stand-ins hold no account. */
    public static Activity game() throws Exception {
        Host.server();
        AccessToken.setCurrentAccessToken(null);
        LoginManager.setSignedInAccount(null);
        GraphRequest.setGraphResponse("me", null);
        GraphRequest.setGraphResponse("me/friends", null);
        ShareDialog.setCanShow(true);
        ShareDialog.setOutcome(null, null);
        GameRequestDialog.setOutcome(null, null);
        GoogleSignIn.setSignedInAccount(null, null, null, null);
        GoogleSignIn.setSignInFailure(0);
        // Signing out as well, so no last signed-in Google account carries over.
        GoogleSignIn.getClient(null, null).signOut();
        ExtManager.shared.setInfo(null);
        return Host.initSdk();
    }

    /** The login screen as GTLoginManager.showLogin opens it, once its IP check and bootstrap answer. */
    public static MainActivity loginScreen(Activity game, LoginListener listener) throws Exception {
        // Queued before showLogin because the screen asks for these as soon as it opens; the
        // login_channels list holds FB and GG, so both buttons appear.
        StandInServer.answerNext("do=FilterIP.active", StandInServer.json("{\"country\":\"vietnam\",\"default_lang\":\"en\"}"));
        StandInServer.answerNext("do=Bootstrap.show", StandInServer.json(
                "{\"local_push\":{\"update_time\":0,\"list\":[]},\"login_channels\":[[\"FB\",\"GG\"]]}"));
        StandInServer.answerNext("do=Popup.show", StandInServer.json("{\"show\":false}"));
        GTLoginManager.showLogin(game, listener);
        final MainActivity main = sdkScreen(game);
        // The Facebook label shows only once the bootstrap reply has been applied.
        Host.waitFor(() -> Host.texts(main.getWindow().getDecorView()).contains("[Facebook]"));
        return main;
    }

    /** The SDK screen that the game's last call opened; only screens started from now on count. */
    public static MainActivity sdkScreen(Activity game) {
        // The loop has no body; it only drains the list.
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
            // Robolectric lists every activity started so far: forget the earlier ones.
        }
        return Host.next(game, MainActivity.class);
    }

    /** Taps the label with this text: the touch goes to its nearest clickable ancestor. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no [" + text + "]", view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        // Runs the work the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // contentEquals, because getText returns a CharSequence that may be spanned; the search is
        // depth-first and returns the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Ends the screen the activity started for result, handing its intent back as the result data. */
    public static Intent answer(Activity activity, int resultCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no screen started for result", started);
        // The started intent comes back as the result data.
        shadowOf(activity).receiveResult(started.intent, resultCode, started.intent);
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent;
    }

    /** Checks that the SDK screen closed, then lets the platform destroy it. */
    public static void closed(MainActivity main) {
        assertTrue("SDK screen still open", main.isFinishing());
        // Destroying it here keeps later screens from finding it still alive.
        Host.controller(main).pause().stop().destroy();
    }

    /** Records how a login or social call ended: "success", "fail: message" or "cancel". */
    public static final class Outcome<T> implements SocialListener<T>, LoginListener {
        /**
         * Callbacks append rather than overwrite, so a double callback shows up, e.g.
         * "successcancel".
         */
        public String text = "";
        public T result;
        public UserInfo user;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            text += "success";
        }

        @Override
        public void onSuccess(UserInfo userInfo) {
            user = userInfo;
            text += "success";
        }

        @Override
        public void onFail(String message) {
            text += "fail: " + message;
        }

        @Override
        public void onFail(Error error) {
            text += "fail: " + error.getMessage();
        }

        @Override
        public void onCancel() {
            text += "cancel";
        }

        public void await() throws Exception {
            // Returns on the first callback of any kind.
            Host.waitFor(() -> !text.isEmpty());
        }
    }
}
