/*
 * Provides static logging calls that forward to Android's log only when a switch is on; that
 * switch is read once from the app manifest metadata when the class loads. The static block sets
 * IS_LOG_ENABLE through getConfigRelease, which reads the "vng.gtsdk.VNGLog" entry via
 * getMetadata, and every e/w/d/i overload checks that flag before writing. The tag is the caller
 * object's class name or a given string, and falls back to TAG when either is null.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Log {
    public static final String TAG = "GTSDK_LOG";
    /**
     * Set once per process, so a changed metadata value only takes effect in a new process.
     */
    public static final boolean IS_LOG_ENABLE;

    static
    {
        IS_LOG_ENABLE = getConfigRelease();
    }

    /**
     * Returns true only when the entry parses to the integer 1: "1" gives true, while "0", "2",
     * null or empty give false. Text that is not a number makes parseInt throw, and because this
     * runs from the static block, the class then fails to initialise.
     */
    public static boolean getConfigRelease() {
        String key_log = getMetadata(Utils.getActivity(), "vng.gtsdk.VNGLog");
        if (key_log != null && key_log.length() > 0) {
            switch (Integer.parseInt(key_log)) {
                case 1:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Returns null when the key is missing. Returns an empty string when the app has no metadata
     * bundle or its own package cannot be found.
     */
    public static String getMetadata(Context context, String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // A plain number such as "1" is stored as an integer, so any value is read as text.
                Object value = appInfo.metaData.get(name);
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Own package not found: treat as no metadata.
        }
        return "";
    }

    public static void e(Object pObject, Exception pException) {
        if (Log.IS_LOG_ENABLE)
            android.util.Log.e(pObject != null ? pObject.getClass().getName() : Log.TAG, pException.getMessage(), pException);
    }

    public static void w(Object pObject, Exception pException) {
        if (Log.IS_LOG_ENABLE)
            android.util.Log.w(pObject != null ? pObject.getClass().getName() : Log.TAG, pException.getMessage(), pException);
    }

    public static void d(Object pObject, Exception pException) {
        if (Log.IS_LOG_ENABLE)
            android.util.Log.d(pObject != null ? pObject.getClass().getName() : Log.TAG, pException.getMessage(), pException);
    }

    public static void i(Object pObject, Exception pException) {
        if (Log.IS_LOG_ENABLE)
            android.util.Log.i(pObject != null ? pObject.getClass().getName() : Log.TAG, pException.getMessage(), pException);
    }

    public static void e(Object pObject, String pMessage) {
        if (Log.IS_LOG_ENABLE)
            android.util.Log.e(pObject != null ? pObject.getClass().getName() : Log.TAG, pMessage);
    }

    public static void w(Object pObject, String pMessage) {
        if (Log.IS_LOG_ENABLE)
            android.util.Log.w(pObject != null ? pObject.getClass().getName() : Log.TAG, pMessage);
    }

    public static void d(Object pObject, String pMessage) {
        if (Log.IS_LOG_ENABLE)
            android.util.Log.d(pObject != null ? pObject.getClass().getName() : Log.TAG, pMessage);
    }

    public static void i(Object pObject, String pMessage) {
        if (Log.IS_LOG_ENABLE)
            android.util.Log.i(pObject != null ? pObject.getClass().getName() : Log.TAG, pMessage);
    }

    /**
     * Chosen over the Object overloads whenever the first argument is statically a String, so
     * e("Net", "x") logs under tag "Net" and not "java.lang.String".
     */
    public static void e(String pObject, String pMessage) {
        if (Log.IS_LOG_ENABLE)
            android.util.Log.e(pObject != null ? pObject : Log.TAG, pMessage);
    }

    public static void w(String pObject, String pMessage) {
        if (Log.IS_LOG_ENABLE)
            android.util.Log.w(pObject != null ? pObject : Log.TAG, pMessage);
    }

    public static void d(String pObject, String pMessage) {
        if (Log.IS_LOG_ENABLE)
            android.util.Log.d(pObject != null ? pObject : Log.TAG, pMessage);
    }

    public static void i(String pObject, String pMessage) {
        if (Log.IS_LOG_ENABLE)
            android.util.Log.i(pObject != null ? pObject : Log.TAG, pMessage);
    }
}
