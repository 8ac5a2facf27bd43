package vng.com.gtsdk.core.view.eventbutton;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Click on an ExpandableSelector button: index of its item (0 is the main button), the button and
 * the selector's shared layout params.
 */
public interface OnExpandableItemClickListener {
    /**
     * params is the selector's own object, so changes to it reach the selector.
     */
    void onExpandableItemClickListener(int index, View view, FrameLayout.LayoutParams params);
}
