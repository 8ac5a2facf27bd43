/*
 * Shows a floating, expandable set of event buttons over an activity and opens a notification page
 * when one is tapped. show sorts and filters the caller's items and prepends a placeholder item.
 * It then places a new ExpandableSelector at the chosen position and collapses it on any press on
 * the content behind. init builds the selector, its click handling and a timer that hides the
 * items five seconds after a collapse. The selector lives in a static field shared by show and
 * hide, and each show replaces the previous one.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;

public class EventButton {

    /**
     * Returns the one eagerly created instance; the selector state itself lives in the static
     * expandableSelector field.
     */
    public static synchronized EventButton getInstance() {
        return singleObject;
    }
    private static EventButton singleObject = new EventButton();
    private static ExpandableSelector expandableSelector;


    /**
     * Changes the caller's list in place. The list is sorted, items whose show is not "true" are
     * removed, and a placeholder is inserted at index 0.
     */
    public void show(final Activity activity, EEventButtonPosition eventButtonPosition, final ArrayList<EventButtonItem> listButton) {
        Collections.sort(listButton, new Comparator<EventButtonItem>() {
            @Override
            public int compare(EventButtonItem obj1, EventButtonItem obj2) {
                // Orders by index parsed as an integer, so "10" sorts after "9". Every index must
                // be a numeric string, or parseInt throws NumberFormatException.
                return Integer.parseInt(obj1.index) < Integer.parseInt(obj2.index) ? -1 : Integer.parseInt(obj1.index) > Integer.parseInt(obj2.index) ? 1 : 0;
            }
        });
        for (int i = 0; i < listButton.size(); i++) {
            // Every item's show must be non-null. The comparison ignores case, so "TRUE" also
            // keeps an item.
            if (!listButton.get(i).show.equalsIgnoreCase("true")) {
                listButton.remove(i);
                // Steps back after a removal so the item that shifted into slot i is checked too.
                // For example, two hidden items in a row are both removed.
                i--;
            }
        }
        EventButtonItem firstItem = new EventButtonItem();
        firstItem.isFirst=true;
        // The placeholder at index 0 is the item whose click collapses the selector. It shifts
        // each real item up by one, so a click index maps straight into listButton.
        listButton.add(0, firstItem);

        // clear old expandableSelector
        if (expandableSelector != null) {
            // Removes the selector from any previous show before a new one is built, so only one
            // is attached at a time.
            ViewGroup vg = (ViewGroup) expandableSelector.getParent();
            if (vg != null) {
                vg.removeView(expandableSelector);
            }
            expandableSelector = null;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        switch (eventButtonPosition) {
            case TOP_LEFT:
            {
                params.gravity  = Gravity.LEFT | Gravity.TOP;
                params.gravity  = Gravity.LEFT | Gravity.TOP;
                // The last argument is 1 for the left, top-centre and bottom-centre positions and
                // 2 for the right-side ones; it is passed on to showExpandableItems.
                init(activity, listButton, Gravity.LEFT | Gravity.TOP, 1);
                break;
            }
            case TOP_CENTER:
            {
                params.gravity  = Gravity.TOP | Gravity.CENTER;
                params.gravity  = Gravity.TOP | Gravity.CENTER;
                init(activity, listButton, Gravity.TOP | Gravity.CENTER, 1);
                break;
            }
            case TOP_RIGHT:
            {
                params.gravity  = Gravity.RIGHT | Gravity.TOP;
                params.gravity  = Gravity.RIGHT | Gravity.TOP;
                init(activity, listButton, Gravity.RIGHT | Gravity.TOP,2);
                break;
            }
            case RIGHT_CENTER:
            {
                params.gravity  = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                params.gravity  = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                init(activity, listButton, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 2);
                break;
            }
            case BOTTOM_RIGHT:
            {
                params.gravity  = Gravity.RIGHT | Gravity.BOTTOM;
                params.gravity  = Gravity.RIGHT | Gravity.BOTTOM;
                init(activity, listButton, Gravity.RIGHT | Gravity.BOTTOM, 2);
                break;
            }
            case BOTTOM_CENTER:
            {
                params.gravity  = Gravity.BOTTOM | Gravity.CENTER;
                params.gravity  = Gravity.BOTTOM | Gravity.CENTER;
                init(activity, listButton, Gravity.BOTTOM | Gravity.CENTER, 1);
                break;
            }
            case BOTTOM_LEFT:
            {
                params.gravity  = Gravity.BOTTOM | Gravity.LEFT;
                params.gravity  = Gravity.BOTTOM | Gravity.LEFT;
                init(activity, listButton, Gravity.BOTTOM | Gravity.LEFT, 1);
                break;
            }
            case LEFT_CENTER:
            {
                params.gravity  = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                params.gravity  = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                init(activity, listButton, Gravity.LEFT | Gravity.CENTER_VERTICAL, 1);
                break;
            }

            default:
            {
                // Any other position is handled like BOTTOM_RIGHT.
                params.gravity  = Gravity.RIGHT | Gravity.BOTTOM;
                params.gravity  = Gravity.RIGHT | Gravity.BOTTOM;
                init(activity, listButton, Gravity.RIGHT | Gravity.BOTTOM, 2);
            }
        }

        // Every switch branch calls init, so expandableSelector has been assigned by this point.
        activity.addContentView(expandableSelector, params);

        // The listener sits on the view two levels above the selector, so a press anywhere in it
        // collapses an expanded selector. Returning false lets the touch continue to other
        // handlers.
        View parentView = (View) expandableSelector.getParent().getParent();
        parentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (expandableSelector != null && expandableSelector.isExpanded()) {
                        expandableSelector.collapse();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Detaches the current selector and clears the static reference, so the timer's onFinish and
     * the touch listener skip it afterwards.
     */
    public void hide() {
        if (expandableSelector != null) {
            ViewGroup vg = (ViewGroup) expandableSelector.getParent();
            vg.removeView(expandableSelector);
            expandableSelector = null;
        }
    }

    private void init(final Activity mActivity, final ArrayList<EventButtonItem> listbutton, int gravity, int mode){
        expandableSelector = new ExpandableSelector(mActivity, null);

        // hides the items again a few seconds after the selector collapses
        final CountDownTimer timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (expandableSelector != null) {
                    expandableSelector.ExpandableItemInVisible();
                }
            }
        };

        expandableSelector.showExpandableItems(listbutton, gravity, mode, true);

        expandableSelector.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {

            @Override
            public void onExpandableItemClickListener(int index, View view, FrameLayout.LayoutParams params) {
                // Index 0 is the placeholder added in show, so a click on it only collapses the
                // selector.
                if (index == 0) {
                    expandableSelector.collapse();
                } else {
                    // A timeStamp of "-1" selects the customer-support page built from the current
                    // user's data. Any other value opens the item's own link.
                    if (listbutton.get(index).timeStamp.equalsIgnoreCase("-1")) {
                        final String url = getCustomerSuppoertLink(mActivity, "", "", "", "", "");

                        MainActivity.show(mActivity, new MainActivity.MainActivityStatus() {
                            @Override
                            public void onReady() {

                                // When the notification page reports completion the SDK is closed;
                                // the link branch below does the same.
                                GTLoginManager.showUserNotification(url, new UserNotificationListener() {
                                    @Override
                                    public void onComplete() {
                                        GTSDK.shared.close();
                                    }

                                    @Override
                                    public void onError(Error error) {

                                    }
                                });
                            }
                        });

                    } else {
                        final String url = listbutton.get(index).link;

                        MainActivity.show(mActivity, new MainActivity.MainActivityStatus() {
                            @Override
                            public void onReady() {
                                GTLoginManager.showUserNotification(url, new UserNotificationListener() {
                                    @Override
                                    public void onComplete() {
                                        GTSDK.shared.close();
                                    }

                                    @Override
                                    public void onError(Error error) {

                                    }
                                });
                            }
                        });

                    }
                }
            }
        });

        expandableSelector.setExpandableSelectorListener(new ExpandableSelectorListener() {
            @Override
            public void onCollapse() {
                // Collapsing starts the five-second countdown and expanding cancels it. Items are
                // therefore hidden only if the selector stays collapsed for the full five seconds.
                timer.start();
            }

            @Override
            public void onExpand() {
                expandableSelector.ExpandableItemVisible();
                timer.cancel();
            }

            @Override
            public void onCollapsed() {
            }

            @Override
            public void onExpanded() {
            }
        });

        if (expandableSelector != null) {
            // Items start hidden until the first expand.
            expandableSelector.ExpandableItemInVisible();
        }
    }


    private String getCustomerSuppoertLink(final Activity activity, String roleName, String level, String guild, String content, String serverID) {
        // Whole seconds since the epoch; for example, 1700000000123 ms becomes "1700000000". The
        // same string feeds the sig computation and the ts parameter.
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
        String sig = nH.lookupStrings(new String[]{GTSDK.currentUserInfo().userId, String.valueOf(GTSDK.currentUserInfo().type), timeStamp});

        // The only call in this class passes empty strings for role name, level, guild, content
        // and server id, so those parameters are sent with empty values.
        String link = Utils.getRootURL() + "/?do=Cskh.show&token=" + GTSDK.currentUserInfo().tokenForBusiness
                + "&accType=" + GTSDK.currentUserInfo().type
                + "&userId=" + GTSDK.currentUserInfo().userId
                + "&os=android"
                + "&packageName=" + Utils.getActivity().getApplicationContext().getPackageName()
                + "&deviceId=" + DeviceUtil.getUniqueDeviceID(activity)
                + "&rolename=" + roleName
                + "&level=" + level
                + "&guild=" + guild
                + "&content=" + content
                + "&serverid=" + serverID
                + "&sig=" + sig
                + "&ts=" + timeStamp
                + "&gameID=" + GTSDK.shared.gameInfo.gameID;

        return link;
    }
}
