package vng.com.gtsdk.core.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.HashMapUti;

/**
 * The game's settings from GTSDK.json; each JSON key is the field's name. Text settings missing
 * from the file are empty, the server addresses (rootURL, userURL, walletURL, paymentURL,
 * socketURL, given without a trailing "/") are null, and then the code's own address is used.
 */
public class GameInfo {
    public String gameID;
    public String gameVersion;
    public String appsFlyerDevKey;
    public String secrectKey;
    public String paymentAppID;
    public String clientToken;
    public String googleFirebaseClientToken;
    public String adapterProtectAccount;
    public String adapterRecoverAccount;
    public String isShowSupport;
    public String rootURL;
    public String userURL;
    public String walletURL;
    public String paymentURL;
    public String socketURL;
    /**
     * One object per social module: "name" ("Facebook", "Google") and the module's own keys.
     */
    public JSONArray modules;
    /**
     * Rows of login channel codes, used when the bootstrap cannot be had.
     */
    public JSONArray loginChannels;
    /**
     * Rows of support channel codes ("PA", "RA"), used when the bootstrap cannot be had.
     */
    public JSONArray supports;
    /**
     * "country": {"code", "name"}.
     */
    public Country country;
    /**
     * "language": {"default"}.
     */
    public Language language;

    public GameInfo(JSONObject object) {
        gameID = object.optString("gameID");
        gameVersion = object.optString("gameVersion");
        appsFlyerDevKey = object.optString("appsFlyerDevKey");
        secrectKey = object.optString("secrectKey");
        paymentAppID = object.optString("paymentAppID");
        clientToken = object.optString("clientToken");
        googleFirebaseClientToken = object.optString("googleFirebaseClientToken");
        adapterProtectAccount = object.optString("adapterProtectAccount");
        adapterRecoverAccount = object.optString("adapterRecoverAccount");
        isShowSupport = object.optString("isShowSupport");
        // A null fallback rather than "", so an absent address can be told from a given one.
        rootURL = object.optString("rootURL", null);
        userURL = object.optString("userURL", null);
        walletURL = object.optString("walletURL", null);
        paymentURL = object.optString("paymentURL", null);
        socketURL = object.optString("socketURL", null);
        // modules is never null after this: a missing array becomes an empty one.
        modules = object.optJSONArray("modules");
        if (modules == null) {
            modules = new JSONArray();
        }
        // These two stay null when absent, so callers must check them.
        loginChannels = object.optJSONArray("loginChannels");
        supports = object.optJSONArray("supports");

        // country and language are always set. Their fields stay null when the file lacks the
        // objects.
        country = new Country();
        JSONObject countryObject = object.optJSONObject("country");
        if (countryObject != null) {
            country.code = countryObject.optString("code");
            country.name = countryObject.optString("name");
        }
        language = new Language();
        JSONObject languageObject = object.optJSONObject("language");
        if (languageObject != null) {
            language.Default = languageObject.optString("default");
        }
    }

    /**
     * The application's label.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    @Override
    public String toString() {
        return "GameInfo{gameID=" + gameID + ", gameVersion=" + gameVersion + ", country=" + country
                + ", language=" + language.Default + ", rootURL=" + rootURL + ", modules=" + modules + "}";
    }

    /**
     * The player's country: its name as the IP lookup gives it ("vietnam") and its short code ("VN").
     */
    public static class Country {
        public String code;
        public String name;

        /**
         * Sets the name and derives the code from it; a name with no known code is its own code.
         */
        public void setName(String name) {
            this.name = name;
            this.code = HashMapUti.Instance().getCountryCode(name);
        }

        /**
         * The code.
         */
        @Override
        public String toString() {
            // Null when no code was read or set.
            return code;
        }
    }

    /**
     * The game's languages.
     */
    public static class Language {
        /**
         * Capitalised because default is a Java keyword.
         */
        public String Default;
    }
}
