package vng.com.gtsdk.core.model;

/**
 * The game's role details sent with a user notification page request; the game fills the fields.
 */
public class UserNotificationInfo {
    public String roleName;
    /**
     * Level is text and is passed on as given; it is not checked as a number.
     */
    public String level;
    public String guild;
    public String serverId;
    public String roleId;

    /**
     * Getters only: the fields are public and the game sets them directly.
     */
    public String getRoleName() {
        return roleName;
    }

    public String getLevel() {
        return level;
    }

    public String getGuild() {
        return guild;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }
}
