// Stand-in for Google Play services' GoogleSignInClient (not available here): signs the app's
// Google account out.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** Forgets the account the app last signed in with. */
    public void signOut() {
        // Returns nothing here; Play services returns a Task.
        GoogleSignIn.lastSignedInAccount = null;
    }
}
