// Stand-in for Google Play services' GoogleSignInApi (not available here): the sign-in screen's
// intent, started for result by the app, carries the screen's answer in its extras, and that
// intent returned as the result data is read back by getSignInResultFromIntent. With no Google
// account on this device the answer is a failed result with status 12501 (sign-in cancelled);
// with an account a test's own call put there (GoogleSignIn.setSignedInAccount) it is that
// account, with the email and ID token only when the client's options asked for them; a failure
// a test's own call set (GoogleSignIn.setSignInFailure) comes first.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_STATUS = "com.google.android.gms.auth.status";
    private static final String EXTRA_ID = "com.google.android.gms.auth.id";
    private static final String EXTRA_EMAIL = "com.google.android.gms.auth.email";
    private static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.displayName";
    private static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.idToken";
    private static final int SIGN_IN_CANCELLED = 12501;

    /** The sign-in screen's intent for the client's sign-in options. */
    public Intent getSignInIntent(GoogleApiClient client) {
        // A null client, or one built without GOOGLE_SIGN_IN_API, falls back to DEFAULT_SIGN_IN
        // here; Play services needs a client built with that API.
        GoogleSignInOptions options = client == null ? null : client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        }
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (GoogleSignIn.failureStatusCode != 0) {
            intent.putExtra(EXTRA_STATUS, GoogleSignIn.failureStatusCode);
            return intent;
        }
        GoogleSignInAccount account = GoogleSignIn.deviceAccount;
        if (account == null) {
            intent.putExtra(EXTRA_STATUS, SIGN_IN_CANCELLED);
            return intent;
        }
        intent.putExtra(EXTRA_STATUS, 0);
        intent.putExtra(EXTRA_ID, account.getId());
        intent.putExtra(EXTRA_DISPLAY_NAME, account.getDisplayName());
        if (options.email) {
            intent.putExtra(EXTRA_EMAIL, account.getEmail());
        }
        if (options.idTokenClientId != null) {
            intent.putExtra(EXTRA_ID_TOKEN, account.getIdToken());
        }
        return intent;
    }

    /** The outcome a sign-in screen returned, or null when data is not a sign-in answer. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_STATUS)) {
            return null;
        }
        Status status = new Status(data.getIntExtra(EXTRA_STATUS, SIGN_IN_CANCELLED));
        if (!status.isSuccess()) {
            return new GoogleSignInResult(null, status);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_ID_TOKEN));
        GoogleSignIn.lastSignedInAccount = account;
        return new GoogleSignInResult(account, status);
    }
}
