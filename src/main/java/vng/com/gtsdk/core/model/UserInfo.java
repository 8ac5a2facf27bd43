package vng.com.gtsdk.core.model;

import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.Utils;

/**
 * A logged-in account of one login type. One record per type is kept in storage under
 * "UserInfo_<type>"; the type of the last saved record is the last login type.
 * Types: 1 Facebook, 2 Zalo/LINE, 3 Google, 4 Zing ID, 5 guest.
 */
public class UserInfo {
    public String userId;
    public int type;
    public boolean map;
    public String socialId;
    public String sessionId;
    public String displayName;
    public String oauthen;
    public String tokenForBusiness;
    public String email;
    /**
     * Time of the last session refresh, in milliseconds.
     */
    public long lastupdateSession;

    /**
     * The key embeds the numeric type: type 3 is stored under "UserInfo_3".
     */
    private static String key(int type) {
        return "UserInfo_" + type;
    }

    /**
     * Returns null when no record of that type is stored.
     */
    public static UserInfo loadUserWithType(int type) {
        return Utils.loadModel(key(type), UserInfo.class);
    }

    /**
     * The stored user of the last login type, or null.
     */
    public static UserInfo currentUser() {
        return loadUserWithType(Utils.loadInt(Defines.KEY_LAST_LOGIN_TYPE));
    }

    /**
     * The channel code of a type, as LoginInfo.type spells it ("FB", "GG", "ZM", "GU"; "ZL" for 2).
     */
    public static String stringType(int type) {
        // Any type outside 1 to 5 gives "Unknown", which matches none of the channel codes.
        switch (type) {
            case 1:
                return "FB";
            case 2:
                return "ZL";
            case 3:
                return "GG";
            case 4:
                return "ZM";
            case 5:
                return "GU";
            default:
                return "Unknown";
        }
    }

    /**
     * Stores this record and makes its type the last login type.
     */
    public void save() {
        // The record is written before the last-type key, so that key is not moved to a type whose
        // record was never written.
        Utils.saveModel(this, key(type));
        Utils.saveInt(type, Defines.KEY_LAST_LOGIN_TYPE);
    }

    /**
     * Removes this record from storage.
     */
    public void logout() {
        // The last login type still names this type, so currentUser returns null afterwards until
        // another record is saved.
        Utils.removeModel(key(type));
    }

    public String getLoginType() {
        return stringType(type);
    }
}
