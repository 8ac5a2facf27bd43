package vn.zg.py.zmpsdk.Model.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON (orderId, packageName, productId, purchaseTime,
 * purchaseState, developerPayload, purchaseToken) and the store's signature of that JSON.
 */
public class Purchase {
    private String mOriginalJson;
    private String mSignature;
    private String mSku;
    private String mDeveloperPayload;

    public Purchase(String pJsonPurchaseInfo, String pSignature) throws JSONException {
        mOriginalJson = pJsonPurchaseInfo;
        mSignature = pSignature;
        JSONObject o = new JSONObject(pJsonPurchaseInfo);
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
