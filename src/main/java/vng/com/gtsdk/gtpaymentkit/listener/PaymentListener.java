package vng.com.gtsdk.gtpaymentkit.listener;

/**
 * Outcome of GTPaymentManager.pay.
 */
public interface PaymentListener {
    void onSuccess();

    void onProcessing();

    void onFail(String message);

    void onCancel();
}
