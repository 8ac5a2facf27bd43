/*
 * Lazily created singleton that converts country names to short codes. The first Instance call
 * fills the static map, so getCountryCode sees the filled map once Instance has run. Unknown names
 * come back unchanged: vietnam gives VN, but japan gives japan.
 */
package vng.com.gtsdk.core.helper;

import java.util.HashMap;

public class HashMapUti {
    private static HashMapUti hashMapUti;

    /**
     * These name keys are public and not final. Changing one after the first Instance call does
     * not change the keys already stored in the map.
     */
    public static String COUNTRY_OTHER = "other";
    public static String C_VIETNAM = "vietnam";
    public static String C_SINGAPORE = "singapore";
    public static String C_THAILAN = "thailand";
    public static String C_MALAYSIA = "malaysia";
    public static String C_INDO = "indo";

    private static HashMap<String, String> mapCountry = new HashMap<String, String>();

    public static HashMapUti Instance() {
        if (hashMapUti == null) {
            hashMapUti = new HashMapUti();
            mapCountry.put(C_MALAYSIA, "ML");
            mapCountry.put(C_SINGAPORE, "SG");
            mapCountry.put(C_THAILAN, "TH");
            mapCountry.put(C_VIETNAM, "VN");
            mapCountry.put(C_INDO, "INDO");
            mapCountry.put(COUNTRY_OTHER, "OT");
            return hashMapUti;
        }
        return hashMapUti;
    }

    public String getCountryCode(String country) {
        if (mapCountry.get(country) != null)
            return mapCountry.get(country);
        else
            return country;
    }
}
