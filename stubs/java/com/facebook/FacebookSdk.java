// Stand-in for the Facebook Android SDK's FacebookSdk (not available here): the app id is read, as
// the SDK's own set-up does, from the com.facebook.sdk.ApplicationId meta-data of the application.
package com.facebook;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
    private static final String APPLICATION_ID_KEY = "com.facebook.sdk.ApplicationId";

    private FacebookSdk() {
    }

    /** The manifest's app id, or null when the application has none. */
    public static String getApplicationId() {
        // Needs no sdkInitialize call here; the SDK throws when it is not initialized.
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return null;
        }
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(APPLICATION_ID_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
