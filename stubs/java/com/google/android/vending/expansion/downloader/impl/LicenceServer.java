// Stand-in for the store's licence server that the APK-expansion downloader asks for the expansion
// file's location (the store is not available here). The licence check stays in force: it refuses
// every request, so no location is handed out and no download starts.
package com.google.android.vending.expansion.downloader.impl;

class LicenceServer {

    /**
     * Returns the URL of the package's expansion file when the app is licensed, null when the
     * licence is refused. The app's public key (to check the answer) and salt (to keep it) are
     * what a licensed answer would need; this stand-in refuses before either is used.
     */
    static String getExpansionFileUrl(String packageName, int versionCode, String publicKey, byte[] salt) {
        return null;
    }
}
