package vng.com.gtsdk.core.model;

/**
 * One login or support channel as a button shows it. Resource ids of -1 mean none.
 */
public class LoginInfo {
    public int intType;
    public String type;
    public String name;
    public int icon;
    public String title;
    /**
     * This is a resource id, not a colour value: the constructor stores backgroundRes here.
     */
    public int backgroundColor;
    /**
     * Simple class name of the login adapter.
     */
    public String adapter;
    /**
     * This is also a resource id (textColorRes), not a colour value.
     */
    public int textColor;

    public LoginInfo(int intType, String type, String name, int iconRes, String title, int backgroundRes, String adapter, int textColorRes) {
        this.intType = intType;
        this.type = type;
        this.name = name;
        this.icon = iconRes;
        this.title = title;
        this.backgroundColor = backgroundRes;
        this.adapter = adapter;
        this.textColor = textColorRes;
    }
}
