// Stand-in for the store's purchase screen (the Play Store app is not available here). It shows
// nothing and answers at once: as a user who cancels, unless a test's own call to
// BillingService.setPaid(true) makes it answer paid, with the purchase JSON (carrying the developer
// payload it was started with) and a signature that is a plain SHA-256 digest of that JSON.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class PurchaseActivity extends Activity {
    static final String EXTRA_PACKAGE_NAME = "packageName";
    static final String EXTRA_SKU = "productId";
    static final String EXTRA_PAYLOAD = "developerPayload";
    static final String EXTRA_ACCOUNT_ID = "accountId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent answer = new Intent();
        if (!BillingService.isPaid()) {
            answer.putExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_USER_CANCELED);
            setResult(RESULT_CANCELED, answer);
        } else {
            String json = purchaseJson(request);
            answer.putExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_OK);
            answer.putExtra(BillingService.PURCHASE_DATA, json);
            answer.putExtra(BillingService.DATA_SIGNATURE, sign(json));
            setResult(RESULT_OK, answer);
        }
        finish();
    }

    private static String purchaseJson(Intent request) {
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "GPA." + UUID.randomUUID());
            purchase.put("packageName", request.getStringExtra(EXTRA_PACKAGE_NAME));
            purchase.put("productId", request.getStringExtra(EXTRA_SKU));
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", request.getStringExtra(EXTRA_PAYLOAD));
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            if (request.getStringExtra(EXTRA_ACCOUNT_ID) != null) {
                purchase.put("obfuscatedAccountId", request.getStringExtra(EXTRA_ACCOUNT_ID));
            }
            return purchase.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String json) {
        try {
            // Unlike the store, which signs the purchase JSON with its private RSA key, this is
            // only a digest, so a check against the app's public key fails.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
