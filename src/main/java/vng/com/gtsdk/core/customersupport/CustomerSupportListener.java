package vng.com.gtsdk.core.customersupport;

/**
 * Outcome of the customer support page: closed by the user, or not shown.
 */
public interface CustomerSupportListener {
    void onComplete();

    void onError(Error error);
}
