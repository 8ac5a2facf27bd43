package vng.com.gtsdk.web;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.GameTestRunner;
import host.Host;
import host.StandInServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.view.eventbutton.ExpandableSelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class EventButtonTest {
    private static final String ROOT = "http://127.0.0.1:18089";
    private static final String SHOW = "do=EventButton.show";
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = Web.game();
    }

    @After
    public void tearDown() {
        GTLoginManager.hideEventButton();
    }

    /** Asks the server for the event button, as a game does, and waits until it is on screen. */
    private ExpandableSelector show(EEventButtonPosition position) throws Exception {
        // Counting calls first, so a request made by an earlier show cannot satisfy the wait.
        int asked = StandInServer.callsTo(SHOW).size();
        ExpandableSelector old = selector();
        GTLoginManager.showEventButton(game, position);
        // The old selector may still be on screen; only a new one counts.
        Web.await(() -> StandInServer.callsTo(SHOW).size() > asked && selector() != null && selector() != old);
        return selector();
    }

    private ExpandableSelector selector() {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ExpandableSelector) return (ExpandableSelector) content.getChildAt(i);
        }
        return null;
    }

    /** The main button: the selector's last child (item buttons come before it, last item first). */
    private static View main(ExpandableSelector selector) {
        return selector.getChildAt(selector.getChildCount() - 1);
    }

    private static FrameLayout.LayoutParams at(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    /** A finger going down at the middle of the view, moving to (toX, toY) and lifting there. */
    private static void drag(View view, float toX, float toY) {
        // Positions come from the margins, because the button is placed by margins in its
        // FrameLayout.
        float x = at(view).leftMargin + view.getWidth() / 2f;
        float y = at(view).topMargin + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A tap has no move: it is only down and up at the same point.
        if (toX != x || toY != y) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static void tap(View view) {
        drag(view, at(view).leftMargin + view.getWidth() / 2f, at(view).topMargin + view.getHeight() / 2f);
    }

    private static boolean imagesLoaded(ExpandableSelector selector) {
        // The last child is the main button, which loads no image; an item counts as loaded once
        // its drawable is a BitmapDrawable.
        for (int i = 0; i < selector.getChildCount() - 1; i++) {
            if (!(((ImageButton) selector.getChildAt(i)).getDrawable() instanceof BitmapDrawable)) return false;
        }
        return true;
    }

    @Test
    public void showEventButtonShowsTheServersItemsAndATapOnOneOpensItsPage() throws Exception {
        Web.login(1, "7001", "biz1");
        ExpandableSelector selector = show(EEventButtonPosition.BOTTOM_RIGHT);
        // The request carries the saved login's user id.
        assertEquals("7001", StandInServer.callsTo(SHOW).get(0).param("userID"));
        // Three shown items (gift, news, support) and the main button.
        assertEquals(4, selector.getChildCount());
        View main = main(selector);
        assertEquals(R.drawable.button_first, shadowOf(main.getBackground()).getCreatedFromResId());
        Web.await(() -> imagesLoaded(selector));
        assertTrue(StandInServer.callsTo("/img/gift.png").isEmpty()); // the red-dot image is shown instead

        tap(main);
        assertTrue(selector.isExpanded());
        // Child 1 is the news item: items are ordered last first, so support is child 2 and gift
        // is child 0.
        selector.getChildAt(1).performClick();
        MainActivity screen = Host.next(game, MainActivity.class);
        // An item's page gets userID and os=android appended.
        assertEquals(Arrays.asList(ROOT + "/event/news?userID=7001&os=android"), Web.pages(screen.getWindow().getDecorView()));
        Host.click(screen.getWindow().getDecorView(), Host.string(R.string.button_back));
        assertTrue(screen.isFinishing());

        GTLoginManager.hideEventButton();
        assertNull(selector.getParent());
    }

    @Test
    public void itemsAreSortedByIndexHiddenOnesDroppedAndTheSupportItemOpensTheBuiltSupportLink() throws Exception {
        // The saved id "7001-x" is sent as userId=7001: only the part before the dash is used.
        Web.login(1, "7001-x", "biz1");
        ExpandableSelector selector = show(EEventButtonPosition.BOTTOM_RIGHT);
        assertEquals(4, selector.getChildCount());
        // Items sit nearest the main button first: index 1 (support), 3 (news), 10 (gift); index 2 is hidden.
        selector.getChildAt(2).performClick();
        // The first click opens the page screen; the later clicks stack their pages in that same
        // screen.
        MainActivity screen = Host.next(game, MainActivity.class);
        selector.getChildAt(1).performClick();
        selector.getChildAt(0).performClick();
        List<String> pages = Web.pages(screen.getWindow().getDecorView());
        // The timestamp is read back from the URL; the sig is md5 of userId + accType + ts, e.g.
        // "7001" + "1" + ts.
        String ts = Uri.parse(pages.get(0)).getQueryParameter("ts");
        assertEquals(Arrays.asList(ROOT + "/?do=Cskh.show&token=biz1&accType=1&userId=7001&os=android"
                        + "&packageName=com.gs5.alglobal&deviceId=" + DeviceUtil.getUniqueDeviceID(game)
                        + "&rolename=&level=&guild=&content=&serverid=&sig=" + StandInServer.md5("7001" + "1" + ts) + "&ts=" + ts
                        + "&gameID=alglobal",
                ROOT + "/event/news?userID=7001&os=android", ROOT + "/event/gift?userID=7001&os=android"), pages);
    }

    @Test
    public void eachPositionPlacesTheButtonOnItsEdgeAndATapExpandsTheRowAwayFromIt() throws Exception {
        // position: main button's left and top margin on the 320x470 screen (48 px button), then the
        // first item's offset from it once expanded.
        Object[][] placements = {
                {EEventButtonPosition.TOP_LEFT, 0, 0, 48, 0},
                {EEventButtonPosition.TOP_CENTER, 136, 0, 0, 48},
                {EEventButtonPosition.TOP_RIGHT, 272, 0, -48, 0},
                {EEventButtonPosition.RIGHT_CENTER, 272, 211, -48, 0},
                {EEventButtonPosition.BOTTOM_RIGHT, 272, 422, -48, 0},
                {EEventButtonPosition.BOTTOM_CENTER, 136, 422, 0, -48},
                {EEventButtonPosition.BOTTOM_LEFT, 0, 422, 48, 0},
                {EEventButtonPosition.LEFT_CENTER, 0, 211, 48, 0},
        };
        // Margins in the table follow from the sizes: 320 - 48 = 272, (320 - 48) / 2 = 136, 470 -
        // 48 = 422, (470 - 48) / 2 = 211.
        for (Object[] p : placements) {
            ExpandableSelector selector = show((EEventButtonPosition) p[0]);
            View main = main(selector);
            // The first item is the one nearest the main button: the second-to-last child.
            View first = selector.getChildAt(selector.getChildCount() - 2);
            assertEquals(p[0] + " " + p[1] + "," + p[2], p[0] + " " + at(main).leftMargin + "," + at(main).topMargin);
            // The farthest item, too, starts at the main button's place.
            View last = selector.getChildAt(0);
            assertEquals(p[0] + " " + p[1] + "," + p[2], p[0] + " " + at(last).leftMargin + "," + at(last).topMargin);
            tap(main);
            // One second lets the expand animation finish before the offsets are read.
            Web.pass(1000);
            assertEquals(p[0] + " " + p[3] + "," + p[4], p[0] + " " + Math.round(first.getX() - main.getX()) + ","
                    + Math.round(first.getY() - main.getY()));
        }
    }

    @Test
    public void tapsExpandAndCollapseAndTheItemsDimFiveSecondsAfterACollapse() throws Exception {
        ExpandableSelector selector = show(EEventButtonPosition.BOTTOM_RIGHT);
        View main = main(selector);
        View item = selector.getChildAt(selector.getChildCount() - 2);
        // Collapsed items are hidden and dimmed to 0.1 from the start.
        assertEquals(View.INVISIBLE, item.getVisibility());
        assertEquals(0.1f, item.getAlpha(), 0.001f);

        tap(main);
        assertTrue(selector.isExpanded());
        assertEquals(View.VISIBLE, item.getVisibility());
        assertEquals(1f, item.getAlpha(), 0.001f);
        Web.pass(1000);
        // At BOTTOM_RIGHT the row opens leftward by one 48 px button width.
        assertEquals(-48f, item.getTranslationX(), 0.5f);

        tap(main);
        assertFalse(selector.isExpanded());
        Web.pass(1000);
        assertEquals(View.INVISIBLE, item.getVisibility());
        assertEquals(0f, item.getTranslationX(), 0.5f);
        assertEquals(1f, item.getAlpha(), 0.001f);
        // 1000 + 4100 ms puts the time since the collapse past five seconds, so the items dim.
        Web.pass(4100);
        assertEquals(0.1f, item.getAlpha(), 0.001f);

        // Expanding again before the five seconds are up stops the dimming.
        tap(main);
        Web.pass(1000);
        tap(main);
        Web.pass(2000);
        tap(main);
        // 6000 ms would pass the five seconds counted from the earlier collapse, yet the expanded
        // items stay fully opaque.
        Web.pass(6000);
        assertTrue(selector.isExpanded());
        assertEquals(1f, item.getAlpha(), 0.001f);
    }

    @Test
    public void aDragCollapsesAndSnapsTheButtonToTheNearestEdge() throws Exception {
        ExpandableSelector selector = show(EEventButtonPosition.BOTTOM_RIGHT);
        View main = main(selector);
        tap(main);
        // Dropped at (100, 300): the left edge (100 px away) is nearer than the bottom (170 px).
        drag(main, 100, 300);
        assertFalse(selector.isExpanded());
        Web.pass(1000);
        // The finger lands at y = 300, so the top margin is 300 - 48 / 2 = 276; x snaps to the
        // left edge at 0.
        assertEquals("0,276", at(main).leftMargin + "," + at(main).topMargin);
        // Dropped at (250, 60): the top edge is nearest.
        drag(main, 250, 60);
        Web.pass(1000);
        assertEquals(0, at(main).topMargin);
    }

    @Test
    public void nothingShowsWhenTheServerSaysNoOrSendsMalformedData() throws Exception {
        // The replies are: show as the string "false"; data as an object instead of an array; an
        // array item that is not an object.
        String[] replies = {"{\"show\":\"false\",\"data\":[]}", "{\"show\":\"true\",\"data\":{\"index\":\"1\"}}",
                "{\"show\":\"true\",\"data\":[\"news\"]}"};
        for (String reply : replies) {
            int asked = StandInServer.callsTo(SHOW).size();
            StandInServer.answerNext(SHOW, StandInServer.json(reply));
            GTLoginManager.showEventButton(game, EEventButtonPosition.BOTTOM_RIGHT);
            // Each request must reach the server before the next show is called.
            Host.waitFor(() -> StandInServer.callsTo(SHOW).size() > asked);
        }
        // Gives any late reply time to arrive and its posted work time to run before checking that
        // no selector appeared.
        Thread.sleep(300);
        Web.pass(100);
        assertNull(selector());
    }

    @Test
    public void eventImagesArriveEvenWhenMemoryIsCollectedWhileTheyLoad() throws Exception {
        // Fetched afresh, each image reply held back until the collection has run.
        for (String name : new String[]{"news", "gift_reddot"}) {
            String url = ROOT + "/img/" + name + ".png";
            // Invalidating forces Picasso to fetch from the server rather than its cache.
            Picasso.with(game).invalidate(url);
            // The real image bytes are fetched once, then queued again with a 500 ms body delay.
            byte[] png = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
            StandInServer.answerNext("/img/" + name + ".png",
                    new MockResponse().setBody(new Buffer().write(png)).setBodyDelay(500, TimeUnit.MILLISECONDS));
        }
        ExpandableSelector selector = show(EEventButtonPosition.BOTTOM_RIGHT);
        // Collection runs while both image replies are still held back.
        System.gc();
        System.gc();
        Web.await(() -> imagesLoaded(selector));
    }
}
