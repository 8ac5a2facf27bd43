/*
 * Connects a caller to GTPaymentManager. initialize stores the caller's listener in a static
 * field, and show builds a PaymentInfo from its string arguments and starts the payment. Each of
 * the four payment outcomes is forwarded to that stored listener, so initialize has to run before
 * a callback arrives, or the callback dereferences a null listener.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;

import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

public class SO6Wallet {
    public static SO6WalletListener m_listener = null;

    public static void initialize(SO6WalletListener listener, boolean devEnv) {
        m_listener = listener; // store listener for later use
    }

    public static void show(Activity owner, String userID, String serverID, String chargeAmount, String itemID, String _displayname, String appTransID, String addInfo) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setUserID(userID);
        paymentInfo.setServerID(serverID);
        paymentInfo.setAddInfo(addInfo);
        // Double.valueOf throws NumberFormatException for non-numeric text, so an amount such as
        // "20000" must be plain digits; it becomes 20000.0.
        paymentInfo.setAmount(Double.valueOf(chargeAmount));
        paymentInfo.setAppTransID(appTransID);
        paymentInfo.setItemID(itemID);
        paymentInfo.setItemDisplayName(_displayname);

        GTPaymentManager.pay(owner, paymentInfo, new PaymentListener() {
            @Override
            public void onSuccess() {
                m_listener.onWalletSuccess();
            }

            @Override
            public void onProcessing() {
                m_listener.onWalletProcessing();
            }

            @Override
            public void onCancel() {
                m_listener.onWalletCancelled();
            }

            @Override
            public void onFail(String s) {
                // The failure text s is not forwarded, so the listener only learns that the
                // payment failed.
                m_listener.onWalletFailure();
            }
        });
    }
}
