package vng.com.gtsdk.core.model;

import org.json.JSONObject;

/**
 * The IP lookup's answer: the player's country name and default language. Stored as is under
 * "RESPONSEIP" for offline use.
 */
public class IPInfo {
    public String country;
    public String default_lang;

    public IPInfo() {
    }

    /**
     * Reads the "country" and "default_lang" keys; a null object leaves both null.
     */
    public IPInfo(JSONObject object) {
        if (object != null) {
            // A missing key gives null rather than an empty string, so absent and blank stay
            // apart.
            country = object.optString("country", null);
            default_lang = object.optString("default_lang", null);
        }
    }
}
