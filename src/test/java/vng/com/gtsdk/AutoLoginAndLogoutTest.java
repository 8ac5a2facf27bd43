package vng.com.gtsdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.GameTestRunner;
import host.StandInServer;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Each test gets a fresh LoginHost, so GTSDK.INIT runs again and the shared models start over.
 */
@RunWith(GameTestRunner.class)
public class AutoLoginAndLogoutTest {
    private LoginHost host;

    @Before
    public void setUp() throws Exception {
        host = new LoginHost();
    }

    @Test
    public void directAndAutoLoginUseTheChannelWithoutTheScreenUnlessNoUserIsSaved() throws Exception {
        // Type 5 is the guest channel; directLogin goes to it without showing the buttons.
        GTLoginManager.directLogin(host.game, 5, host);
        host.open();
        String outcome = host.outcome();
        assertTrue(outcome, outcome.matches("success \\d{10} 5"));
        assertFalse(host.shows("Play now"));
        assertTrue(host.closed());

        GTLoginManager.autoLogin(host.game, host);
        host.open();
        // autoLogin reuses the saved guest. Only one session refresh is made, and no new user is
        // created.
        assertEquals(outcome, host.outcome());
        assertEquals(1, StandInServer.callsTo("/api/login/createGameSession/guest").size());
        assertFalse(host.shows("Play now"));
        assertTrue(host.closed());

        GTLoginManager.logout();
        // With no saved user, autoLogin falls back to the login screen.
        GTLoginManager.autoLogin(host.game, host);
        host.open();
        host.see("Play now");
    }

    @Test
    public void aTypeWithNoLoginChannelIsThrown() throws Exception {
        GTLoginManager.directLogin(host.game, 2, host);
        try {
            host.open();
            fail();
        } catch (RuntimeException e) {
            // The exception thrown while opening arrives wrapped, so the test walks to the root
            // cause.
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            assertEquals("ZL (2) login type does not support", cause.getMessage());
        }
    }

    @Test
    public void logoutForgetsEverySavedUserButTheGuestAndTheLastLoginType() {
        Utils.setActivity(host.game);
        // The last saved user (type 4) becomes the current one.
        for (int type : new int[]{5, 1, 3, 4}) {
            UserInfo user = new UserInfo();
            user.userId = "77" + type + "-x";
            user.type = type;
            user.save();
        }
        assertEquals("774", GTSDK.currentUserInfo().userId);
        assertEquals(4, GTSDK.currentUserInfo().type);

        GTLoginManager.logout();
        assertNull(GTSDK.currentUserInfo());
        // Every type but the guest (5) is forgotten.
        for (int type : new int[]{1, 3, 4}) assertNull(UserInfo.loadUserWithType(type));
        assertNotNull(UserInfo.loadUserWithType(5));
    }
}
