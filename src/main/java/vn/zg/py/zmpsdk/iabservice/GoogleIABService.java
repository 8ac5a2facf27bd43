package vn.zg.py.zmpsdk.iabservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import java.util.ArrayList;

import org.json.JSONException;

import vn.zg.py.zmpsdk.Model.google.IabResult;
import vn.zg.py.zmpsdk.Model.google.Inventory;
import vn.zg.py.zmpsdk.Model.google.Purchase;
import vn.zg.py.zmpsdk.Model.google.SkuDetails;
import vn.zg.py.zmpsdk.entity.GlobalData;
import vn.zg.py.zmpsdk.pycommon.DOnEvent;
import vn.zg.py.zmpsdk.pycommon.EEventType;

/**
 * Store billing for one AdapterGoogleIAB. startSetup connects to the store's billing service and
 * looks the order's SKU up (ON_SEPTUP_FAIL, or ON_CONSUMPTION with the item's SkuDetails);
 * launchPurchaseFlow opens the store's purchase screen for result on the adapter's activity, and
 * onActivityResult reads that result into ON_PURCHASED. Events go to the adapter's onEvent on the
 * main thread.
 */
public class GoogleIABService {
    /** Request code of the store's purchase screen. */
    private static final int RC_PURCHASE = 10001;

    // The service's own result codes, beside the store's response codes.
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;

    private AdapterGoogleIAB mAdapter;
    private BillingService mService = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public GoogleIABService(AdapterGoogleIAB pAdapter) {
        mAdapter = pAdapter;
    }

    /**
     * Runs after the caller returns, like a service connection: connects once, checks billing
     * support, then looks up GlobalData's SKU.
     */
    public void startSetup() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String packageName = mAdapter.getOwnerActivity().getPackageName();
                if (mService == null) {
                    mService = BillingService.connect(mAdapter.getOwnerActivity());
                }
                int response = mService.isBillingSupported(packageName);
                if (response != BillingService.RESULT_OK) {
                    mAdapter.onEvent(new DOnEvent(EEventType.ON_SEPTUP_FAIL,
                            new IabResult(response, "Error checking for billing support.")));
                    return;
                }
                queryItem(packageName, GlobalData.getPtInfo().skuID);
            }
        });
    }

    private void queryItem(String packageName, String sku) {
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(sku);
        Bundle answer = mService.getSkuDetails(packageName, skus);
        int response = answer.getInt(BillingService.RESPONSE_CODE);
        if (response != BillingService.RESULT_OK) {
            mAdapter.onEvent(new DOnEvent(EEventType.ON_CONSUMPTION, new IabResult(response, "Error querying the item.")));
            return;
        }
        Inventory inventory = new Inventory();
        try {
            for (String json : answer.getStringArrayList(BillingService.DETAILS_LIST)) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        } catch (JSONException e) {
            mAdapter.onEvent(new DOnEvent(EEventType.ON_CONSUMPTION,
                    new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing the item details.")));
            return;
        }
        // A SKU the store does not list comes as null details with a successful result.
        mAdapter.onEvent(new DOnEvent(EEventType.ON_CONSUMPTION,
                new IabResult(BillingService.RESULT_OK, "Item query successful."), inventory.getSkuDetails(sku)));
    }

    /**
     * Buys the adapter's looked-up SKU with pPayload as the developer payload; pExtras ("accountId")
     * go to the store with it. A refused request ends at once with ON_PURCHASED.
     */
    public void launchPurchaseFlow(String pPayload, Bundle pExtras) {
        Activity activity = mAdapter.getOwnerActivity();
        Bundle answer = mService.getBuyIntent(activity.getPackageName(), mAdapter.getSkuDetails().getSku(), pPayload, pExtras);
        int response = answer.getInt(BillingService.RESPONSE_CODE);
        if (response != BillingService.RESULT_OK) {
            mAdapter.onEvent(new DOnEvent(EEventType.ON_PURCHASED, new IabResult(response, "Unable to buy item.")));
            return;
        }
        Intent buyIntent = answer.getParcelable(BillingService.BUY_INTENT);
        activity.startActivityForResult(buyIntent, RC_PURCHASE);
    }

    /**
     * Reads the purchase screen's result into ON_PURCHASED: a success result with the Purchase, or
     * a failure (IABHELPER_USER_CANCELLED when the screen was cancelled). Other request codes are
     * not the store's and are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PURCHASE) {
            return;
        }
        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
        } else if (data.getIntExtra(BillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE) != BillingService.RESULT_OK) {
            // A missing response code counts as a bad response.
            result = new IabResult(data.getIntExtra(BillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE), "Problem purchasing item.");
        } else {
            String purchaseData = data.getStringExtra(BillingService.PURCHASE_DATA);
            String signature = data.getStringExtra(BillingService.DATA_SIGNATURE);
            if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Store returned null purchase data or signature.");
            } else {
                try {
                    purchase = new Purchase(purchaseData, signature);
                    result = new IabResult(BillingService.RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        if (purchase != null) {
            mAdapter.onEvent(new DOnEvent(EEventType.ON_PURCHASED, result, purchase));
        } else {
            mAdapter.onEvent(new DOnEvent(EEventType.ON_PURCHASED, result));
        }
    }

    /**
     * Drops steps not yet run and the service connection.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mService = null;
    }
}
