package vng.com.gtsdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.GameTestRunner;
import host.Host;
import host.StandInServer;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each test gets a fresh LoginHost, so GTSDK.INIT runs again and the shared models start over.
 */
@RunWith(GameTestRunner.class)
public class GuestAndZingLoginTest {
    private LoginHost host;

    @Before
    public void setUp() throws Exception {
        host = new LoginHost();
    }

    @Test
    public void aNewGuestIsCreatedAndTheSavedGuestsSessionIsRefreshed() throws Exception {
        host.loginWith("Play now");
        String outcome = host.outcome();
        assertTrue(outcome, outcome.matches("success \\d{10} 5"));
        assertTrue(host.closed());
        UserInfo saved = UserInfo.loadUserWithType(5);
        // The saved guest keeps the "-gu" suffix that the reported id lacks.
        assertEquals(outcome.split(" ")[1] + "-gu", saved.userId);

        host.loginWith("Play now");
        // A second login reuses the saved guest: the user is created once, and the session id
        // changes.
        assertEquals(outcome, host.outcome());
        assertEquals(saved.userId, StandInServer.callsTo("/api/login/createGameSession/guest").get(0).param("userID"));
        assertEquals(1, StandInServer.callsTo("/api/login/createUser/guest").size());
        assertNotEquals(saved.sessionId, UserInfo.loadUserWithType(5).sessionId);
    }

    @Test
    public void aGuestFailureCodeShowsTheServersMessageFailsAndLogsOut() throws Exception {
        // The next createUser reply fails with code -3 and the server's message.
        StandInServer.failNext("/api/login/createUser/guest", -3, "This device is blocked.");
        host.loginWith("Play now");
        host.alert("This device is blocked.");
        assertEquals("fail This device is blocked.", host.outcome());
        assertTrue(host.closed());
        // A failed guest login leaves no guest saved.
        assertNull(UserInfo.loadUserWithType(5));

        // A reply without a return code, or a success without data, fails too.
        for (String reply : new String[]{"{}", "{'returnCode':1}"}) {
            StandInServer.answerNext("/api/login/createUser/guest", StandInServer.json(reply));
            host.loginWith("Play now");
            // With no server message, the alert and the failure text are empty.
            host.alert("");
            assertEquals("fail ", host.outcome());
            assertTrue(host.closed());
        }

        // This login saves a guest, so the next login goes to the session refresh.
        host.loginWith("Play now");
        host.outcome();
        assertTrue(host.closed());
        StandInServer.failNext("/api/login/createGameSession/guest", -2, "Session refused.");
        host.loginWith("Play now");
        host.alert("Session refused.");
        assertEquals("fail Session refused.", host.outcome());
        // A refused refresh logs the user out.
        assertNull(GTSDK.currentUserInfo());
    }

    @Test
    public void zingIdFormChecksTheFieldsSignsInAndRemembersTheName() throws Exception {
        String login = Host.string(R.string.screen_login);
        String account = Host.string(R.string.hint_enter_accout);
        String password = Host.string(R.string.hint_enter_password);
        host.loginWith("Zing ID");
        // Missing fields are reported in this order: both, then the account, then the password.
        host.tap(login);
        host.alert(Host.string(R.string.mess_missing_userid_and_password));
        host.type(password, "secret1");
        host.tap(login);
        host.alert(Host.string(R.string.mess_missing_userid));
        host.type(account, "player.one");
        host.type(password, "");
        host.tap(login);
        host.alert(Host.string(R.string.mess_missing_password));
        // No request is sent until both fields are filled.
        assertEquals(0, StandInServer.callsTo("/api/login/auth/zing").size());

        host.type(password, "secret1");
        host.tap(login);
        String outcome = host.outcome();
        assertTrue(outcome, outcome.matches("success \\d{10} 4"));
        // The password is sent only as its md5 hash in the p parameter.
        assertEquals(Utils.md5("secret1"), StandInServer.callsTo("/api/login/auth/zing").get(0).param("p"));
        assertTrue(host.closed());

        // The saved Zing user's session is refreshed without the form.
        host.loginWith("Zing ID");
        assertEquals(outcome, host.outcome());
        assertEquals(1, StandInServer.callsTo("/api/login/createGameSession/zing").size());
        assertTrue(host.closed());

        // Logged out, the form comes back with the name filled in; a refused sign-in shows why.
        GTLoginManager.logout();
        host.loginWith("Zing ID");
        host.see("player.one");
        host.type(password, "wrong-password");
        host.tap(login);
        // The server's message is shown, the listener is not called and the form stays open.
        host.alert("Wrong password for player.one.");
        assertEquals("", host.outcome.toString());
        host.see(Host.string(R.string.screen_title_zingid));
    }
}
