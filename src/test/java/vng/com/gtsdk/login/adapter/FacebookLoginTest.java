package vng.com.gtsdk.login.adapter;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.GameTestRunner;
import host.Host;
import host.StandInServer;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class FacebookLoginTest {
    /**
     * Has id, name, token_for_business and email; later tests drop fields from it.
     */
    private static final String ME = "{\"id\":\"4711\",\"name\":\"Mai\",\"token_for_business\":\"tfb-1\",\"email\":\"mai@example.com\"}";
    private static final String CREATE = "/api/login/createUser/facebook";
    private static final String SESSION = "/api/login/createGameSession/facebook";

    private Activity game;
    private final SocialHost.Outcome<Object> outcome = new SocialHost.Outcome<>();

    @Before
    public void setUp() throws Exception {
        game = SocialHost.game();
    }

    private MainActivity loginWithFacebook() throws Exception {
        MainActivity main = SocialHost.loginScreen(game, outcome);
        SocialHost.tap(main, "Facebook");
        return main;
    }

    /**
     * A saved user of type 1, read back by loadUserWithType(1). Session "old" lets a refresh be
     * seen replacing it.
     */
    private static void saveUser() {
        UserInfo saved = new UserInfo();
        saved.type = 1;
        saved.userId = "900";
        saved.oauthen = "fb-token-0";
        saved.sessionId = "old";
        saved.save();
    }

    @Test
    public void facebookLoginFromTheLoginScreenCreatesTheUser() throws Exception {
        LoginManager.setSignedInAccount("fb-token-1");
        GraphRequest.setGraphResponse("me", ME);
        MainActivity main = loginWithFacebook();
        SocialHost.answer(main, Activity.RESULT_OK);
        outcome.await();

        assertEquals("success", outcome.text);
        UserInfo user = outcome.user;
        assertEquals(1, user.type);
        assertEquals("4711", user.socialId);
        assertEquals("Mai", user.displayName);
        assertEquals("tfb-1", user.tokenForBusiness);
        assertEquals("mai@example.com", user.email);
        assertEquals("fb-token-1", user.oauthen);
        StandInServer.Call call = StandInServer.callsTo(CREATE).get(0);
        assertEquals("4711", call.param("socialID"));
        // Recomputed with the timestamp the call sent, so the check does not depend on the clock.
        assertEquals(AI.jdwp(new String[]{"alglobal", "4711", "fb-token-1", call.param("timestamp")}), call.param("sig"));
        assertEquals(user.userId, UserInfo.currentUser().userId);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSavedFacebookUserOnlyRefreshesItsSession() throws Exception {
        saveUser();
        MainActivity main = loginWithFacebook();
        outcome.await();

        assertEquals("success", outcome.text);
        // A saved user never opens the Facebook screen.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        StandInServer.Call call = StandInServer.callsTo(SESSION).get(0);
        assertEquals("fb-token-0", call.param("oauthCode"));
        // The session signature covers the saved user ID and token, in this field order.
        assertEquals(AI.jdwp(new String[]{"alglobal", "900", "fb-token-0", "1", call.param("timestamp")}), call.param("sig"));
        assertNotEquals("old", UserInfo.loadUserWithType(1).sessionId);
    }

    @Test
    public void cancelShowsTheCancelMessage() throws Exception {
        MainActivity main = loginWithFacebook();
        // No signed-in account is set, so even an OK result ends as a cancelled login.
        SocialHost.answer(main, Activity.RESULT_OK);
        String message = Host.string(R.string.mess_cancel_login, "Facebook");
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains(message));

        Host.click(Host.dialog().getWindow().getDecorView(), Host.string(R.string.button_ok));
        assertEquals("fail: " + message, outcome.text);
        assertTrue(main.isFinishing());
        // A cancelled login never creates a user.
        assertTrue(StandInServer.callsTo(CREATE).isEmpty());
    }

    @Test
    public void aServerRefusalLogsTheFacebookUserOut() throws Exception {
        saveUser();
        // Valid for a minute. A session refusal must clear both the saved user and this token.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-0", System.currentTimeMillis() + 60000));
        StandInServer.failNext(SESSION, -2, "Session expired");
        loginWithFacebook();
        // The refusal arrives off the main thread, so this waits for the logout.
        Host.waitFor(() -> UserInfo.loadUserWithType(1) == null);

        assertNull(AccessToken.getCurrentAccessToken());
        Host.click(Host.dialog().getWindow().getDecorView(), Host.string(R.string.button_ok));
        assertEquals("fail: Session expired", outcome.text);
    }

    @Test
    public void aCurrentTokenIsReusedAndAnExpiredOneAsksAgain() throws Exception {
        // An unexpired current token is reused without the Facebook screen and sent as oauthCode.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-2", System.currentTimeMillis() + 60000));
        GraphRequest.setGraphResponse("me", ME);
        MainActivity main = loginWithFacebook();
        outcome.await();
        assertEquals("success", outcome.text);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("fb-token-2", StandInServer.callsTo(CREATE).get(0).param("oauthCode"));

        // Logged out so the next login does not reuse the saved user.
        SocialHost.closed(main);
        UserInfo.loadUserWithType(1).logout();
        // Expired by 1 ms, so the Facebook screen is asked for again. With no signed-in account,
        // that ends in cancel.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-3", System.currentTimeMillis() - 1));
        // Cleared so the earlier success does not mix in.
        outcome.text = "";
        main = loginWithFacebook();
        SocialHost.answer(main, Activity.RESULT_OK);
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains(
                Host.string(R.string.mess_cancel_login, "Facebook")));
    }

    @Test
    public void theMeAnswerNeedsTokenForBusinessButNotEmail() throws Exception {
        LoginManager.setSignedInAccount("fb-token-1");
        // Without token_for_business the login fails before createUser is called.
        GraphRequest.setGraphResponse("me", "{\"id\":\"4711\",\"name\":\"Mai\"}");
        MainActivity main = loginWithFacebook();
        SocialHost.answer(main, Activity.RESULT_OK);
        Host.click(Host.dialog().getWindow().getDecorView(), Host.string(R.string.button_ok));
        assertEquals("fail: Get facebook token for business fail", outcome.text);
        assertTrue(StandInServer.callsTo(CREATE).isEmpty());
        SocialHost.closed(main);

        outcome.text = "";
        GraphRequest.setGraphResponse("me", "{\"id\":\"4711\",\"name\":\"Mai\",\"token_for_business\":\"tfb-1\"}");
        main = loginWithFacebook();
        SocialHost.answer(main, Activity.RESULT_OK);
        outcome.await();
        assertEquals("success", outcome.text);
        // A missing email becomes an empty string.
        assertEquals("", outcome.user.email);
    }
}
