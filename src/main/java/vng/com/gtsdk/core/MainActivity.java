/*
 * Hosts the SDK's UI in a single shared activity. show either starts the activity and keeps the
 * caller's callback until onCreate runs, or runs the callback at once when the activity already
 * exists. The activity registers itself in a static field and with Utils. It forwards start, stop
 * and activity results to the social, payment and login managers. A loading overlay ("hub") is
 * detached at creation and re-attached or removed on the main thread by the show and hide methods.
 */
package vng.com.gtsdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class MainActivity extends FragmentActivity {
    /**
     * Set in onCreate and cleared in onDestroy. show uses it to decide whether a new activity must
     * be launched.
     */
    public static MainActivity currentActivity = null;
    /**
     * Holds the pending callback from show until onCreate runs it. It is cleared on destroy.
     */
    private static MainActivityStatus activityStatus = null;

    /**
     * When the activity is already alive, onReady runs right away on the caller's thread.
     * Otherwise it runs later, inside onCreate.
     */
    public static void show(Context context, MainActivityStatus _activityStatus) {
        if (currentActivity == null) {
            activityStatus = _activityStatus;
            Intent myIntent;
            myIntent = new Intent(context, MainActivity.class);
            context.startActivity(myIntent);
        } else {
            _activityStatus.onReady();
        }
    }

    RelativeLayout mainView;
    RelativeLayout hub;
    TextView lblHubTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        Utils.setActivity(this);

        setContentView(R.layout.gt_main_activity);

        mainView = (RelativeLayout)findViewById(R.id.mainView);
        hub = (RelativeLayout)findViewById(R.id.hub);
        // The title label is looked up before the hub is detached, so it stays reachable while the
        // hub is off-screen.
        lblHubTitle = (TextView)hub.findViewById(R.id.lblTitle);

        {
            // The hub is part of the layout but starts hidden. showHub adds it back to mainView.
            mainView.removeView(hub);
        }

        if(activityStatus != null) {
            activityStatus.onReady();
        }

        // Without the SDK singleton, this activity finishes itself and rebuilds the singleton with
        // itself as the context. The pending callback above has already run by this point.
        if(GTSDK.shared == null) {
            this.finish();
            GTSDK.shared = new GTSDK();
            GTSDK.shared.reInitMember(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both fields lets the next show call launch a fresh activity.
        currentActivity = null;
        activityStatus = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        GTSocialManager.shared.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GTSocialManager.shared.onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back never closes this activity directly. It
        // only dismisses the current controller, and only when that controller allows it.
        ViewController currentVC = GTSDK.shared.currentViewController();
        if(currentVC != null && currentVC.allowBackButton) {
            GTSDK.shared.dismissController();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the payment, social and login managers, in that order.
        GTPaymentManager.shared.onActivityResult(requestCode, resultCode, data);
        Utils.printLog("onActivityResult: " + requestCode + " - " + resultCode);
        GTSocialManager.shared.onActivityResult(requestCode, resultCode, data);
        GTLoginManager.shared.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void addView(View view, RelativeLayout.LayoutParams pr) {
        mainView.addView(view, pr);
    }

    public void removeView(View view) {
        mainView.removeView(view);
    }

    public interface MainActivityStatus {
        void onReady();
    }

    /**
     * The flag changes on the calling thread while the view change is posted. Repeated calls
     * before the post runs therefore cannot add or remove the hub twice.
     */
    boolean isShowHub = false;

    public void showHub() {
        if(!isShowHub) {
            isShowHub = true;
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // This variant hides the title, so an earlier message does not linger.
                    lblHubTitle.setVisibility(View.GONE);
                    mainView.addView(hub);
                }
            });
        }
    }

    public void showHub(final String message) {
        if(!isShowHub) {
            isShowHub = true;
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    lblHubTitle.setVisibility(View.VISIBLE);
                    lblHubTitle.setText(message);
                    mainView.addView(hub);
                }
            });
        }
    }

    public void hideHub() {
        if(isShowHub) {
            isShowHub = false;
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mainView.removeView(hub);
                }
            });
        }
    }
}
