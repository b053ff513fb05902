/*
 * Helium cases set the price that Auction returns for a placement, then let the adapter bid
 * through handleBidder. Each case waits until the adapter both holds a positive price and is
 * loaded. Auction is reset before and after every test, so a bid set in one case is gone in the
 * next. Fyber and FIVE run through the waterfall helpers, and the local server's reports are
 * checked by platform id and report type.
 */
package com.jh.adapters.network2;

import com.chartboost.heliumsdk.impl.Auction;
import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.FyberInitManager;
import com.jh.adapters.HeliumBannerAdapter;
import com.jh.adapters.HeliumInitManager;
import com.jh.adapters.HeliumInterAdapter;
import com.jh.adapters.HeliumVideoAdapter;
import com.jh.adapters.support.Listeners;
import com.jh.adapters.support.NetworkTestBase;
import com.jh.controllers.InterstitialController;
import com.jh.controllers.VideoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.config.model.BannerAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import static com.jh.adapters.support.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Helium (Chartboost Mediation, client-side bidder 128: banner, interstitial, rewarded) bidding with its auction's
 * winning price; Fyber banner (678) and FIVE/LINE rewarded video (141) as waterfall platforms.
 */
@RunWith(RobolectricTestRunner.class)
public class HeliumFyberFiveAdsTest extends NetworkTestBase {
    /**
     * The first two comma-separated fields are shared by every Helium entry, and the placement is
     * appended as the third. For example, HELIUM_IDS plus "h_banner" gives "hApp,hSig,h_banner".
     */
    private static final String HELIUM_IDS = "hApp,hSig,";

    @Before
    public void resetAuction() {
        Auction.reset();
    }

    @After
    public void clearAuction() {
        Auction.reset();
    }

    @Test
    public void heliumBannerBidsItsAuctionPriceAndShows() throws Exception {
        startSdk(HeliumInitManager.getInstance(), game, HELIUM_IDS + "h_banner");
        // The auction for "h_banner" answers with a price of 2.0 from bidder "chartboost", and
        // that price is what bidderBannerShows expects to see.
        Auction.setBid("h_banner", 2.0, "chartboost");
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "5001");
        bidderBannerShows(config, HeliumBannerAdapter.class, entry(128, HELIUM_IDS + "h_banner"), 2.0);
    }

    @Test
    public void heliumInterstitialBidsAndShows() throws Exception {
        Auction.setBid("h_inter", 1.2, "chartboost");
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "5002");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(HeliumInterAdapter.class, entry(128, HELIUM_IDS + "h_inter"));
        adapter.handleBidder();
        // Price and loaded state are awaited together, because a client-side bidder only prices
        // the slot after its ad has loaded.
        assertTrue("bid price", runUntil(() -> adapter.getAdPrice() > 0 && adapter.isLoaded(), 5000));
        assertEquals(1.2, adapter.getAdPrice(), 1e-9);
        // The won bid is taken as the slot's load (a C2S bidder loaded to bid), then shown.
        adapter.handle(0);
        // The condition is never true, so this simply waits the full 1000 before the show.
        runUntil(() -> false, 1000);
        adapter.startShowAd();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 10000));
        // The show must reach the server as a type-3 report for platform 128.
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
        // The price seen is the 3.5 set on the auction for "h_video".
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
        // With no bid set for "h_none" this wait is expected to run out, and its result is
        // ignored. The price then stays at 0.
        runUntil(() -> adapter.getAdPrice() > 0, 2000);
        assertEquals(0, adapter.getAdPrice(), 1e-9);
        // A load that came back with an error is neither loaded nor reported as a fill.
        assertFalse(adapter.isLoaded());
        // No type-2 report is sent for the failed load.
        assertFalse(server.reported(128, 2));
    }

    @Test
    public void fyberBannerShows() throws Exception {
        startSdk(FyberInitManager.getInstance(), game, "fyApp");
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "5005");
        // Registers platform 678 in the slot's waterfall with the app id and spot id as one
        // comma-separated string.
        waterfall(config, 678, "fyApp,fy_spot");
        loadAndShowBanner(config);
        assertTrue(runUntil(() -> server.reported(678, 2) && server.reported(678, 3), 5000));
        // The show report names the spot "fy_spot" as its creativeId.
        assertEquals("fy_spot", server.reports(678, 3).get(0).get("creativeId"));
    }

    @Test
    public void fiveRewardedVideoRewards() throws Exception {
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "5006");
        waterfall(config, 141, "fiveApp,five_slot");
        // Rewarded play gets a longer bound, 20000, than the banner cases use.
        loadAndPlayVideo(config, 20000);
        assertTrue(events.toString(), events.has("started") && events.has("completed") && events.has("rewarded"));
        assertTrue(runUntil(() -> server.reported(141, 2) && server.reported(141, 3), 5000));
    }
}
