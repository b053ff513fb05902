/*
 * Runs the Dravivan adapters through the NetworkTestBase helpers, which provide the game screen,
 * the events log and the local report server. Waterfall cases start the SDK with app id "drvApp"
 * and pass a platform id, an "app,placement" string and a slot id to the shared banner or
 * interstitial checks. Server-bid cases build an adapter from a controller and ask it for a bid
 * request. They then feed it a parsed seat-bid reply, load and show the ad, and finally report the
 * auction result. The test then waits for the matching "/win" or "/loss" hit on the server.
 */
package com.jh.adapters.network2;

import android.view.ViewGroup;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.ZDravivanInitManager;
import com.jh.adapters.ZDravivanS2SBannerAdapter;
import com.jh.adapters.ZDravivanS2SInterstitialAdapter;
import com.jh.adapters.ZDravivanS2SNativeBannerAdapter;
import com.jh.adapters.support.Listeners;
import com.jh.adapters.support.NetworkTestBase;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.InterstitialController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;
import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import static com.jh.adapters.support.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Dravivan SDK: waterfall banner (258), native banner (259) and interstitial (258), and the server-bid (S2S)
 * banner (256), native banner (257) and interstitial (256) fed by the bid server's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class DravivanAdsTest extends NetworkTestBase {
    /**
     * Starts the SDK through its init manager with the app id that every entry string in this
     * class begins with.
     */
    private void startDravivan() throws Exception {
        startSdk(ZDravivanInitManager.getInstance(), game, "drvApp");
    }

    /**
     * Starts the SDK before the shared banner check, so that check finds the network already
     * running.
     */
    private void banner(int platformId, String ids, String adzId) throws Exception {
        startDravivan();
        waterfallBannerShows(platformId, ids, adzId);
    }

    @Test
    public void bannerShows() throws Exception {
        banner(258, "drvApp,drv_banner", "6001");
    }

    @Test
    public void nativeBannerRendersAndShows() throws Exception {
        banner(259, "drvApp,drv_native", "6002");
    }

    @Test
    public void interstitialShows() throws Exception {
        waterfallInterstitialShows(258, "drvApp,drv_inter", "6003");
    }

    /** The bid server's reply to a Dravivan (network 163) bid: price per thousand, bid id, win/loss notices. */
    private BidResponseParser bidReply(String bidId, double price) throws Exception {
        // Wraps one bid, tagged "256" with win and loss notice URLs, in a reply for network 163
        // and overrides its id. The price is per thousand, so 1800 becomes 1.8 on the adapter.
        return seatBidReply(163, bidWithNotices("256", price).put("id", bidId));
    }

    /**
     * Full server-bid banner path, shared by the banner and native-banner adapters: bid request,
     * bid reply, load, then show. It returns the adapter so callers can report the auction result
     * afterwards.
     */
    private DAUAdsAdapter serverBidBanner(Class<?> cls, int platformId, String placement, String adzId) throws Exception {
        startDravivan();
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", adzId);
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(cls, entry(platformId, "drvApp," + placement));
        assertNotNull(adapter);
        BidInfoBean bid = adapter.handleBidder();
        assertNotNull("bid request once the SDK runs", bid);
        // The bid request carries the placement name as its notify URL, and a non-empty seat id.
        assertEquals(placement, bid.getNotifyUrl());
        assertFalse(bid.getSeatId() == null || bid.getSeatId().isEmpty());
        adapter.onBidResult(bidReply("bid-" + platformId, 1800));
        // 1800 per thousand traced through onBidResult gives 1.8, checked to within 1e-9.
        assertEquals(1.8, adapter.getAdPrice(), 1e-9);
        controller.show();
        // The banner view is added to the activity at full width and wrap-content height (-1, -2)
        // before switchRootView, so the adapter draws into a view that is attached to the window.
        game.addContentView(controller.getAdView(), new ViewGroup.LayoutParams(-1, -2));
        adapter.switchRootView(controller.getAdView());
        assertTrue(adapter.handle(0));
        // Either the listener's "loaded" event or the adapter's own success flag ends the wait,
        // whichever comes first.
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded") || adapter.getStateSuccess(), 5000));
        adapter.startShowAd();
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 5000));
        return adapter;
    }

    @Test
    public void serverBidBannerLoadsTheWonBidAndNotifiesTheWin() throws Exception {
        DAUAdsAdapter adapter = serverBidBanner(ZDravivanS2SBannerAdapter.class, 256, "drv_s2s_banner", "6004");
        // Reports a win at 1.5. The win notice sends the price with four decimals, so the server
        // sees "1.5000".
        adapter.receiveBidResult(true, 1.5, "", new java.util.HashMap<String, Object>());
        assertTrue("win notice", runUntil(() -> !server.hits("/win").isEmpty(), 5000));
        assertEquals("1.5000", server.hits("/win").get(0).get("p"));
        // After the win, the server must also have a type-3 report for platform 256.
        assertTrue(runUntil(() -> server.reported(256, 3), 5000));
    }

    @Test
    public void serverBidNativeBannerShows() throws Exception {
        serverBidBanner(ZDravivanS2SNativeBannerAdapter.class, 257, "drv_s2s_native", "6005");
        assertTrue(runUntil(() -> server.reported(257, 3), 5000));
    }

    @Test
    public void serverBidInterstitialShowsAndNotifiesTheLoss() throws Exception {
        startDravivan();
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "6006");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(ZDravivanS2SInterstitialAdapter.class, entry(256, "drvApp,drv_s2s_inter"));
        assertNotNull(adapter.handleBidder());
        adapter.onBidResult(bidReply("bid-inter", 900));
        adapter.handle(0);
        assertTrue("loaded: " + events, runUntil(adapter::isLoaded, 5000));
        adapter.startShowAd();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 10000));
        // Reports a loss to a rival bid of 2.0. The loss notice carries that price as "2.0000".
        adapter.receiveBidResult(false, 2.0, "bid", new java.util.HashMap<String, Object>());
        assertTrue("loss notice", runUntil(() -> !server.hits("/loss").isEmpty(), 5000));
        assertEquals("2.0000", server.hits("/loss").get(0).get("p"));
    }
}
