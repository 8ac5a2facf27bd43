package vn.zg.py.zmpsdk.Model;

/**
 * Defines data structure for a Payment
 * Holds all the parameters related to a specific payment.
 */
public class PaymentData {

    /**
     * Every field is a String, including price and error code, so callers parse them if they need
     * numbers.
     */
    String mItemType; // ItemType of the product
    String mErrorCode;

    String mPrice; // ItemType price
    String mItemName; // Name of the product/currency
    String mDescription; // Item description
    String mPriceCurrencyCode; // Currency code for price
    /**
     * Kept beside the parsed fields so the raw response can be read unchanged.
     */
    String mJson; // Raw JSON data

    /**
     * The argument order differs from the field order (error code is second), so callers must
     * follow the parameters here.
     */
    public PaymentData( String itemType, String errorCode, String price, String item_name, String description, String price_currency_code, String json) {
        mErrorCode = errorCode;
        this.mItemType = itemType;
        this.mPrice = price;
        this.mItemName = item_name;
        this.mDescription = description;
        this.mPriceCurrencyCode = price_currency_code;
        this.mJson = json;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getJson() {
        return mJson;
    }
}
