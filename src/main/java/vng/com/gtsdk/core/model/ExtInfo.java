package vng.com.gtsdk.core.model;

import com.google.gson.Gson;

/**
 * Extra profile details of a guest account, as the update form sends them. Dates are in seconds.
 */
public class ExtInfo {
    public String name;
    public String phone;
    public String ppID;
    public String email;
    public String address;
    public String ppPlaceOfIssue;
    public long dateOfBirth;
    public long ppDateOfIssue;

    /**
     * JSON text with the field names as keys; unset text fields are left out.
     */
    public String jsonStr() {
        // Gson leaves out null fields by default, so unset strings are missing from the text. The
        // two dates are always written, as 0 when unset.
        return new Gson().toJson(this);
    }
}
