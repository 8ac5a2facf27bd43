// Stand-in for the Facebook Android SDK's AccessToken (not available here): a token string with an
// expiry time, and the app's current token (set by a completed login, or by a test's own call).
package com.facebook;

public class AccessToken {
    /**
     * Kept in memory only; the SDK also restores the token after a restart.
     */
    private static AccessToken currentAccessToken;

    private final String token;
    private final long expiresAtMillis;

    /** A token that is valid until the given time (milliseconds since the epoch). */
    public AccessToken(String token, long expiresAtMillis) {
        this.token = token;
        this.expiresAtMillis = expiresAtMillis;
    }

    /** The token of the signed-in Facebook account, or null when none is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Replaces the current token; null signs the account out of the app. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    public String getToken() {
        return token;
    }
}
