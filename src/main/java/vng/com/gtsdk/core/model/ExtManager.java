package vng.com.gtsdk.core.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The extra profile fields the login server asks a user for, from the "extInfo" object of a
 * login reply:
 * <pre>
 * {"byPass": true,
 *  "fields": [{"index": 1, "text": "Full name", "isRequired": true, "type": "name", "value": ""}, ...]}
 * </pre>
 * type is one of name, phone, id, email, dob, doi, address, poi. Without "fields" there is no
 * ext info and the update form is not shown.
 */
public class ExtManager {
    /**
     * One shared instance whose content setInfo replaces.
     */
    public static ExtManager shared = new ExtManager();

    public ArrayList<InfoExtObject> extInfo;
    /**
     * When set, the update form is skipped once every required field has a value.
     */
    public boolean byPass;

    /**
     * True while a required field has no value.
     */
    public boolean isShowFormInfo() {
        // Null extInfo, meaning no "fields" were given, never asks for the form.
        if (extInfo != null) {
            for (InfoExtObject item : extInfo) {
                // A null or "" value counts as missing. Optional fields never trigger the form.
                if (item.isRequired && TextUtils.isEmpty(item.value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the fields with those of the given object; null clears them.
     */
    public void setInfo(JSONObject info) {
        // Reset first, so a reply without ext info keeps nothing from the previous one.
        extInfo = null;
        byPass = false;
        if (info == null) {
            return;
        }
        byPass = info.optBoolean("byPass");
        JSONArray fields = info.optJSONArray("fields");
        if (fields != null) {
            // An empty "fields" array gives an empty list, which also never shows the form.
            extInfo = new ArrayList<>();
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.optJSONObject(i);
                if (field != null) {
                    InfoExtObject item = new InfoExtObject();
                    item.index = field.optInt("index");
                    item.text = field.optString("text");
                    item.isRequired = field.optBoolean("isRequired");
                    item.type = field.optString("type");
                    // optString gives "" when "value" is absent, so a required field without it
                    // counts as missing.
                    item.value = field.optString("value");
                    extInfo.add(item);
                }
            }
        }
    }

    /**
     * One field of the update form.
     */
    public static class InfoExtObject {
        public int index;
        public String text;
        public boolean isRequired;
        public String type;
        public String value;
    }
}
