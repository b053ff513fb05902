/*
 * Exercises the static feed-ad calls the game makes. FeedAdsManager is fed by a synchronous fake
 * source, and Cocos2dxAdsViewHelper places widgets in a FrameLayout set as the activity's content.
 * A widget moves from created to loaded to showing, and its status reads as none once it is
 * removed. The tests read that status and the widget's view, layout and style after each call. The
 * shared singletons are set in setUp, and the source is cleared in tearDown.
 */
package feedads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.game.feed.Cocos2dxAdsViewHelper;
import com.common.game.feed.FeedAdsGameHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Feed ad widgets as the game drives them: created, loaded from the ad source, placed, coloured,
 * shown, hidden and removed by id, inside the game's frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedAdsManagerTest {

    private Activity activity;
    private FrameLayout frame;
    /**
     * Switches the fake source between calling onFailed and onLoaded; a test sets it before the
     * load it wants to fail.
     */
    private boolean sourceFails;

    /**
     * Answers at once on the calling thread, so a load's status can be checked on the next line.
     * The loaded view's tag names the widget id, for example ad-7001.
     */
    private final FeedAdSource source = new FeedAdSource() {
        @Override
        public void load(Context context, int adsId, int adsType, int width, int height, LoadCallback callback) {
            if (sourceFails) {
                callback.onFailed("no fill");
            } else {
                View ad = new View(context);
                ad.setTag("ad-" + adsId);
                callback.onLoaded(ad);
            }
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // The manager and the helper are singletons, so each test points them at this test's
        // source and frame.
        FeedAdsManager.getInstance().setAdSource(source);
        Cocos2dxAdsViewHelper.getInstance().init(activity, frame);
    }

    @After
    public void tearDown() {
        // Clears the source so the singleton does not keep this test's fake.
        FeedAdsManager.getInstance().setAdSource(null);
    }

    private View widgetView() {
        // Exactly one widget must be in the frame; the view returned is that widget.
        assertEquals(1, frame.getChildCount());
        return frame.getChildAt(0);
    }

    @Test
    public void widgetLifecycle() {
        int id = Cocos2dxAdsViewHelper.createAdsWidget();
        // Each create hands out a new id.
        assertNotEquals(id, Cocos2dxAdsViewHelper.createAdsWidget());
        assertEquals(FeedAdsManager.STATUS_CREATED, Cocos2dxAdsViewHelper.getAdsStatusStatic(id, 0));

        // not shown before it has an ad
        Cocos2dxAdsViewHelper.showAds(id, 3, FeedAdsManager.ALIGN_RECT);
        // Without an ad, showAds adds nothing to the frame.
        assertEquals(0, frame.getChildCount());

        assertTrue(Cocos2dxAdsViewHelper.loadAds(id, 300, 150));
        assertEquals(FeedAdsManager.STATUS_LOADED, Cocos2dxAdsViewHelper.getAdsStatusStatic(id, 0));

        // The rect 20, 40, 320, 160 comes back as left margin 20, top margin 40, width 320 and
        // height 160 on the widget's layout params.
        Cocos2dxAdsViewHelper.setAdsWidgetRect(id, 20, 40, 320, 160);
        Cocos2dxAdsViewHelper.setBigAdsViewColor(id, "#FF0000", 4, 8, 0xFF00FF00);
        Cocos2dxAdsViewHelper.showAds(id, 3, FeedAdsManager.ALIGN_RECT);
        View widget = widgetView();
        assertEquals(View.VISIBLE, widget.getVisibility());
        // The second argument of showAds, 3, becomes the widget's translationZ.
        assertEquals(3f, widget.getTranslationZ(), 0f);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) widget.getLayoutParams();
        assertEquals(20, lp.leftMargin);
        assertEquals(40, lp.topMargin);
        assertEquals(320, lp.width);
        assertEquals(160, lp.height);
        // The colour call leaves a GradientDrawable background and a left padding of 4.
        assertTrue(widget.getBackground() instanceof GradientDrawable);
        assertEquals(4, widget.getPaddingLeft());
        // The widget wraps the source's view, so its first child carries the ad-plus-id tag.
        assertEquals("ad-" + id, ((ViewGroup) widget).getChildAt(0).getTag());
        assertEquals(FeedAdsManager.STATUS_SHOWING, Cocos2dxAdsViewHelper.getAdsStatusStatic(id, 0));

        Cocos2dxAdsViewHelper.setAdsVisible(id, false);
        assertEquals(View.GONE, widget.getVisibility());
        Cocos2dxAdsViewHelper.setAdsVisible(id, true);
        assertEquals(View.VISIBLE, widget.getVisibility());

        Cocos2dxAdsViewHelper.removeAdsWidget(id);
        assertEquals(0, frame.getChildCount());
        // Removal detaches the widget and drops the id, so its status reads as none.
        assertEquals(FeedAdsManager.STATUS_NONE, Cocos2dxAdsViewHelper.getAdsStatusStatic(id, 0));
    }

    @Test
    public void failedLoadIsReported() {
        sourceFails = true;
        int id = Cocos2dxAdsViewHelper.createAdsWidget();
        Cocos2dxAdsViewHelper.loadAds(id, 300, 150);
        // loadAdsNew answers with the status, which is failed after the source reported no fill.
        assertEquals(FeedAdsManager.STATUS_FAILED, Cocos2dxAdsViewHelper.loadAdsNew(id, 300, 150));
        // loadAds returns false for an id 1000 above the created one.
        assertFalse(Cocos2dxAdsViewHelper.loadAds(id + 1000, 300, 150));
        Cocos2dxAdsViewHelper.removeAdsWidget(id);
    }

    @Test
    public void staticSlotShownByAlignmentReportsItsPlace() {
        int id = 7001;
        sourceFails = true;
        FeedAdsGameHelper.initFeedAdsStatic(id, FeedAdsManager.TYPE_BIG);
        assertEquals(0, FeedAdsGameHelper.canLoadAdsDataStatic(id, FeedAdsManager.TYPE_BIG));
        int[] x = {-1}, y = {-1}, w = {-1}, h = {-1}, mb = {-1}, sa = {-1};
        // With no ad, the static show returns 0 and leaves the out arrays untouched, so x stays
        // -1.
        assertEquals(0, Cocos2dxAdsViewHelper.showAdsStatic(id, FeedAdsManager.ALIGN_BOTTOM, x, y, w, h, mb, sa));
        assertEquals(-1, x[0]);

        sourceFails = false;
        // Now that the source fills, requesting the game-over big ads loads the static slot.
        FeedAdsGameHelper.requestGameOverBigAdsStatic();
        assertEquals(1, FeedAdsGameHelper.canLoadAdsDataStatic(id, FeedAdsManager.TYPE_BIG));

        Cocos2dxAdsViewHelper.setAdsWidgetRect(id, 0, 0, 400, 200);
        assertEquals(1, Cocos2dxAdsViewHelper.showAdsStatic(id, FeedAdsManager.ALIGN_BOTTOM, x, y, w, h, mb, sa));
        // The frame may not be laid out yet, so its size falls back to the display's pixel size
        // until it has a width.
        int fw = activity.getResources().getDisplayMetrics().widthPixels;
        int fh = activity.getResources().getDisplayMetrics().heightPixels;
        if (frame.getWidth() > 0) {
            fw = frame.getWidth();
            fh = frame.getHeight();
        }
        // Bottom alignment centres the 400-wide slot and sets it against the bottom. On a frame
        // 1080 wide and 1920 high, x = (1080 - 400) / 2 = 340 and y = 1920 - 200 = 1720.
        assertEquals((fw - 400) / 2, x[0]);
        assertEquals(fh - 200, y[0]);
        assertEquals(400, w[0]);
        assertEquals(200, h[0]);
        assertEquals(0, mb[0]);
        assertEquals(FeedAdsManager.ALIGN_BOTTOM, sa[0]);
        View widget = widgetView();
        // The gravity on the layout params matches the place reported through the out arrays.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) widget.getLayoutParams()).gravity);

        Cocos2dxAdsViewHelper.setAdsVisibleStatic(id, false);
        assertEquals(View.GONE, widget.getVisibility());

        // Removing the static slot detaches its view and makes the slot unloadable again.
        FeedAdsGameHelper.removeAdsStatic(id, FeedAdsManager.TYPE_BIG, frame);
        assertEquals(0, frame.getChildCount());
        assertSame(null, widget.getParent());
        assertEquals(0, FeedAdsGameHelper.canLoadAdsDataStatic(id, FeedAdsManager.TYPE_BIG));
    }
}
