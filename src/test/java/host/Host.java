package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import obb.ObbDownloadService;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: the stand-in server, granted permissions, the
 * delivered expansion file and the process lifecycle provider, as a device and the store would
 * give them. Also waits for work that the code posts to the main looper.
 */
public final class Host {
    /** Size of the delivered expansion file, as obb.ObbUtils expects it. */
    public static final long OBB_SIZE = 519L;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in server and forgets the SDK's state from any earlier run in this JVM. */
    public static void server() throws Exception {
        // This runs first, so a late reply of an earlier test is gone before the new server and
        // the fresh SDK state exist.
        dropEarlierReplies();
        StandInServer.start();
        // Clearing these statics lets the next INIT start as it would in a new process.
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        resetProcessLifecycle();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    public static void grantStorage() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A game activity after GTSDK.INIT has completed with storage granted, as a game starts the SDK. */
    public static Activity initSdk() {
        grantStorage();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GTSDK.INIT(game, new ArrayList<String>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFail(int code, String message) {
                throw new AssertionError("init failed " + code + " " + message);
            }
        });
        // INIT asks for PermissionActivity, which is built and run here; next fails the test if
        // anything else was started.
        next(game, PermissionActivity.class);
        return game;
    }

    /** Puts the main expansion file where the store delivers it. */
    public static File deliverObb() throws Exception {
        ShadowEnvironment.addExternalDir("ext");
        // true selects the main file rather than the patch, and 1 is the version code used in its
        // name.
        String name = Helpers.getExpansionAPKFileName(app(), true, 1);
        File file = new File(Helpers.generateSaveFileName(app(), name));
        file.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // Extends the file to OBB_SIZE bytes with unspecified contents, so only checks on its size
        // can pass.
        raf.setLength(OBB_SIZE);
        raf.close();
        return file;
    }

    /** Starts the process lifecycle provider, as the platform does before any activity. */
    public static void processLifecycle() {
        // The authority must be the package name plus ".lifecycle-trojan", as the lifecycle
        // library declares its provider.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                app().getPackageName() + ".lifecycle-trojan");
    }

    /**
     * Runs the download service that the launcher started, as the platform does, and lets the
     * launcher bind to it a second after resuming. Returns the service.
     */
    public static ObbDownloadService runDownloadService() {
        Intent started = shadowOf(app()).getNextStartedService();
        if (started == null || !ObbDownloadService.class.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("started " + started + ", not the download service");
        }
        ObbDownloadService service =
                Robolectric.buildService(ObbDownloadService.class, started).create().startCommand(0, 1).get();
        // Robolectric does not connect bindings by itself, so binding to this component is given
        // this service's binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(started.getComponent(), service.onBind(started));
        // Advances the clock one second and runs what falls due, which includes the bind posted a
        // second after resume.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return service;
    }

    /**
     * A request of an earlier test in this sandbox may still be in flight: let it end, then drop
     * the reply it posted to the main looper, so that it does not reach this test.
     */
    private static void dropEarlierReplies() throws InterruptedException {
        // Waits at most five seconds; a request still running after that is left behind. The reset
        // that follows drops every queued main looper message, not only replies.
        long deadline = System.currentTimeMillis() + 5000;
        while (requestInFlight() && System.currentTimeMillis() < deadline) Thread.sleep(10);
        ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).reset();
    }

    private static boolean requestInFlight() {
        // Relies on OkHttp renaming a thread to "OkHttp " plus the URL while it runs a call.
        // "https" also starts with "http", so both schemes match, while idle pool threads do not.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // An open websocket keeps reading on its call's thread: that is no request.
            if (thread.getKey().getName().startsWith("OkHttp http")
                    && !Arrays.toString(thread.getValue()).contains("loopReader")) return true;
        }
        return false;
    }

    /** ProcessLifecycleOwner keeps static state: give it a fresh one for this run. */
    private static void resetProcessLifecycle() throws Exception {
        // Puts the owner in the state of a process with no started activity: counters at 0, pause
        // and stop already sent, a handler on this sandbox's main looper and a new registry.
        // getDeclaredField throws if the library lacks any of these private fields.
        Object owner = ProcessLifecycleOwner.get();
        set(owner, "mStartedCounter", 0);
        set(owner, "mResumedCounter", 0);
        set(owner, "mPauseSent", true);
        set(owner, "mStopSent", true);
        set(owner, "mHandler", new Handler(Looper.getMainLooper()));
        set(owner, "mRegistry", new LifecycleRegistry(ProcessLifecycleOwner.get()));
        Class<?> dispatcher = Class.forName("android.arch.lifecycle.LifecycleDispatcher");
        Field initialized = dispatcher.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        // A fresh false flag lets LifecycleDispatcher register its callbacks again when
        // processLifecycle starts the provider.
        initialized.set(null, new AtomicBoolean(false));
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared by the object's own class, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Builds and starts the activity that the given one asked to start. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return launch(type, intent);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Keyed by the activity before setup, so the controller can be found later.
        controllers.put(controller.get(), controller);
        return controller.setup().get();
    }

    /**
     * Weak keys: an entry goes once its activity is no longer referenced, and controller then
     * returns null.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    /** The controller of an activity that launch or next started, to drive its lifecycle. */
    public static ActivityController<?> controller(Activity activity) {
        // Returns null for activities not started through launch or next.
        return controllers.get(activity);
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds in all. The condition is checked before each wait, so a condition that
        // already holds returns without idling.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(10);
            // Runs what OkHttp threads have posted to the main looper since the last check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The visible texts under a view, each in brackets, in layout order. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        // trim drops the space after the last bracket; the result is empty when no visible view
        // has text.
        return texts.toString().trim();
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE hides its whole subtree. Each level checks only its own
        // visibility, on the way down.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Clicks the visible view under root whose text is the given one, as a user's tap would. */
    public static void click(View root, String text) {
        // When several views share the text, the first found in depth-first layout order wins.
        View view = find(root, text);
        if (view == null) throw new AssertionError("no [" + text + "] in " + texts(root));
        // performClick runs the click listener at once; the idle then runs what it posted.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters, so styled (Spannable) text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog shown last, or an error when it is not showing. */
    public static Dialog dialog() {
        // Idles first, so a dialog posted to the main looper is already showing when checked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no dialog showing");
        return dialog;
    }

    public static String string(int id, Object... args) {
        // Resolved against the app's resources and current locale.
        return app().getString(id, args);
    }
}
