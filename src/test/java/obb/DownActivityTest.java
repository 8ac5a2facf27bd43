package obb;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.gs5.alglobal.R;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.Permission;

import host.GameTestRunner;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class DownActivityTest {
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Intent launching = new Intent(Host.app(), downActivity.class).putExtra("from", "notification");

    private static String progress(Activity launcher) {
        ProgressBar bar = (ProgressBar) launcher.findViewById(R.id.progressBar);
        return ((TextView) launcher.findViewById(R.id.textView)).getText() + " bar " + bar.getProgress();
    }

    private static void assertGameStartedWithTheLaunchingIntent(Activity launcher) {
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName(launcher, AppActivity.class), started.getComponent());
        assertEquals("notification", started.getStringExtra("from"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aDeliveredFileWhoseVersionPassedTheLicenceCheckStartsTheGameWithTheLaunchingIntent() throws Exception {
        Host.grantStorage();
        Host.deliverObb();
        // Behind the check: the downloader's record of an earlier passed check for version 1.
        Host.app().getSharedPreferences(DownloaderClientMarshaller.LICENCE_RECORD, Context.MODE_PRIVATE).edit()
                .putInt(DownloaderClientMarshaller.LICENSED_VERSION_CODE, 1).commit();
        downActivity launcher = Host.launch(downActivity.class, launching);
        assertGameStartedWithTheLaunchingIntent(launcher);
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void aDeliveredFileOnAVersionsFirstRunEndsInTheLicenceRefusal() throws Exception {
        Host.grantStorage();
        Host.deliverObb();
        downActivity launcher = Host.launch(downActivity.class, launching);
        assertTrue(shadowOf(Host.runDownloadService()).isStoppedBySelf());
        assertEquals("Downloading expansion files:0% bar 0", progress(launcher));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void missingExpansionFileStartsTheDownloadWhichTheLicenceServerRefuses() {
        Host.grantStorage();
        downActivity launcher = Host.launch(downActivity.class, launching);
        assertEquals("Downloading expansion files:0% bar 0", progress(launcher));

        // The refusal reaches the launcher, which has no case for it: the screen stays at 0%.
        assertTrue(shadowOf(Host.runDownloadService()).isStoppedBySelf());
        assertEquals("Downloading expansion files:0% bar 0", progress(launcher));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void storageIsAskedTwiceAtMostThenTheAppExitsWithTheMessage() {
        final downActivity launcher = Host.launch(downActivity.class, launching);
        answer(launcher, PackageManager.PERMISSION_DENIED);
        assertEquals(0, exitStatus(new Runnable() {
            @Override
            public void run() {
                answer(launcher, PackageManager.PERMISSION_DENIED);
            }
        }));
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        assertEquals(Host.string(R.string.permisssion_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAGrantInTheDialogTheDownloadShowsProgressAndItsCompletionStartsTheGame() {
        downActivity launcher = Host.launch(downActivity.class, launching);
        answer(launcher, PackageManager.PERMISSION_DENIED);
        Host.grantStorage();
        answer(launcher, PackageManager.PERMISSION_GRANTED);
        assertEquals("Downloading expansion files:0% bar 0", progress(launcher));

        // What the downloader library reports while and after it downloads.
        launcher.onDownloadProgress(new DownloadProgressInfo(1000, 250));
        assertEquals("Downloading expansion files:25% bar 25", progress(launcher));
        launcher.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertGameStartedWithTheLaunchingIntent(launcher);
    }

    @Test
    public void aFailedDownloadShowsItsDialogWhoseButtonEndsTheApp() {
        Host.grantStorage();
        downActivity launcher = Host.launch(downActivity.class, launching);
        launcher.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_FETCHING_URL);
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains(
                "[Client version too low, please download the latest client version manually]"));
        launcher.onDownloadStateChanged(IDownloaderClient.STATE_FAILED);
        final Dialog failed = Host.dialog();
        assertTrue(Host.texts(failed.getWindow().getDecorView()).contains("[Download failed... ]"));

        assertEquals(0, exitStatus(new Runnable() {
            @Override
            public void run() {
                Host.click(failed.getWindow().getDecorView(), "Sure");
            }
        }));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void obbUtilsCheckTheExpansionFileAndTheUnzippedVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals(1, ObbUtils.getObbVersion(activity));
        assertFalse(ObbUtils.expansionFilesDelivered(activity));
        File obb = Host.deliverObb();
        assertEquals("main.1.com.gs5.alglobal.obb", obb.getName());
        assertTrue(ObbUtils.expansionFilesDelivered(activity));
        assertEquals(obb.getPath(), ObbUtils.getExtendFileName(activity));
        RandomAccessFile raf = new RandomAccessFile(obb, "rw");
        raf.setLength(Host.OBB_SIZE - 1);
        raf.close();
        assertFalse(ObbUtils.expansionFilesDelivered(activity));
        assertNull(ObbUtils.getExtendFileName(activity));

        File unzipped = new File(ObbUtils.getObbUnZipFileName(activity));
        assertEquals(new File(activity.getExternalFilesDir("obb"), obb.getName()), unzipped);
        ObbUtils.saveObbVersion(activity, 1);
        assertFalse(ObbUtils.isUnZipFile(activity));
        File dir = unzipped.getParentFile();
        assertTrue(new File(dir, "part").createNewFile());
        ObbUtils.renameFile(dir.getPath(), "part", unzipped.getName());
        assertTrue(unzipped.exists());
        assertTrue(ObbUtils.isUnZipFile(activity));
        ObbUtils.saveObbVersion(activity, 2);
        assertEquals(2, ObbUtils.getOldObbVersion(activity));
        assertFalse(ObbUtils.isUnZipFile(activity));
        ObbUtils.deleteFile(unzipped.getPath());
        assertFalse(unzipped.exists());
    }

    /** The system's permission screen, started by the launcher's request, answers it. */
    private static void answer(Activity launcher, int result) {
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(ASKED[0], request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, ASKED)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /** Runs the action and returns the status it ends the app with (System.exit is stopped). */
    private static int exitStatus(Runnable action) {
        final int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            // The exit the app asked for (the status shows whether it was one).
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }
}
