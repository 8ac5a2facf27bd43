package vng.com.gtsdk.gtpaymentkit.listener;

/**
 * Listener type of GTPaymentManager.verifyRewared.
 */
public interface VerifyRewardListener {
}
