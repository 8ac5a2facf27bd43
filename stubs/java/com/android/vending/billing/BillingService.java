// Stand-in for the store's in-app billing service (the Play Store app and its billing service are
// not available here). It lists only the products a test puts in with addProduct, and its purchase
// screen (PurchaseActivity) answers unpaid: every purchase ends as cancelled by the user, unless a
// test's own call to setPaid(true) lets purchases through, each carrying the developer payload the
// app sent.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingService {
    /** Response codes of the service and of the purchase screen. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    /** Keys of the answers' Bundles and of the purchase screen's result Intent. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** Listed products: SKU to its details JSON. */
    private static final Map<String, String> sProducts = new LinkedHashMap<String, String>();
    private static boolean sPaid = false;

    private final Context mContext;

    private BillingService(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Connects to the billing service.
     */
    public static BillingService connect(Context context) {
        return new BillingService(context);
    }

    /**
     * Test call: lists a product, e.g. ("gem_100", "22,000 VND", 22000000000L, "VND").
     */
    public static synchronized void addProduct(String sku, String price, long priceAmountMicros, String currencyCode) {
        try {
            JSONObject details = new JSONObject();
            details.put("productId", sku);
            details.put("type", "inapp");
            details.put("price", price);
            details.put("price_amount_micros", priceAmountMicros);
            details.put("price_currency_code", currencyCode);
            sProducts.put(sku, details.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Test call: true lets the purchase screen answer paid; false (the default) answers cancelled.
     */
    public static synchronized void setPaid(boolean paid) {
        sPaid = paid;
    }

    static synchronized boolean isPaid() {
        return sPaid;
    }

    /**
     * Billing is there for an app installed on this device.
     */
    public int isBillingSupported(String packageName) {
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return RESULT_OK;
        } catch (PackageManager.NameNotFoundException e) {
            return RESULT_BILLING_UNAVAILABLE;
        }
    }

    /**
     * RESPONSE_CODE and DETAILS_LIST: the details JSON of each asked SKU that is listed.
     */
    public Bundle getSkuDetails(String packageName, ArrayList<String> skus) {
        ArrayList<String> details = new ArrayList<String>();
        synchronized (BillingService.class) {
            for (String sku : skus) {
                if (sProducts.containsKey(sku)) {
                    details.add(sProducts.get(sku));
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    /**
     * RESPONSE_CODE and, for a listed SKU, BUY_INTENT: the Intent of the purchase screen, to start
     * for result. Its result Intent holds RESPONSE_CODE and, when paid, PURCHASE_DATA and
     * DATA_SIGNATURE. extras may hold "accountId", kept in the purchase as obfuscatedAccountId.
     */
    public Bundle getBuyIntent(String packageName, String sku, String developerPayload, Bundle extras) {
        // Unlike the store's service, this keeps no record of purchases, so buying a listed SKU
        // again never answers 7 (item already owned) and no consume is needed.
        Bundle answer = new Bundle();
        synchronized (BillingService.class) {
            if (!sProducts.containsKey(sku)) {
                answer.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
                return answer;
            }
        }
        Intent intent = new Intent(mContext, PurchaseActivity.class);
        intent.putExtra(PurchaseActivity.EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(PurchaseActivity.EXTRA_SKU, sku);
        intent.putExtra(PurchaseActivity.EXTRA_PAYLOAD, developerPayload);
        if (extras != null) {
            intent.putExtra(PurchaseActivity.EXTRA_ACCOUNT_ID, extras.getString("accountId"));
        }
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putParcelable(BUY_INTENT, intent);
        return answer;
    }
}
