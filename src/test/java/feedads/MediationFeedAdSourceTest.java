/*
 * Runs the game activity and checks that feed widgets, with no test source set on FeedAdsManager,
 * load and show the house banner from the app's ad configuration. One widget is loaded and shown
 * at a rect, then the big static slot is shown centred. Each of these adds one BannerAdView to the
 * game's frame, and removing both leaves none. Loads finish later than the call here, so each one
 * is polled with runUntil for up to ten seconds.
 */
package feedads;

import static com.jh.adapters.support.NetworkTestSupport.findAll;
import static com.jh.adapters.support.NetworkTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.common.common.UserApp;
import com.common.game.feed.Cocos2dxAdsViewHelper;
import com.common.game.feed.FeedAdsGameHelper;
import com.ixnovio.api.view.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import convent.simulation.management.games.GameAct;

/**
 * The game's feed widgets get their ads from the app's mediation source registered with AppBootstrap: the
 * house banner of the shipped AdsCfg.json (placement "1"), shown in the game's frame.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationFeedAdSourceTest {

    /**
     * Collects the text of every TextView under root, as strings, to check what the ad displays.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView tv : findAll(root, TextView.class)) {
            out.add(String.valueOf(tv.getText()));
        }
        return out;
    }

    @Test
    public void gameFeedWidgetsShowTheHouseAd() throws Exception {
        // never destroyed: MainGameAct.onDestroy exits the process
        GameAct game = Robolectric.buildActivity(GameAct.class).setup().get();
        // Runs a second of main-looper work so the game screen's start-up has happened before the
        // widgets are used.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Leaves the manager with no source set by a test, so the ads come through the app's own
        // path.
        FeedAdsManager.getInstance().setAdSource(null);
        // a later launch: the API config loads without the first launch's delay
        UserApp.curApp().setSharePrefParamBooleanValue("key_api_first_load", false);
        View frame = game.getUnityFrameLayout();

        final int id = Cocos2dxAdsViewHelper.createAdsWidget();
        assertTrue(Cocos2dxAdsViewHelper.loadAds(id, 600, 200));
        // The status is polled because this source answers after the call returns.
        assertTrue(runUntil(() -> Cocos2dxAdsViewHelper.getAdsStatusStatic(id, 0) == FeedAdsManager.STATUS_LOADED, 10000));
        Cocos2dxAdsViewHelper.setAdsWidgetRect(id, 10, 20, 600, 200);
        Cocos2dxAdsViewHelper.showAds(id, 1, FeedAdsManager.ALIGN_RECT);
        // The shown ad appears only once the looper has run its posted work.
        ShadowLooper.idleMainLooper();

        List<BannerAdView> ads = findAll(frame, BannerAdView.class);
        // Exactly one banner view in the frame for the one widget shown.
        assertEquals(1, ads.size());
        List<String> shown = texts(ads.get(0));
        // These texts come from the shipped configuration's house banner.
        assertTrue(shown.toString(), shown.contains("Convent Simulation"));
        assertTrue(shown.toString(), shown.contains("Enjoying the game? Rate it on Google Play."));

        // the game-over big image slot, opened and loaded by id
        final int big = 9001;
        FeedAdsGameHelper.initGameOverBigAdsStatic();
        FeedAdsGameHelper.initFeedAdsStatic(big, FeedAdsManager.TYPE_BIG);
        // Polls until the big slot reports it can load, that is, until its ad data has arrived.
        assertTrue(runUntil(() -> FeedAdsGameHelper.canLoadAdsDataStatic(big, FeedAdsManager.TYPE_BIG) == 1, 10000));
        int[] x = {0}, y = {0}, w = {0}, h = {0}, mb = {0}, sa = {0};
        assertEquals(1, Cocos2dxAdsViewHelper.showAdsStatic(big, FeedAdsManager.ALIGN_CENTER, x, y, w, h, mb, sa));
        ShadowLooper.idleMainLooper();
        // The centred big slot adds a second banner view.
        assertEquals(2, findAll(frame, BannerAdView.class).size());
        // the first show already reports where the slot is once laid out
        View slot = (View) findAll(frame, BannerAdView.class).get(1).getParent();
        assertTrue(slot.getHeight() > 0);
        assertEquals(slot.getHeight(), h[0]);
        assertEquals(slot.getTop(), y[0]);

        Cocos2dxAdsViewHelper.removeAdsWidget(id);
        // A null frame is passed here; the assertion below still expects every banner view gone.
        FeedAdsGameHelper.removeAdsStatic(big, FeedAdsManager.TYPE_BIG, null);
        ShadowLooper.idleMainLooper();
        assertTrue(findAll(frame, BannerAdView.class).isEmpty());
    }
}
