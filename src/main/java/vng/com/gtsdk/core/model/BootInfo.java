package vng.com.gtsdk.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's startup settings, from the "Bootstrap.show" reply:
 * <pre>
 * {"local_push": {"update_time": 1700000000, "list": [{"content": "text", "timer": 1700003600}]},
 *  "notify": {"show": false, "message": "text"},
 *  "ban": {"banned": false, "notify": "text", "button": "text", "url": "http://..."},
 *  "appsflyer_time_session": 60,
 *  "protect_account_counter": 3,
 *  "login_channels": [["GU", "ZM"], ["FB", "GG"]],
 *  "support_channels": [["PA"], ["RA"]],
 *  "is_show_support": "1"}
 * </pre>
 * Times are in seconds. The reply should always hold "local_push", since the next bootstrap reads
 * its stored "update_time". Missing keys keep the defaults of the no-argument constructor.
 */
public class BootInfo {
    public static BootInfo shared;

    public List<LocalPush> localPush = new ArrayList<>();
    /**
     * -1 when the server gave none.
     */
    public long updateTimeLocalPush = -1;
    /**
     * Minimum seconds between AppsFlyer sessions; -1 keeps the AppsFlyer default.
     */
    public int appsflyerTimeSession = -1;
    /**
     * Guest logins before the protect-account form is offered.
     */
    public int protectAccountCounter;
    public boolean notifyShow;
    public String notifyMessage;
    public boolean banBanned;
    public String banNotify;
    public String banButton;
    public String banUrl;
    public String[][] loginChannels = new String[0][];
    public String[][] supportChannels = new String[0][];
    /**
     * "1" shows the support button.
     */
    public String isShowSupport;

    public BootInfo() {
    }

    /**
     * A null object gives the defaults.
     */
    public BootInfo(JSONObject object) {
        if (object == null) {
            return;
        }
        JSONObject push = object.optJSONObject("local_push");
        if (push != null) {
            // Read only when "local_push" is present. Otherwise it stays -1.
            updateTimeLocalPush = push.optLong("update_time", -1);
            JSONArray list = push.optJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        LocalPush localPushItem = new LocalPush();
                        localPushItem.content = item.optString("content");
                        // Seconds, as the server sends them. A missing timer gives 0.
                        localPushItem.timer = item.optLong("timer");
                        localPush.add(localPushItem);
                    }
                }
            }
        }
        JSONObject notify = object.optJSONObject("notify");
        if (notify != null) {
            // A missing "show" reads as false.
            notifyShow = notify.optBoolean("show");
            notifyMessage = notify.optString("message");
        }
        JSONObject ban = object.optJSONObject("ban");
        if (ban != null) {
            banBanned = ban.optBoolean("banned");
            banNotify = ban.optString("notify");
            banButton = ban.optString("button");
            banUrl = ban.optString("url");
        }
        // optInt also converts numeric strings, so "60" gives 60. A missing key keeps -1.
        appsflyerTimeSession = object.optInt("appsflyer_time_session", -1);
        // A missing key gives 0.
        protectAccountCounter = object.optInt("protect_account_counter");
        // Null, not "", when the key is absent.
        isShowSupport = object.optString("is_show_support", null);
        // A row that is not an array makes getJSONArray throw and stops the parsing here. If
        // login_channels fails, supportChannels keeps its empty default.
        try {
            loginChannels = parseChannels(object.optJSONArray("login_channels"));
            supportChannels = parseChannels(object.optJSONArray("support_channels"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns an array of arrays of channel codes into rows; null gives no rows.
     */
    public String[][] parseChannels(JSONArray channels) throws JSONException {
        if (channels == null) {
            return new String[0][];
        }
        // One row per inner array, and rows may differ in length: [["GU","ZM"],["FB"]] gives rows
        // of 2 and 1.
        String[][] rows = new String[channels.length()][];
        for (int i = 0; i < channels.length(); i++) {
            JSONArray row = channels.getJSONArray(i);
            rows[i] = new String[row.length()];
            for (int j = 0; j < row.length(); j++) {
                // getString turns numbers into text.
                rows[i][j] = row.getString(j);
            }
        }
        return rows;
    }

    /**
     * One scheduled local notification. The bootstrap gives timer in seconds; copies stored for
     * alarms hold milliseconds.
     */
    public static class LocalPush {
        public String content;
        public long timer;
    }
}
