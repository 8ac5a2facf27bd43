package vn.zg.py.zmpsdk.Model.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item as the store lists it (productId, price, price_amount_micros, price_currency_code...).
 * The price in micros is kept as a string: 1 unit of the currency is 1000000 micros.
 */
public class SkuDetails {
    private String mJson;
    private String mSku;
    private String mPrice;
    private String mPriceMicros;
    private String mCurrency;

    public SkuDetails(String pJsonSkuDetails) throws JSONException {
        mJson = pJsonSkuDetails;
        JSONObject o = new JSONObject(pJsonSkuDetails);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mPriceMicros = o.optString("price_amount_micros");
        mCurrency = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceMicros() {
        return mPriceMicros;
    }

    public String getCurrency() {
        return mCurrency;
    }

    @Override
    public String toString() {
        return mJson;
    }
}
