package vng.com.gtsdk.core.view.eventbutton;

import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

/**
 * Expand and collapse animation of an ExpandableSelector's buttons. The last button of the list is
 * the main one and does not move. Expanding shows the others and moves them out of the main button
 * into a row, one button size apart, the first item nearest; collapsing moves them back under it
 * and hides them. Positions come from the buttons' FrameLayout margins.
 */
public class ExpandableSelectorAnimator {
    /** Expand mode: the main button is at the right edge, the row goes to the left. */
    static final int MODE_LEFT = 3;
    /** Expand mode: the row goes down, or up when the main button is in the lower half. */
    static final int MODE_VERTICAL = 4;
    // Any other mode (5) puts the row to the right.

    private final View container;
    /**
     * In milliseconds, as ViewPropertyAnimator.setDuration takes it.
     */
    private final int animationDuration;
    private final int expandInterpolatorId;
    private final int collapseInterpolatorId;
    private List<View> buttons = new ArrayList<>();
    /**
     * Flips when expand or collapse starts, not when the animation ends.
     */
    private boolean isExpanded = false;

    /**
     * containerInterpolatorId is the selector's container interpolator attribute. The container
     * fills its parent, so it is never resized and this id is not used.
     */
    public ExpandableSelectorAnimator(View container, int animationDuration, int expandInterpolatorId,
                                      int collapseInterpolatorId, int containerInterpolatorId) {
        this.container = container;
        this.animationDuration = animationDuration;
        this.expandInterpolatorId = expandInterpolatorId;
        this.collapseInterpolatorId = collapseInterpolatorId;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isCollapsed() {
        return !isExpanded;
    }

    /**
     * Before the selector renders its items again: stops running animations, forgets the old
     * buttons and starts collapsed, as the new buttons are rendered hidden.
     */
    public void reset(boolean isFirst) {
        // A cancelled ViewPropertyAnimator skips its end action, so no pending expand or collapse
        // listener fires for the old buttons.
        for (View button : buttons) {
            button.animate().cancel();
        }
        buttons = new ArrayList<>();
        isExpanded = false;
    }

    /**
     * Puts a newly rendered button in the collapsed state: at its own layout position.
     */
    public void initializeButton(Context context, View button, int gravity, boolean isFirst) {
        // Drops any translation left on this view by an earlier animation.
        button.setTranslationX(0f);
        button.setTranslationY(0f);
    }

    /**
     * Order matters: the last view is the main button, and view i travels last - i steps.
     */
    public void setButtons(List<View> buttons) {
        this.buttons = buttons;
    }

    /**
     * listener is told when the buttons have reached the row; not if a collapse or reset stops
     * them first.
     */
    public void expand(Context context, final Listener listener, int mode) {
        // Set before the early return, so a selector with only its main button still reports
        // expanded.
        isExpanded = true;
        int last = buttons.size() - 1;
        // With zero or one button there is nothing to move, and the listener is called at once,
        // synchronously. An empty list gives last = -1.
        if (last < 1) {
            listener.onAnimationFinished();
            return;
        }
        FrameLayout.LayoutParams mainParams = (FrameLayout.LayoutParams) buttons.get(last).getLayoutParams();
        // One step is the event button dimension in pixels (getDimension converts from dp),
        // truncated to an int.
        int size = (int) context.getResources().getDimension(R.dimen.vng_event_button);
        int stepX = 0;
        int stepY = 0;
        if (mode == MODE_LEFT) {
            stepX = -size;
        } else if (mode == MODE_VERTICAL) {
            // Compares the main button's top margin with half of getDisplayMetrics' y. With y of
            // 1920 the half is 960: a top margin of 900 gives +size (downwards), and 1000 gives
            // -size (upwards).
            stepY = mainParams.topMargin < Utils.getDisplayMetrics(context).y / 2 ? size : -size;
        } else {
            stepX = size;
        }
        Interpolator interpolator = AnimationUtils.loadInterpolator(context, expandInterpolatorId);
        // buttons.get(i) holds item last - i, which goes last - i steps out.
        for (int i = 0; i < last; i++) {
            View button = buttons.get(i);
            // Made visible before it moves, because collapse leaves the buttons INVISIBLE.
            button.setVisibility(View.VISIBLE);
            // With 4 buttons (last 3) and stepX 120, buttons 0, 1 and 2 end 360, 240 and 120 px
            // from the main button.
            ViewPropertyAnimator animator = moveFromMain(button, mainParams, (last - i) * stepX, (last - i) * stepY, interpolator);
            // All moves start together with the same duration, so the end of button 0 marks the
            // end of all of them.
            if (i == 0) {
                animator.withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAnimationFinished();
                    }
                });
            }
        }
    }

    /**
     * listener is told when the buttons are back under the main button and hidden; not if an
     * expand or reset stops them first.
     */
    public void collapse(final Listener listener) {
        isExpanded = false;
        int last = buttons.size() - 1;
        if (last < 1) {
            listener.onAnimationFinished();
            return;
        }
        FrameLayout.LayoutParams mainParams = (FrameLayout.LayoutParams) buttons.get(last).getLayoutParams();
        Interpolator interpolator = AnimationUtils.loadInterpolator(container.getContext(), collapseInterpolatorId);
        // The list is copied, so the end action hides these exact views even if setButtons or
        // reset swaps the list in the meantime.
        final List<View> moving = new ArrayList<>(buttons.subList(0, last));
        for (int i = 0; i < last; i++) {
            ViewPropertyAnimator animator = moveFromMain(moving.get(i), mainParams, 0, 0, interpolator);
            if (i == 0) {
                animator.withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        for (View button : moving) {
                            // Hidden only after the move ends, so the buttons are seen sliding
                            // back.
                            button.setVisibility(View.INVISIBLE);
                        }
                        listener.onAnimationFinished();
                    }
                });
            }
        }
    }

    /**
     * Animates button to offsetX/offsetY from the main button's position.
     */
    private ViewPropertyAnimator moveFromMain(View button, FrameLayout.LayoutParams mainParams, int offsetX, int offsetY, Interpolator interpolator) {
        // Translation is measured from the button's own margins, so the main button's margin minus
        // this one's puts it on the main button. For example, a main left margin of 500, this
        // button's left margin of 100 and an offset of -120 give translationX 280.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        return button.animate()
                .translationX(mainParams.leftMargin - params.leftMargin + offsetX)
                .translationY(mainParams.topMargin - params.topMargin + offsetY)
                .setDuration(animationDuration)
                .setInterpolator(interpolator);
    }

    public interface Listener {
        void onAnimationFinished();
    }
}
