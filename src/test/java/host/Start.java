package host;

import android.app.Activity;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import obb.downActivity;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.PermissionActivity;

/**
 * The program's start under Robolectric (the host): the host's part, then the game's launcher
 * obb.downActivity, which hands over to AppActivity, which initialises the SDK. Prints what each
 * screen shows and how the SDK's init ended. Run it with the README's start command.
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
        show("obb.downActivity", launcher);

        AppActivity game = Host.next(launcher, AppActivity.class);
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
        assertTrue(launcher.isFinishing());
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
