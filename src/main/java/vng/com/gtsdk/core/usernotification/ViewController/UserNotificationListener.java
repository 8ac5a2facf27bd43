package vng.com.gtsdk.core.usernotification.ViewController;

/**
 * Outcome of a web page screen: closed by the user, or the page failed to load.
 */
public interface UserNotificationListener {
    void onComplete();

    /**
     * The Error here is a value holding the WebView's description, not something thrown.
     */
    void onError(Error error);
}
