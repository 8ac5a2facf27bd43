// Stand-in for Google Play services' GoogleSignIn (not available here): hands out the sign-in
// client, and keeps the Google account on this device (none unless a test's own call to
// setSignedInAccount puts one there), a failure a test's own call may make the sign-in screen end
// with (setSignInFailure), and the account the app last signed in with.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
    static GoogleSignInAccount deviceAccount;
    static GoogleSignInAccount lastSignedInAccount;
    static int failureStatusCode;

    private GoogleSignIn() {
    }

    /**
     * Activity and options are ignored here; Play services ties the client to both.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Test hook: the Google account signed in on this device, which the sign-in screen then signs
     * in with; a null id removes it (no account, the default).
     */
    public static void setSignedInAccount(String id, String email, String displayName, String idToken) {
        deviceAccount = id == null ? null : new GoogleSignInAccount(id, email, displayName, idToken);
    }

    /**
     * Test hook: the status code the sign-in screen fails with (e.g. 7, a network error), whatever
     * account the device has; 0 (the default) lets it answer from the device's account.
     */
    public static void setSignInFailure(int statusCode) {
        failureStatusCode = statusCode;
    }

    /** The account the app last signed in with, or null after sign-out or before any sign-in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
