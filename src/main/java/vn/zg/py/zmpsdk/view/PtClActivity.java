package vn.zg.py.zmpsdk.view;

import android.content.Intent;
import android.os.Bundle;

import vn.zg.py.zmpsdk.iabservice.AdapterBase;
import vn.zg.py.zmpsdk.iabservice.AdapterGoogleIAB;
import vn.zg.py.zmpsdk.pycommon.DOnEvent;
import vn.zg.py.zmpsdk.pycommon.EEventType;

/**
 * Activity started by ZmpService.pay to host the store channel (AdapterGoogleIAB) for the order in
 * GlobalData. It starts the adapter's flow and hands its activity results to the adapter as
 * ON_ACTIVITY_RESULT events; the adapter finishes it when the flow ends.
 */
public class PtClActivity extends BasePtActivity {
    private AdapterBase mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new AdapterGoogleIAB(this);
        mAdapter.init();
        if (mAdapter.isStartImmediately()) {
            mAdapter.startPurchaseFlow();
        }
    }

    /**
     * ZmpService.pay reuses this activity when it is on top: the flow starts again for the order
     * now in GlobalData.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (mAdapter.isStartImmediately()) {
            mAdapter.startPurchaseFlow();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAdapter.onEvent(new DOnEvent(EEventType.ON_ACTIVITY_RESULT, requestCode, resultCode, data));
    }

    @Override
    protected void onDestroy() {
        mAdapter.onFinish();
        super.onDestroy();
    }
}
