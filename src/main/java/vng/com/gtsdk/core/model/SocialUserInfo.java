package vng.com.gtsdk.core.model;

/**
 * Profile of a social network user.
 */
public class SocialUserInfo {
    public String userID;
    public String name;
    public String email;
    /**
     * Kept as the text the service gives; no date format is enforced here.
     */
    public String birthday;
    public String avatarImageURL;
}
