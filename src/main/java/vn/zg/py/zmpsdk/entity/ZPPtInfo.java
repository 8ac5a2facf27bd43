package vn.zg.py.zmpsdk.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * The order handed to ZmpService.pay. amount is kept as a string, like the payload's amount.
 */
public class ZPPtInfo {
    public long appID;
    public long appTime;
    public String appTransID;
    public String appUser;
    public String embedData;
    public String accountID;
    public String txnid;
    public String description;
    public String skuID;
    public String serverID;
    public String displayName;
    public String addInfo;
    public String amount;
    public List<ZPPtItem> items;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
