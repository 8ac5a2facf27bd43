package vng.com.gtsdk.gtpaymentkit;

import com.android.vending.billing.BillingService;
import com.appsflyer.AppsFlyerLib;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import host.GameTestRunner;
import host.Host;
import host.PaymentApi;
import host.StandInServer;
import okhttp3.mockwebserver.MockResponse;
import vn.zg.py.zmpsdk.R;
import vn.zg.py.zmpsdk.entity.DPayload;
import vn.zg.py.zmpsdk.util.HMACUtil;
import vn.zg.py.zmpsdk.view.PtClActivity;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.PaymentInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class PaymentTest {
    /**
     * A new flow per test resets the listed item, the unpaid store and the payment adapter.
     */
    private PayFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new PayFlow();
    }

    @Test
    public void aPaidStorePurchaseIsVerifiedTrackedAndDelivered() throws Exception {
        // Set after the flow is built, because the constructor makes the store unpaid.
        BillingService.setPaid(true);
        MainActivity main = flow.pay(PayFlow.order("u1"));
        PtClActivity pt = flow.store();
        assertEquals(Locale.getDefault().getCountry(), PayFlow.last("/check_balance.php", "country"));
        // The 22000.0 amount is sent as integer text.
        assertEquals("22000", PayFlow.last("/check_balance.php", "Amount"));

        flow.purchase(pt);
        PayFlow.waitFor(pt::isFinishing);
        JSONObject receipt = new JSONObject(PayFlow.last("/web/goPlaystore.php", "res"));
        DPayload payload = new DPayload().fromJsonString(receipt.getString("developerPayload"));
        // The payload ties the receipt to the order's transaction ID and amounts.
        assertEquals("T-u1 22000 22000000000 VND", payload.mtoTransID + " " + payload.amount + " " + payload.amountMicro + " " + payload.currency);
        // The account ID is the HMAC-MD5 of the user ID, keyed with the game's secret key.
        assertEquals(HMACUtil.HMacHexStringEncode("HmacMD5", GTSDK.shared.gameInfo.secrectKey, "u1"), receipt.getString("obfuscatedAccountId"));
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getTrackedEvents();
        AppsFlyerLib.Event event = events.get(events.size() - 1);
        // TreeMap sorts the keys, so the expected text does not depend on map order.
        assertEquals("af_purchase {af_content_id=gem_100, af_content_type=33, af_currency=VND, af_price=22000, af_revenue=22000}",
                event.name + " " + new TreeMap<>(event.values));
        // Nothing is reported until the delivery check confirms the purchase.
        assertEquals("", flow.outcome.toString());

        PayFlow.check(1);
        PayFlow.answer("Your gem_100 has been delivered.", "OK");
        assertEquals("success;", flow.outcome.toString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aBalanceThatCoversTheOrderPaysItWithoutTheStore() throws Exception {
        // 30000 covers 22000, so no store screen starts.
        PaymentApi.setBalance("u2", 30000);
        MainActivity main = flow.pay(PayFlow.order("u2"));
        PayFlow.answer("Paid 22000 for gem_100 from your wallet.", "OK");
        assertEquals("success;", flow.outcome.toString());
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aShortBalanceOffersATopUpAndASecondPayMeanwhileIsDropped() throws Exception {
        PaymentApi.setBalance("u3", 1000);
        MainActivity main = flow.pay(PayFlow.order("u3"));
        PayFlow.calls("/check_balance.php", 1);
        // A second pay() while the first balance check is pending. The counts below show it never
        // reaches the server, and the listener hears only one outcome.
        GTPaymentManager.pay(flow.game, PayFlow.order("u3b"), flow.listener);
        PayFlow.answer("Your wallet holds 1000, 22000 is needed. Top up?", "Cancel");
        assertEquals("cancel;", flow.outcome.toString());
        assertTrue(main.isFinishing());
        assertEquals(1, StandInServer.callsTo("do=FilterIPW.active").size());
        assertEquals(1, StandInServer.callsTo("/check_balance.php").size());
    }

    @Test
    public void theStoreEndsAnUnpaidTopUpInCancelAndAnUnlistedItemInFailure() throws Exception {
        PaymentApi.setBalance("u4", 1000);
        MainActivity main = flow.pay(PayFlow.order("u4"));
        // Topping up opens the store, and the unpaid purchase ends in cancel.
        PayFlow.answer("Top up?", "Top up");
        PtClActivity pt = flow.store();
        flow.purchase(pt);
        assertEquals("cancel;", flow.outcome.toString());
        assertTrue(pt.isFinishing() && main.isFinishing());
        flow.done();

        PaymentInfo unlisted = PayFlow.order("u4b");
        unlisted.setItemID("gem_999");
        main = flow.pay(unlisted);
        pt = flow.store();
        String notFound = Host.string(R.string.payment_alert_google_iab_item_not_found);
        PayFlow.answer(notFound, "OK");
        // One listener serves both payments, so the outcomes accumulate in order.
        assertEquals("cancel;fail " + notFound + ";", flow.outcome.toString());
        assertTrue(pt.isFinishing() && main.isFinishing());
        // Neither payment reaches receipt verification.
        assertTrue(StandInServer.callsTo("/web/goPlaystore.php").isEmpty());
    }

    @Test
    public void withoutAUserOrTheIpCheckOrWithARefusedOrderNoStoreOpens() throws Exception {
        flow.pay(PayFlow.order(""));
        PayFlow.answer("UserID is empty", "OK");
        // An empty user fails before the IP check.
        assertTrue(StandInServer.callsTo("do=FilterIPW.active").isEmpty());
        flow.done();

        PayFlow.unreachable("do=FilterIPW.active");
        flow.pay(PayFlow.order("u5"));
        String networkError = Host.string(R.string.payemt_network_error);
        PayFlow.answer(networkError, "OK");
        flow.done();

        // An empty country is treated like an unreachable IP check.
        StandInServer.answerNext("do=FilterIPW.active", StandInServer.json("{\"country\":\"\"}"));
        flow.pay(PayFlow.order("u5"));
        PayFlow.answer(networkError, "OK");
        flow.done();

        PaymentInfo odd = PayFlow.order("u5");
        // The amount is rejected with a message, yet the listener hears cancel rather than fail.
        odd.setAmount(0.5);
        MainActivity main = flow.pay(odd);
        PayFlow.answer("Invalid amount: 0.5", "OK");
        assertEquals("fail UserID is empty;fail " + networkError + ";fail " + networkError + ";cancel;", flow.outcome.toString());
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aVerificationOutOfReachIsRetriedByTheUser() throws Exception {
        BillingService.setPaid(true);
        // The first verification is dropped and the second gets a 500, so the third succeeds;
        // hence three calls.
        PayFlow.unreachable("/web/goPlaystore.php");
        flow.pay(PayFlow.order("u6"));
        PtClActivity pt = flow.store();
        flow.purchase(pt);
        // Out of reach, then an HTTP error: each time the user is asked to retry.
        PayFlow.calls("/web/goPlaystore.php", 1);
        // Queued only after the first call arrived, so it answers the second call.
        StandInServer.answerNext("/web/goPlaystore.php", new MockResponse().setResponseCode(500));
        String retry = Host.string(R.string.mess_paymentsea_verify_retry);
        PayFlow.answer(retry, Host.string(R.string.button_retry));
        PayFlow.calls("/web/goPlaystore.php", 2);
        PayFlow.answer(retry, Host.string(R.string.button_retry));
        PayFlow.waitFor(pt::isFinishing);
        assertEquals(3, StandInServer.callsTo("/web/goPlaystore.php").size());
        PayFlow.check(1);
        PayFlow.answer("Your gem_100 has been delivered.", "OK");
        assertEquals("success;", flow.outcome.toString());
    }

    @Test
    public void aVerificationTheServerRefusesFailsWithItsMessage() throws Exception {
        BillingService.setPaid(true);
        StandInServer.answerNext("/web/goPlaystore.php", StandInServer.json("{\"Errorcode\":2,\"Message\":\"Receipt refused.\"}"));
        flow.pay(PayFlow.order("u9"));
        PtClActivity pt = flow.store();
        flow.purchase(pt);
        // The server's Message is shown and passed to onFail.
        PayFlow.answer("Receipt refused.", "OK");
        assertEquals("fail Receipt refused.;", flow.outcome.toString());
        assertTrue(pt.isFinishing() && flow.main.isFinishing());
    }

    @Test
    public void theDeliveryCheckRetriesOnceStartsAgainOnBillingCode1AndElseEndsInProcessing() throws Exception {
        BillingService.setPaid(true);
        // Goes through the wallet bridge, so outcomes land in wallet, not outcome.
        flow.show("u7", "22000");
        flow.purchase(flow.store());
        // A -1 is retried once. Code 1 with billing code "1" starts the store again, giving a
        // second balance check. Two -1 answers in a row end in processing.
        PayFlow.delivery(-1, "0");
        PayFlow.check(1);
        PayFlow.delivery(1, "1");
        PayFlow.check(2);
        flow.purchase(flow.store());
        assertEquals(2, StandInServer.callsTo("/check_balance.php").size());
        assertEquals("T-u7", PayFlow.last("/check_balance.php", "appTransID"));

        PayFlow.delivery(-1, "0");
        PayFlow.check(3);
        PayFlow.delivery(-1, "0");
        PayFlow.check(4);
        PayFlow.answer(Host.string(R.string.mess_payment_trxbeinghandled, "T-u7"), "OK");
        assertEquals("processing;", flow.wallet.toString());
        assertTrue(flow.main.isFinishing());
    }

    @Test
    public void aDeliveryWithAnotherBillingCodeFailsWithTheTransaction() throws Exception {
        BillingService.setPaid(true);
        flow.pay(PayFlow.order("u8"));
        flow.purchase(flow.store());
        PayFlow.delivery(1, "2");
        PayFlow.check(1);
        PayFlow.answer("billing 2", "OK");
        // The failure message is followed by a newline and the transaction line.
        assertEquals("fail billing 2\n" + Host.string(R.string.mess_patment_tid, "T-u8") + ";", flow.outcome.toString());
    }
}
