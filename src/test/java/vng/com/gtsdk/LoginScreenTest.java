package vng.com.gtsdk;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.GameTestRunner;
import host.Host;
import host.StandInServer;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.IPInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh LoginHost, so GTSDK.INIT runs again and the shared models start over.
 */
@RunWith(GameTestRunner.class)
public class LoginScreenTest {
    private LoginHost host;

    @Before
    public void setUp() throws Exception {
        host = new LoginHost();
    }

    private ViewGroup rows() {
        // The rows of channel buttons on the current screen.
        return (ViewGroup) GTSDK.shared.currentViewController().getView().findViewById(R.id.content);
    }

    private int alarms() {
        return shadowOf((AlarmManager) host.game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    private static void offline(String key) {
        // The next call to key gets a 503, as if the server were offline.
        StandInServer.answerNext(key, new MockResponse().setResponseCode(503));
    }

    @Test
    public void theScreenChecksTheIpAndBootstrapThenShowsOneButtonPerChannelInRows() throws Exception {
        host.showLogin();
        host.see("Play now");
        assertEquals("VN", GTSDK.shared.gameInfo.country.code);
        // The IP reply is saved under RESPONSEIP so that an offline login can use it.
        assertEquals("vietnam", Utils.loadModel("RESPONSEIP", IPInfo.class).country);
        assertEquals(2, rows().getChildCount());
        assertEquals("[Play now] [Zing ID]", Host.texts(rows().getChildAt(0)));
        assertEquals("[Facebook] [Google]", Host.texts(rows().getChildAt(1)));
        host.see(Host.string(R.string.screen_login_support));
        // 60 comes from the bootstrap; LoginHost set -1.
        assertEquals(60, AppsFlyerLib.getInstance().getMinTimeBetweenSessions());
        // The bootstrap's local push sets two alarms.
        assertEquals(2, alarms());
    }

    @Test
    public void offlineTheSavedIpReplyIsUsedAndWithoutOneTheLoginFails() throws Exception {
        // Offline with no saved IP reply, the login fails and the bootstrap is never asked.
        offline("do=FilterIP.active");
        host.showLogin();
        assertEquals("fail " + Host.string(R.string.mess_error_connection), host.outcome());
        assertTrue(host.closed());
        assertEquals(0, StandInServer.callsTo("do=Bootstrap.show").size());

        IPInfo saved = new IPInfo();
        saved.country = "thailand";
        Utils.saveModel(saved, "RESPONSEIP");
        offline("do=FilterIP.active");
        host.showLogin();
        host.see("Play now");
        assertEquals("TH", GTSDK.shared.gameInfo.country.code);
    }

    @Test
    public void offlineTheSavedBootstrapIsUsedElseTheGamesOwnChannels() throws Exception {
        // With no bootstrap reply and none saved, the game's own four channels fill two rows.
        offline("do=Bootstrap.show");
        host.showLogin();
        host.see("Play now");
        assertEquals("[Play now] [Zing ID] [Facebook] [Google]", Host.texts(rows()));
        assertEquals(2, rows().getChildCount());

        // A saved bootstrap with only the ZM channel, support hidden, a 30 s session gap and no
        // push list: one button, and no alarms set.
        Utils.saveString("{'local_push':{'update_time':1},'login_channels':[['ZM']],'is_show_support':'0',"
                + "'appsflyer_time_session':30}", "BOOTSTRAP");
        offline("do=Bootstrap.show");
        GTLoginManager.showLogin(host.game, host);
        host.see("Zing ID");
        assertEquals("[Zing ID]", Host.texts(rows()));
        assertFalse(host.shows(Host.string(R.string.screen_login_support)));
        assertEquals(30, AppsFlyerLib.getInstance().getMinTimeBetweenSessions());
        assertEquals(0, alarms());
    }

    @Test
    public void localPushAlarmsAreRebuiltOnlyWhenTheBootstrapsUpdateTimeIsNewer() throws Exception {
        Utils.setActivity(host.game);
        // This stored update time is newer than any reply, so the alarms are not rebuilt.
        Utils.saveString("{'local_push':{'update_time':" + Long.MAX_VALUE / 2 + "}}", "BOOTSTRAP");
        host.showLogin();
        host.see("Play now");
        assertEquals(0, alarms());

        // Time 0 is older, so the alarms are rebuilt; the old alarm with id 9 is replaced by ids 1
        // and 2.
        Utils.saveString("{'local_push':{'update_time':0}}", "BOOTSTRAP");
        Utils.setAlarmManager("old", 1000L, 9);
        GTLoginManager.showLogin(host.game, host);
        Host.waitFor(() -> StandInServer.callsTo("do=Bootstrap.show").size() == 2);
        host.see("Play now");
        assertEquals(2, alarms());
        assertEquals("[1, 2]", Utils.loadListAlarmID().toString());
        long timer = new JSONObject(Utils.loadString("BOOTSTRAP")).getJSONObject("local_push")
                .getJSONArray("list").getJSONObject(0).getLong("timer");
        // The bootstrap timer is in seconds and the alarm's timer in milliseconds: 5 becomes 5000.
        assertEquals(timer * 1000L, Utils.loadAlarmContent(host.game).get(0).timer);

        // A stored bootstrap without local push counts as none: the alarms are set again.
        Utils.saveString("{}", "BOOTSTRAP");
        GTLoginManager.showLogin(host.game, host);
        Host.waitFor(() -> StandInServer.callsTo("do=Bootstrap.show").size() == 3);
        host.see("Play now");
        assertEquals(2, alarms());
    }

    @Test
    public void theServerNoticeComesFirstThenABanOpensTheBrowserAndFails() throws Exception {
        // The notice alert comes before the ban.
        StandInServer.answerNext("do=Bootstrap.show", StandInServer.json("{'notify':{'show':true,'message':'At 5 pm'},"
                + "'ban':{'banned':true,'notify':'Banned','button':'Details','url':'http://127.0.0.1:18089/ban'}}"));
        host.showLogin();
        host.alert("At 5 pm");
        host.alert("Banned");
        // The ban alert's button opens the ban url in a browser.
        Intent browser = shadowOf(host.sdk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18089/ban", browser.getDataString());
        // A last alert follows, and its text becomes the failure.
        host.alert("You was banned.");
        assertEquals("fail You was banned.", host.outcome());
        assertTrue(host.closed());
        assertFalse(host.shows("Play now"));
        // The failed login is logged in the background, so the test waits for it.
        Host.waitFor(() -> StandInServer.callsTo("do=Log.writeLoginFailed").size() == 1);
    }
}
