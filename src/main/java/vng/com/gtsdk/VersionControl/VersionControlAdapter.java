/*
 * Moves saved login data into the 1.0.0 layout. After the base migration step, it reads a country
 * code from the new preferences and stores that code as an IPInfo model. It then reads the old
 * per-provider login entries and turns each stored JSON record into a UserInfo. Each user's type
 * is the position of its key in a fixed list. The same key list goes to saveNewestLogin at the
 * end, so the order of that list sets both the type numbers and what that final step receives.
 */
package vng.com.gtsdk.VersionControl;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.BaseVersionControl;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.UserInfo;

public class VersionControlAdapter extends BaseVersionControl {

    @Override
    protected void update_1_0_0(Context mContext) {
        super.update_1_0_0(mContext);

        protectAccount();

        // The stored country is upper-cased and used as the key suffix. For example, "vn" becomes
        // "VN", giving keys such as "FB_VN". A missing or empty value falls back to "OT", giving
        // "FB_OT".
        String SEA_COUNTRY_LOGIN = "country_login";
        String seacountryLogin = "";
        if (newSP.getString(SEA_COUNTRY_LOGIN, null) != null) {
            seacountryLogin = newSP.getString(SEA_COUNTRY_LOGIN, null).toUpperCase();
        }
        if (TextUtils.isEmpty(seacountryLogin)) seacountryLogin = "OT";
        //RESPONSEIP
        if (!newSP.getString("country_login", "").isEmpty()) {
            IPInfo ipInfo = new IPInfo();
            ipInfo.country = newSP.getString("country_login", "");
            Utils.saveModel(ipInfo, "RESPONSEIP");
        }
        //SEA login
        String[] listSeaLoginType = new String[]{"Unknown", "FB_" + seacountryLogin,
                "ZL_" + seacountryLogin, "GG_" + seacountryLogin, "ZM_" + seacountryLogin, "GU_" + seacountryLogin};

        // The loop index becomes the saved type: 0 for "Unknown", 1 for the FB_ key, and so on up
        // to 5 for GU_. Reordering the array changes the type each user gets.
        for (int savedType = 0; savedType < listSeaLoginType.length; savedType++) {
            String spkeyall = listSeaLoginType[savedType];
            String userDataOld = oldSP.getString(spkeyall, null);
            // Entries that are absent or exactly "1" are skipped. Records that fail to parse come
            // back as null and are skipped as well.
            if (userDataOld != null && !userDataOld.equals("1")) {
                UserInfo userInfo = parseSeaNewUser_1_0_0(userDataOld, savedType);
                if (userInfo != null) {
                    userInfo.save();
                }
            }
        }
        saveNewestLogin(listSeaLoginType);
    }

    /**
     * Returns null when the text is not JSON or lacks UserID or SessionID, because getString
     * throws and the exception is swallowed. The user object is built only after every read
     * succeeds, so a half-filled result is never returned.
     */
    private UserInfo parseSeaNewUser_1_0_0(String userdata, int type) {
        UserInfo user = null;
        try {
            JSONObject json = new JSONObject(userdata);

            String sessionID;
            String userID;
            String socialID;
            String displayName;
            String oauthen;

            userID = json.getString("UserID");
            sessionID = json.getString("SessionID");
            socialID = "";
            int isMapping = 0;
            displayName = "";
            oauthen = "";

            if (json.has("userIDLine")) {
                socialID = json.getString("userIDLine");
            }

            if (json.has("isMapping")) {
                isMapping = json.getInt("isMapping");
            }

            if (json.has("profileName")) {
                displayName = json.getString("profileName");
            }

            if (json.has("OauthCode")) {
                oauthen = json.getString("OauthCode");
            }

            // SocialID is read after userIDLine, so when both are present SocialID wins.
            if (json.has("SocialID")) {
                socialID = json.getString("SocialID");
            }

            user = new UserInfo();
            user.userId = userID;
            user.socialId = socialID;
            user.sessionId = sessionID;
            // Any non-zero value, such as 2 or -1, counts as mapped.
            if(isMapping == 0){
                user.map = false;
            } else {
                user.map = true;
            }
            user.type = type;
            user.displayName = displayName;
            user.oauthen = oauthen;

        } catch (Exception ignored) {
        }
        return user;
    }
}
