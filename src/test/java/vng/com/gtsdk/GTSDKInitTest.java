package vng.com.gtsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import host.GameTestRunner;
import host.Host;
import host.StandInServer;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.view.ExplanationPermissionDialog;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;
import vng.com.gtsdk.gtgooglekit.social.GTGoogleSocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds a new game activity, and outcome collects the listener calls.
 */
@RunWith(GameTestRunner.class)
public class GTSDKInitTest {
    private Activity game;
    private final StringBuilder outcome = new StringBuilder();
    private final GTSDK.GTSDKListener listener = new GTSDK.GTSDKListener() {
        @Override
        public void onComplete() {
            outcome.append("complete");
        }

        @Override
        public void onFail(int code, String message) {
            // Only the code is recorded, so a failure reads "fail -1".
            outcome.append("fail ").append(code);
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.server();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * INIT starts a PermissionActivity, and the checks run on that activity.
     */
    private PermissionActivity init() {
        GTSDK.INIT(game, new ArrayList<String>(), listener);
        return Host.next(game, PermissionActivity.class);
    }

    @Test
    public void initSetsUpTheSdkAndCompletesWhenEverythingIsGranted() throws Exception {
        // With storage already granted, no dialog shows and INIT completes at once.
        Host.grantStorage();
        PermissionActivity screen = init();

        assertEquals("complete", outcome.toString());
        assertTrue(screen.isFinishing());
        assertEquals("alglobal", GTSDK.shared.gameInfo.gameID);
        assertEquals(GTSDK.shared.gameInfo.appsFlyerDevKey, AppsFlyerLib.getInstance().getDevKey());
        assertNotNull(GTSocialManager.getModule(GTFacebookSocial.class));
        assertNotNull(GTSocialManager.getModule(GTGoogleSocial.class));
        assertNotNull(GTPaymentManager.shared);
        // The open-app log is sent in the background after completion, so the test waits for it.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !StandInServer.callsTo("do=Log.writeLogOpenApp").isEmpty();
            }
        });
        StandInServer.Call log = StandInServer.callsTo("do=Log.writeLogOpenApp").get(0);
        assertEquals(GTSDK.getVersion(), log.param("sdk_version"));
        assertEquals(game.getPackageName(), log.param("package_name"));

        // Only the first INIT does anything.
        GTSDK.INIT(game, new ArrayList<String>(), listener);
        // No second PermissionActivity is started and the listener is not called again.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("complete", outcome.toString());
    }

    @Test
    public void explanationThenSystemRequestThenDenialOffersRetry() {
        PermissionActivity screen = init();
        // Without storage granted, an explanation dialog comes before the system request.
        Dialog explain = Host.dialog();
        assertTrue(Host.texts(explain.getWindow().getDecorView()).contains(
                Host.string(R.string.mess_explain_permission_context, Host.string(R.string.app_name))));

        Host.click(explain.getWindow().getDecorView(), Host.string(R.string.button_accept_permission));
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        screen.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog retry = Host.dialog();
        assertTrue(Host.texts(retry.getWindow().getDecorView()).contains(Host.string(R.string.mess_permission_context)));
        // A denial does not call the listener yet; the retry dialog decides.
        assertEquals("", outcome.toString());

        // A long explanation is held to the screen's cap: 160 px at this screen's medium density.
        StringBuilder longText = new StringBuilder();
        // 100 lines are far taller than the cap.
        for (int i = 0; i < 100; i++) longText.append("line ").append(i).append('\n');
        ((ExplanationPermissionDialog) retry).setup("", longText.toString(), "", Host.string(R.string.button_deny_permission));
        // Idling lets the dialog apply the capped height.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(160, retry.findViewById(R.id.main_layout).getLayoutParams().height);

        Host.click(retry.getWindow().getDecorView(), Host.string(R.string.button_deny_permission));
        // Denying reports -1 and finishes the activity.
        assertEquals("fail -1", outcome.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void grantingEveryRequestedPermissionCompletes() {
        PermissionActivity screen = init();
        Host.click(Host.dialog().getWindow().getDecorView(), Host.string(R.string.button_accept_permission));
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        screen.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("complete", outcome.toString());
    }

    @Test
    public void denyingTheExplanationFails() {
        PermissionActivity screen = init();
        Host.click(Host.dialog().getWindow().getDecorView(), Host.string(R.string.button_deny_permission));
        assertEquals("fail -1", outcome.toString());
        assertTrue(screen.isFinishing());
        // Denying the explanation means the system is never asked.
        assertNull(shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void afterTheFirstRequestAPermanentDenialLeadsToTheSettings() {
        Utils.setActivity(game);
        // Saving false marks the first request as done, which turns an accept into the settings
        // route.
        Utils.saveBoolean(false, "FIRS_REQUEST_PERMISSION");
        PermissionActivity screen = init();
        // The system would not ask again (no rationale): the code sends the user to the settings.
        Host.click(Host.dialog().getWindow().getDecorView(), Host.string(R.string.button_accept_permission));
        assertNull(shadowOf(screen).getLastRequestedPermission());
        Dialog settings = Host.dialog();
        Host.click(settings.getWindow().getDecorView(), Host.string(R.string.gt_mess_go_to_setting));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + game.getPackageName(), intent.getData().toString());

        // Back from the settings with the permissions granted: the check runs again and completes.
        Host.grantStorage();
        // Pausing and resuming the activity runs the permission check again.
        Host.controller(screen).pause().resume();
        assertEquals("complete", outcome.toString());
        // No failure is reported on the way to completion.
        assertFalse(outcome.toString().contains("fail"));
    }
}
