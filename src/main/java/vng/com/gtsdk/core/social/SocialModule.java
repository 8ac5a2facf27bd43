package vng.com.gtsdk.core.social;

import android.content.Intent;

import java.util.HashMap;

import vng.com.gtsdk.core.helper.Utils;

/**
 * One social service named in GTSDK.json's modules. GTSocialManager builds each subclass through
 * its public (Activity, JSONObject) constructor and forwards the activity events to it.
 */
public abstract class SocialModule {
    // The module name as written in the config; set by GTSocialManager.
    public String name;
    /**
     * Set by subclasses; this base class never reads it.
     */
    protected String socialAppID;

    /**
     * Signs in to the service. On success the listener gets the service's result map.
     */
    public abstract void login(SocialListener<HashMap<String, Object>> listener);

    public abstract void logout();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * These default to doing nothing; override them only when the service needs the activity's
     * start or stop.
     */
    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Reports a call to a module that GTSDK.json does not list.
     */
    public static void doNotSupportModule(Class<?> klass) {
        Utils.throwException(new Exception(klass.getSimpleName() + " is not in the GTSDK.json modules."));
    }
}
