package vng.com.gtsdk.core;

import android.content.Intent;
import android.view.View;

import vng.com.gtsdk.core.helper.Utils;

/**
 * Base of the SDK screens. A controller owns one inflated view, which GTSDK stacks inside
 * MainActivity.
 */
public class ViewController {
    protected View view;
    // Read by MainActivity: the back key dismisses this controller only when it is true.
    public boolean allowBackButton;

    public ViewController() {

    }

    /**
     * Inflates layoutID into view, then calls setupLocalizable, so subclass constructors can use
     * view right after super(...).
     */
    public ViewController(int layoutID) {
        view = Utils.getActivity().getLayoutInflater().inflate(layoutID, null);
        setupLocalizable();
    }

    public View getView() {
        return view;
    }

    /**
     * Sets the screen's texts and wires its views. It runs inside the constructor, before the
     * subclass's own fields are assigned.
     */
    protected void setupLocalizable() {

    }

    /**
     * Activity results forwarded by GTLoginManager. Does nothing unless a subclass overrides it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
