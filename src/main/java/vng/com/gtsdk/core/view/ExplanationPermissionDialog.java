/*
 * Shows a non-cancelable, untitled dialog that explains a permission request and reports the
 * user's choice to an ExplanationListener. onCreate inflates the layout, wires both buttons and
 * registers onGlobalLayout on the main layout. After layout passes, onGlobalLayout caps that
 * layout's height by screen density. setup fills in the texts and works only once onCreate has
 * run.
 */
package vng.com.gtsdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class ExplanationPermissionDialog extends Dialog implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * May be null; both click handlers check it before calling.
     */
    private ExplanationListener listener;

    private Button btnOK, btnDeny;

    public ExplanationPermissionDialog(Activity context, ExplanationListener listener) {
        super(context);
        this.listener = listener;
    }

    public interface ExplanationListener {
        void onComplete();
        void onCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gt_explaination_permission);
        // The listener is registered before the content is measured, so onGlobalLayout sees a real
        // height. It is never removed, so it also runs on every later layout pass.
        findViewById(R.id.main_layout).getViewTreeObserver().addOnGlobalLayoutListener(this);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the Deny handler, this one does not dismiss the dialog.
                if (listener != null) listener.onComplete();
            }
        });

        btnDeny = (Button) findViewById(R.id.btnDeny);
        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onCancel();
                dismiss();
            }
        });

    }

    /**
     * Must be called after onCreate, that is after the dialog is shown, because btnOK and btnDeny
     * are still null before then.
     */
    public void setup(String title, String message, String agree, String cancel) {
        TextView tvtitle = (TextView) this.findViewById(R.id.txtvTitleExplaination);
        tvtitle.setText(title);

        TextView tvcontent = (TextView) this.findViewById(R.id.permission_context);
        tvcontent.setText(message);

        btnOK.setText(agree);

        btnDeny.setText(cancel);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            Utils.printLog("Touch outside the dialog ******************** ");
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public void onGlobalLayout() {
        int sizeLayout;
        // Screen metrics come from the activity held by Utils, not from this dialog's own context.
        Activity act = Utils.getActivity();
        Display display = act.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int deviceWidth = metrics.widthPixels;
        int deviceHeight = metrics.heightPixels;
        Utils.printLog(deviceWidth + ":" + deviceHeight + ";" + metrics.density);

        // Picks a height cap in pixels from the density bucket. For example, high density (240
        // dpi, density 1.5) gives 240 * 1.5 = 360 px. Any bucket above high falls to the default,
        // so density 2.0 gives 300 * 2.0 = 600 px.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                sizeLayout = (int) (120 * metrics.density);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                sizeLayout = (int) (160 * metrics.density);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                sizeLayout = (int) (240 * metrics.density);
                break;
            default:
                sizeLayout = (int) (300 * metrics.density);
        }

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        // The layout only ever shrinks. A layout at or below the cap is left alone, so the
        // relayout triggered by setLayoutParams does not change it again.
        if (mainLayout.getHeight() > sizeLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sizeLayout);
            mainLayout.setLayoutParams(params);
        }

    }
}
