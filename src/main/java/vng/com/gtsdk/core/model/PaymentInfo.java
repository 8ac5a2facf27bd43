package vng.com.gtsdk.core.model;

import java.math.BigDecimal;

/**
 * One purchase. appTransID is the game's transaction id; appTxID is the wallet's (wTransID).
 */
public class PaymentInfo {
    private String userID;
    private String serverID;
    private String addInfo;
    private String appTransID;
    private String appTxID;
    private String itemID;
    private String itemDisplayName;
    /**
     * Boxed so that an unset amount (null) can be told apart from zero.
     */
    private Double amount;
    /**
     * No setter: a game may fill it directly.
     */
    public String description;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getAddInfo() {
        return addInfo;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public String getAppTransID() {
        return appTransID;
    }

    public void setAppTransID(String appTransID) {
        this.appTransID = appTransID;
    }

    public String getAppTxID() {
        return appTxID;
    }

    public void setAppTxID(String appTxID) {
        this.appTxID = appTxID;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getItemDisplayName() {
        return itemDisplayName;
    }

    public void setItemDisplayName(String itemDisplayName) {
        this.itemDisplayName = itemDisplayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * No getter returns the Double itself; getAmount gives only its text form.
     */
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * The amount as plain text without trailing zeros (10000.0 gives "10000"), or null when unset.
     */
    public String getAmount() {
        if (amount == null) {
            return null;
        }
        // valueOf goes through Double.toString, so 0.1 stays "0.1" and not its binary expansion.
        // toPlainString avoids the exponent form that stripTrailingZeros leaves: 10000 becomes
        // 1E+4, which prints as "10000".
        return BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString();
    }
}
