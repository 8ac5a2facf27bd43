package vng.com.gtsdk.core.webpage;

/**
 * Called when the user closes a page opened by GTSDK.showPage.
 */
public interface ShowPageListener {
    void onComplete();
}
