package vng.com.gtsdk.core.model;

/**
 * The game's role details sent with a customer support request; the game fills the fields.
 */
public class CustomerSupportInfo {
    /**
     * The game sets these fields directly. The getters only read them and add no checks.
     */
    public String roleName;
    public String level;
    public String guild;
    public String content;
    public String serverId;

    public String getRoleName() {
        return roleName;
    }

    public String getLevel() {
        return level;
    }

    public String getGuild() {
        return guild;
    }

    public String getContent() {
        return content;
    }

    public String getServerId() {
        return serverId;
    }
}
