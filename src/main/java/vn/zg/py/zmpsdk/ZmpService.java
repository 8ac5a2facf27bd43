/*
 * Starts a payment flow. The activity, listener and payment info are saved in GlobalData's static
 * fields before PtClActivity is launched, so they are already in place when it starts.
 */
package vn.zg.py.zmpsdk;

import android.app.Activity;
import android.content.Intent;

import vn.zg.py.zmpsdk.entity.GlobalData;
import vn.zg.py.zmpsdk.entity.ZPPtInfo;
import vn.zg.py.zmpsdk.listener.ZPPaymentListener;
import vn.zg.py.zmpsdk.view.PtClActivity;

public class ZmpService {
    public synchronized static void pay(Activity pActivity, ZPPtInfo pPtInfo, ZPPaymentListener paymentListener) {
        GlobalData.setApplication(pActivity, paymentListener, pPtInfo);
        Intent intent = new Intent(pActivity, PtClActivity.class);
        // Together these flags make an existing PtClActivity in the task get the new intent, with
        // the activities above it cleared, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pActivity.startActivity(intent);
    }
}
