/*
 * Shares one payment session across the process through static fields. setApplication overwrites
 * the owner activity, listener and payment info together, so each new payment replaces the
 * previous one's values. The getters return whatever the last call stored.
 */
package vn.zg.py.zmpsdk.entity;

import android.app.Activity;
import android.content.Context;

import vn.zg.py.zmpsdk.listener.ZPPaymentListener;

public class GlobalData {


    private static Activity mApplication = null;

    public static void setApplication(Activity pActivity, ZPPaymentListener paymentListener, ZPPtInfo pPtInfo) {
        zpPaymentListener = paymentListener;
        mApplication = pActivity;
        mPtInfo = pPtInfo;
    }

    public static Context getApplication() {
        if (mApplication == null) {
            return null;
        }
        // Returns the stored activity's base context rather than the activity itself; this is null
        // before setApplication has run.
        return mApplication.getBaseContext();
    }

    public static Activity getOwnerActivity() {
        return mApplication;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //============================= PAYMENT
    private static ZPPtInfo mPtInfo = null;

    public static ZPPaymentListener zpPaymentListener;

    public static ZPPtInfo getPtInfo() {
        return mPtInfo;
    }
}
