// Part of the SDK servers' stand-in (see StandInServer): answers for the payment IP check, the wallet pages (*.php) and the store receipt check.
// The wallet keeps a balance per user (0 unless a test's own call sets one) and the transactions it
// opened. check_balance.php pays an order from the balance (3), offers a top-up when the balance is
// short (1) or sends the user to the store (2); /web/goPlaystore.php checks the store receipt against
// the order, credits the wallet and bills the order; check_memcache.php tells whether an order was
// handled (1, with its billing code) or not yet (-1). Every signature the app sends is checked as
// the native stand-in makes it (MD5 of the values joined).
package host;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

import static host.StandInServer.json;
import static host.StandInServer.mapOf;

public final class PaymentApi {
    /** An order the wallet opened in check_balance.php. */
    private static final class Order {
        final String user;
        final String item;
        final long amount;
        final String appTransID;
        /** Billing code once handled (3: billed), null while not handled. */
        String billing;

        Order(String user, String item, long amount, String appTransID) {
            this.user = user;
            this.item = item;
            this.amount = amount;
            this.appTransID = appTransID;
        }
    }

    private static final Map<String, Long> balances = new ConcurrentHashMap<>();
    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final AtomicInteger sequence = new AtomicInteger();

    private PaymentApi() {
    }

    /** Test call: the user's wallet balance. */
    public static void setBalance(String user, long amount) {
        balances.put(user, amount);
    }

    public static long balance(String user) {
        Long balance = balances.get(user);
        return balance == null ? 0 : balance;
    }

    static void register() {
        // The caller is on this machine: its country is this machine's.
        StandInServer.on("do=FilterIPW.active", new StandInServer.Answer() {
            @Override
            public MockResponse answer(StandInServer.Call call) {
                Locale here = Locale.getDefault();
                return json(new JSONObject(mapOf("country", here.getCountry(), "country_language", here.getLanguage(),
                        "default_lang", "en", "flag", here.getCountry().toLowerCase(Locale.ROOT))));
            }
        });
        StandInServer.on("do=Log.writeLogIAP", new StandInServer.Answer() {
            @Override
            public MockResponse answer(StandInServer.Call call) {
                return json(new JSONObject(mapOf("returnCode", 1, "message", call.param("action"))));
            }
        });
        StandInServer.on("/check_balance.php", new StandInServer.Answer() {
            @Override
            public MockResponse answer(StandInServer.Call call) {
                return checkBalance(call);
            }
        });
        StandInServer.on("/web/goPlaystore.php", new StandInServer.Answer() {
            @Override
            public MockResponse answer(StandInServer.Call call) throws Exception {
                return verify(call);
            }
        });
        StandInServer.on("/check_memcache.php", new StandInServer.Answer() {
            @Override
            public MockResponse answer(StandInServer.Call call) {
                return checkMemcache(call);
            }
        });
    }

    private static synchronized MockResponse checkBalance(StandInServer.Call call) {
        String user = call.param("UserID");
        String amountText = call.param("Amount");
        String sig = StandInServer.md5(user, call.param("appTransID"), call.param("ItemID"), call.param("ServerID"), call.param("GameID"),
                amountText, call.param("private_key"));
        if (!sig.equals(call.param("Sig"))) {
            return balanceAnswer(-1, "Invalid signature.", "", "");
        }
        long amount;
        try {
            amount = Long.parseLong(amountText);
        } catch (NumberFormatException e) {
            return balanceAnswer(-2, "Invalid amount: " + amountText, "", "");
        }
        String wTransID = "W" + sequence.incrementAndGet();
        Order order = new Order(user, call.param("ItemID"), amount, call.param("appTransID"));
        orders.put(wTransID, order);
        String embedded = call.param("ServerID") + "|" + call.param("addInfo");
        long balance = balance(user);
        if (balance >= amount) {
            balances.put(user, balance - amount);
            order.billing = "3";
            return balanceAnswer(3, "Paid " + amount + " for " + order.item + " from your wallet.", wTransID, embedded);
        }
        if (balance > 0) {
            return balanceAnswer(1, "Your wallet holds " + balance + ", " + amount + " is needed. Top up?", wTransID, embedded);
        }
        return balanceAnswer(2, "Pay " + amount + " through the store.", wTransID, embedded);
    }

    private static MockResponse balanceAnswer(int code, String content, String wTransID, String embedded) {
        return json(new JSONObject(mapOf("ErrorCode", code, "Content", content, "wTransID", wTransID, "Embedded_data", embedded)));
    }

    /** The store receipt: the store stand-in's signature, the order's item and the payload's transaction. */
    private static synchronized MockResponse verify(StandInServer.Call call) throws Exception {
        String receipt = call.param("res");
        String signature = call.param("signature");
        Order order = orders.get(call.param("txnid"));
        String sig = StandInServer.md5(call.param("userID"), call.param("itemID"), call.param("gameID"), call.param("serverID"),
                call.param("appTransID"), call.param("addInfo"), call.param("txnid"), signature, call.param("channel"));
        String problem = null;
        if (!sig.equals(call.param("sig"))) {
            problem = "Invalid signature.";
        } else if (order == null || !order.user.equals(call.param("userID"))) {
            problem = "Unknown transaction.";
        } else if (!Base64.getEncoder().encodeToString(sha256(receipt)).equals(signature)) {
            problem = "The store did not sign this receipt.";
        } else {
            JSONObject purchase = new JSONObject(receipt);
            JSONObject payload = new JSONObject(purchase.getString("developerPayload"));
            if (!order.item.equals(purchase.getString("productId"))
                    || !order.appTransID.equals(payload.optString("mtoTransID"))) {
                problem = "The receipt is not for this order.";
            }
        }
        if (problem != null) {
            return json(new JSONObject(mapOf("Errorcode", 1, "Message", problem)));
        }
        // The store's payment tops the wallet up by the order's amount, which then pays the order.
        order.billing = "3";
        return json(new JSONObject(mapOf("Errorcode", 0, "Message", "Purchase of " + order.item + " verified.")));
    }

    private static MockResponse checkMemcache(StandInServer.Call call) {
        String transaction = call.param("TransactionID");
        if (!StandInServer.md5(call.param("UserID"), transaction).equals(call.param("Sig"))) {
            return json(new JSONObject(mapOf("ErrorCode", -2, "Content", "Invalid signature.", "ErrorCodeBilling", "0")));
        }
        Order order = orders.get(transaction);
        if (order == null || order.billing == null) {
            return json(new JSONObject(mapOf("ErrorCode", -1, "Content", "Transaction " + transaction + " not handled yet.",
                    "ErrorCodeBilling", "0")));
        }
        return json(new JSONObject(mapOf("ErrorCode", 1, "Content", "Your " + order.item + " has been delivered.",
                "ErrorCodeBilling", order.billing)));
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
    }
}
