/*
 * Routes payment and reward calls to one payment adapter that BasePaymentAdapter.create loads by
 * class name. The adapter sits in a static field and is created lazily: init creates it, and pay,
 * checkItemReward and verifyRewared each try again while it is still null, so they work without an
 * earlier init. pay first brings up MainActivity and starts the adapter only from its onReady
 * callback, while the reward calls go to the adapter directly. onActivityResult on the shared
 * instance forwards results once an adapter exists.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

public class GTPaymentManager {

    public enum EnviromentMode {
        DEVELOPMENT, PRODUCTION, SANBOX
    }

    public static GTPaymentManager shared = null;
    private static BasePaymentAdapter pAdapter = null;
    /**
     * Class name handed to BasePaymentAdapter.create; if create yields null, pay reports an
     * exception through Utils.throwException and the reward methods silently do nothing.
     */
    private static final String PAYMENT_ADAPTER_CLASS = "vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter";

    public static void init(){
        // Each call replaces shared, but an adapter that already exists is kept.
        shared = new GTPaymentManager();
        if (pAdapter == null)
            pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
    }

    public static void pay(Activity act, @NonNull final PaymentInfo paymemtInfo, @NonNull final PaymentListener listener) {
        Utils.setActivity(act);
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                if (pAdapter == null)
                    pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);

                if (pAdapter != null) {
                    // The start is skipped while the adapter reports isProcessing, so a second pay
                    // during a running payment is dropped and its listener gets no callback.
                    if(!pAdapter.isProcessing) {
                        pAdapter.start(paymemtInfo, listener);
                    }
                } else {
                    Utils.throwException(new Exception("Hasnt implementation gtpaymentKit"));
                }
            }
        });
    }

    public static void checkItemReward(final CheckHasRewardListener checkHasRewardListener){
        if (pAdapter == null)
            pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
        if (pAdapter != null){
            pAdapter.checkItemReward(checkHasRewardListener);
        }
    }

    public static void verifyRewared(final RewardInfo rewardInfo, final VerifyRewardListener verifyRewardListener){
        if( pAdapter == null )
            pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
        if(pAdapter != null){
            pAdapter.verifyRewared(rewardInfo, verifyRewardListener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("GTSDK_LOG", "Payment onActivityResult");
        if (pAdapter != null) {
            pAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }
}
