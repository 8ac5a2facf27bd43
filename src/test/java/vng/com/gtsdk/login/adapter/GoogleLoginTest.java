package vng.com.gtsdk.login.adapter;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import host.GameTestRunner;
import host.Host;
import host.StandInServer;
import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class GoogleLoginTest {
    private Activity game;
    /**
     * Outcome appends every callback to its text, so one listener serves one login; a second login
     * on it would read "successsuccess".
     */
    private final SocialHost.Outcome<Object> outcome = new SocialHost.Outcome<>();

    @Before
    public void setUp() throws Exception {
        game = SocialHost.game();
    }

    private static void saveUser(int type) {
        UserInfo saved = new UserInfo();
        saved.type = type;
        saved.userId = "90" + type;
        saved.oauthen = "token-" + type;
        saved.sessionId = "old";
        saved.save();
    }

    private MainActivity sdkScreen() {
        // The empty action only opens the SDK screen; the modules then start their sign-in screens
        // for result from it.
        MainActivity.show(game, () -> { });
        return SocialHost.sdkScreen(game);
    }

    @Test
    public void googleLoginFromTheLoginScreenCreatesTheUser() throws Exception {
        GoogleSignIn.setSignedInAccount("g-77", "lan@example.com", "Lan", "id-token-77");
        MainActivity main = SocialHost.loginScreen(game, outcome);
        SocialHost.tap(main, "Google");
        SocialHost.answer(main, Activity.RESULT_OK);
        outcome.await();

        assertEquals("success", outcome.text);
        UserInfo user = outcome.user;
        assertEquals(3, user.type);
        assertEquals("g-77", user.socialId);
        assertEquals("Lan", user.displayName);
        assertEquals("lan@example.com", user.email);
        assertEquals("id-token-77", user.oauthen);
        StandInServer.Call call = StandInServer.callsTo("/api/login/createUser/google").get(0);
        // The sig is checked against AI.jdwp over the game id, social id, id token and the
        // timestamp the call itself sent, so the test does not depend on the clock.
        assertEquals(AI.jdwp(new String[]{"alglobal", "g-77", "id-token-77", call.param("timestamp")}), call.param("sig"));
        assertEquals(user.userId, UserInfo.currentUser().userId);
        // A successful login closes the login screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSavedGoogleUserOnlyRefreshesItsSession() throws Exception {
        saveUser(3);
        MainActivity main = SocialHost.loginScreen(game, outcome);
        SocialHost.tap(main, "Google");
        outcome.await();

        assertEquals("success", outcome.text);
        // A saved Google user starts no sign-in screen.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        StandInServer.Call call = StandInServer.callsTo("/api/login/createGameSession/google").get(0);
        // The session call signs the saved user's id and token ("903", "token-3") along with "1"
        // and the call's timestamp.
        assertEquals(AI.jdwp(new String[]{"alglobal", "903", "token-3", "1", call.param("timestamp")}), call.param("sig"));
        // The session id saved for type 3 is replaced.
        assertNotEquals("old", UserInfo.loadUserWithType(3).sessionId);
    }

    @Test
    public void aReplyWithoutAReturnCodeOrWithoutDataFailsTheLogin() throws Exception {
        for (String key : new String[]{"/api/login/createGameSession/google", "/api/login/createUser/google"}) {
            for (String reply : new String[]{"{}", "{'returnCode':1}"}) {
                // The session route is reached only with a saved user; the create route needs a
                // fresh sign-in instead.
                boolean saved = key.contains("Session");
                if (saved) saveUser(3);
                else GoogleSignIn.setSignedInAccount("g-77", "lan@example.com", "Lan", "id-token-77");
                StandInServer.answerNext(key, StandInServer.json(reply));
                // A new listener each round, because text accumulates across callbacks.
                SocialHost.Outcome<Object> failed = new SocialHost.Outcome<>();
                MainActivity main = SocialHost.loginScreen(game, failed);
                SocialHost.tap(main, "Google");
                // Only a fresh sign-in starts a screen that needs an answer.
                if (!saved) SocialHost.answer(main, Activity.RESULT_OK);
                // The failure shows a dialog, and the listener hears of it only once OK is
                // pressed.
                Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
                Host.click(Host.dialog().getWindow().getDecorView(), Host.string(R.string.button_ok));
                // The message is empty: "fail: " with nothing after it.
                assertEquals(key + " " + reply, "fail: ", failed.text);
                // The screen must be finished and destroyed before the next round opens another.
                SocialHost.closed(main);
            }
        }
    }

    @Test
    public void signInStatusCodesMapToCancelNetworkErrorOrTheStatus() throws Exception {
        MainActivity main = SocialHost.loginScreen(game, outcome);
        SocialHost.tap(main, "Google");
        SocialHost.answer(main, Activity.RESULT_CANCELED);
        // Cancelling from the login screen shows a dialog naming the channel.
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains(
                Host.string(R.string.mess_cancel_login, "Google")));

        SocialModule google = GTSocialManager.shared.getModule("Google");
        // Per the expected outcomes, 16 and 12501 end as cancel, 7 as a connection error, and any
        // other code as its status text.
        int[] codes = {16, 12501, 7, 8};
        String[] outcomes = {"cancel", "cancel", "fail: " + Host.string(R.string.mess_error_connection),
                "fail: Status{statusCode=8}"};
        for (int i = 0; i < codes.length; i++) {
            GoogleSignIn.setSignInFailure(codes[i]);
            SocialHost.Outcome<HashMap<String, Object>> signIn = new SocialHost.Outcome<>();
            google.login(signIn);
            // The result code is the same every time; only the failure code set above decides the
            // outcome.
            SocialHost.answer(main, Activity.RESULT_CANCELED);
            assertEquals(outcomes[i], signIn.text);
        }
    }

    @Test
    public void logoutSignsOutOfBothModulesAndForgetsTheirUsers() throws Exception {
        LoginManager.setSignedInAccount("fb-token-1");
        GoogleSignIn.setSignedInAccount("g-77", "lan@example.com", "Lan", "id-token-77");
        MainActivity main = sdkScreen();
        GTSocialManager.shared.getModule("Facebook").login(new SocialHost.Outcome<HashMap<String, Object>>());
        SocialHost.answer(main, Activity.RESULT_OK);
        GTSocialManager.shared.getModule("Google").login(new SocialHost.Outcome<HashMap<String, Object>>());
        SocialHost.answer(main, Activity.RESULT_OK);
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertNotNull(GoogleSignIn.getLastSignedInAccount(game));
        // Types 1 and 3 must be forgotten on logout while type 5 stays.
        saveUser(5);
        saveUser(1);
        saveUser(3);

        GTLoginManager.logout();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
        assertNull(UserInfo.loadUserWithType(1));
        assertNull(UserInfo.loadUserWithType(3));
        assertNotNull(UserInfo.loadUserWithType(5));
        assertNull(UserInfo.currentUser());
    }
}
