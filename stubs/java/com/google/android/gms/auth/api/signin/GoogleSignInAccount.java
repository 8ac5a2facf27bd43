// Stand-in for Google Play services' GoogleSignInAccount (not available here): the signed-in Google
// account's details that the sign-in asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    /** Null unless the sign-in requested the email. */
    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Null unless the sign-in requested an ID token. */
    public String getIdToken() {
        return idToken;
    }
}
