package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Device ids and device facts sent with the SDK's logs and requests.
 */
public class DeviceUtil {

    private static final String KEY_IID = "IID";
    private static final String KEY_DEVICE_ID = "DeviceID";

    /**
     * Instance id of this install: made once and kept in the SDK's preferences.
     */
    public static String getIID(Activity activity) {
        String iid = Utils.loadString(KEY_IID);
        if (TextUtils.isEmpty(iid)) {
            iid = UUID.randomUUID().toString();
            Utils.saveString(iid, KEY_IID);
        }
        return iid;
    }

    /**
     * The system's ANDROID_ID; on a device that has none, an id made once and kept.
     */
    public static String getUniqueDeviceID(Activity activity) {
        String deviceID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = Utils.loadString(KEY_DEVICE_ID);
            if (TextUtils.isEmpty(deviceID)) {
                deviceID = UUID.randomUUID().toString();
                Utils.saveString(deviceID, KEY_DEVICE_ID);
            }
        }
        return deviceID;
    }

    /**
     * Screen size in pixels as "width x height", e.g. "1080x1920".
     */
    public static String getScreenResolutionForLog(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The device's build facts as JSON text.
     */
    public static String getDeviceListing() {
        JSONObject json = new JSONObject();
        try {
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("device", Build.DEVICE);
            json.put("product", Build.PRODUCT);
            json.put("hardware", Build.HARDWARE);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (JSONException ex) {
            Utils.printLog("getDeviceListing: " + ex.getMessage());
        }
        return json.toString();
    }
}
