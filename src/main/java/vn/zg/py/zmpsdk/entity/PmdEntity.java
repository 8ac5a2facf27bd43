/*
 * Payment parameters stored as public strings, so amount and the num_horizontal and num_vertical
 * counts stay as text until a caller parses them.
 */
package vn.zg.py.zmpsdk.entity;

import vn.zg.py.zmpsdk.pycommon.DBaseEntity;

public class PmdEntity extends DBaseEntity<PmdEntity> {
    public String description;
    public String amount;
    public String listChannel;
    public String userID;
    public String serverID;
    public String itemID;
    public String appTransID;
    public String addInfo;
    public String gameID;
    public String accountID;
    public String wTransID;
    public String country;
    public String num_horizontal;
    public String num_vertical;
}
