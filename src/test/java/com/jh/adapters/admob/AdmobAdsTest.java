/*
 * Extends NetworkTestBase, which supplies game, events and server, and startAdmob starts the AdMob
 * SDK before each test. Each test builds a slot config, adds waterfall entries of platform id and
 * unit id, drives the matching controller through load and show, then uses runUntil to wait for
 * game events and for server reports keyed by platform id and upType. Two tests give the first
 * entry an empty unit id and expect the second platform to serve, with no matching report from the
 * first.
 */
package com.jh.adapters.admob;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.adapters.AdmobInitManager;
import com.jh.adapters.support.Listeners;
import com.jh.adapters.support.NetworkTestBase;
import com.jh.controllers.CollaspBannerController;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.HotSplashController;
import com.jh.controllers.InterstitialController;
import com.jh.controllers.SplashController;
import com.jh.view.NativeAdRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import static com.jh.adapters.support.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The AdMob family through the mediation from the game screen: each kind of ad is built by its controller from
 * a slot config with AdMob (108) or A4g (144 native banners, 807 rewarded) waterfall ids, loads, shows, and
 * reports request, fill, show and click to the game and to the report server. A slot whose first entry has an
 * empty unit id goes on to the next network.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobAdsTest extends NetworkTestBase {
    /** Google's published sample unit ids, as in the shipped config. */
    static final String BANNER_UNIT = "ca-app-pub-3940256099942544/6300978111";
    static final String INTERS_UNIT = "ca-app-pub-3940256099942544/1033173712";
    static final String VIDEO_UNIT = "ca-app-pub-3940256099942544/5224354917";
    static final String APP_OPEN_UNIT = "ca-app-pub-3940256099942544/9257395921";
    /**
     * Two comma-separated parts, used as the unit ids for both the 144 and the 807 entries.
     */
    static final String NATIVE_IDS = "ca-app-pub-3940256099942544,2247696110";

    @Before
    public void startAdmob() throws Exception {
        startSdk(AdmobInitManager.getInstance(), game, "");
    }

    /**
     * Load first, then show. The root is added to the content only if show left it without a
     * parent, because Android refuses to add a view that already has one.
     */
    private ViewGroup showBanner(DAUBannerController controller) throws Exception {
        controller.load();
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded"), 20000));
        controller.show();
        ViewGroup root = controller.getAdView();
        if (root.getParent() == null) {
            game.addContentView(root, new ViewGroup.LayoutParams(-1, -2));
        }
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 10000));
        return root;
    }

    /** A collapsible banner slot in the game screen loads, then shows. */
    private CollaspBannerController showCollapsibleBanner(RewardAdzConfig config) throws Exception {
        // Here the view goes on screen before load, and loading is judged by isLoaded rather than
        // by an event.
        CollaspBannerController controller = new CollaspBannerController(config, game, Listeners.banner(events));
        game.addContentView(controller.getAdView(), new ViewGroup.LayoutParams(-1, -2));
        controller.load();
        assertTrue("loaded: " + events, runUntil(controller::isLoaded, 20000));
        controller.show();
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 10000));
        return controller;
    }

    /** The impression's paid event is reported as the shown price (upType 22). */
    private void assertRevenue(int platformId) throws Exception {
        // The first upType 22 report for the platform must carry a showPrice that parses as a
        // number greater than zero.
        assertTrue("price report: " + server, runUntil(() -> server.reported(platformId, 22), 5000));
        assertTrue(Double.parseDouble(server.reports(platformId, 22).get(0).get("showPrice")) > 0);
    }

    @Test
    public void bannerShowsAndReportsClick() throws Exception {
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "2001");
        waterfall(config, 108, BANNER_UNIT, 1);
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        ViewGroup root = showBanner(controller);
        AdView adView = find(root, AdView.class);
        assertNotNull("the AdMob banner is on screen", adView);
        assertTrue(adView.performClick());
        assertTrue("clicked: " + events, runUntil(() -> events.has("clicked"), 3000));
        // Waits up to 5 s until platform 108 has sent reports of upTypes 1, 2, 3 and 4.
        assertTrue("reports: " + server, runUntil(() -> server.reported(108, 1) && server.reported(108, 2)
                && server.reported(108, 3) && server.reported(108, 4), 5000));
        assertRevenue(108);
    }

    @Test
    public void bannerWithEmptyUnitIdGoesOnToTheNativeBanner() throws Exception {
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "2002");
        // An empty unit id for the 108 entry; entry 144 follows it.
        waterfall(config, 108, "", 1);
        waterfall(config, 144, NATIVE_IDS, 2);
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        ViewGroup root = showBanner(controller);
        // No AdView means the 108 entry did not serve; the native renderer from 144 did.
        assertTrue("no AdMob banner", find(root, AdView.class) == null);
        NativeAdRenderer renderer = find(root, NativeAdRenderer.class);
        assertNotNull("the A4g native banner is on screen", renderer);
        NativeAdView nativeView = find(renderer, NativeAdView.class);
        assertNotNull(nativeView);
        // The click goes through the view the renderer's builder holds as its action view.
        assertTrue(renderer.builder.getActionView().performClick());
        assertTrue("clicked: " + events, runUntil(() -> events.has("clicked"), 3000));
        assertTrue("reports: " + server, runUntil(() -> server.reported(144, 3), 5000));
        // The skipped 108 entry never sent an upType 2 report.
        assertFalse(server.reported(108, 2));
    }

    @Test
    public void aMainImageWithoutAMediaViewIsBoundAsTheMediaView() {
        // Render type 2 with only a main drawable and no media view: the build must create an
        // ImageView for the drawable and give it the renderer's media view id.
        NativeAdRenderer renderer = new NativeAdRenderer.RenderBuilder().setRenderType(2)
                .setNativeAdLayout(new FrameLayout(game)).setMainDrawable(new ColorDrawable(Color.GRAY)).build(game);
        int id = renderer.getMediaViewResId();
        assertTrue(renderer.builder.getMediaView() instanceof ImageView);
        assertEquals(id, renderer.builder.getMediaView().getId());
    }

    @Test
    public void collapsibleBannerShows() throws Exception {
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER2", "2003");
        waterfall(config, 108, BANNER_UNIT, 1);
        CollaspBannerController controller = showCollapsibleBanner(config);
        assertNotNull(find(controller.getAdView(), AdView.class));
        assertTrue("reports: " + server, runUntil(() -> server.reported(108, 3), 5000));
    }

    @Test
    public void nativeCollapsibleBannerShows() throws Exception {
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER2", "2004");
        waterfall(config, 144, NATIVE_IDS, 1);
        CollaspBannerController controller = showCollapsibleBanner(config);
        assertNotNull(find(controller.getAdView(), NativeAdRenderer.class));
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "2005");
        waterfall(config, 108, INTERS_UNIT, 1);
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        controller.load();
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded"), 20000));
        assertTrue(controller.isLoaded());
        controller.show();
        // Waiting for "closed" covers the whole show; "shown" must have come before it.
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 10000));
        assertTrue(events.toString(), events.has("shown"));
        assertTrue("reports: " + server, runUntil(() -> server.reported(108, 1) && server.reported(108, 2)
                && server.reported(108, 3), 5000));
        assertRevenue(108);
    }

    @Test
    public void videoRewardsThePlayer() throws Exception {
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "2006");
        waterfall(config, 108, VIDEO_UNIT, 1);
        // The shared helper loads, shows and waits up to 10 s for the video to finish.
        loadAndPlayVideo(config, 10000);
        assertTrue(events.toString(), events.has("rewarded"));
        assertTrue("reports: " + server, runUntil(() -> server.reported(108, 3), 5000));
        assertRevenue(108);
    }

    @Test
    public void videoWithEmptyUnitIdGoesOnToA4g() throws Exception {
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "2007");
        waterfall(config, 108, "", 1);
        waterfall(config, 807, NATIVE_IDS, 2);
        loadAndPlayVideo(config, 10000);
        assertTrue(events.toString(), events.has("rewarded"));
        assertTrue("reports: " + server, runUntil(() -> server.reported(807, 3), 5000));
        // The 108 entry with the empty unit id has no upType 3 report.
        assertFalse(server.reported(108, 3));
    }

    @Test
    public void splashShowsOnTheGameScreen() throws Exception {
        InterstitialAdzConfig config = slot(new InterstitialAdzConfig(), 2, "SPLASH", "2008");
        waterfall(config, 108, APP_OPEN_UNIT, 1);
        // A full-screen container in the content (-1 is MATCH_PARENT both ways), into which the
        // splash is drawn.
        FrameLayout container = new FrameLayout(game);
        game.addContentView(container, new ViewGroup.LayoutParams(-1, -1));
        SplashController controller = new SplashController(container, config, game, Listeners.splash(events));
        // SplashController gets no separate load call: show alone must produce the loaded, shown
        // and closed events.
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 20000));
        assertTrue(events.toString(), events.has("loaded") && events.has("shown"));
        assertTrue("reports: " + server, runUntil(() -> server.reported(108, 3), 5000));
    }

    @Test
    public void hotSplashShowsWhenTheGameComesBack() throws Exception {
        InterstitialAdzConfig config = slot(new InterstitialAdzConfig(), 2, "SPLASH2", "2009");
        waterfall(config, 108, APP_OPEN_UNIT, 1);
        FrameLayout container = new FrameLayout(game);
        game.addContentView(container, new ViewGroup.LayoutParams(-1, -1));
        HotSplashController controller = new HotSplashController(container, config, game, Listeners.splash(events));
        // The hot splash needs an explicit load, confirmed through isLoaded, before show.
        controller.load();
        assertTrue("loaded: " + events, runUntil(controller::isLoaded, 20000));
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 10000));
        assertTrue(events.toString(), events.has("shown"));
        assertTrue("reports: " + server, runUntil(() -> server.reported(108, 3), 5000));
    }
}
