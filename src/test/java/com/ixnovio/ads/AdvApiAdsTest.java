/*
 * Checks the in-house API ad flow end to end. setUp opens a game screen, marks the app online,
 * clears the first-load flag and polls AdsConfigManager until the config has loaded. Each test
 * builds a one-entry slot config with slot, wraps it in a DAUBannerController or IconController
 * whose listener writes named events into events, and waits on those events with runUntil. The id
 * "1" selects a placement that has ads and "999" one that has none. Clicks are verified by the
 * VIEW intent that the activity records as started.
 */
package com.ixnovio.ads;

import static com.jh.adapters.support.NetworkTestSupport.findAll;
import static com.jh.adapters.support.NetworkTestSupport.gameScreen;
import static com.jh.adapters.support.NetworkTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.common.UserApp;
import com.common.common.statistic.PipelineTestSupport;
import com.ixnovio.api.config.AdsConfigManager;
import com.ixnovio.api.view.BannerAdView;
import com.ixnovio.api.view.IconAdView;
import com.jh.adapters.support.Listeners;
import com.jh.adapters.support.NetworkTestSupport;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.IconController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import AdCallbacks.IconListener;
import ads.config.model.AdzConfig2;
import ads.config.model.NativeAdzConfig;
import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

/**
 * The in-house API ads (platform 528 and the other API ids, served by AdvApiBannerAdapter / AdvApiIconAdapter)
 * through their controllers, with the ads of the shipped AdsCfg.json: placement "1" has a text banner and an
 * icon; placement "999" has none.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvApiAdsTest {
    /**
     * The store URI that a click on the banner or the icon must open; it comes from the shipped
     * config's ad.
     */
    private static final String STORE = "market://details?id=convent.simulation.management.games";

    private Activity game;
    /**
     * Written by the listener callbacks and read by the runUntil conditions; its toString goes
     * into the failure messages.
     */
    private final NetworkTestSupport.Events events = new NetworkTestSupport.Events();

    @Before
    public void setUp() throws Exception {
        game = gameScreen();
        PipelineTestSupport.setOnline(game.getApplication());
        // a later launch: the API config loads without the first launch's delay
        UserApp.curApp().setSharePrefParamBooleanValue("key_api_first_load", false);
        AdsConfigManager.getInstance().initSDK(game);
        // initSDK loads the config asynchronously, so this loop sleeps in 20 ms steps until
        // getConfig returns non-null or 10 s pass; the assert below then fails with a message
        // instead of a later null.
        long end = System.currentTimeMillis() + 10000;
        while (AdsConfigManager.getInstance().getConfig(game) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull("AdsCfg.json loads", AdsConfigManager.getInstance().getConfig(game));
    }

    /**
     * Fills the zone fields and adds one PlatformWeight with status 1, percent 100 and priority 1,
     * so the slot has a single platform entry. adzId is the lower-cased code, for example "BANNER"
     * becomes "banner". The same object is returned as T, so callers keep the subclass type.
     */
    private static <T extends AdzConfig2> T slot(T config, int adzType, String code, int platformId, String ids) {
        config.adzType = adzType;
        config.adzCode = code;
        config.adzId = code.toLowerCase();
        config.adzName = code;
        config.maxRevenue = 5;
        PlatformWeight pw = new PlatformWeight();
        pw.platformId = platformId;
        pw.adzType = adzType;
        pw.adIdVals = ids;
        pw.status = 1;
        pw.percent = 100;
        pw.priority = 1;
        config.platformConfigs.add(pw);
        return config;
    }

    /**
     * Calls show, puts the controller's view into the activity content (-1 is MATCH_PARENT, -2 is
     * WRAP_CONTENT) and only then calls load, so the ad view is already on screen before loading
     * starts.
     */
    private DAUBannerController banner(String ids) {
        // Zone type 0 with platform 528 and the given ad ids.
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", 528, ids);
        DAUBannerController c = new DAUBannerController(config, game, Listeners.banner(events));
        c.show();
        game.addContentView(c.getAdView(), new ViewGroup.LayoutParams(-1, -2));
        c.load();
        return c;
    }

    /**
     * Dispatches a real down/up pair at (5,5), 50 ms apart, instead of performClick, so handlers
     * that react to touch events see a tap.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * String.valueOf turns a null text into "null" instead of throwing, so the contains checks
     * simply fail.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView tv : findAll(root, TextView.class)) {
            out.add(String.valueOf(tv.getText()));
        }
        return out;
    }

    @Test
    public void bannerShowsThePlacementsAdAndOpensItOnTouch() throws Exception {
        DAUBannerController c = banner("1");

        // Waits up to 20 s for "shown"; "loaded" must then also be present.
        assertTrue(events.toString(), runUntil(() -> events.has("shown"), 20000));
        assertTrue(events.has("loaded"));
        List<BannerAdView> views = findAll(c.getAdView(), BannerAdView.class);
        assertEquals(1, views.size());
        BannerAdView view = views.get(0);
        List<String> shown = texts(view);
        assertTrue(shown.toString(), shown.contains("Convent Simulation"));
        assertTrue(shown.toString(), shown.contains("Enjoying the game? Rate it on Google Play."));

        // The banner's first child is the view that takes the touch.
        tap(((ViewGroup) view).getChildAt(0));
        assertTrue(events.toString(), runUntil(() -> events.has("clicked"), 1000));
        // Reads the intent that the shadow activity recorded from startActivity.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(STORE, opened.getDataString());
        c.close();
    }

    @Test
    public void bannerWithoutAdForItsPlacementFails() throws Exception {
        DAUBannerController c = banner("999");

        // The banner listener's failure event carries a reason after "failed:", so only the prefix
        // is matched.
        assertTrue(events.toString(), runUntil(() -> events.hasPrefix("failed:"), 20000));
        assertFalse(events.has("shown"));
        // With no ad for the placement, no BannerAdView is added under the controller's view.
        assertTrue(findAll(c.getAdView(), BannerAdView.class).isEmpty());
        c.close();
    }

    /**
     * Zone type 7 on platform 528. Each IconListener callback maps to a short event name, and the
     * failure event here carries no reason.
     */
    private IconController icons(String ids) {
        NativeAdzConfig config = slot(new NativeAdzConfig(), 7, "ICON", 528, ids);
        return new IconController(config, game, new IconListener() {
            public void onReceiveAdSuccess() {
                events.add("loaded");
            }

            public void onReceiveAdFailed(String error) {
                events.add("failed");
            }

            public void onShowAd() {
                events.add("show");
            }

            public void onClickAd() {
                events.add("click");
            }

            public void onCloseAd() {
                events.add("close");
            }

            public void onShowAdError(String error) {
                events.add("showError");
            }
        });
    }

    @Test
    public void iconsShowOnTheScreenAndOpenTheAdOnClick() throws Exception {
        IconController c = icons("1");
        c.load();
        assertTrue(events.toString(), runUntil(() -> events.has("loaded"), 20000));

        // show comes only after "loaded", and the "show" event confirms the icon view was placed.
        c.show();
        assertTrue(events.toString(), runUntil(() -> events.has("show"), 5000));
        View content = game.findViewById(android.R.id.content);
        List<IconAdView> shown = findAll(content, IconAdView.class);
        // The icon view is added directly into the activity's content, exactly once.
        assertEquals(1, shown.size());
        IconAdView iconView = shown.get(0);
        assertTrue(texts(iconView).toString(), texts(iconView).contains("Rate us"));

        // the icon tile: the title's parent
        View tile = null;
        // Walks every TextView and keeps the parent of the one titled "Rate us"; if several match,
        // the last one wins.
        for (TextView tv : findAll(iconView, TextView.class)) {
            if ("Rate us".contentEquals(tv.getText())) {
                tile = (View) tv.getParent();
            }
        }
        assertNotNull(tile);
        tile.performClick();
        assertTrue(events.toString(), runUntil(() -> events.has("click"), 1000));
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(STORE, opened.getDataString());

        View close = null;
        // The close control is found by its content description; a null description is compared as
        // an empty string.
        for (TextView tv : findAll(iconView, TextView.class)) {
            if ("close".contentEquals(tv.getContentDescription() == null ? "" : tv.getContentDescription())) {
                close = tv;
            }
        }
        assertNotNull(close);
        close.performClick();
        assertTrue(events.toString(), runUntil(() -> events.has("close"), 1000));
        // Closing removes the IconAdView from the content again.
        assertTrue(findAll(content, IconAdView.class).isEmpty());
        c.close();
    }

    @Test
    public void iconsWithoutAdForTheirPlacementFail() throws Exception {
        IconController c = icons("999");
        c.load();
        // the group controller tells the game nothing of a failed round; nothing loads
        runUntil(() -> events.has("loaded"), 5000);
        assertFalse(events.toString(), events.has("loaded"));

        // With nothing loaded, show reports showError and adds no icon view.
        c.show();
        assertTrue(events.has("showError"));
        assertTrue(findAll(game.findViewById(android.R.id.content), IconAdView.class).isEmpty());
        c.close();
    }
}
