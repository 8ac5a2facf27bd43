package vng.com.gtsdk.core.social;

/**
 * Outcome of a social call: its result, a failure message, or the user's cancel.
 */
public interface SocialListener<T> {
    void onSuccess(T result);

    /**
     * A cancel by the user goes to onCancel, not here with a message.
     */
    void onFail(String message);

    void onCancel();
}
