package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.notification.push.localpush.LocalNotificationReceiver;
import vng.com.gtsdk.core.view.GTDialog;

/**
 * Static helpers shared by the SDK: the current activity, stored settings, alerts, server
 * addresses, device ids, dates and local notification alarms.
 */
public class Utils {

    /**
     * The one preference file every saveX/loadX/saveModel/loadModel call uses.
     */
    private static final String PREFS_NAME = "gtsdk";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    /**
     * Every byte and string conversion below uses this, so results do not depend on the device's
     * default charset.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Root address used when GTSDK.json has no "rootURL".
     */
    private static final String DEFAULT_ROOT_URL = "https://api.sdkportal.example";

    /**
     * Most helpers below call methods on this activity, so they throw a NullPointerException until
     * setActivity has run.
     */
    private static Activity activity;
    private static GameInfo gameInfo;
    /**
     * Starts at the default. setupData replaces it only with a non-empty rootURL.
     */
    private static String rootURL = DEFAULT_ROOT_URL;
    private static String userURL;

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void printLog(String message) {
        Log.d(Log.TAG, message);
    }

    /**
     * Fails loudly: a checked exception is wrapped, so callers need no throws clause.
     */
    public static void throwException(Exception ex) {
        // A runtime exception is rethrown as it is, so callers can still catch its own type.
        if (ex instanceof RuntimeException) {
            throw (RuntimeException) ex;
        }
        throw new RuntimeException(ex);
    }

    /**
     * Posts the task to the main looper, even when called from the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        // The task is posted rather than run at once, so it runs after the current message even on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String getString(int resId) {
        return getActivity().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return getActivity().getString(resId, args);
    }

    // ------------------------------------------------------------------ alerts

    /**
     * Alert with the default title and one OK button that only closes it.
     */
    public static void showAlert(String message) {
        showAlert(null, message, getString(R.string.button_ok), null);
    }

    public static void showAlert(String message, int buttonResId, GTDialog.GTDialogAction action) {
        showAlert(null, message, getString(buttonResId), action);
    }

    /**
     * A null title shows the dialog's default title.
     */
    public static void showAlert(String title, String message, String button, GTDialog.GTDialogAction action) {
        GTDialog.Builder builder = new GTDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(button, action);
        showDialog(builder);
    }

    /**
     * Two buttons side by side, in the order given.
     */
    public static void showAlert(String title, String message, String button1, GTDialog.GTDialogAction action1,
                                 String button2, GTDialog.GTDialogAction action2) {
        GTDialog.Builder builder = new GTDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(button1, action1);
        builder.setPositiveButton(button2, action2);
        showDialog(builder);
    }

    private static void showDialog(final GTDialog.Builder builder) {
        final Activity act = getActivity();
        // The builder is filled on the caller's thread. Only creating and showing the dialog
        // happen on the UI thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GTDialog dialog = new GTDialog(act);
                dialog.setBuilder(builder);
                dialog.show();
            }
        });
    }

    // ------------------------------------------------------------------ input checks

    /**
     * Returns null when the address is valid, else the message to show.
     */
    public static String checkEmail(String email) {
        // Null and "" both count as empty.
        if (TextUtils.isEmpty(email)) {
            return "Please enter your email.";
        }
        // The address is trimmed only for the check, so surrounding spaces pass. The caller's
        // string is unchanged.
        if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return "The email address is not valid.";
        }
        return null;
    }

    /**
     * Returns null when the password has 6 to 32 characters, else the message to show.
     */
    public static String checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return "Please enter your password.";
        }
        // length counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts
        // as two.
        if (password.length() < 6 || password.length() > 32) {
            return "The password must have 6 to 32 characters.";
        }
        return null;
    }

    /**
     * Returns null when both entries are the same, else the message to show.
     */
    public static String confirmPassword(String password, String confirm) {
        // A null password never matches, even when confirm is also null.
        if (password == null || !password.equals(confirm)) {
            return "The passwords do not match.";
        }
        return null;
    }

    // ------------------------------------------------------------------ settings and addresses

    /**
     * Reads a JSON asset such as GTSDK.json; a missing or malformed file goes to throwException.
     */
    public static JSONObject assetReadJson(String assetName) {
        try {
            InputStream in = getActivity().getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at the end of the stream. A read may fill less than the buffer, so
            // only count bytes are copied.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return new JSONObject(new String(out.toByteArray(), UTF_8));
        } catch (Exception ex) {
            throwException(ex);
            // Not reached, since throwException always throws. The return is there only for the
            // compiler.
            return null;
        }
    }

    /**
     * Keeps the game settings and takes the root URL from them (the default stays when absent).
     */
    public static void setupData(GameInfo info) {
        gameInfo = info;
        // A null or "" rootURL keeps the previous value, which is the default on the first call.
        if (!TextUtils.isEmpty(info.rootURL)) {
            rootURL = info.rootURL;
        }
    }

    public static String getRootURL() {
        return rootURL;
    }

    public static void setUserURL(String url) {
        userURL = url;
    }

    public static String getUserURL() {
        return userURL;
    }

    /**
     * The game version from the game settings.
     */
    public static String getVersionGame() {
        // Empty until setupData has run.
        return gameInfo != null ? gameInfo.gameVersion : "";
    }

    public static String getLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // ------------------------------------------------------------------ ids and device

    /**
     * Time in whole seconds.
     */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds: 1700000000999 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static String getDeviceID() {
        return DeviceUtil.getUniqueDeviceID(getActivity());
    }

    /**
     * Advertising id of this install: made once and kept under "GAID".
     */
    public static String getAdID() {
        String adID = loadString(Defines.KEY_GAID);
        // A new id is made only when nothing or "" is stored, so later calls return the same value
        // until the preferences are cleared.
        if (TextUtils.isEmpty(adID)) {
            adID = UUID.randomUUID().toString();
            saveString(adID, Defines.KEY_GAID);
        }
        return adID;
    }

    /**
     * The instance id of this install, the same value as DeviceUtil.getIID.
     */
    public static String getFirebaseID() {
        return DeviceUtil.getIID(getActivity());
    }

    /**
     * First IPv4 address of an interface that is up and not loopback; "" when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the device has no interfaces.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are skipped. The first IPv4 address in the system's listing
                    // order wins.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            // The failure is only logged, and the method falls through to "".
            printLog("getIpAddress: " + ex.getMessage());
        }
        return "";
    }

    /**
     * "WIFI", "MOBILE"... for the active network, "NONE" when not connected.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as not connected.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    public static Point getDisplayMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static View createView(int layoutRes) {
        // With a null parent, the layout params of the XML root are not applied until the view is
        // added to a parent.
        return getActivity().getLayoutInflater().inflate(layoutRes, null);
    }

    // ------------------------------------------------------------------ text and dates

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives 0..255, and %02x pads each byte to two digits, so the 16 digest
                // bytes give 32 hex chars.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception ex) {
            throwException(ex);
            // Not reached, since throwException always throws.
            return null;
        }
    }

    public static JSONObject convertBundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // A value wrap cannot convert becomes null, and put with null leaves the key out.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException ex) {
                // A bad key is logged and skipped, and the remaining keys are still copied.
                printLog("convertBundleToJson: " + ex.getMessage());
            }
        }
        return json;
    }

    /**
     * The share parameters as one path segment: URL-safe Base64 (no padding) of their JSON.
     */
    public static String generateShareParam(HashMap<String, String> params) {
        JSONObject json = new JSONObject(params);
        // URL_SAFE uses - and _ in place of + and /. NO_WRAP and NO_PADDING keep out line breaks
        // and "=", so the text can sit in a URL path.
        return Base64.encodeToString(json.toString().getBytes(UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Calendar set to the given time in milliseconds.
     */
    public static Calendar getDateTime(long timeMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        return calendar;
    }

    /**
     * "dd/MM/yyyy" for a time in seconds, the unit the profile dates are stored in.
     */
    public static String getDate(long timeSeconds) {
        // Seconds are multiplied to milliseconds for Date. Locale.US keeps the digits ASCII, and
        // the date is in the device's default time zone.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(timeSeconds * 1000L));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" for a time in milliseconds.
     */
    public static String getDateString(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMs));
    }

    // ------------------------------------------------------------------ stored values

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        // Needs setActivity to have run. The Context overloads work without it.
        return prefs(getActivity().getApplicationContext());
    }

    /**
     * Null when nothing is stored.
     */
    public static String loadString(String key) {
        return prefs().getString(key, null);
    }

    public static void saveString(String value, String key) {
        // apply writes to disk in the background, and a read right after already sees the new
        // value.
        prefs().edit().putString(key, value).apply();
    }

    /**
     * 0 when nothing is stored.
     */
    public static int loadInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void saveInt(int value, String key) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int loadInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void saveInt(Context context, int value, String key) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * True when nothing is stored.
     */
    public static boolean loadBoolean(String key) {
        // A flag that was never saved reads as true, so "unset" and "saved true" cannot be told
        // apart.
        return prefs().getBoolean(key, true);
    }

    public static void saveBoolean(boolean value, String key) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Stores the model as Gson JSON.
     */
    public static void saveModel(Object model, String key) {
        prefs().edit().putString(key, new Gson().toJson(model)).apply();
    }

    /**
     * The stored model, or null when nothing is stored.
     */
    public static <T> T loadModel(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, type);
    }

    public static void removeModel(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void saveDeviceToken(Context context, String token) {
        // Works before setActivity has run, since it takes its own context.
        prefs(context.getApplicationContext()).edit().putString(KEY_DEVICE_TOKEN, token).apply();
    }

    /**
     * "" when no push token has been received yet.
     */
    public static String loadDeviceToken() {
        // Unlike saveDeviceToken, this reads through the stored activity.
        return prefs().getString(KEY_DEVICE_TOKEN, "");
    }

    // ------------------------------------------------------------------ local notification alarms

    public static void setAlarmManager(String content, long timeMs, int id) {
        setAlarmManager(getActivity(), content, timeMs, id);
    }

    /**
     * Schedules a daily alarm from timeMs (epoch milliseconds) that delivers content to
     * LocalNotificationReceiver, and keeps id, content and timeMs so the alarm can be set again
     * after a reboot. Setting an id again replaces its stored content.
     */
    public static void setAlarmManager(Context context, String content, long timeMs, int id) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra("content", content);
        intent.putExtra("timer", timeMs);
        // The request code id names the alarm. FLAG_UPDATE_CURRENT replaces the extras of an alarm
        // already set under the same id. FLAG_IMMUTABLE is required for PendingIntents from
        // Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. The alarm repeats every 24 hours
        // from timeMs, and a timeMs in the past fires at once.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeMs, AlarmManager.INTERVAL_DAY, pendingIntent);

        // ids and contents are parallel lists: contents.get(i) belongs to ids.get(i).
        List<Integer> ids = loadListAlarmID(context);
        ArrayList<BootInfo.LocalPush> contents = loadAlarmContent(context);
        BootInfo.LocalPush push = new BootInfo.LocalPush();
        push.content = content;
        push.timer = timeMs;
        int index = ids.indexOf(id);
        // The index is checked against contents too, since the two lists are stored under separate
        // keys.
        if (index >= 0 && index < contents.size()) {
            contents.set(index, push);
        } else {
            ids.add(id);
            contents.add(push);
        }
        Gson gson = new Gson();
        // Both lists go in one edit, so they are written together.
        prefs(context).edit()
                .putString(Defines.KEY_LOCAL_PUSH, gson.toJson(ids))
                .putString(Defines.KEY_LOCAL_PUSH_CONTENT, gson.toJson(contents))
                .apply();
    }

    /**
     * Cancels the alarm set under this id; the stored list is left as it is.
     */
    public static void cancelAlarmManager(int id) {
        Context context = getActivity();
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        // The intent carries no extras. A PendingIntent is matched by its intent without extras
        // and by its request code, so this finds the one setAlarmManager made for the id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static List<Integer> loadListAlarmID() {
        return loadListAlarmID(getActivity());
    }

    /**
     * Ids of the stored alarms, in the same order as loadAlarmContent.
     */
    public static List<Integer> loadListAlarmID(Context context) {
        String json = prefs(context).getString(Defines.KEY_LOCAL_PUSH, null);
        // When nothing is stored, the result is an empty list that callers can add to.
        if (json == null) {
            return new ArrayList<Integer>();
        }
        // The TypeToken keeps the element type, so the ids come back as Integer rather than
        // Double.
        List<Integer> ids = new Gson().fromJson(json, new TypeToken<ArrayList<Integer>>() {}.getType());
        return ids;
    }

    public static ArrayList<BootInfo.LocalPush> loadAlarmContent(Context context) {
        String json = prefs(context).getString(Defines.KEY_LOCAL_PUSH_CONTENT, null);
        if (json == null) {
            return new ArrayList<BootInfo.LocalPush>();
        }
        ArrayList<BootInfo.LocalPush> contents = new Gson().fromJson(json, new TypeToken<ArrayList<BootInfo.LocalPush>>() {}.getType());
        return contents;
    }

    /**
     * Forgets every stored alarm id and content (the alarms themselves are cancelled separately).
     */
    public static void removeAllAlarmContent(Context context) {
        // Both keys are removed in one edit, so neither list is left without the other.
        prefs(context).edit()
                .remove(Defines.KEY_LOCAL_PUSH)
                .remove(Defines.KEY_LOCAL_PUSH_CONTENT)
                .apply();
    }
}
