// Stand-in for Firebase's FirebaseApp (not available here): the app's one Firebase instance, made
// by initializeApp and kept for the process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    /** Makes the default instance on the first call; later calls return it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Never null here, unlike Firebase, which gives null when its options are missing.
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }

    /** The default instance; throws when initializeApp has not been called in this process. */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }
}
