/*
 * Reports an in-app purchase to AppsFlyer as an "af_purchase" event, with price, revenue, content
 * type, content id and currency taken from the arguments. Any Exception thrown while building or
 * sending the event is caught and only logged through Utils.printLog, so it does not reach the
 * caller.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    public static void SendAFLogTracking(Context ctx, String amount, String amountStore, String channel, String itemID, String currencyCode) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_price", amount);
            eventValue.put("af_revenue", amountStore);
            eventValue.put("af_content_type", channel);
            eventValue.put("af_content_id", itemID);
            eventValue.put("af_currency", currencyCode);

            AppsFlyerLib.getInstance().trackEvent(ctx, "af_purchase", eventValue);

            Utils.printLog("AFInAppEventType.PURCHASE: sent");
        } catch (Exception ex) {
            Utils.printLog("ERROR_" + "AFInAppEventType.PURCHASE: " + ex.getMessage());
        }
    }
}
