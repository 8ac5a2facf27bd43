/*
 * One payment item whose price and quantity are longs; fromJson builds an instance from JSON.
 */
package vn.zg.py.zmpsdk.entity;

import com.google.gson.Gson;

import vn.zg.py.zmpsdk.pycommon.DBaseEntity;

public class ZPPtItem extends DBaseEntity<ZPPtItem>{


    public String itemID;
    public String itemName;
    public long itemPrice;
    public long itemQuantity;


    public static ZPPtItem fromJson(String pJson){
        Gson gson = new Gson();
        // Gson matches JSON keys to field names exactly, so the input must use itemID, itemName,
        // itemPrice and itemQuantity.
        ZPPtItem ptItem = gson.fromJson(pJson, ZPPtItem.class);
        return ptItem;
    }
}
