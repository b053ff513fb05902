package com.jh.adapters.network2;

import android.app.Activity;
import android.view.ViewGroup;

import com.chartboost.heliumsdk.impl.Auction;
import com.jh.adapters.AppBaseInitManager;
import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.FyberInitManager;
import com.jh.adapters.HeliumBannerAdapter;
import com.jh.adapters.HeliumInitManager;
import com.jh.adapters.HeliumInterAdapter;
import com.jh.adapters.HeliumVideoAdapter;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.InterstitialController;
import com.jh.controllers.VideoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import static com.jh.adapters.network2.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Helium (Chartboost Mediation, client-side bidder 128: banner, interstitial, rewarded) bidding with its auction's
 * winning price; Fyber banner (678) and FIVE/LINE rewarded video (141) as waterfall platforms.
 */
@RunWith(RobolectricTestRunner.class)
public class HeliumFyberFiveAdsTest {
    private static final String HELIUM_IDS = "hApp,hSig,";
    private Activity game;
    private ReportServer server;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        game = gameScreen();
        Auction.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        Auction.reset();
    }

    private void start(AppBaseInitManager manager, String ids) throws Exception {
        final boolean[] done = new boolean[1];
        manager.initSDK(game, ids, new AppBaseInitManager.OnInitListener() {
            public void onInitSucceed(Object o) { done[0] = true; }
            public void onInitFail(Object o) { }
        });
        assertTrue(runUntil(() -> done[0], 2000));
    }

    private static PlatformWeight entry(int platformId, String ids) {
        PlatformWeight pw = new PlatformWeight();
        pw.platformId = platformId;
        pw.adIdVals = ids;
        return pw;
    }

    @Test
    public void heliumBannerBidsItsAuctionPriceAndShows() throws Exception {
        start(HeliumInitManager.getInstance(), HELIUM_IDS + "h_banner");
        Auction.setBid("h_banner", 2.0, "chartboost");
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "5001");
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(HeliumBannerAdapter.class, entry(128, HELIUM_IDS + "h_banner"));
        assertNotNull(adapter);
        controller.show();
        game.addContentView(controller.getAdView(), new ViewGroup.LayoutParams(-1, -2));
        adapter.switchRootView(controller.getAdView());
        adapter.handleBidder();
        assertTrue("bid price", runUntil(() -> adapter.getAdPrice() > 0, 5000));
        assertEquals(2.0, adapter.getAdPrice(), 1e-9);
        adapter.startShowAd();
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 5000));
        assertTrue(runUntil(() -> server.reported(128, 3), 5000));
    }

    @Test
    public void heliumInterstitialBidsAndShows() throws Exception {
        Auction.setBid("h_inter", 1.2, "chartboost");
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "5002");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(HeliumInterAdapter.class, entry(128, HELIUM_IDS + "h_inter"));
        adapter.handleBidder();
        assertTrue("bid price", runUntil(() -> adapter.getAdPrice() > 0 && adapter.isLoaded(), 5000));
        assertEquals(1.2, adapter.getAdPrice(), 1e-9);
        // The won bid is taken as the slot's load (a C2S bidder loaded to bid), then shown.
        adapter.handle(0);
        runUntil(() -> false, 1000);
        adapter.startShowAd();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 10000));
        assertTrue(runUntil(() -> server.reported(128, 3), 5000));
    }

    @Test
    public void heliumRewardedBidsAndRewards() throws Exception {
        Auction.setBid("h_video", 3.5, "chartboost");
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "5003");
        VideoController controller = new VideoController(config, game, Listeners.video(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(HeliumVideoAdapter.class, entry(128, HELIUM_IDS + "h_video"));
        adapter.handleBidder();
        assertTrue("bid price", runUntil(() -> adapter.getAdPrice() > 0 && adapter.isLoaded(), 5000));
        assertEquals(3.5, adapter.getAdPrice(), 1e-9);
        adapter.startShowAd();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 10000));
        assertTrue(events.toString(), events.has("rewarded"));
    }

    @Test
    public void heliumPlacementNobodyBidsOnHasNoPrice() throws Exception {
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "5004");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(HeliumInterAdapter.class, entry(128, HELIUM_IDS + "h_none"));
        adapter.handleBidder();
        runUntil(() -> adapter.getAdPrice() > 0, 2000);
        assertEquals(0, adapter.getAdPrice(), 1e-9);
    }

    @Test
    public void fyberBannerShows() throws Exception {
        start(FyberInitManager.getInstance(), "fyApp");
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "5005");
        waterfall(config, 678, "fyApp,fy_spot");
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        controller.load();
        controller.show();
        game.addContentView(controller.getAdView(), new ViewGroup.LayoutParams(-1, -2));
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 20000));
        assertTrue(runUntil(() -> server.reported(678, 2) && server.reported(678, 3), 5000));
        assertEquals("fy_spot", server.reports(678, 3).get(0).get("creativeId"));
    }

    @Test
    public void fiveRewardedVideoRewards() throws Exception {
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "5006");
        waterfall(config, 141, "fiveApp,five_slot");
        VideoController controller = new VideoController(config, game, Listeners.video(events));
        controller.load();
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded"), 20000));
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 20000));
        assertTrue(events.toString(), events.has("started") && events.has("completed") && events.has("rewarded"));
        assertTrue(runUntil(() -> server.reported(141, 2) && server.reported(141, 3), 5000));
    }
}
