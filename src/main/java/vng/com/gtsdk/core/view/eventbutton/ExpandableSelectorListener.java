package vng.com.gtsdk.core.view.eventbutton;

/**
 * Expand and collapse of an ExpandableSelector: onExpand/onCollapse when the animation starts,
 * onExpanded/onCollapsed when it ends.
 */
public interface ExpandableSelectorListener {
    void onCollapse();

    void onExpand();

    void onCollapsed();

    void onExpanded();
}
