package vng.com.gtsdk.gtpaymentkit;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.GameTestRunner;
import host.PaymentApi;

import static org.junit.Assert.assertEquals;

@RunWith(GameTestRunner.class)
public class WalletBridgeTest {

    @Test
    public void theBridgePaysTheGivenAmountAndReportsEachOutcome() throws Exception {
        PayFlow flow = new PayFlow();
        PaymentApi.setBalance("w1", 25000);
        flow.show("w1", "22000");
        PayFlow.answer("Paid 22000 for gem_100 from your wallet.", "OK");
        // 25000 − 22000 = 3000.
        assertEquals(3000, PaymentApi.balance("w1"));
        flow.done();

        // A non-integer amount is refused, and the bridge reports cancelled. An empty user reports
        // failure.
        flow.show("w1", "22000.5");
        PayFlow.answer("Invalid amount: 22000.5", "OK");
        flow.done();

        flow.show("", "22000");
        PayFlow.answer("UserID is empty", "OK");
        assertEquals("success;cancelled;failure;", flow.wallet.toString());
    }
}
