package vng.com.gtsdk.gtpaymentkit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.GameTestRunner;
import vn.zg.py.zmpsdk.entity.DPayload;
import vn.zg.py.zmpsdk.util.HMACUtil;

import static org.junit.Assert.assertEquals;

@RunWith(GameTestRunner.class)
public class PaymentSigningTest {

    @Test
    public void theAccountHmacIsLowerCaseHexAndThePayloadReadsBackAsWritten() throws Exception {
        // RFC 2104's HMAC-MD5 test vector (the account id sent to the store is HMAC-MD5 of the user id).
        assertEquals("750c783e6ab0b503eaa86e310a5db738", HMACUtil.HMacHexStringEncode("HmacMD5", "Jefe", "what do ya want for nothing?"));

        // Every field set here must read back unchanged. amountMicro is amount × 1,000,000, and
        // orgAmount keeps its comma.
        DPayload payload = new DPayload();
        payload.amount = "22000";
        payload.amountMicro = "22000000000";
        payload.currency = "VND";
        payload.mtoTransID = "T-1";
        payload.orgAmount = "22,000 VND";
        // The result must be plain JSON keyed by field name, since the store receipt carries it as
        // developerPayload.
        String json = payload.toJsonString();
        assertEquals("T-1", new JSONObject(json).getString("mtoTransID"));
        DPayload back = new DPayload().fromJsonString(json);
        assertEquals("22000 22000000000 VND T-1 22,000 VND",
                back.amount + " " + back.amountMicro + " " + back.currency + " " + back.mtoTransID + " " + back.orgAmount);
    }
}
