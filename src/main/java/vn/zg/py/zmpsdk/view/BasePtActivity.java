/*
 * Base activity that keeps every live instance of its subclasses on one static stack, pushing in
 * onCreate and removing in onDestroy. getCurrentActivity therefore returns the most recently
 * created instance not yet destroyed, or GlobalData's owner activity when none is alive. All stack
 * access synchronizes on the stack object itself.
 */
package vn.zg.py.zmpsdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import java.util.Stack;

import vn.zg.py.zmpsdk.entity.GlobalData;

public abstract class BasePtActivity extends FragmentActivity {
    private static Stack<BasePtActivity> mZmpActivitiesStack = new Stack<BasePtActivity>();

    public static Activity getCurrentActivity() {
        synchronized (mZmpActivitiesStack) {
            if (mZmpActivitiesStack == null) {
                return GlobalData.getOwnerActivity();
            }
            return (mZmpActivitiesStack.size() == 0) ? GlobalData
                    .getOwnerActivity() : mZmpActivitiesStack.peek();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (mZmpActivitiesStack) {
            if (mZmpActivitiesStack == null) {
                mZmpActivitiesStack = new Stack<BasePtActivity>();
            }
            mZmpActivitiesStack.push(this);
        }
        // Window features must be requested before content is set, so this runs before any
        // subclass calls setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (mZmpActivitiesStack) {
            // Removes this instance wherever it sits, not only from the top, so activities
            // destroyed out of order still leave the stack correct.
            mZmpActivitiesStack.remove(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
