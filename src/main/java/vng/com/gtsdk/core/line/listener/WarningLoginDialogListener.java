package vng.com.gtsdk.core.line.listener;

/**
 * Choices of the LINE login warning: go on with LINE, or log in as a guest instead.
 */
public interface WarningLoginDialogListener {
    /**
     * The user chose to continue with the LINE login.
     */
    void onLoginLine();

    /**
     * The user chose a guest login instead.
     */
    void onLoginGuest();
}
