/*
 * Implements a floating, draggable group of image buttons inside a FrameLayout: one main button
 * stays visible and the others open out of it through ExpandableSelectorAnimator.
 * showExpandableItems rebuilds the group in a fixed order. reset drops the old views,
 * renderExpandableItems inflates one button per item in reverse so the last entry of buttons is
 * item 0, and hookListeners wires dragging to that main button and clicks to the rest. After a
 * drag or tap the main button snaps to the nearest screen edge, and each snap writes its final
 * margins back into item 0 so the next rebuild starts there. One shared LayoutParams object, once
 * handed to every button, makes them all move together.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class ExpandableSelector extends FrameLayout {

    /**
     * Gravity from the last showExpandableItems call. A tap on the collapsed main button checks
     * it, and the top-center and bottom-center placements choose vertical expansion.
     */
    private int mGravity;
    private Context mContext;
    /**
     * Read from the hide_background_if_collapsed attribute, default false. When false,
     * updateBackground never changes the background.
     */
    private boolean hideBackgroundIfCollapsed;
    /**
     * Background present when the constructor ends. updateBackground puts it back on expand when
     * the flag above is set.
     */
    private Drawable expandedBackground;

    /**
     * Buttons in reverse item order: index 0 holds the last item, and the final index holds item
     * 0, the main button that is visible and draggable.
     */
    private List<View> buttons = new ArrayList<>();
    /**
     * Starts as an immutable empty list. reset replaces it with a new ArrayList of the caller's
     * items; the EventButtonItem objects are shared, so margins saved into item 0 reach the
     * caller's item too.
     */
    private List<EventButtonItem> expandableItems = Collections.emptyList();
    private OnExpandableItemClickListener clickListener;
    private ExpandableSelectorAnimator expandableSelectorAnimator;
    private ExpandableSelectorListener listener;
    /**
     * Window size fetched once at construction. x bounds horizontal snapping, and y bounds
     * vertical snapping and clamping.
     */
    private Point szWindow;
    private boolean isFirstTime = true;

    /**
     * A single LayoutParams reused for the whole group. After updateViewLayout hands it to every
     * button they all hold the same instance, so a margin change to it moves them together.
     */
    private LayoutParams params;

    /**
     * attrs is used only to read the styled attributes; the superclass receives the context alone.
     */
    public ExpandableSelector(Context context, AttributeSet attrs) {
        super(context);
        mContext = context;
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        szWindow = Utils.getDisplayMetrics(mContext);
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.expandable_selector);
        hideBackgroundIfCollapsed = attributes.getBoolean(R.styleable.expandable_selector_hide_background_if_collapsed, false);
        // Builds the animator from the same TypedArray, so it must run before recycle. isExpanded,
        // reset and expand all need that animator to exist.
        initializeAnimationDuration(attributes);
        attributes.recycle();
        // Captured after attribute reading. This is the drawable updateBackground restores while
        // expanded.
        expandedBackground = this.getBackground();
    }

    /**
     * The order matters: renderExpandableItems fills the buttons list that hookListeners and the
     * animator then use. isFirst goes to the animator's reset and also decides whether each button
     * gets the animator's initial setup.
     */
    public void showExpandableItems(List<EventButtonItem> expandableItems, int gravity, int mode, boolean isFirst) {
        reset(isFirst, expandableItems);
        renderExpandableItems(gravity, isFirst);
        hookListeners(mode);
        bringChildsToFront(expandableItems);
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expandableSelectorAnimator.isExpanded();
    }

    /**
     * Restores full opacity on every button, undoing ExpandableItemInVisible.
     */
    public void ExpandableItemVisible() {
        for (int i = 0; i < buttons.size(); i++) {
            ImageButton imageButton = (ImageButton) buttons.get(i);
            imageButton.setAlpha(1f);
        }
    }

    /**
     * Dims every button except the main one to alpha 0.1, then fades the main one. At least one
     * button must exist; with an empty list buttons.size() - 1 is -1 and the get below throws.
     */
    public void ExpandableItemInVisible() {
        for (int i = 0; i < buttons.size() - 1; i++) {
            ImageButton imageButton = (ImageButton) buttons.get(i);
            imageButton.setAlpha(.1f);
        }
        final ImageButton imageButton = (ImageButton) buttons.get(buttons.size() - 1);
        // An AlphaAnimation only changes how the view is drawn during its 500 ms run.
        // onAnimationEnd therefore sets the real alpha to 0.5 so the faded look stays afterwards.
        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0.5f);
        alphaAnim.setDuration(500);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageButton.setAlpha(0.5f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageButton.startAnimation(alphaAnim);
    }

    private void initializeAnimationDuration(TypedArray attributes) {
        // Duration defaults to 200 when the attribute is absent. The interpolators default to the
        // platform accelerate interpolator for expand and the decelerate interpolator for collapse
        // and container.
        int animationDuration = attributes.getInteger(R.styleable.expandable_selector_animation_duration, 200);
        int expandInterpolatorId = attributes.getResourceId(R.styleable.expandable_selector_expand_interpolator, android.R.anim.accelerate_interpolator);
        int collapseInterpolatorId = attributes.getResourceId(R.styleable.expandable_selector_collapse_interpolator, android.R.anim.decelerate_interpolator);
        int containerInterpolatorId = attributes.getResourceId(R.styleable.expandable_selector_container_interpolator, android.R.anim.decelerate_interpolator);
        expandableSelectorAnimator = new ExpandableSelectorAnimator(this, animationDuration, expandInterpolatorId, collapseInterpolatorId, containerInterpolatorId);
    }

    /**
     * Wires the main button, the last in buttons, for drag, tap and snap, and the others for
     * clicks. With a single item neither branch attaches anything, so that lone button gets no
     * listener here.
     */
    private void hookListeners(int mode) {
        final int numberOfButtons = buttons.size();
        boolean thereIsMoreThanOneButton = numberOfButtons > 1;
        if (thereIsMoreThanOneButton) {

            // Touch state lives in this anonymous listener. The initial margins and touch point
            // come from ACTION_DOWN, and y_cord_Destination comes from the latest ACTION_MOVE,
            // which ACTION_UP clamps.
            buttons.get(numberOfButtons - 1).setOnTouchListener(new OnTouchListener() {
                private int initialX;
                private int initialY;
                private int y_cord_Destination;
                private float initialTouchX;
                private float initialTouchY;
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Raw coordinates are relative to the screen, so they stay correct while the
                    // view itself moves under the finger.
                    int x_cord = (int) event.getRawX();
                    int y_cord = (int) event.getRawY();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Margins of the main button at touch start. Moves are added to these
                            // as deltas.
                            initialX = ((LayoutParams) (buttons.get(numberOfButtons - 1)).getLayoutParams()).leftMargin;
                            initialY = ((LayoutParams) (buttons.get(numberOfButtons - 1)).getLayoutParams()).topMargin;

                            //remember the initial position.
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();

                            // Puts the shared params at the current position and hands it to every
                            // button. From then on they all track the same margins during the
                            // drag.
                            params.leftMargin = initialX;
                            params.topMargin = initialY;

                            //update new state
                            for (int i = 0; i < numberOfButtons; i++) {
                                updateViewLayout(buttons.get(i), params);
                            }

                            //consume the touch event
                            return true;

                        case MotionEvent.ACTION_UP:
                            //When user releases the touch
                            int deltaMoveX = (int) (event.getRawX() - initialTouchX);
                            int deltaMoveY = (int) (event.getRawY() - initialTouchY);
                            // Total movement since ACTION_DOWN decides between tap and drag: under
                            // 5 pixels is a tap. Example: delta (3, 4) gives sqrt(9 + 16) = 5,
                            // which is not under 5, so it counts as a drag.
                            int distance = deltaMoveX * deltaMoveX + deltaMoveY * deltaMoveY;
                            if (Math.sqrt(distance) < 5) {
                                //this is click event
                                if (expandableSelectorAnimator.isCollapsed()) {
                                    // Snaps the collapsed main button to an edge without
                                    // animation, using the release point, before expanding.
                                    resetPositionNoAnimation(x_cord, y_cord);

                                    // If the release x leaves room for one button width before the
                                    // right edge, the gravity picks the mode: vertical for
                                    // centered top or bottom, mode 5 otherwise. At the right edge
                                    // it opens with MODE_LEFT. Example: width 1080 and button 150
                                    // send x = 1000 to MODE_LEFT, since 1000 > 930.
                                    if (x_cord <= szWindow.x - buttons.get(numberOfButtons - 1).getWidth()) {

                                        if (mGravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                                                || mGravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
                                            expand(ExpandableSelectorAnimator.MODE_VERTICAL);
                                        } else {
                                            expand(5);
                                        }
                                    } else {
                                        expand(ExpandableSelectorAnimator.MODE_LEFT);
                                    }
                                } else {

                                    //update new state
                                    for (int i = 0; i < numberOfButtons; i++) {
                                        // When already expanded, a tap re-applies the shared
                                        // params to all buttons. It then reports index 0, the main
                                        // button's item, together with that params.
                                        updateViewLayout(buttons.get(i), params);
                                    }
                                    notifyButtonClicked(0, v, params);
                                }

                            } else {
                                //update new state
                                if (isFirstTime) {
                                    isFirstTime = false;
                                }
                                // Clamps the last drag target so the button stays fully on screen
                                // vertically. Example: height 1920, button 150 and target 1850
                                // give 1770.
                                if (y_cord_Destination < 0) {
                                    y_cord_Destination = 0;
                                } else if (y_cord_Destination + (buttons.get(numberOfButtons - 1)).getHeight() > szWindow.y) {
                                    y_cord_Destination = szWindow.y - (buttons.get(numberOfButtons - 1)).getHeight();
                                }
                                params.width = (buttons.get(numberOfButtons - 1)).getWidth();
                                params.height = (buttons.get(numberOfButtons - 1)).getHeight();
                                params.topMargin = y_cord_Destination;
                                // Animates a bounce to the nearest edge from the release point.
                                // The timer's finish saves the final position into item 0.
                                resetPosition(x_cord, y_cord);
                            }
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            //Calculate the X and Y coordinates of the view.
                            int deltaMoveXMove = (int) (event.getRawX() - initialTouchX);
                            int deltaMoveYMove = (int) (event.getRawY() - initialTouchY);
                            // A move over 2 pixels collapses an expanded group, so the group is
                            // dragged folded.
                            int distanceMove = deltaMoveXMove * deltaMoveXMove + deltaMoveYMove * deltaMoveYMove;

                            //collapse if eventbutton moves
                            if (Math.sqrt(distanceMove) > 2 && !expandableSelectorAnimator.isCollapsed()) {
                                collapse();
                            }

                            // Follows the finger: the margins are the start margins plus the raw
                            // delta. Example: start (0, 400) and a move of (120, -30) give (120,
                            // 370).
                            params.leftMargin = initialX + (int) (event.getRawX() - initialTouchX);
                            params.topMargin = initialY + (int) (event.getRawY() - initialTouchY);
                            y_cord_Destination = initialY + (int) (event.getRawY() - initialTouchY);
                            //Set the new Position configurations
                            params.width = (buttons.get(numberOfButtons - 1)).getWidth();
                            params.height = (buttons.get(numberOfButtons - 1)).getHeight();

                            //update new state
                            try {
                                // Any exception from these layout updates is caught and ignored,
                                // and the move is still reported as consumed.
                                for (int i = 0; i < numberOfButtons; i++) {
                                    updateViewLayout(buttons.get(i), params);
                                }
                            } catch (Exception e) {

                            }
                            return true;

                    }

                    // Other actions, such as ACTION_CANCEL, are not consumed.
                    return false;
                }
            });
            try {
                addView(buttons.get(numberOfButtons - 1), params);
            } catch (Exception e) {

            }
        }

        // Every button except the main one gets a click listener. buttonIndex undoes the reverse
        // order: with 3 buttons, buttons[0] reports 3 - 1 - 0 = 2, the index of its item.
        for (int i = 0; i < numberOfButtons - 1; i++) {
            final int buttonPosition = i;
            buttons.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int buttonIndex = numberOfButtons - 1 - buttonPosition;
                    notifyButtonClicked(buttonIndex, v, params);
                }
            });
        }
    }

    /**
     * Empties the item list, removes the old views, resets the animator with isFirst, then copies
     * the new items. The copy is a new list, but its elements are the caller's objects.
     */
    private void reset(boolean isFirst, List<EventButtonItem> expandableItems) {
        this.expandableItems = Collections.emptyList();
        for (View button : buttons) {
            removeView(button);
        }
        buttons = new ArrayList<>();
        expandableSelectorAnimator.reset(isFirst);
        this.expandableItems = new ArrayList<>(expandableItems);
    }

    /**
     * Passes the shared params as the layout argument. Does nothing when no click listener is set.
     */
    private void notifyButtonClicked(int itemPosition, View button, LayoutParams layout) {
        if (clickListener != null) {
            clickListener.onExpandableItemClickListener(itemPosition, button, layout);
        }
    }

    /**
     * Picks the nearest edge by quadrant, comparing the distance to the side edge with the
     * distance to the top or bottom edge; ties go to the side. Example on 1080x1920: a release at
     * (200, 300) is top-left with 200 <= 300, so it slides left. A release at (900, 1700) compares
     * 180 with 220 and slides right.
     */
    private void resetPosition(int x_cord_now, int y_cord_now) {
        if (x_cord_now <= szWindow.x / 2) { //Left
            if (y_cord_now <= szWindow.y / 2) { //top
                if (x_cord_now <= y_cord_now) { //Left
                    moveToLeft(x_cord_now);
                } else { //top
                    moveToTop(y_cord_now);
                }
            } else { //bottom
                if (x_cord_now <= szWindow.y - y_cord_now) { //left
                    moveToLeft(x_cord_now);
                } else { //bottom
                    moveToBottom(y_cord_now);
                }
            }
        } else { //Right
            if (y_cord_now <= szWindow.y / 2) { //top
                if (szWindow.x - x_cord_now <= y_cord_now) { //right
                    moveToRight(x_cord_now);
                } else { //top
                    moveToTop(y_cord_now);
                }
            } else { //bottom
                if (szWindow.x - x_cord_now <= szWindow.y - y_cord_now) { //right
                    moveToRight(x_cord_now);
                } else { //bottom
                    moveToBottom(y_cord_now);
                }
            }
        }
    }

    /**
     * Same quadrant choice as resetPosition, but without animation. The exception is the top-left
     * quadrant, where equal distances pick the left bottom corner instead of the left edge; (300,
     * 300) lands at left 0, top = height minus button height.
     */
    private void resetPositionNoAnimation(int x_cord_now, int y_cord_now) {
        if (x_cord_now <= szWindow.x / 2) { //Left
            if (y_cord_now <= szWindow.y / 2) { //top
                if (x_cord_now < y_cord_now) { //Left
                    moveToLeftNoAnimation();
                } else if (x_cord_now > y_cord_now) { //top
                    moveToTopNoAnimation();
                } else { //if equal: move to left bottom
                    moveToLeftBottomNoAnimation();
                }
            } else { //bottom
                if (x_cord_now <= szWindow.y - y_cord_now) { //left
                    moveToLeftNoAnimation();
                } else { //bottom
                    moveToBottomNoAnimation();
                }
            }
        } else { //Right
            if (y_cord_now <= szWindow.y / 2) { //top
                if (szWindow.x - x_cord_now <= y_cord_now) { //right
                    moveToRightNoAnimation();
                } else { //top
                    moveToTopNoAnimation();
                }
            } else { //bottom
                if (szWindow.x - x_cord_now <= szWindow.y - y_cord_now) { //right
                    moveToRightNoAnimation();
                } else { //bottom
                    moveToBottomNoAnimation();
                }
            }
        }
    }

    /**
     * Sizes the shared params to the button dimension before starting the animator in the given
     * mode. onExpand fires right after the animation starts, and onExpanded fires when it
     * finishes.
     */
    public void expand(int mode) {
        params.width = (int) getResources().getDimension(R.dimen.vng_event_button);
        params.height = (int) getResources().getDimension(R.dimen.vng_event_button);
        expandableSelectorAnimator.expand(mContext, new ExpandableSelectorAnimator.Listener() {
            @Override
            public void onAnimationFinished() {
                if (listener != null) {
                    listener.onExpanded();
                }
            }
        }, mode);
        if (listener != null) {
            listener.onExpand();
        }
        // Runs right after the animator starts, so it uses whatever isExpanded reports at that
        // moment.
        updateBackground();
    }

    /**
     * Mirror of expand: onCollapse fires right after the animator starts. The background is
     * cleared only in the finish callback, just before onCollapsed.
     */
    public void collapse() {
        expandableSelectorAnimator.collapse(new ExpandableSelectorAnimator.Listener() {
            @Override
            public void onAnimationFinished() {
                updateBackground();
                if (listener != null) {
                    listener.onCollapsed();
                }
            }
        });
        if (listener != null) {
            listener.onCollapse();
        }
    }

    /**
     * With the flag set, shows the stored background while expanded and a transparent one
     * otherwise. With the flag clear, the background is left alone.
     */
    private void updateBackground() {
        if (hideBackgroundIfCollapsed) {
            if (expandableSelectorAnimator.isExpanded()) {
                setBackgroundDrawable(expandedBackground);
            } else {
                setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Inflates buttons from the last item down to item 0, so item 0 is added last, drawn on top
     * and stored at the end of buttons. Each button gets the square vng_event_button size in both
     * its own params and the shared params. The animator receives the full list once the loop is
     * done.
     */
    private void renderExpandableItems(int gravity, boolean isFirst) {
        int numberOfItems = expandableItems.size();
            mGravity = gravity;
        for (int i = numberOfItems - 1; i >= 0; i--) {
            View button = initializeButton(gravity, i);
            addView(button);
            buttons.add(button);
            // The animator's per-button setup runs only on the first show.
            if (isFirst) {
                expandableSelectorAnimator.initializeButton(mContext, button, gravity, isFirst);
            }
            configureButtonContent(button, expandableItems.get(i));

            //Set the new Position configurations
            params.width = (int) mContext.getResources().getDimension(R.dimen.vng_event_button);
            params.height = (int) mContext.getResources().getDimension(R.dimen.vng_event_button);
            ((LayoutParams) button.getLayoutParams()).width = params.width;
            ((LayoutParams) button.getLayoutParams()).height = params.height;
            try {
                // Any exception from applying the new size is caught and ignored, and the loop
                // goes on with the next item.
                updateViewLayout(button, button.getLayoutParams());
            } catch (Exception e) {

            }

        }
        expandableSelectorAnimator.setButtons(buttons);

    }

    /**
     * An item flagged isFirst gets the local button_first background. Otherwise Picasso loads
     * imageLink, or imageReddotLink when isReddot is set, as a square of the vng_event_button
     * size.
     */
    private void configureButtonContent(final View button, EventButtonItem expandableItem) {
        if (expandableItem.isFirst) {
            // setBackground exists from API 16 (JELLY_BEAN); older versions need
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                button.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.button_first));
            } else {
                button.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_first));
            }
        } else if (!expandableItem.isReddot) {
            // With a Target, Picasso passes the placeholder and error drawables to onPrepareLoad
            // and onBitmapFailed, which leave the button unchanged here. Only a loaded bitmap
            // changes the button.
            Picasso.with(mContext)
                    .load(expandableItem.imageLink)
                    .resize((int) getResources().getDimension(R.dimen.vng_event_button), (int) getResources().getDimension(R.dimen.vng_event_button))
                    .placeholder(R.drawable.button_web)
                    .error(R.drawable.button_web)
                    .centerCrop()
                    .into(keep(button, new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            ((ImageView) button).setImageBitmap(bitmap);
                            ((ImageView) button).setPadding(0, 0, 0, 0);
                            // Once the image is set, the padding and background are cleared so the
                            // bitmap fills the button.
                            button.setBackgroundColor(Color.TRANSPARENT);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    }));
        } else {
            // Same load as above, but from the red dot image link.
            Picasso.with(mContext)
                    .load(expandableItem.imageReddotLink)
                    .resize((int) getResources().getDimension(R.dimen.vng_event_button), (int) getResources().getDimension(R.dimen.vng_event_button))
                    .placeholder(R.drawable.button_web)
                    .error(R.drawable.button_web)
                    .centerCrop()
                    .into(keep(button, new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            ((ImageView) button).setImageBitmap(bitmap);
                            ((ImageView) button).setPadding(0, 0, 0, 0);
                            button.setBackgroundColor(Color.TRANSPARENT);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    }));
        }
    }

    /**
     * Picasso holds a Target only weakly: the button keeps it, so the image still arrives after a
     * garbage collection.
     */
    private Target keep(View button, Target target) {
        button.setTag(target);
        return target;
    }

    /**
     * Inflated with this as parent but not attached, so the button gets FrameLayout.LayoutParams,
     * which the casts below rely on.
     */
    private View initializeButton(int gravity, int expandableItemPosition) {
        EventButtonItem expandableItem = expandableItems.get(expandableItemPosition);

        Context context = getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View button;
        button = layoutInflater.inflate(R.layout.expandable_item_image_button, this, false);

        // Only item 0, the main button, starts visible; every other button starts INVISIBLE.
        button.setVisibility(expandableItemPosition == 0 ? View.VISIBLE : INVISIBLE);

        ((LayoutParams) button.getLayoutParams()).leftMargin = expandableItem.leftMargin;
        ((LayoutParams) button.getLayoutParams()).topMargin = expandableItem.topMargin;

        // no saved position yet: place the button according to the gravity
        if (((LayoutParams) button.getLayoutParams()).topMargin == 0 && ((LayoutParams) button.getLayoutParams()).leftMargin == 0) {
            // A saved position of exactly (0, 0) counts as none. A button saved at the top-left
            // corner is therefore placed by gravity again.
            placeByGravity(button, gravity);
        }

        return button;
    }

    /**
     * Handles eight exact gravity combinations, assuming a square button of the vng_event_button
     * size; any other value leaves the margins unchanged. Example: width 1080, button 150 and
     * TOP|CENTER_HORIZONTAL give left (1080 - 150) / 2 = 465, top 0.
     */
    private void placeByGravity(View view, int gravity) {
        int eventbutton_width = (int) mContext.getResources().getDimension(R.dimen.vng_event_button);
        // Reads the window size again into a local that hides the field.
        Point szWindow = Utils.getDisplayMetrics(mContext);
        if (gravity == (Gravity.TOP | Gravity.LEFT)) {
            ((LayoutParams) view.getLayoutParams()).leftMargin = 0;
            ((LayoutParams) view.getLayoutParams()).topMargin = 0;
        } else if (gravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
            ((LayoutParams) view.getLayoutParams()).leftMargin = (szWindow.x - eventbutton_width) / 2;
            ((LayoutParams) view.getLayoutParams()).topMargin = 0;
        } else if (gravity == (Gravity.TOP | Gravity.RIGHT)) {
            ((LayoutParams) view.getLayoutParams()).leftMargin = szWindow.x - eventbutton_width;
            ((LayoutParams) view.getLayoutParams()).topMargin = 0;
        } else if (gravity == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
            ((LayoutParams) view.getLayoutParams()).leftMargin = szWindow.x - eventbutton_width;
            ((LayoutParams) view.getLayoutParams()).topMargin = (szWindow.y - eventbutton_width) / 2;
        } else if (gravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
            ((LayoutParams) view.getLayoutParams()).leftMargin = 0;
            ((LayoutParams) view.getLayoutParams()).topMargin = (szWindow.y - eventbutton_width) / 2;
        } else if (gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
            ((LayoutParams) view.getLayoutParams()).leftMargin = 0;
            ((LayoutParams) view.getLayoutParams()).topMargin = szWindow.y - eventbutton_width;
        } else if (gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
            ((LayoutParams) view.getLayoutParams()).leftMargin = (szWindow.x - eventbutton_width) / 2;
            ((LayoutParams) view.getLayoutParams()).topMargin = szWindow.y - eventbutton_width;
        } else if (gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
            ((LayoutParams) view.getLayoutParams()).leftMargin = szWindow.x - eventbutton_width;
            ((LayoutParams) view.getLayoutParams()).topMargin = szWindow.y - eventbutton_width;
        }
    }

    /**
     * Each NoAnimation move changes only the margin for its own edge, on the main button's params;
     * after a touch these are the shared params. Both margins are then saved into item 0 so the
     * next rebuild starts there.
     */
    private void moveToLeftBottomNoAnimation() {
        int numberOfButtons = buttons.size();
        LayoutParams mParams = (LayoutParams) buttons.get(numberOfButtons - 1).getLayoutParams();

        mParams.leftMargin = 0;
        mParams.topMargin = szWindow.y - buttons.get(numberOfButtons - 1).getHeight();

        updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;

    }

    /**
     * Only the left margin changes; the top stays where the release left it.
     */
    private void moveToLeftNoAnimation() {
        int numberOfButtons = buttons.size();
        LayoutParams mParams = (LayoutParams) buttons.get(numberOfButtons - 1).getLayoutParams();
        mParams.leftMargin = 0;
        updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;
    }

    /**
     * Only the left margin changes, to width minus button width; the top is kept.
     */
    private void moveToRightNoAnimation() {
        int numberOfButtons = buttons.size();
        LayoutParams mParams = (LayoutParams) buttons.get(numberOfButtons - 1).getLayoutParams();
        mParams.leftMargin = szWindow.x - buttons.get(numberOfButtons - 1).getWidth();
        updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;
    }

    /**
     * Only the top margin changes, to 0; the left is kept.
     */
    private void moveToTopNoAnimation() {
        int numberOfButtons = buttons.size();
        LayoutParams mParams = (LayoutParams) buttons.get(numberOfButtons - 1).getLayoutParams();
        mParams.topMargin = 0;
        updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;
    }

    /**
     * Only the top margin changes, to height minus button height; the left is kept.
     */
    private void moveToBottomNoAnimation() {
        int numberOfButtons = buttons.size();
        LayoutParams mParams = (LayoutParams) buttons.get(numberOfButtons - 1).getLayoutParams();
        mParams.topMargin = szWindow.y - buttons.get(numberOfButtons - 1).getHeight();
        updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
        expandableItems.get(0).leftMargin = mParams.leftMargin;
        expandableItems.get(0).topMargin = mParams.topMargin;
    }

    /**
     * Animated snap to the left. A 500 ms CountDownTimer ticking about every 5 ms drives a damped
     * bounce, and onFinish sets the exact edge and saves the position into item 0.
     */
    private void moveToLeft(final int x_cord_now) {
        final int x = szWindow.x - x_cord_now;
        final int numberOfButtons = buttons.size();
        new CountDownTimer(500, 5) {
                // Captured once, when the timer is created; it is the main button's params object.
                LayoutParams mParams = (LayoutParams) buttons.get(numberOfButtons - 1).getLayoutParams();
            public void onTick(long t) {
                // t counts down from 500, so step runs from 0 to about 250. Example: with scale
                // 880 (width 1080, release x 200), step 0 gives left -880. By step 50 the offset
                // is about 880 * 0.064 * 0.071, roughly 4 pixels.
                long step = (500 - t) / 2;
                mParams.leftMargin = 0 - (int) (bounceValue(step, x));

                updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
            }

            public void onFinish() {
                // The bounce need not land exactly on zero, so the final margin is set explicitly
                // before it is saved.
                mParams.leftMargin = 0;
                updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
                expandableItems.get(0).leftMargin = mParams.leftMargin;
                expandableItems.get(0).topMargin = mParams.topMargin;
            }
        }.start();
    }

    /**
     * Same timer and bounce as moveToLeft, mirrored: the offset scale is the release x and is
     * added past the right edge. It settles at width minus button width.
     */
    private void moveToRight(final int x_cord_now) {
        final int numberOfButtons = buttons.size();
        new CountDownTimer(500, 5) {
            LayoutParams mParams = (LayoutParams) buttons.get(numberOfButtons - 1).getLayoutParams();
            public void onTick(long t) {
                long step = (500 - t) / 2;
                mParams.leftMargin = szWindow.x + (int) (bounceValue(step, x_cord_now)) - buttons.get(numberOfButtons - 1).getWidth();

                updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
            }

            public void onFinish() {
                mParams.leftMargin = szWindow.x - buttons.get(numberOfButtons - 1).getWidth();
                updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
                expandableItems.get(0).leftMargin = mParams.leftMargin;
                expandableItems.get(0).topMargin = mParams.topMargin;
            }
        }.start();
    }

    /**
     * Vertical counterpart of moveToLeft: the scale is height minus the release y, and the top
     * margin settles at 0.
     */
    private void moveToTop(final int y_cord_now) {
        final int y = szWindow.y - y_cord_now;
        final int numberOfButtons = buttons.size();
        new CountDownTimer(500, 5) {
            LayoutParams mParams = (LayoutParams) buttons.get(numberOfButtons - 1).getLayoutParams();
            public void onTick(long t) {
                long step = (500 - t) / 2;
                mParams.topMargin = 0 - (int) (bounceValue(step, y));

                updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
            }

            public void onFinish() {
                mParams.topMargin = 0;
                updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
                expandableItems.get(0).leftMargin = mParams.leftMargin;
                expandableItems.get(0).topMargin = mParams.topMargin;
            }
        }.start();
    }

    /**
     * Vertical counterpart of moveToRight: the scale is the release y, and the top margin settles
     * at height minus button height.
     */
    private void moveToBottom(final int y_cord_now) {
        final int numberOfButtons = buttons.size();
        new CountDownTimer(500, 5) {
            LayoutParams mParams = (LayoutParams) buttons.get(numberOfButtons - 1).getLayoutParams();
            public void onTick(long t) {
                long step = (500 - t) / 2;
                mParams.topMargin = szWindow.y + (int) (bounceValue(step, y_cord_now)) - buttons.get(numberOfButtons - 1).getHeight();

                updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
            }

            public void onFinish() {
                mParams.topMargin = szWindow.y - buttons.get(numberOfButtons - 1).getHeight();
                updateViewLayout(buttons.get(numberOfButtons - 1), mParams);
                expandableItems.get(0).leftMargin = mParams.leftMargin;
                expandableItems.get(0).topMargin = mParams.topMargin;
            }
        }.start();
    }

    // damped oscillation used for the bounce when snapping to an edge
    private double bounceValue(long step, long scale) {
        // A cosine of the step times a decaying exponential. Step 0 returns the full scale; by
        // step 250 the factor e^(-13.75) is about 0.000001, under one pixel for any screen-sized
        // scale.
        double value = scale * Math.exp(-0.055 * step) * Math.cos(0.03 * step);
        return value;
    }

    /**
     * When the layout has more children than items, that many children are taken from the start of
     * the child list and raised with bringToFront. Each call moves a child to the end of the list,
     * so the indexes shift as the loop runs.
     */
    private void bringChildsToFront(List<EventButtonItem> expandableItems) {
        int childCount = getChildCount();
        int numberOfExpandableItems = expandableItems.size();

        if (childCount > numberOfExpandableItems) {
            for (int i = 0; i < childCount - numberOfExpandableItems; i++) {
                getChildAt(i).bringToFront();
            }
        }
    }
}
