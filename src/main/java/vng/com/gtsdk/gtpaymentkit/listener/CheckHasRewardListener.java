package vng.com.gtsdk.gtpaymentkit.listener;

/**
 * Listener type of GTPaymentManager.checkItemReward.
 */
public interface CheckHasRewardListener {
}
