package host;

import android.app.Activity;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import obb.downActivity;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.PermissionActivity;

/**
 * The program's start under Robolectric (the host): the host's part, then the game's launcher
 * obb.downActivity, which stops at the licence refusal on the version's first run. The start then
 * begins behind the check: it starts AppActivity as the launcher does after a passed check, and
 * AppActivity initialises the SDK. Prints what each screen shows, the downloader's state and how
 * the SDK's init ended. Run it with the README's start command.
 */
@RunWith(GameTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.server();
        Host.grantStorage();
        Host.deliverObb();
        Host.processLifecycle();

        downActivity launcher = Host.launch(downActivity.class, null);
        Host.runDownloadService();
        show("obb.downActivity", launcher);
        String state = ShadowLog.getLogsForTag("DownloaderService").get(0).msg;
        System.out.println("downloader: " + state + " (STATE_FAILED_UNLICENSED: the licence server refused)");
        assertEquals("state " + IDownloaderClient.STATE_FAILED_UNLICENSED + " sent to the client", state);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Behind the check: AppActivity from the launching intent, as the launcher starts it.
        System.out.println("the start begins behind the licence check");
        AppActivity game = Host.launch(AppActivity.class,
                new Intent(launcher.getIntent()).setClass(launcher, AppActivity.class));
        show("AppActivity", game);

        PermissionActivity permissions = Host.next(game, PermissionActivity.class);
        show("PermissionActivity", permissions);

        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !StandInServer.callsTo("do=Log.writeLogOpenApp").isEmpty();
            }
        });
        System.out.println("SDK " + GTSDK.getVersion() + " settings: " + GTSDK.shared.gameInfo);
        System.out.println("open-app log received by the server: "
                + StandInServer.callsTo("do=Log.writeLogOpenApp").get(0).params);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            System.out.println("SDK init: " + item.msg);
        }
        assertFalse(launcher.isFinishing());
        assertFalse(game.isFinishing());
        assertTrue(permissions.isFinishing());
        assertEquals("GTSDK init complete", ShadowLog.getLogsForTag("AppActivity").get(0).msg);
    }

    private static void show(String name, Activity activity) {
        String texts = Host.texts(activity.getWindow().getDecorView());
        System.out.println(name + (activity.isFinishing() ? " (finished)" : " (showing)")
                + (texts.isEmpty() ? "" : ": " + texts));
    }
}
