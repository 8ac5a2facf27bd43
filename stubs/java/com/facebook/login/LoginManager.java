// Stand-in for the Facebook Android SDK's LoginManager (not available here): login starts a login
// screen for result on the given activity, with a request code of its own. No Facebook account is
// signed in on this device, so that screen's answer is a cancel: the callback registered with
// registerCallback gets onCancel when the result comes back through CallbackManager.onActivityResult.
// A test's own call to setSignedInAccount puts an account on the device; the screen's intent then
// carries that account's token, and the intent returned as the result data with RESULT_OK signs it
// in: its token becomes the current AccessToken and the callback gets onSuccess.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    private static final String EXTRA_TOKEN = "com.facebook.login.token";

    private static final int REQUEST_CODE = 0xFB00;
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;
    private static String signedInToken;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Test hook: the access token of the Facebook account signed in on this device, or null for
     * no account (the default).
     */
    public static void setSignedInAccount(String accessToken) {
        signedInToken = accessToken;
    }

    /** Signs the account out of the app: the current token is cleared. */
    public void logOut() {
        // Only the token is cleared; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    /** The login screen's answer reaches this callback; a later registration replaces it. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                // onError is never called here: any answer without a token ends as onCancel, while
                // the SDK reports login failures through onError.
                if (resultCode != Activity.RESULT_OK || token == null) {
                    callback.onCancel();
                    return;
                }
                AccessToken accessToken = new AccessToken(token, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    /** Starts the login screen; its intent carries the answer it gives (see the class comment). */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        if (signedInToken != null) {
            intent.putExtra(EXTRA_TOKEN, signedInToken);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
