package vng.com.gtsdk.core.login.adapter;

import java.lang.reflect.Constructor;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.line.listener.WarningLoginDialogListener;
import vng.com.gtsdk.core.model.UserInfo;

/**
 * Base of the login channels. Subclasses call super.create / super.updateSession first, so that
 * listener holds the caller's listener when their requests answer.
 */
public abstract class LoginAdapter {
    protected LoginListener listener;
    protected WarningLoginDialogListener warningLoginDialogListener;

    /**
     * The class must have a public no-argument constructor and be a LoginAdapter subclass.
     * Otherwise the exception goes to Utils.throwException, and null is returned if that call
     * returns.
     */
    public static LoginAdapter create(String className) {
        LoginAdapter adapter = null;

        try {
            Class<?> klass = Class.forName(className);
            Constructor<?> constructor = klass.getConstructor();
            constructor.setAccessible(true);
            // A class that is not a LoginAdapter makes the cast throw ClassCastException, which is
            // caught below like the other failures.
            adapter = (LoginAdapter) constructor.newInstance();
        } catch (Exception e) {
            Utils.throwException(e);
        }

        return adapter;
    }

    /**
     * Creates (or signs in) a new user of this channel.
     */
    public void create(LoginListener listener) {
        // A later call replaces the listener, so only the most recent caller is answered.
        this.listener = listener;
    }

    /**
     * Refreshes the session of a stored user of this channel.
     */
    public void updateSession(UserInfo info, LoginListener listener) {
        // A later call replaces the listener, so only the most recent caller is answered.
        this.listener = listener;
    }

    public void setWarningLoginDialogListener(WarningLoginDialogListener listener) {
        this.warningLoginDialogListener = listener;
    }
}
