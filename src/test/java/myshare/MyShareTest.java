package myshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.share.widget.ShareDialog;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import host.GameTestRunner;
import host.Host;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class MyShareTest {
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        Host.server();
        Host.grantStorage();
        Cocos2dxLuaJavaBridge.calls.clear();
        // The player signed in with Facebook earlier.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", System.currentTimeMillis() + 60000));
        game = Host.launch(AppActivity.class, null);
        Host.next(game, PermissionActivity.class);
    }

    @After
    public void tearDown() {
        ShareDialog.setOutcome(null, null);
        AccessToken.setCurrentAccessToken(null);
    }

    /** Shares as the Lua side does; the share screen answers; returns the content it was given. */
    private String share(String json) {
        MyShare.shareToPlatform(5, json, "Facebook");
        MainActivity hub = Host.next(game, MainActivity.class);
        IntentForResult screen = shadowOf(hub).getNextStartedActivityForResult();
        shadowOf(hub).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
        assertTrue(hub.isFinishing());
        Host.controller(hub).pause().stop().destroy();
        return screen.intent.getStringExtra("content");
    }

    /** The page the shared link points at, as the server's share page reads it. */
    private static JSONObject sharedPage(String content) throws Exception {
        String param = content.split("/api-v2/share.php/")[1].split(",")[0];
        return new JSONObject(new String(Base64.decode(param, Base64.URL_SAFE), "UTF-8"));
    }

    @Test
    public void aWebPageIsSharedOnFacebookAndLuaGets0() throws Exception {
        ShareDialog.setOutcome("post-1", null);
        String content = share("{\"type\":\"4\",\"url\":\"http://game/event\",\"title\":\"Event\","
                + "\"text\":\"Join\",\"image_url\":\"http://game/e.png\",\"failCallback\":\"6\"}");
        JSONObject page = sharedPage(content);
        assertEquals("http://game/event Event Join http://game/e.png", page.getString("url") + " "
                + page.getString("title") + " " + page.getString("desc") + " " + page.getString("img"));
        assertEquals(Arrays.asList("callLuaFunctionWithString(5, 0)", "releaseLuaFunction(5)"),
                Cocos2dxLuaJavaBridge.calls);
    }

    @Test
    public void picturesFromAFileOrAnUrlAnswerTheFailCallbackWith1OnCancelAndTheMessageOnFailure() throws Exception {
        File image = new File(game.getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String content = share("{\"type\":\"2\",\"image\":\"" + image + "\",\"text\":\"Look\","
                + "\"image_url\":\"http://game/x.png\",\"failCallback\":\"6\"}");
        assertEquals("SharePhotoContent{photos=[SharePhoto{bitmap=40x30, caption=Look}]}", content);

        ShareDialog.setOutcome(null, "Network unreachable");
        content = share("{\"type\":\"2\",\"image_url\":\"http://game/x.png\",\"failCallback\":\"6\"}");
        assertEquals("http://game/x.png", sharedPage(content).getString("img"));
        assertEquals(Arrays.asList("callLuaFunctionWithString(6, 1)", "releaseLuaFunction(6)",
                "callLuaFunctionWithString(6, Network unreachable)", "releaseLuaFunction(6)"),
                Cocos2dxLuaJavaBridge.calls);
    }

    @Test
    public void badJsonAnUnknownTypeOrAPictureWithoutImageSharesNothing() {
        for (String json : new String[]{"{\"type\":", "{\"type\":\"picture\",\"image_url\":\"http://game/x.png\"}",
                "{\"type\":\"3\",\"url\":\"http://game\"}", "{\"type\":\"2\",\"text\":\"Look\"}"}) {
            MyShare.shareToPlatform(5, json, "Facebook");
            assertNull(json, shadowOf(game).getNextStartedActivity());
        }
        assertEquals(Collections.emptyList(), Cocos2dxLuaJavaBridge.calls);
    }
}
