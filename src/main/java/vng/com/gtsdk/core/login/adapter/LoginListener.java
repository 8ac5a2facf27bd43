package vng.com.gtsdk.core.login.adapter;

import vng.com.gtsdk.core.model.UserInfo;

/**
 * Outcome of a login or session refresh.
 */
public interface LoginListener {
    /**
     * Called with the user the channel signed in.
     */
    void onSuccess(UserInfo userInfo);

    /**
     * Called when the login or refresh does not succeed.
     */
    void onFail(Error error);
}
