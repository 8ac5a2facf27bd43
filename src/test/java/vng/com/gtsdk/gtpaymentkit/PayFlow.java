package vng.com.gtsdk.gtpaymentkit;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import host.Host;
import host.StandInServer;
import vn.com.quadeno.so6wallet.SO6Wallet;
import vn.com.quadeno.so6wallet.SO6WalletListener;
import vn.zg.py.zmpsdk.view.PtClActivity;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

import static org.robolectric.Shadows.shadowOf;

/**
 * A game that has initialised the SDK and pays through GTPaymentManager, with the store stand-in
 * listing "gem_100" and answering unpaid. outcome records what the payment listener heard, wallet
 * what the wallet bridge's listener heard.
 */
final class PayFlow {
    /**
     * The only item listed with the billing service; any other item ID is unlisted there.
     */
    static final String ITEM = "gem_100";

    final Activity game;
    final StringBuilder outcome = new StringBuilder();
    final PaymentListener listener = new PaymentListener() {
        @Override
        public void onSuccess() {
            outcome.append("success;");
        }

        @Override
        public void onProcessing() {
            outcome.append("processing;");
        }

        @Override
        public void onFail(String message) {
            outcome.append("fail ").append(message).append(';');
        }

        @Override
        public void onCancel() {
            outcome.append("cancel;");
        }
    };
    final StringBuilder wallet = new StringBuilder();
    final SO6WalletListener walletListener = new SO6WalletListener() {
        @Override
        public void onWalletSuccess() {
            wallet.append("success;");
        }

        @Override
        public void onWalletProcessing() {
            wallet.append("processing;");
        }

        @Override
        public void onWalletCancelled() {
            wallet.append("cancelled;");
        }

        @Override
        public void onWalletFailure() {
            wallet.append("failure;");
        }
    };
    MainActivity main;

    /**
     * Resets the SDK's static payment adapter through reflection, because the field is private.
     * Passing null as the target works only because the field is static. Each flow therefore
     * starts without an adapter left by an earlier test.
     */
    PayFlow() throws Exception {
        Host.server();
        Field adapter = GTPaymentManager.class.getDeclaredField("pAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        // Every flow starts unpaid, so a test that wants a paid purchase must call setPaid(true)
        // after constructing the flow.
        BillingService.setPaid(false);
        // The micro amount is the price times 1,000,000: 22,000 × 1,000,000 = 22,000,000,000. It
        // matches the order's 22000 and the payload's amountMicro.
        BillingService.addProduct(ITEM, "22,000 VND", 22000000000L, "VND");
        game = Host.initSdk();
        // Registered once per flow, so every show() call reports to wallet.
        SO6Wallet.initialize(walletListener, false);
    }

    /**
     * appTransID is "T-" plus the user, so "u1" gives "T-u1", which tests read back. An empty user
     * gives "T-". The amount matches the listed price.
     */
    static PaymentInfo order(String user) {
        PaymentInfo info = new PaymentInfo();
        info.setUserID(user);
        info.setServerID("s1");
        info.setAddInfo("role9");
        info.setAppTransID("T-" + user);
        info.setItemID(ITEM);
        info.setItemDisplayName("100 gems");
        info.setAmount(22000.0);
        return info;
    }

    /** The game's call; returns the SDK screen it opens. */
    MainActivity pay(PaymentInfo info) {
        GTPaymentManager.pay(game, info, listener);
        // Kept so that store(), done() and the tests can reach the current SDK screen.
        main = Host.next(game, MainActivity.class);
        return main;
    }

    /** The game's call through the wallet bridge (the amount as the game gives it). */
    MainActivity show(String user, String amount) {
        SO6Wallet.show(game, user, "s1", amount, ITEM, "100 gems", "T-" + user, "role9");
        main = Host.next(game, MainActivity.class);
        return main;
    }

    /** The SDK screen closed by the last payment goes away, as the system destroys it. */
    void done() {
        // Tests call this between payments within one test, so the next pay() opens a fresh
        // screen.
        Host.controller(main).pause().stop().destroy();
    }

    /** The next delivery check answers code and billing code. */
    static void delivery(int code, String billing) {
        // Content becomes "billing " plus the billing code; delivery(1, "2") gives "billing 2",
        // which the failure dialog shows.
        StandInServer.answerNext("/check_memcache.php", StandInServer.json(new JSONObject(
                StandInServer.mapOf("ErrorCode", code, "Content", "billing " + billing, "ErrorCodeBilling", billing))));
    }

    /** The next call with this key finds the server out of reach. */
    static void unreachable(String key) {
        // The connection drops before any response, so the client sees an I/O failure rather than
        // an HTTP status. This affects only the next matching call.
        StandInServer.answerNext(key, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
    }

    /** Waits for the payment kit's screen that the SDK screen starts, and starts it. */
    PtClActivity store() throws Exception {
        // The SDK screen starts the payment kit's screen asynchronously, so this waits until the
        // start is queued.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        PtClActivity pt = Host.next(main, PtClActivity.class);
        // Runs the work the new screen posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return pt;
    }

    /** The store's purchase screen answers; its result goes back to the payment kit's screen. */
    void purchase(PtClActivity pt) {
        ShadowActivity.IntentForResult started = shadowOf(pt).getNextStartedActivityForResult();
        // startActivityForResult records the launch twice. This drains the plain record as well,
        // so later peeks do not see this launch again.
        shadowOf(pt).getNextStartedActivity();
        // setup() runs the purchase screen through its start, so it sets its result code and
        // intent before they are read.
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, started.intent).setup().get();
        shadowOf(pt).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the server got count calls with this key. */
    static void calls(final String key, final int count) throws Exception {
        // The check is >= rather than ==, so an extra call does not leave the wait hanging.
        waitFor(() -> StandInServer.callsTo(key).size() >= count);
    }

    /** Like Host.waitFor, with room for a loaded machine (a flow makes several calls in a row). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 30 s deadline, polled every 10 ms. The main looper is idled each round, so callbacks
        // posted from OkHttp threads run.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the dialog saying text (an answer arrives on OkHttp threads), then taps button. */
    static void answer(final String text, String button) throws Exception {
        waitFor(() -> {
            try {
                return Host.texts(Host.dialog().getWindow().getDecorView()).contains(text);
            } catch (AssertionError e) {
                return false;
            }
        });
        Host.click(Host.dialog().getWindow().getDecorView(), button);
    }

    /** Lets the main looper's clock run on until the server got the count-th delivery check. */
    static void check(final int count) throws Exception {
        waitFor(() -> {
            // Each round moves the looper clock one second, so delayed re-checks come due without
            // real waiting. count is cumulative across the test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return StandInServer.callsTo("/check_memcache.php").size() >= count;
        });
    }

    /**
     * Reads the most recent matching call; fails if there was none.
     */
    static String last(String key, String param) {
        List<StandInServer.Call> calls = StandInServer.callsTo(key);
        return calls.get(calls.size() - 1).param(param);
    }
}
