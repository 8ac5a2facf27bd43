/*
 * Shows a borderless loading dialog with a transparent window background. The constructor flags
 * decide whether the back key cancels it. The layout shown is picked from two by an integer.
 */
package vn.zg.py.zmpsdk.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import vn.zg.py.zmpsdk.R;

public class LoadingDialog extends Dialog {


    /**
     * Set only by the three- and four-argument constructors; the other constructors leave both
     * flags at their default false.
     */
    private boolean isBackEnable;
    private boolean isTouchOutSide;
    private int layoutType;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        layoutType = 0;
    }

    public LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        layoutType = 0;
    }

    public LoadingDialog(Context context, boolean _isBack, boolean _isOutSide) {
        super(context);
        isBackEnable = _isBack;
        isTouchOutSide = _isOutSide;
        layoutType = 0;
    }

    public LoadingDialog(Context context, boolean _isBack, boolean _isOutSide,int switchlayout) {
        super(context);
        isBackEnable = _isBack;
        isTouchOutSide = _isOutSide;
        layoutType=switchlayout;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, otherwise Android throws
        // when the feature is requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(isBackEnable);
        setCanceledOnTouchOutside(isTouchOutSide);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // A value of 0 gives the payment loading layout. Any other value, such as 1 or -1, gives
        // the authentication layout.
        if (layoutType==0)
            setContentView(R.layout.mto_payment_loading);
        else
            setContentView(R.layout.mto_authentication_loading);

        setCanceledOnTouchOutside(false);
    }
}
