/*
 * Runs a Google Play in-app purchase through GoogleIABService, which reports each stage back into
 * onEvent. startPurchaseFlow sets the service up. A consumption or order-created event launches
 * the purchase with a JSON payload built from the SKU details. ON_ACTIVITY_RESULT forwards the
 * billing result to the service. A successful ON_PURCHASED posts the receipt to the wallet server,
 * and the reply returns as a verify-completed or verify-failed event. The result, purchase, SKU
 * and final payment result live in fields shared across these events, and several steps are logged
 * to the server through writeLogIAP.
 */
package vn.zg.py.zmpsdk.iabservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import vn.zg.py.zmpsdk.Model.PaymentData;
import vn.zg.py.zmpsdk.Model.ServerVerifyModel;
import vn.zg.py.zmpsdk.Model.google.IabResult;
import vn.zg.py.zmpsdk.Model.google.Inventory;
import vn.zg.py.zmpsdk.Model.google.Purchase;
import vn.zg.py.zmpsdk.Model.google.SkuDetails;
import vn.zg.py.zmpsdk.R;
import vn.zg.py.zmpsdk.entity.DPayload;
import vn.zg.py.zmpsdk.entity.GlobalData;
import vn.zg.py.zmpsdk.entity.ZPPtResult;
import vn.zg.py.zmpsdk.enumeration.EPaymentStatus;
import vn.zg.py.zmpsdk.pycommon.DOnEvent;
import vn.zg.py.zmpsdk.pycommon.EEventType;
import vn.zg.py.zmpsdk.view.PtClActivity;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.GTAPIClient;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter;

public class AdapterGoogleIAB extends AdapterBase {
    /**
     * Created lazily by startPurchaseFlow, and destroyed and nulled by onFinish. The launch and
     * forwarding branches use it without a null check, so those events must come after
     * startPurchaseFlow.
     */
    private GoogleIABService mGoogleIAPService = null;

    /**
     * Holds the most recent result unpacked by getResultAndPurchase. The branches of onEvent read
     * it after that call.
     */
    private IabResult mIabResult = null;
    /**
     * Kept so that a verification retry can resend the same receipt.
     */
    private Purchase mIabPurchase = null;
    private SkuDetails mSkuDetails = null;
    /**
     * Built with success status as soon as a Purchase arrives, and passed to the listener's
     * onComplete once the server confirms.
     */
    private ZPPtResult zpPtResult = null;
    /**
     * Sent as the "channel" parameter and included in the values given to nH.lookupStrings.
     */
    private final String ANDROID_CHANNEL="playstore";

    public AdapterGoogleIAB(PtClActivity pOwnerActivity) {
        super(pOwnerActivity);
    }

    @Override
    public void init() {
    }

    @Override
    public boolean isStartImmediately() {
        return true;
    }

    @Override
    public void onFinish() {
        if (mGoogleIAPService != null) {
            mGoogleIAPService.destroy();
            mGoogleIAPService = null;
        }
    }

    @Override
    public String getChannelName() {
        // Name and ID are the same value, "33".
        return getChannelID();
    }

    @Override
    public void startPurchaseFlow() {
        try {
            // A repeated call reuses the existing service and only runs setup again.
            if (mGoogleIAPService == null)
                mGoogleIAPService = new GoogleIABService(this);
            mGoogleIAPService.startSetup();
        } catch (Exception e) {
            // A setup exception is only logged. No dialog is shown and the listener is not told.
            Log.e("Test", e.getMessage());
        }
    }

    @Override
    public synchronized Object onEvent(DOnEvent pDOnEvent) {
        EEventType pEventType = pDOnEvent.getEventType();
        Object[] pAdditionParams = pDOnEvent.getParams();

        if (pEventType == EEventType.ON_SEPTUP_FAIL) {
            // Setup failure events carry an IabResult as their first parameter.
            IabResult iabResults = (IabResult) pAdditionParams[0];
            int errorCode = iabResults.getResponse();
            String message = iabResults.getMessage();

            writeLogIAP(GlobalData.getPtInfo().appTransID, null, "ON_SEPTUP_FAIL - " + message, iabResults, null);
            terminateAndShowDialog(GlobalData.getOwnerActivity().getString(R.string.payment_alert_not_support_device));
        } else if (pEventType == EEventType.ON_CONSUMPTION) {
            // Passing true makes a null or failed result show the error dialog inside
            // getResultAndPurchase and return false.
            if (getResultAndPurchase(true, pAdditionParams)) {
                //Check SKU
                if (mSkuDetails == null) {
                    // Without SKU details the payload cannot be built, so the flow stops here.
                    terminateAndShowDialog(GlobalData.getOwnerActivity().getString(R.string.payment_alert_google_iab_item_not_found));
                    return null;
                }
                //Start purchase
                GTSDK.shared.hideHud();
                Bundle extraParams = new Bundle();
                // The account ID travels as an extra launch parameter next to the payload.
                extraParams.putString("accountId", GlobalData.getPtInfo().accountID);
                mGoogleIAPService.launchPurchaseFlow(getPayloadString(), extraParams);
            } else {
                terminateAndShowDialog(GlobalData.getOwnerActivity().getString(R.string.payemt_network_error));
            }

        } else if (pEventType == EEventType.ON_CREATE_ORDER_COMPLETED) {
            //Start purchase
            if (pAdditionParams == null || pAdditionParams.length < 1) {
                terminateAndShowDialog(GlobalData.getOwnerActivity().getString(R.string.payemt_network_error));
                return null;
            }

            // This branch does not check mSkuDetails. getPayloadString needs it already set by an
            // earlier ON_CONSUMPTION.
            GTSDK.shared.hideHud();
            Bundle extraParams = new Bundle();
            extraParams.putString("accountId", GlobalData.getPtInfo().accountID);
            mGoogleIAPService.launchPurchaseFlow(getPayloadString(), extraParams);
        } else if (pEventType == EEventType.ON_ACTIVITY_RESULT) {
            // Expects exactly requestCode, resultCode and the data Intent, in that order. Any
            // other parameter count is ignored.
            if (pAdditionParams != null && pAdditionParams.length == 3) {
                mGoogleIAPService.onActivityResult((Integer) pAdditionParams[0], (Integer) pAdditionParams[1], (Intent) pAdditionParams[2]);
            }
        } else if (pEventType == EEventType.ON_PURCHASED) {
            // Passing false lets a failed result through, so that its response code can be sorted
            // below.
            if (getResultAndPurchase(false, pAdditionParams)) {
                // if errorcode = 0, Google Server ==> SUCCESS
                if (mIabResult.isSuccess()) {
                    try {
                        //Send to server to check again
                        sendRequestToServerToCheck(mIabPurchase);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        writeLogIAP(GlobalData.getPtInfo().appTransID, mIabPurchase, "ON_PURCHASED - sendRequestToServerToCheck => Fail", mIabResult, null);
                    }
                }
                //Error code = 1 means user cancelled; 6, -1005 and -1008 are treated as a cancel too
                else if (mIabResult.getResponse() == 1 || mIabResult.getResponse() == 6 || mIabResult.getResponse() == -1005 || mIabResult.getResponse() == -1008) {
                    // Cancel path: closes this activity, then reports onCancel and closes the
                    // GlobalData activity. When no listener is set, that second activity stays
                    // open.
                    mOwnerActivity.finish();
                    if (GlobalData.zpPaymentListener != null) {
                        GlobalData.zpPaymentListener.onCancel();
                        GlobalData.getOwnerActivity().finish();
                    }
                }
                else {
                    // Any other response code, such as 7, ends the flow with the network error
                    // dialog.
                    terminateAndShowDialog(GlobalData.getOwnerActivity().getString(R.string.payemt_network_error));
                }
            }
        } else if (pEventType == EEventType.ON_VERIFY_RECEIPT_FAIL) {
            //Error connecting to server ==> RETRY again
            RetryToVerifyGoogleReceipt();
        } else if (pEventType == EEventType.ON_VERIFY_COMPLETED) {
            PaymentData data = (PaymentData) pAdditionParams[0];
            // Hands over the result built when the purchase arrived, not anything from the
            // verification reply.
            mOwnerActivity.finish();
            if (GlobalData.zpPaymentListener != null)
                GlobalData.zpPaymentListener.onComplete(zpPtResult);
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    public String getPayloadString() {
        DPayload Payload = new DPayload();
        Payload.amount = GlobalData.getPtInfo().amount;
        Payload.amountMicro = mSkuDetails.getPriceMicros();
        Payload.currency = mSkuDetails.getCurrency();
        Payload.orgAmount = mSkuDetails.getPrice();
        Payload.mtoTransID = GlobalData.getPtInfo().appTransID;
        return Payload.toJsonString();
    }

    public SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    @Override
    public String getChannelID() {
        return "33";
    }

    /**
     * The first parameter is always cast to IabResult. A second parameter, when present, is stored
     * as the purchase or as the SKU details according to its type; any other type is ignored. A
     * null or empty array shows the error dialog and returns false. Without isAutoFinish this
     * returns true even when the result failed.
     */
    private boolean getResultAndPurchase(boolean isAutoFinish, Object... pAdditionParams) {
        if (pAdditionParams == null || pAdditionParams.length == 0) {
            terminateAndShowDialog(GlobalData.getOwnerActivity().getString(R.string.payemt_network_error));
            return false;
        }
        if (pAdditionParams.length == 1) {
            mIabResult = (IabResult) pAdditionParams[0];
        } else {
            mIabResult = (IabResult) pAdditionParams[0];
            //Get purchase data if buy successfully
            if (pAdditionParams[1] instanceof Purchase) {
                mIabPurchase = (Purchase) pAdditionParams[1];
                mIabPurchase = (Purchase) pAdditionParams[1];
                // The status is marked success here, before the server has verified the receipt.
                zpPtResult = new ZPPtResult(GlobalData.getPtInfo(), EPaymentStatus.ZPC_TRANXSTATUS_SUCCESS);
                zpPtResult.channelID = "33";
                zpPtResult.purchase = mIabPurchase;
            }
            //Get sku data
            else if (pAdditionParams[1] instanceof SkuDetails) {
                mSkuDetails = (SkuDetails) pAdditionParams[1];
            }
        }

        if (isAutoFinish && (mIabResult == null || mIabResult.isFailure())) {
            terminateAndShowDialog(GlobalData.getOwnerActivity().getString(R.string.payemt_network_error));
            return false;
        }
        return true;
    }
    /**
     * Both calls go to the wallet root and send their parameters as a query map: "/" receives logs
     * and "/web/goPlaystore.php" verifies receipts.
     */
    private interface API {

        @POST("/")
        Call<Void> sendLog(@QueryMap Map<String, String> params);

        @POST("/web/goPlaystore.php")
        Call<ServerVerifyModel> sendRequestVerify(@QueryMap Map<String, String> params);
    }
    /**
     * Posts the purchase receipt and signature, with order data from GlobalData, for server-side
     * verification. A network failure or a reply with no body triggers a retry; a non-zero
     * errorcode ends the flow with the server's message.
     */
    private void sendRequestToServerToCheck(final Purchase purchase) throws UnsupportedEncodingException {
        // Logging is wrapped so that an error while logging cannot stop the verification request.
        try {
            writeLogIAP(GlobalData.getPtInfo().appTransID, purchase, "sendRequestToServerToCheck", null, null);
        } catch (Exception ex) {
        }
        // Sent as empty strings when no SKU details were received.
        String storeAmout = "";
        String currency = "";
        if (mSkuDetails != null) {
            storeAmout = mSkuDetails.getPrice();
            currency = mSkuDetails.getCurrency();
        }

        final String userID = GlobalData.getPtInfo().appUser;
        final String itemID = GlobalData.getPtInfo().skuID;//Ma SKU duoc su dung de mua hang
        final String gameID = GTSDK.shared.gameInfo.gameID;
        final String serverID = GlobalData.getPtInfo().serverID;
        final String addInfo = GlobalData.getPtInfo().addInfo;
        final String appTransID = GlobalData.getPtInfo().appTransID;
        final String txID = GlobalData.getPtInfo().txnid;
        final String amount = String.valueOf(GlobalData.getPtInfo().amount);

        final String signature = purchase.getSignature();
        final HashMap<String, String> params = new HashMap<>();
        params.put("userID", userID);
        params.put("itemID", itemID);//Ma SKU duoc su dung de mua hang
        params.put("chargeAmount", amount);
        params.put("storeAmount", storeAmout);
        params.put("gameID", gameID);
        params.put("serverID", serverID);
        params.put("addInfo", addInfo);
        params.put("currencyCode", currency);
        params.put("txnid", txID);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("appTransID", appTransID);
        params.put("res", String.valueOf(purchase.getOriginalJson()));
        params.put("signature", signature);
        params.put("channel", ANDROID_CHANNEL);
        // The "sig" value comes from nH.lookupStrings over nine of the request values, including
        // the signature and ANDROID_CHANNEL.
        params.put("sig", nH.lookupStrings(new String[]{userID, itemID, gameID, serverID, appTransID, addInfo, txID, signature, ANDROID_CHANNEL}));

        API api = GTAPIClient.getService(BasePaymentAdapter.getWalletRoot(), API.class);
        api.sendRequestVerify(params).enqueue(new Callback<ServerVerifyModel>() {
            @Override
            public void onResponse(Call<ServerVerifyModel> call, Response<ServerVerifyModel> response) {
                // Retrofit returns a null body for non-2xx replies as well as for an empty body,
                // so both cases lead to the retry dialog.
                final ServerVerifyModel serverVerifyModel = response.body();

                String storeAmout = "";
                String currency = "";
                if (mSkuDetails != null) {
                    storeAmout = mSkuDetails.getPrice();
                    currency = mSkuDetails.getCurrency();
                }

                // Built for the completion event from the store price, the item ID, the order
                // description and the currency.
                final PaymentData data = new PaymentData("store",
                        "1",
                        storeAmout,//amount
                        itemID,
                        GlobalData.getPtInfo().description,
                        currency,//currency
                        "");
                if (serverVerifyModel == null) {
                    onEvent(new DOnEvent(EEventType.ON_VERIFY_RECEIPT_FAIL));
                } else if (serverVerifyModel.getErrorcode() == 0) {
                    try {
                        writeLogIAP(GlobalData.getPtInfo().appTransID, purchase, "sendRequestToServerToCheck => SUCCESS ", null, null);
                    } catch (Exception ex) {
                    }
                    onEvent(new DOnEvent(EEventType.ON_VERIFY_COMPLETED, data));
                } else {
                    terminateAndShowDialog(serverVerifyModel.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ServerVerifyModel> call, Throwable t) {
                //Error happen => ask user retry again
                onEvent(new DOnEvent(EEventType.ON_VERIFY_RECEIPT_FAIL));
            }
        });
    }

    /**
     * Each failed verification opens a new dialog whose only button resends the stored purchase.
     * No counter limits how many retries are made.
     */
    private void RetryToVerifyGoogleReceipt() {
        GTDialog.Builder bd = new GTDialog.Builder(getOwnerActivity());
        bd.setTitle(GlobalData.getOwnerActivity().getString(R.string.mess_button_retry));
        bd.setMessage(GlobalData.getOwnerActivity().getString(R.string.mess_paymentsea_verify_retry));
        bd.setPositiveButton(GlobalData.getOwnerActivity().getString(R.string.button_retry), new GTDialog.GTDialogAction() {
            @Override
            public void handle() {
                try {
                    //Retry to verify
                    sendRequestToServerToCheck(mIabPurchase);
                    // The send is asynchronous, so this log may reach the server before or after
                    // the verification reply.
                    writeLogIAP(GlobalData.getPtInfo().appTransID, mIabPurchase, "RETRY - ON_VERIFY_RECEIPT_FAIL", mIabResult, null);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    writeLogIAP(GlobalData.getPtInfo().appTransID, mIabPurchase, "ON_VERIFY_RECEIPT_FAIL - sendRequestToServerToCheck => Fail" + ": " + e.getMessage(), mIabResult, null);
                }
            }
        });
        GTDialog dialog = new GTDialog(getOwnerActivity());
        dialog.setBuilder(bd);
        dialog.show();
    }

    /**
     * Runs on the main thread. It collects order data from GlobalData and the SKU into JSON and
     * posts it as "purchasing_data", with the action name and the result code joined to its
     * message. For example, code 1 with message "User canceled" is sent as "1User canceled".
     */
    private void writeLogIAP(final String tranID, final Purchase purchase, final String methodname, final IabResult result, final Inventory inv) {
        Utils.runOnMainThread(new Runnable() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                Calendar calander = Calendar.getInstance();
                // The timestamp uses the device's default time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currenttime = simpleDateFormat.format(calander.getTime());

                String storeAmout = "";
                String currency = "";
                if (mSkuDetails != null) {
                    storeAmout = mSkuDetails.getPrice();
                    currency = mSkuDetails.getCurrency();
                }

                try {
                    final JSONObject object = new JSONObject();
                    object.put("userID", GlobalData.getPtInfo().appUser);
                    object.put("itemID", GlobalData.getPtInfo().skuID);
                    object.put("chargeAmount", GlobalData.getPtInfo().amount);
                    object.put("storeAmount", storeAmout);
                    object.put("gameID", GTSDK.shared.gameInfo.gameID);
                    object.put("serverID", GlobalData.getPtInfo().serverID);
                    object.put("addInfo", GlobalData.getPtInfo().addInfo);
                    object.put("txnid", tranID);
                    object.put("lang", Locale.getDefault().getLanguage());
                    object.put("appTransID", GlobalData.getPtInfo().appTransID);
                    object.put("channel", ANDROID_CHANNEL);
                    object.put("currenttime", currenttime);
                    // Purchase fields are added only when a purchase is given, with null values
                    // replaced by empty strings.
                    if (purchase != null) {
                        String signature = purchase.getSignature() == null ? "" : purchase.getSignature();
                        object.put("signature", signature);
                        object.put("sig", nH.lookupStrings(new String[]{GlobalData.getPtInfo().appUser, GlobalData.getPtInfo().skuID, GTSDK.shared.gameInfo.gameID, GlobalData.getPtInfo().serverID, GlobalData.getPtInfo().appTransID, GlobalData.getPtInfo().addInfo, tranID, signature, ANDROID_CHANNEL}));
                        object.put("sKu", purchase.getSku() == null ? "" : purchase.getSku());
                        object.put("res", purchase.getOriginalJson() == null ? "" : purchase.getOriginalJson());
                    }
                    object.put("currencyCode", currency);

                    // Every call in this class passes null here, so "inventory" is never sent from
                    // this class.
                    if (inv != null)
                        object.put("inventory", inv.toString());


                    final HashMap<String, String> params = new HashMap<>();
                    params.put("do", "Log.writeLogIAP");
                    params.put("purchasing_data", object.toString());

                    params.put("action", methodname);
                    if (result != null)
                        params.put("IabResult", result.getResponse() + (result.getMessage() == null ? "" : result.getMessage()));

                    API api = GTAPIClient.getService(BasePaymentAdapter.getWalletRoot(), API.class);
                    api.sendLog(params).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            Log.d("PaymentSDK", "Writelog success");
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            // Only network failures resend the log, since any HTTP reply reaches
                            // onResponse. The same log is sent again each time, with no limit.
                            writeLogIAP(tranID, purchase, methodname, result, null);
                        }
                    });


                } catch (JSONException e1) {
                    // A JSON error drops this log entry without sending it.
                    e1.printStackTrace();
                }
            }
        });
    }
}
