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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(GameTestRunner.class)
public class SupportFormsTest {
    private LoginHost host;
    /**
     * System.nanoTime() gives every test instance its own address.
     */
    private final String email = "guest" + System.nanoTime() + "@mail.vn";
    private final String protect = Host.string(R.string.title_guest_protect_account);
    private final String recover = Host.string(R.string.title_guest_recovery_account);
    private final String agree = Host.string(R.string.button_agree);
    private final String mail = Host.string(R.string.hint_enter_email);
    private final String password = Host.string(R.string.hint_enter_password);
    private final String confirm = Host.string(R.string.hint_enter_repassword);

    /** Types into the form's fields (email, password, confirmation; null leaves one) and agrees. */
    private void agree(String... values) throws Exception {
        String[] hints = {mail, password, confirm};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) host.type(hints[i], values[i]);
        }
        host.tap(agree);
    }

    @Before
    public void setUp() throws Exception {
        host = new LoginHost();
    }

    private void support() throws Exception {
        host.showLogin();
        host.tap(Host.string(R.string.screen_login_support));
        host.see(Host.string(R.string.screen_support));
    }

    @Test
    public void aGuestIsProtectedWithAnEmailThenRecoveredAfterAForgotPasswordEmail() throws Exception {
        host.loginWith("Play now");
        // The outcome reads "success <id> <type>", so "success 1000000001 5" gives
        // "1000000001-gu", the id the stored guest record carries.
        String guest = host.outcome().split(" ")[1] + "-gu";
        assertTrue(host.closed());

        support();
        host.tap(protect);
        agree(email, "secret1", "secret1");
        host.alert(Host.string(R.string.mess_protect_account_success, email));
        assertTrue(host.outcome().startsWith("success "));
        assertTrue(UserInfo.loadUserWithType(5).map);
        assertEquals(email, UserInfo.loadUserWithType(5).email);
        assertTrue(host.closed());

        // On a device without the guest, only recovery is offered.
        UserInfo.loadUserWithType(5).logout();
        GTLoginManager.logout();
        support();
        assertFalse(host.shows(protect));
        host.tap(recover);
        host.tap(Host.string(R.string.button_forgot_password));
        host.see(Host.string(R.string.mess_forgot_password_notice));
        agree(email);
        host.alert(Host.string(R.string.mess_send_email, email));
        host.see(Host.string(R.string.button_forgot_password));

        // The forgot-password alert returns to the recovery form, so the email and password are
        // typed there.
        agree(email, "secret1");
        host.alert(Host.string(R.string.mess_recovert_successfull));
        assertEquals("success " + guest.split("-")[0] + " 5", host.outcome());
        assertTrue(host.closed());
        assertEquals(guest, UserInfo.loadUserWithType(5).userId);
        assertTrue(UserInfo.loadUserWithType(5).map);
        // The game's current user has the guest id without the "-gu" suffix.
        assertEquals(guest.split("-")[0], GTSDK.currentUserInfo().userId);
    }

    @Test
    public void theFormsCheckTheirFieldsAndShowTheServersRefusals() throws Exception {
        // This is set before the Utils.check* calls below, which build the expected messages.
        Utils.setActivity(host.game);
        // A saved type-5 record is what makes the support screen offer protection.
        UserInfo guest = new UserInfo();
        guest.userId = "1000000001-gu";
        guest.type = 5;
        guest.save();
        support();
        host.tap(protect);
        agree("not-an-email");
        host.alert(Utils.checkEmail("not-an-email"));
        agree(email, "123");
        host.alert(Utils.checkPassword("123"));
        // A null leaves the field's earlier text, which here is the email typed just before.
        agree(null, "secret1", "secret2");
        host.alert(Utils.confirmPassword("secret1", "secret2"));
        // The next mapGuestEmail call fails with code -2. Its message is shown inside
        // mess_email_wrong, and the guest stays unmapped.
        StandInServer.failNext("/api/login/mapGuestEmail", -2, email + " is taken.");
        agree(null, null, "secret1");
        host.alert(Host.string(R.string.mess_email_wrong, email + " is taken."));
        assertFalse(UserInfo.loadUserWithType(5).map);

        host.tap(Host.string(R.string.button_back));
        host.tap(recover);
        agree(email);
        host.alert(Host.string(R.string.mess_missing_password));
        agree(null, "secret1");
        host.alert("Wrong email or password.");
        host.tap(Host.string(R.string.button_forgot_password));
        agree(email);
        host.alert("No account is linked to " + email + ".");
        // Neither form reported anything to the game.
        assertEquals("", host.outcome.toString());
    }
}
