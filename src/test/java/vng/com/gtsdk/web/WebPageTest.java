package vng.com.gtsdk.web;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.GameTestRunner;
import host.Host;
import host.StandInServer;
import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.UserNotificationInfo;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class WebPageTest {
    private static final String ROOT = "http://127.0.0.1:18089";
    private Activity game;
    /**
     * Callbacks append, so a second completion would read "complete;complete;".
     */
    private final StringBuilder outcome = new StringBuilder();

    private final class Outcome implements CustomerSupportListener, UserNotificationListener {
        @Override
        public void onComplete() {
            outcome.append("complete;");
        }

        @Override
        public void onError(Error error) {
            outcome.append("error ").append(error.getMessage()).append(';');
        }
    }

    @Before
    public void setUp() throws Exception {
        game = Web.game();
    }

    /** The page screen the game's call started, and the one URL it loaded. */
    private MainActivity page(String expectedUrlStart) {
        MainActivity screen = Host.next(game, MainActivity.class);
        String url = Web.pages(screen.getWindow().getDecorView()).get(0);
        assertTrue(url, url.startsWith(expectedUrlStart));
        return screen;
    }

    private void close(MainActivity screen) {
        Host.click(screen.getWindow().getDecorView(), Host.string(R.string.button_back));
        // Closing the screen reports completion exactly once.
        assertEquals("complete;", outcome.toString());
        assertTrue(screen.isFinishing());
    }

    private String url(MainActivity screen) {
        return Web.pages(screen.getWindow().getDecorView()).get(0);
    }

    @Test
    public void showPageOpensTheUrlAndClosingCompletesAndClosesTheScreen() {
        GTSDK.showPage(game, ROOT + "/news", () -> outcome.append("complete;"));
        MainActivity screen = page(ROOT + "/news");

        // A page that fails to load leaves the screen open; only closing it completes.
        WebView web = screen.findViewById(R.id.webView);
        // Error -2 leaves the screen open and reports nothing.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", ROOT + "/news");
        assertEquals("", outcome.toString());
        assertFalse(screen.isFinishing());
        close(screen);
    }

    @Test
    public void aPageThatFailsToLoadReportsTheErrorToItsListener() {
        MainActivity.show(game, () -> GTLoginManager.showUserNotification(ROOT + "/notice", new Outcome()));
        MainActivity screen = page(ROOT + "/notice");
        WebView web = screen.findViewById(R.id.webView);
        // Unlike showPage, this listener is told of the load error at once, with its description
        // as the message.
        shadowOf(web).getWebViewClient().onReceivedError(web, -6, "net::ERR_CONNECTION_REFUSED", ROOT + "/notice");
        assertEquals("error net::ERR_CONNECTION_REFUSED;", outcome.toString());
    }

    @Test
    public void supportAndNotificationPagesNeedASavedLogin() {
        GTSDK.showCustomerSuppport(game, new CustomerSupportInfo(), new Outcome());
        GTSDK.showUserNotification(game, new UserNotificationInfo(), new Outcome());
        String error = "error " + Host.string(R.string.mess_login_first) + ";";
        // Without a saved login both calls report mess_login_first and start no screen.
        assertEquals(error + error, outcome.toString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void customerSupportOpensTheSignedLinkOfTheSavedLogin() throws Exception {
        // The id "7001-abc" is sent as userId=7001, and type 5 is sent as accType=GU_VN.
        Web.login(5, "7001-abc", null);
        // With no business token saved, the link's token is this device token.
        Utils.saveDeviceToken(game, "push1");
        CustomerSupportInfo info = new CustomerSupportInfo();
        info.roleName = "Hero";
        info.level = "12";
        info.guild = "Owls & Co";
        info.content = "lost #2";
        info.serverId = "s1";
        GTSDK.showCustomerSuppport(game, info, new Outcome());
        MainActivity screen = page(ROOT + "/?do=Cskh.show&");

        String ts = Uri.parse(url(screen)).getQueryParameter("ts");
        // ts is in seconds and must lie within a minute of now.
        assertTrue(Math.abs(Long.parseLong(ts) - System.currentTimeMillis() / 1000) < 60);
        // Role fields are percent-encoded: space as %20, & as %26, # as %23.
        assertEquals(ROOT + "/?do=Cskh.show&token=push1&accType=GU_VN&userId=7001&os=android"
                + "&packageName=com.gs5.alglobal&deviceId=" + DeviceUtil.getUniqueDeviceID(game)
                + "&rolename=Hero&level=12&guild=Owls%20%26%20Co&content=lost%20%232&serverid=s1"
                + "&sig=" + StandInServer.md5("7001" + "GU_VN" + ts) + "&ts=" + ts + "&gameID=alglobal", url(screen));
        close(screen);
    }

    @Test
    public void userNotificationOpensTheSignedPageOfTheSavedLogin() throws Exception {
        // Type 3 is sent as accType=GG_VN; with no token saved in this test, token is empty.
        Web.login(3, "8002", null);
        UserNotificationInfo info = new UserNotificationInfo();
        info.roleName = "Hero One";
        info.level = "12";
        info.guild = "Owls";
        info.serverId = "s1";
        info.roleId = "r9";
        GTSDK.showUserNotification(game, info, new Outcome());
        MainActivity screen = page(ROOT + "/?do=WebView.show&");

        String ts = Uri.parse(url(screen)).getQueryParameter("ts");
        // The sig is md5 of the fields, each followed by '#', with a leading '#' and the game's
        // secrectKey at the end.
        String sig = StandInServer.md5("#alglobal#" + "Hero One#" + "12#" + "Owls#" + "s1#" + "8002#" + "GG_VN#" + "VN#" + "r9#"
                + GTSDK.shared.gameInfo.secrectKey);
        // This page carries roleID and no content parameter.
        assertEquals(ROOT + "/?do=WebView.show&token=&accType=GG_VN&userId=8002&os=android"
                + "&packageName=com.gs5.alglobal&deviceId=" + DeviceUtil.getUniqueDeviceID(game)
                + "&rolename=Hero%20One&level=12&guild=Owls&roleID=r9&serverid=s1"
                + "&sig=" + sig + "&ts=" + ts + "&gameID=alglobal", url(screen));
        close(screen);
    }
}
