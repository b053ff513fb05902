/*
 * Loads each ad kind through platform 760's waterfall, with MediationHost set per test to give an
 * ad unit's network lines. Each network line carries a name, a placement, a per-impression price
 * and optionally a creative or an adapter class. The tests check the platform events that reach
 * the local report server and the paid impression's price in micros. Bidder cases instead read the
 * line price directly as the adapter's bid price. MediationHost is reset before and after every
 * test. startMax is package-visible so MaxCustomAdaptersTest can reuse it.
 */
package com.jh.adapters.network2;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.impl.mediation.MediationHost;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.jh.adapters.ApplovinInitManager;
import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.MaxNativeBannerAdapter;
import com.jh.adapters.MaxVideoInterstitialAdapter;
import com.jh.adapters.support.Listeners;
import com.jh.adapters.support.NetworkTestBase;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.HotSplashController;
import com.jh.controllers.InterstitialController;
import com.jh.controllers.SplashController;
import com.jh.controllers.VideoController;
import com.jh.view.NativeAdRenderer;

import org.junit.After;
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * AppLovin MAX through the mediation from the game screen: each kind loads from the MAX stand-in's waterfall for
 * its ad unit, shows, and reports its platform events and the paid impression's price (upType 22, micros).
 */
@RunWith(RobolectricTestRunner.class)
public class MaxMediationTest extends NetworkTestBase {
    @Before
    public void resetMediationHost() {
        MediationHost.reset();
    }

    @After
    public void clearMediationHost() {
        MediationHost.reset();
    }

    /**
     * Starts the AppLovin init manager with an empty id string. Banner, splash and bidder cases
     * call this first.
     */
    static void startMax(Activity game) throws Exception {
        startSdk(ApplovinInitManager.getInstance(), game, "");
    }

    /**
     * Reads showPrice from a report. A missing key gives null, and Double.parseDouble then throws
     * NullPointerException.
     */
    private static double price(java.util.Map<String, String> report) {
        return Double.parseDouble(report.get("showPrice"));
    }

    @Test
    public void interstitialFillsFromMaxAndReportsItsRevenue() throws Exception {
        // "cr-7" comes back as the creativeId of the show report.
        MediationHost.setAdUnit("max_inter", new MediationHost.NetworkLine("AppLovin", "al_inter", 0.0025).creative("cr-7"));
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "2001");
        waterfall(config, 760, "max_inter");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        controller.load();
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded"), 20000));
        assertTrue(controller.isLoaded());
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 10000));
        assertTrue(events.toString(), events.has("shown"));
        // Report types 1, 2, 3 and 22 must all arrive for 760.
        assertTrue(runUntil(() -> server.reported(760, 1) && server.reported(760, 2) && server.reported(760, 3)
                && server.reported(760, 22), 5000));
        // 0.0025 USD per impression is reported in micros.
        assertEquals(2500, price(server.reports(760, 22).get(0)), 1e-6);
        assertEquals("cr-7", server.reports(760, 3).get(0).get("creativeId"));
    }

    @Test
    public void unitWithoutDemandFails() throws Exception {
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "2002");
        // "max_empty" is never registered after the reset, so the unit has no lines and ends in a
        // type-23 report.
        waterfall(config, 760, "max_empty");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        controller.load();
        assertTrue("no-fill report", runUntil(() -> server.reported(760, 23), 20000));
        // The no-fill report carries the error text "No Fill", and the game sees no load.
        assertEquals("No Fill", server.reports(760, 23).get(0).get("errorMsg"));
        assertFalse(events.has("loaded"));
        assertFalse(controller.isLoaded());
    }

    @Test
    public void videoRewardsThePlayer() throws Exception {
        // The first line names no network and an adapter class that does not exist. The fill comes
        // from the second line, the exchange line at 0.01.
        MediationHost.setAdUnit("max_video", new MediationHost.NetworkLine("", "x", 0).adapter("no.such.Adapter"),
                new MediationHost.NetworkLine("APPLOVIN_EXCHANGE", "al_video", 0.01));
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "2003");
        waterfall(config, 760, "max_video");
        loadAndPlayVideo(config, 10000);
        assertTrue(events.toString(), events.has("started") && events.has("completed") && events.has("rewarded"));
        // An exchange fill reports as platform 805 (waterfall) under MAX.
        assertTrue(runUntil(() -> server.reported(805, 3) && server.reported(805, 22), 5000));
        assertEquals("760", server.reports(805, 3).get(0).get("pPlatId"));
        // 0.01 per impression is 10000 micros.
        assertEquals(10000, price(server.reports(805, 22).get(0)), 1e-6);
    }

    @Test
    public void bannerShowsOnTheGameScreen() throws Exception {
        startMax(game);
        MediationHost.setAdUnit("max_banner", new MediationHost.NetworkLine("AppLovin", "al_banner", 0.0008));
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "2004");
        waterfall(config, 760, "max_banner");
        DAUBannerController controller = loadAndShowBanner(config);
        // The banner's container must hold a rendered child view, not just be attached.
        assertTrue(controller.getAdView().getChildCount() > 0);
        assertTrue(runUntil(() -> server.reported(760, 3) && server.reported(760, 22), 5000));
        // 0.0008 per impression is 800 micros.
        assertEquals(800, price(server.reports(760, 22).get(0)), 1e-6);
    }

    @Test
    public void splashAndHotSplashShowAppOpenAds() throws Exception {
        startMax(game);
        MediationHost.setAdUnit("max_open", new MediationHost.NetworkLine("AppLovin", "al_open", 0.004));
        InterstitialAdzConfig config = slot(new InterstitialAdzConfig(), 2, "SPLASH", "2005");
        waterfall(config, 760, "max_open");
        // A full-screen container is added to the activity. The splash and the hot splash both
        // render into it.
        FrameLayout container = new FrameLayout(game);
        game.addContentView(container, new ViewGroup.LayoutParams(-1, -1));
        SplashController splash = new SplashController(container, config, game, Listeners.splash(events));
        // show alone drives the cold splash through load, show and close, with no separate load
        // call.
        splash.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 20000));
        assertTrue(events.toString(), events.has("loaded") && events.has("shown"));
        assertTrue(runUntil(() -> server.reported(760, 3) && server.reported(760, 22), 5000));

        // The hot splash logs into its own Events, so its "loaded" cannot be met by the cold
        // splash's entries.
        Events hot = new Events();
        InterstitialAdzConfig hotConfig = slot(new InterstitialAdzConfig(), 2, "SPLASH2", "2006");
        waterfall(hotConfig, 760, "max_open");
        HotSplashController controller = new HotSplashController(container, hotConfig, game, Listeners.splash(hot));
        controller.load();
        assertTrue("hot loaded: " + hot, runUntil(() -> hot.has("loaded"), 20000));
        controller.show();
        assertTrue("hot closed: " + hot, runUntil(() -> hot.has("closed"), 10000));
        assertTrue(hot.toString(), hot.has("shown"));
    }

    @Test
    public void appLovinZoneBannerShows() throws Exception {
        startMax(game);
        // Platform 657 uses the zone name as both the unit and the placement. With price 0, only
        // types 2 and 3 are checked, not a price report.
        MediationHost.setAdUnit("zone_1", new MediationHost.NetworkLine("AppLovin", "zone_1", 0));
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "2007");
        waterfall(config, 657, "zone_1");
        loadAndShowBanner(config);
        assertTrue(runUntil(() -> server.reported(657, 2) && server.reported(657, 3), 5000));
    }

    @Test
    public void nativeBannerBidsWithTheMaxRevenueAndShows() throws Exception {
        startMax(game);
        MediationHost.setAdUnit("max_native", new MediationHost.NetworkLine("AppLovin", "al_native", 1.75));
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "2008");
        // Registers platform 145 as a bidder rather than a waterfall entry. The expected bid of
        // 1.75 is the line price as given, not micros.
        bidder(config, 145, "max_native");
        bidderBannerShows(config, MaxNativeBannerAdapter.class, entry(145, "max_native"), 1.75);
        // Finds the MaxNativeAdView under the window's decor view, then the NativeAdRenderer
        // inside it.
        MaxNativeAdView view = find(game.getWindow().getDecorView(), MaxNativeAdView.class);
        NativeAdRenderer renderer = find(view, NativeAdRenderer.class);
        // The binder's call-to-action id must resolve to the very view the renderer built, so the
        // assertion compares identity.
        assertSame("the call-to-action id binds the renderer's action view", renderer.builder.getActionView(),
                view.findViewById(view.getBinder().callToActionButtonId));
    }

    @Test
    public void videoInterstitialBidsAndPlaysThrough() throws Exception {
        startMax(game);
        MediationHost.setAdUnit("max_vinter", new MediationHost.NetworkLine("AppLovin", "al_vinter", 0.9));
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "2009");
        bidder(config, 242, "max_vinter");
        VideoController controller = new VideoController(config, game, Listeners.video(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(MaxVideoInterstitialAdapter.class, entry(242, "max_vinter"));
        assertNotNull(adapter);
        adapter.handleBidder();
        // The 0.9 line price becomes the bid price once the ad has also loaded.
        assertTrue("bid price", runUntil(() -> adapter.getAdPrice() > 0 && adapter.isLoaded(), 5000));
        assertEquals(0.9, adapter.getAdPrice(), 1e-9);
        adapter.startShowAd();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 5000));
        assertTrue(events.toString(), events.has("started") && events.has("rewarded"));
    }

    @Test
    public void videoInterstitialWithoutANetworkNameStillBids() throws Exception {
        startMax(game);
        // A null network name still yields a bid at the line price of 0.6.
        MediationHost.setAdUnit("max_vinter_unnamed", new MediationHost.NetworkLine(null, "al_vinter", 0.6));
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "2010");
        bidder(config, 242, "max_vinter_unnamed");
        VideoController controller = new VideoController(config, game, Listeners.video(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(MaxVideoInterstitialAdapter.class, entry(242, "max_vinter_unnamed"));
        adapter.handleBidder();
        assertTrue("bid price", runUntil(() -> adapter.getAdPrice() > 0 && adapter.isLoaded(), 5000));
        assertEquals(0.6, adapter.getAdPrice(), 1e-9);
    }
}
