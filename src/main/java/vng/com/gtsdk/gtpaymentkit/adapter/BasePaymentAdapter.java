/*
 * Base for payment adapters. create builds a concrete adapter from its class name. start shows the
 * hub, stores the payment and listener, and marks the adapter busy. A flow then ends through one
 * of the protected terminal methods, and each of them clears isProcessing, forwards to the
 * listener and closes the SDK, so one of them should run after each start.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.content.Intent;

import java.lang.reflect.Constructor;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

public abstract class BasePaymentAdapter {
    protected static final int POPUP_SHOW = 1;
    protected static final int ZALO_FORM_SHOW = 2;
    protected static final int ORDER_SUCCESS = 3;

    protected PaymentInfo paymentInfo;
    protected PaymentListener listener;

    /**
     * Static, so a URL set through any adapter or cached by getWalletRoot is shared by all
     * adapters.
     */
    private static String WALLET_URL = null;

    public void setWalletUrl(String url){
        WALLET_URL = url;
    }
    /**
     * True from start until one of the terminal methods runs.
     */
    public Boolean isProcessing = false;
    
    public abstract void checkItemReward(CheckHasRewardListener listener);
    public abstract void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener listener);
	
    /**
     * The URL is the walletURL setting, else built from the game id, on the first call unless
     * setWalletUrl ran first. Once set, it is kept, so later game id changes are not reflected.
     */
    public static final String getWalletRoot() {
        if (WALLET_URL == null)
            WALLET_URL = GTSDK.shared.gameInfo.walletURL != null ? GTSDK.shared.gameInfo.walletURL : "https://wallet." + GTSDK.shared.gameInfo.gameID + ".g6.gamewallet.example";
        return WALLET_URL;
    }
        
    /**
     * The class needs a public no-argument constructor; any failure, including a class that is not
     * a BasePaymentAdapter, returns null.
     */
    public static BasePaymentAdapter create(String className) {
        try {
            Class<?> adapterClass = Class.forName(className);
            Constructor<?> constructor = adapterClass.getConstructor();
            constructor.setAccessible(true);
            return (BasePaymentAdapter) constructor.newInstance();
        } catch (Exception e) {
            // ignore exception
        }
        return null;
    }

    public void start(PaymentInfo paymentInfo, PaymentListener listener) {
        // start only shows the hub and stores state; it launches no payment itself.
        MainActivity.currentActivity.showHub();

        this.isProcessing = true;
        this.paymentInfo = paymentInfo;
        this.listener = listener;
    }

    /**
     * Does nothing here; an adapter must override it to react to activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Each terminal method uses the listener stored by start, so start must have run first.
     */
    protected void onSuccess() {
        this.isProcessing = false;
        this.listener.onSuccess();
        GTSDK.shared.close();
    }

    protected void onProcessing() {
        this.isProcessing = false;
        this.listener.onProcessing();
        GTSDK.shared.close();
    }

    protected void onFail(String message) {
        this.isProcessing = false;
        this.listener.onFail(message);
        GTSDK.shared.close();
    }

    protected void onCancel() {
        this.isProcessing = false;
        this.listener.onCancel();
        GTSDK.shared.close();
    }
}
