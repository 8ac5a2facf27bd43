/*
 * Plain holder for four strings: country, country_language, default_lang and flag, each with a
 * getter and setter. The no-argument constructor leaves all four null.
 */
package vn.zg.py.zmpsdk.entity;

public class IPInfo {
    String country;
    String country_language;
    String default_lang;
    String flag;

    public IPInfo() {
    }

    /**
     * Arguments are taken in field declaration order, so country comes first and flag last;
     * swapping two of them is not detected because all four are strings.
     */
    public IPInfo(String country, String country_language, String default_lang, String flag) {
        this.country = country;
        this.country_language = country_language;
        this.default_lang = default_lang;
        this.flag = flag;
    }

    public String getCountry_language() {
        return country_language;
    }

    public void setCountry_language(String country_language) {
        this.country_language = country_language;
    }

    public String getDefault_lang() {
        return default_lang;
    }

    public void setDefault_lang(String default_lang) {
        this.default_lang = default_lang;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
