/*
 * Base for payment-channel adapters that run inside an owning activity. Subclasses supply setup,
 * the purchase flow, event handling, the channel identity and cleanup. The base keeps the owner
 * activity and offers one shared dialog that ends the payment with an error message.
 */
package vn.zg.py.zmpsdk.iabservice;

import android.app.Activity;

import vn.zg.py.zmpsdk.R;
import vn.zg.py.zmpsdk.entity.GlobalData;
import vn.zg.py.zmpsdk.pycommon.DOnEvent;
import vn.zg.py.zmpsdk.view.PtClActivity;

import vng.com.gtsdk.core.view.GTDialog;

public abstract class AdapterBase {
    /**
     * Stays null when the constructor gets a null activity, and getOwnerActivity then returns
     * null.
     */
    protected Activity mOwnerActivity = null;
    protected boolean mIsSuccess = false;
    private int mRetryGetStatusCount = 0;

    public AdapterBase(PtClActivity pOwnerActivity) {
        if (pOwnerActivity != null) {
            mOwnerActivity = pOwnerActivity;
        }
    }

    private AdapterBase getAdapter() {
        return this;
    }

    private String getSimpleName() {
        // Strips every "Adapter" in the class name, so AdapterGoogleIAB gives "GoogleIAB".
        return this.getClass().getSimpleName().replace("Adapter", "");
    }
    /**
     * Get activity that adapter references
     */
    public Activity getOwnerActivity() {
        return mOwnerActivity;
    }

    // ------------------------------------------------------------------
    /**
     * Initialize the adapter
     */
    public abstract void init();

    // ------------------------------------------------------------------
    /**
     * Check if the adapter will start SDK screen immediately
     * @return true if the adapter will start the screen immediately
     */
    public boolean isStartImmediately() {
        // The default is not to start at once; AdapterGoogleIAB overrides this to return true.
        return false;
    }

    // ------------------------------------------------------------------
    /**
     * Destroy all objects and release memories
     */
    public abstract void onFinish();

    // ------------------------------------------------------------------
    public abstract String getChannelName();

    // ------------------------------------------------------------------
    public abstract String getChannelID();

    // ------------------------------------------------------------------
    /**
     * Start the purchase flow
     */
    public abstract void startPurchaseFlow();

    // ------------------------------------------------------------------
    /**
     * Callback event that activity receive
     */
    public abstract Object onEvent(DOnEvent pDOnEvent);

    // ------------------------------------------------------------------
    protected void terminateAndShowDialog(final String pMessage) {
        // The OK button is the only way out of this dialog, so the payment ends only after the
        // user confirms the message.
        GTDialog.Builder bd = new GTDialog.Builder(getOwnerActivity());
        bd.setTitle(getOwnerActivity().getString(R.string.mto_txt_notification));
        bd.setMessage(pMessage);
        bd.setPositiveButton("OK", new GTDialog.GTDialogAction() {
            @Override
            public void handle() {
                // Finishes the activity held by GlobalData, then this adapter's own activity, then
                // reports the same message as a failure to the global payment listener.
                GlobalData.getOwnerActivity().finish();
                mOwnerActivity.finish();
                GlobalData.zpPaymentListener.onFail(pMessage);
            }
        });
        GTDialog dialog = new GTDialog(getOwnerActivity());
        dialog.setBuilder(bd);
        dialog.show();
    }
}
