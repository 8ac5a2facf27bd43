/*
 * Runs an in-game purchase as a chain of asynchronous steps: start checks the user ID and calls
 * checkIP, whose country result fills the parameter map that getBalance posts to
 * check_balance.php. The balance reply either ends the flow with an alert or hands the order, with
 * the server's embedded data, to pay, which opens ZmpService.pay. After a completed or SMS
 * payment, checkMemcache polls check_memcache.php up to twice, two seconds apart, and maps the
 * billing code to success, failure, a processing notice or a full restart. State is shared through
 * the inherited paymentInfo and listener fields, and the server's wTransID is written into
 * paymentInfo so that pay and the polling read it back as the transaction ID. Outcomes reach
 * onSuccess, onFail, onCancel or onProcessing, often only after the user dismisses an alert.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import vn.zg.py.zmpsdk.R;
import vn.zg.py.zmpsdk.ZmpService;
import vn.zg.py.zmpsdk.entity.DPayload;
import vn.zg.py.zmpsdk.entity.IPInfo;
import vn.zg.py.zmpsdk.entity.ZPPtInfo;
import vn.zg.py.zmpsdk.entity.ZPPtItem;
import vn.zg.py.zmpsdk.entity.ZPPtResult;
import vn.zg.py.zmpsdk.listener.ZPPaymentListener;
import vn.zg.py.zmpsdk.util.HMACUtil;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Tracker;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.network.GTAPIClient;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

/**
 * Relies on inherited members: the paymentInfo and listener fields, getWalletRoot, the
 * onSuccess/onFail/onCancel/onProcessing callbacks and the ORDER_SUCCESS, POPUP_SHOW and form-show
 * status codes used in getBalance.
 */
public class PaymentAdapter extends BasePaymentAdapter {
    /**
     * Values of the ErrorCode returned by check_memcache.php: 1 means a record for the transaction
     * was found, -1 means none was found yet, which leads to one delayed retry.
     */
    public final static int KEY_EXIST = 1;
    public final static int KEY_NOT_EXIST = -1;

    /**
     * Concatenates each item's fields joined by '.', with no separator between items; a null list
     * gives "" and an empty list also gives "" because the builder stays empty. Example: items
     * (a1, Gem, 100, 2) and (b2, Coin, 50, 1) give "a1.Gem.100.2b2.Coin.50.1".
     */
    private static String buildItemMac(List<ZPPtItem> pPaymentItems) {
        String s = "";
        if (pPaymentItems != null) {
            StringBuilder sb = new StringBuilder(256);
            ZPPtItem pPaymentItem;
            // The append sits in the loop's update clause, so it runs after the body has fetched
            // pPaymentItem with next(); each item is therefore appended exactly once.
            for (Iterator<ZPPtItem> iterator = pPaymentItems.iterator(); iterator.hasNext(); sb.append(pPaymentItem.itemID)
                    .append('.')
                    .append(pPaymentItem.itemName)
                    .append('.')
                    .append(pPaymentItem.itemPrice)
                    .append('.')
                    .append(pPaymentItem.itemQuantity)) {
                pPaymentItem = iterator.next();
            }

            s = sb.toString();
        }
        return s;
    }

    /**
     * Builds the signed message as appID|appTransID|appUser|appTime|items|embedData, with the
     * items part taken from buildItemMac, and returns its hex HMAC.
     */
    private static String generateHMAC(ZPPtInfo pPaymentInfo, int pSecurityMode, String pSecretKey) {
        StringBuilder stringBuilder = new StringBuilder(256);
        stringBuilder.append(pPaymentInfo.appID)
                .append('|')
                .append(pPaymentInfo.appTransID)
                .append('|')
                .append(pPaymentInfo.appUser)
                .append('|')
                .append(pPaymentInfo.appTime)
                .append('|')
                .append(buildItemMac(pPaymentInfo.items))
                .append('|')
                .append(pPaymentInfo.embedData);
        // The HMAC algorithm is looked up in HMACUtil.HMACS by pSecurityMode, and the message is
        // keyed with pSecretKey.
        String hmac = HMACUtil.HMacHexStringEncode(HMACUtil.HMACS.get(pSecurityMode), pSecretKey, stringBuilder.toString());

        return hmac;
    }

    @Override
    public void start(PaymentInfo info, PaymentListener listener) {
        // The checks below read the inherited paymentInfo field rather than the info argument,
        // after super.start has run.
        super.start(info, listener);
        // Without a user ID the flow stops here: the alert is shown and onFail is reported only
        // once the user presses OK.
        if (TextUtils.isEmpty(paymentInfo.getUserID())) {
            Utils.showAlert("UserID is empty", R.string.button_ok, new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    onFail("UserID is empty");
                }
            });
        } else {
            // The progress hub stays visible across the IP and balance requests; the balance and
            // failure handlers hide it.
            GTSDK.shared.showHub();
            Utils.printLog("Starting balance checking...");
            this.checkIP();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void checkItemReward(CheckHasRewardListener checkHasRewardListener) {
    }

    @Override
    public void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener verifyRewardListener) {
    }

    private void getBalance(HashMap<String, String> params) {
        // Posts the parameters built in checkIP to check_balance.php under the wallet root; the
        // reply decides whether to finish, ask the user, open the payment form or cancel.
        String url = this.getWalletRoot() + "/check_balance.php";
        Request.post(url, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                // The hud is hidden before parsing, so every branch below, including pay, starts
                // with it hidden; pay shows it again.
                GTSDK.shared.hideHud();
                Utils.printLog("check balance response: " + object.toString());
                try {
                    // All four keys must be present: a missing key or wrong type throws and lands
                    // in the catch below, which reports onFail.
                    int errorCode = object.getInt("ErrorCode");
                    final String content = object.getString("Content");
                    // The server's wTransID is stored as the AppTxID before the switch, so pay
                    // passes it as txnid and checkMemcache later sends it as TransactionID.
                    paymentInfo.setAppTxID(object.getString("wTransID"));
                    final String Embedded_data = object.getString("Embedded_data");

                    switch (errorCode) {
                        case ORDER_SUCCESS: {
                            Utils.showAlert(content, R.string.button_ok, new GTDialog.GTDialogAction() {
                                @Override
                                public void handle() {
                                    onSuccess();
                                }
                            });
                            break;
                        }
                        // Two-button dialog: cancel reports onCancel, while recharge opens the
                        // payment form with the server's Embedded_data.
                        case POPUP_SHOW: {
                            String title = Utils.getString(R.string.title_annouce);
                            String cancel = Utils.getString(R.string.button_cancel);
                            String recharge = Utils.getString(R.string.button_recharge_money);

                            Utils.showAlert(title, content, cancel, new GTDialog.GTDialogAction() {
                                @Override
                                public void handle() {
                                    onCancel();
                                }
                            }, recharge, new GTDialog.GTDialogAction() {
                                @Override
                                public void handle() {
                                    pay(paymentInfo, Embedded_data);
                                }
                            });
                            break;
                        }
                        // This status skips the dialog and opens the payment form straight away.
                        case ZALO_FORM_SHOW: {
                            pay(paymentInfo, Embedded_data);
                            break;
                        }
                        // Any other status shows the server's Content and ends as a cancel, not a
                        // failure.
                        default: {
                            Utils.showAlert(content, R.string.button_ok, new GTDialog.GTDialogAction() {
                                @Override
                                public void handle() {
                                    onCancel();
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    // The failure text includes the exception message, and the same text is passed
                    // to onFail after the alert is dismissed.
                    final String message = Utils.getString(R.string.mess_payment_processing_handle, ex.getMessage());
                    Utils.showAlert(message, R.string.button_ok, new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            onFail(message);
                        }
                    });
                }
            }

            @Override
            public void fail(Error error) {
                GTSDK.shared.hideHud();
                // A transport failure shows a generic network error and reports it through onFail
                // after OK is pressed.
                final String message = Utils.getString(R.string.payemt_network_error);
                Utils.showAlert(message, R.string.button_ok, new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                        onFail(message);
                    }
                });
            }
        });
    }

    /**
     * Copies the order from info into a ZPPtInfo and starts the payment screen on the current
     * activity; info is final because the listener callbacks below reuse it for polling.
     */
    private void pay(final PaymentInfo info, String embedData) {
        GTSDK.shared.showHub();
        ZPPtInfo paymentInfo = new ZPPtInfo();
        // accountID is the HmacMD5 hex of the user ID keyed with the game secret key, not the raw
        // user ID.
        paymentInfo.accountID = HMACUtil.HMacHexStringEncode("HmacMD5", GTSDK.shared.gameInfo.secrectKey, info.getUserID());
        paymentInfo.appTime = System.currentTimeMillis();
        paymentInfo.appTransID = info.getAppTransID();
        paymentInfo.txnid = info.getAppTxID();
        // appID is set only when paymentAppID is non-empty; otherwise ZPPtInfo keeps its default
        // appID.
        if (!TextUtils.isEmpty(GTSDK.shared.gameInfo.paymentAppID)) {
            paymentInfo.appID = Long.parseLong(GTSDK.shared.gameInfo.paymentAppID);
        }
        paymentInfo.amount = info.getAmount();
        paymentInfo.description = info.getDescription();
        // embedData is the Embedded_data string returned by check_balance.php, passed through
        // unchanged.
        paymentInfo.embedData = embedData;
        paymentInfo.skuID = info.getItemID();
        paymentInfo.appUser = info.getUserID();
        paymentInfo.serverID = info.getServerID();
        paymentInfo.displayName = info.getItemDisplayName();
        paymentInfo.addInfo = info.getAddInfo();
        Utils.printLog("Payment Info: " + paymentInfo.toString());
        // Each listener method here delegates to the adapter; onComplete and onSMSCallBack both
        // start the memcache polling.
        ZmpService.pay(Utils.getActivity(), paymentInfo, new ZPPaymentListener() {
            @Override
            public void onComplete(ZPPtResult pPaymentResult) {
                // The hub is shown while polling runs; checkMemcache only schedules the first
                // check, so the tracking code below runs before any server reply.
                GTSDK.shared.showHub();
                Utils.printLog("IAP Complete");
                checkMemcache(info);
                String amountStr = "", _amountStore = "";
                try {
                    DPayload payload = new DPayload();
                    // The developer payload of the purchase is parsed as a DPayload to get
                    // currency, display amount and micro amount for tracking.
                    payload = payload.fromJsonString(pPaymentResult.purchase.getDeveloperPayload());

                    String currency = payload.currency;
                    amountStr = payload.amount;
                    // Integer division from micro units: amountMicro "2500000000" gives 2500, and
                    // any fraction is dropped, so "2500500000" also gives 2500.
                    long amount = Long.valueOf(payload.amountMicro) / 1000000;
                    // Converting through Double and back leaves the long unchanged, so
                    // _amountStore is the whole-unit amount as text, e.g. "2500".
                    _amountStore = String.valueOf(Double.valueOf(amount).longValue());
                    // An empty currency in the payload falls back to "VND".
                    Tracker.SendAFLogTracking(Utils.getActivity(), amountStr, _amountStore, pPaymentResult.channelID, info.getItemID(),
                            TextUtils.isEmpty(currency) ? "VND" : currency);
                    Utils.printLog("Appflyer tracking payment in the first time");
                } catch (Exception e) {
                    Utils.printLog("Error Tracking: " + e.getMessage());
                    Utils.printLog("Starting write log in the second time");
                    Tracker.SendAFLogTracking(Utils.getActivity(), amountStr, _amountStore, pPaymentResult.channelID, info.getItemID(),
                            "VND");
                    Utils.printLog("Ending of write log in the second time");
                }
            }

            @Override
            public void onCancel() {
                // Qualified with PaymentAdapter.this because this anonymous listener has its own
                // onCancel and onFail; an unqualified call would call the listener method itself
                // again.
                PaymentAdapter.this.onCancel();
            }

            @Override
            public void onSMSCallBack(String appTransID) {
                // The SMS path polls the same way as onComplete but sends no tracking event.
                Utils.printLog("SMS Callback");
                GTSDK.shared.showHub();
                checkMemcache(info);
            }

            @Override
            public void onFail(String message) {
                PaymentAdapter.this.onFail(message);
            }
        });
    }

    private void checkMemcache(final PaymentInfo info) {
        // new Handler() binds to the looper of the calling thread, so this must be called from a
        // thread that has one. The first check runs 2000 ms later with retry set, giving a
        // timeline of 2 s for the first check and 4 s for the second.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkMemcache(info, true);
            }
        }, 2000);
    }

    /**
     * Asks check_memcache.php whether the wallet transaction has been recorded; retry true allows
     * one more attempt 2 s later when ErrorCode is KEY_NOT_EXIST, and retry false ends in the
     * processing notice.
     */
    private void checkMemcache(final PaymentInfo info, final Boolean retry) {
        HashMap<String, String> params = new HashMap<>();
        params.put("UserID", info.getUserID());
        params.put("TransactionID", info.getAppTxID());
        // The signature is built by nH.lookupStrings from the user ID and wallet transaction ID,
        // in that order.
        params.put("Sig", nH.lookupStrings(new String[]{info.getUserID(), info.getAppTxID()}));

        String url = this.getWalletRoot() + "/check_memcache.php";
        Request.post(url, params, new RequestListener() {
            @Override
            public void fail(Error error) {
                GTSDK.shared.hideHud();
                // A transport failure names the app transaction ID and ends as a cancel, not a
                // failure.
                Utils.showAlert(Utils.getString(R.string.mess_payment_failure_handle, info.getAppTransID()), R.string.button_ok, new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                        onCancel();
                    }
                });
            }

            @Override
            public void success(JSONObject object) {
                try {
                    int errorCode = object.getInt("ErrorCode");
                    final String content = object.getString("Content");
                    // ErrorCodeBilling arrives as a string and is parsed for every ErrorCode, so a
                    // missing or non-numeric value sends even the not-found case to the catch
                    // below.
                    int ErrorCodeBilling = Integer.parseInt(object.getString("ErrorCodeBilling"));
                    switch (errorCode) {
                        case KEY_NOT_EXIST: {
                            // First miss: check again after 2000 ms with retry false, leaving the
                            // hub visible.
                            if (retry) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkMemcache(info, false);
                                    }
                                }, 2000);
                            } else {
                                // Second miss: the payment is reported as still being processed
                                // through onProcessing, not as a failure.
                                GTSDK.shared.hideHud();
                                Utils.showAlert(Utils.getString(R.string.mess_payment_trxbeinghandled, info.getAppTransID()), R.string.button_ok, new GTDialog.GTDialogAction() {
                                    @Override
                                    public void handle() {
                                        onProcessing();
                                    }
                                });
                            }
                            break;
                        }
                        case KEY_EXIST: {
                            // Billing code 3 is treated as a completed purchase, 1 restarts the
                            // whole flow from start with the same info and listener, and any other
                            // code fails with the server Content plus the app transaction ID.
                            if (ErrorCodeBilling == 3) {
                                Utils.showAlert(content, R.string.button_ok, new GTDialog.GTDialogAction() {
                                    @Override
                                    public void handle() {
                                        onSuccess();
                                    }
                                });
                            } else if (ErrorCodeBilling == 1) {
                                start(info, listener);
                            } else {
                                Utils.showAlert(content, R.string.button_ok, new GTDialog.GTDialogAction() {
                                    @Override
                                    public void handle() {
                                        onFail(content + "\n" + Utils.getString(R.string.mess_patment_tid, info.getAppTransID()));
                                    }
                                });
                            }
                            GTSDK.shared.hideHud();
                            break;
                        }
                        // An unexpected ErrorCode is reported as a failure with a message naming
                        // the app transaction ID.
                        default: {
                            GTSDK.shared.hideHud();
                            final String message = Utils.getString(R.string.mess_payment_processing_handle, info.getAppTransID());
                            Utils.showAlert(message, R.string.button_ok, new GTDialog.GTDialogAction() {
                                @Override
                                public void handle() {
                                    onFail(message);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Parse errors take the same failure path as an unexpected ErrorCode.
                    GTSDK.shared.hideHud();
                    final String message = Utils.getString(R.string.mess_payment_processing_handle, info.getAppTransID());
                    Utils.showAlert(message, R.string.button_ok, new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            onFail(message);
                        }
                    });
                }
            }
        });
    }

    /**
     * First network step of the flow: asks the payment host about the caller's IP and, when a
     * country comes back, builds the check_balance parameters and calls getBalance.
     */
    public void checkIP() {
        HashMap<String, String> params = new HashMap<>();
        params.put("do", "FilterIPW.active");
        params.put("os", "android");
        params.put("package_name", MainActivity.currentActivity.getPackageName());
        params.put("network", "");
        params.put("pay_3", "");
        params.put("sdk_version", Utils.getVersionGame());

        // Uses paymentURL with a trailing "/" when it is set, and otherwise a host built from the
        // game ID.
        String baseUrl = GTSDK.shared.gameInfo.paymentURL != null ? GTSDK.shared.gameInfo.paymentURL + "/" : "https://login." + GTSDK.shared.gameInfo.gameID + ".pay.example/";
        // The API interface below turns the parameter map into the query string of a POST, and
        // enqueue delivers the reply asynchronously to the callbacks.
        API api = GTAPIClient.getService(baseUrl, API.class);
        Call<IPInfo> call = api.checkIP(params);
        call.enqueue(new Callback<IPInfo>() {
            @Override
            public void onResponse(Call<IPInfo> call, Response<IPInfo> response) {
                // No body, or one without a country, ends in the network error.
                if (response.body() != null && !TextUtils.isEmpty(response.body().getCountry())) {
                    String country = response.body().getCountry();
                    if (!TextUtils.isEmpty(country)) {
                        // This map holds the order from the inherited paymentInfo plus game and
                        // device data; it is separate from the IP-check params above.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("UserID", paymentInfo.getUserID());
                        params.put("ItemID", paymentInfo.getItemID());
                        params.put("ServerID", paymentInfo.getServerID());
                        params.put("GameID", GTSDK.shared.gameInfo.gameID);
                        params.put("Amount", String.valueOf(paymentInfo.getAmount()));
                        params.put("appTransID", paymentInfo.getAppTransID());
                        params.put("private_key", GTSDK.shared.gameInfo.secrectKey);
                        params.put("addInfo", paymentInfo.getAddInfo());
                        params.put("lang", Locale.getDefault().getLanguage());
                        // The same detected country is sent under both country and country_login.
                        params.put("country", country);
                        params.put("country_login", country);
                        params.put("advertising_id", Utils.getAdID());
                        // The signature covers user ID, app transaction ID, item ID, server ID,
                        // game ID, amount and secret key, in that order.
                        params.put("Sig", nH.lookupStrings(new String[]{paymentInfo.getUserID(), paymentInfo.getAppTransID(),
                                paymentInfo.getItemID(), paymentInfo.getServerID(), GTSDK.shared.gameInfo.gameID, String.valueOf(paymentInfo.getAmount()),
                                GTSDK.shared.gameInfo.secrectKey}));
                        params.put("os_name", "android");
                        params.put("sdk_version", Utils.getVersionGame());
                        params.put("package_name", MainActivity.currentActivity.getPackageName());

                        // getBalance is called only here, so a balance check always follows a
                        // successful IP lookup.
                        getBalance(params);
                    }
                } else {
                    GTSDK.shared.hideHud();
                    Utils.showAlert(Utils.getString(R.string.payemt_network_error), R.string.button_ok, new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            onFail(Utils.getString(R.string.payemt_network_error));
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<IPInfo> call, Throwable t) {
                // A failed call, unlike an empty reply, never reaches getBalance; it ends with the
                // network error and onFail.
                GTSDK.shared.hideHud();
                final String message = Utils.getString(R.string.payemt_network_error);
                Utils.showAlert(message, R.string.button_ok, new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                        onFail(message);
                    }
                });
            }
        });
    }

    /**
     * Retrofit service used only by checkIP: each entry of the map becomes a query parameter on a
     * POST to "/".
     */
    interface API {
        @POST("/")
        Call<IPInfo> checkIP(@QueryMap Map<String, String> params);
    }

}
