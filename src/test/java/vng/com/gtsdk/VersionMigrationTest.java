package vng.com.gtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.GameTestRunner;
import host.Host;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.VersionControl;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(GameTestRunner.class)
public class VersionMigrationTest {
    private SharedPreferences oldFile;
    private SharedPreferences newFile;

    @Before
    public void setUp() throws Exception {
        Host.server();
        // Both files are written before initSdk, so the migration finds them on its first run.
        oldFile = Host.app().getSharedPreferences(".315f915464392a8c35b8a59b84166667", Context.MODE_PRIVATE);
        newFile = Host.app().getSharedPreferences(".338273", Context.MODE_PRIVATE);
    }

    @Test
    public void legacyLoginsBecomeCurrentRecordsOncePerVersion() {
        newFile.edit().putString("country_login", "vn").putString("counter", "2")
                .putString("THE_LASTEST_LOGIN_TYPE", "FB_VN").commit();
        // Legacy keys are the channel plus the country in capitals. FB becomes type 1 and GU
        // becomes type 5. "1" is not JSON, so ZM_VN gives no type-4 record.
        oldFile.edit()
                .putString("FB_VN", "{\"UserID\":\"u1-a\",\"SessionID\":\"s1\",\"SocialID\":\"fb1\","
                        + "\"profileName\":\"Ann\",\"OauthCode\":\"oc\"}")
                .putString("GU_VN", "{\"UserID\":\"g1\",\"SessionID\":\"s2\",\"isMapping\":1}")
                .putString("ZM_VN", "1")
                .commit();

        Activity game = Host.initSdk();

        UserInfo facebook = UserInfo.loadUserWithType(1);
        assertEquals("u1-a", facebook.userId);
        assertEquals("s1", facebook.sessionId);
        assertEquals("fb1", facebook.socialId);
        assertEquals("Ann", facebook.displayName);
        assertEquals("oc", facebook.oauthen);
        assertFalse(facebook.map);
        // isMapping 1 becomes map true.
        assertTrue(UserInfo.loadUserWithType(5).map);
        assertNull(UserInfo.loadUserWithType(4));
        // The legacy last login stays the last login: the game's current user is the Facebook one.
        assertEquals("u1", GTSDK.currentUserInfo().userId);
        assertEquals(1, GTSDK.currentUserInfo().type);
        // The string counter "2" is saved as the int counter_guest_login.
        assertEquals(2, Utils.loadInt("counter_guest_login"));
        assertEquals("vn", Utils.loadModel("RESPONSEIP", IPInfo.class).country);
        assertEquals(GTSDK.getVersion(), Utils.loadString("mto_latest_version"));

        // The migration has run for this version: legacy data written later is not read again.
        oldFile.edit().putString("ZM_VN", "{\"UserID\":\"z1\",\"SessionID\":\"s3\"}").commit();
        VersionControl.START(game);
        assertNull(UserInfo.loadUserWithType(4));
    }

    @Test
    public void legacyRecordRules() {
        // The old file is read when the new one has no counter or last login; no country gives "OT".
        oldFile.edit().putString("counter", "4").putString("THE_LASTEST_LOGIN_TYPE", "Unknown-channel")
                .putString("GG_OT", "{\"UserID\":\"g\",\"SessionID\":\"s\",\"userIDLine\":\"line\",\"SocialID\":\"soc\"}")
                .putString("GU_OT", "{\"UserID\":\"no session\"}")
                .putString("ZM_OT", "not json")
                .putString("FB_OT", "{\"UserID\":\"f\",\"SessionID\":\"s\",\"userIDLine\":\"line\"}")
                .commit();

        // GG_OT keeps SocialID over userIDLine, while FB_OT, which has no SocialID, takes
        // userIDLine. GU_OT lacks a session and ZM_OT is not JSON, so neither is kept.
        Host.initSdk();

        assertEquals(4, Utils.loadInt("counter_guest_login"));
        assertEquals("soc", UserInfo.loadUserWithType(3).socialId);
        assertEquals("line", UserInfo.loadUserWithType(1).socialId);
        assertNull(UserInfo.loadUserWithType(5));
        assertNull(UserInfo.loadUserWithType(4));
        // Without a country, no RESPONSEIP model is saved.
        assertNull(Utils.loadModel("RESPONSEIP", IPInfo.class));
        // An unknown last login type leaves the game with no current user.
        assertNull(GTSDK.currentUserInfo());
    }
}
