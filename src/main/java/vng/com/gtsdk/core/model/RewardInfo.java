package vng.com.gtsdk.core.model;

/**
 * An item reward to verify through the payment adapter.
 */
public class RewardInfo {
}
