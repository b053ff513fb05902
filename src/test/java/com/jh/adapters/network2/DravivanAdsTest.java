package com.jh.adapters.network2;

import android.app.Activity;
import android.view.ViewGroup;

import com.jh.adapters.AppBaseInitManager;
import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.ZDravivanInitManager;
import com.jh.adapters.ZDravivanS2SBannerAdapter;
import com.jh.adapters.ZDravivanS2SInterstitialAdapter;
import com.jh.adapters.ZDravivanS2SNativeBannerAdapter;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.InterstitialController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;
import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import static com.jh.adapters.network2.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Dravivan SDK: waterfall banner (258), native banner (259) and interstitial (258), and the server-bid (S2S)
 * banner (256), native banner (257) and interstitial (256) fed by the bid server's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class DravivanAdsTest {
    private Activity game;
    private ReportServer server;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        game = gameScreen();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void startSdk() throws Exception {
        final boolean[] done = new boolean[1];
        ZDravivanInitManager.getInstance().initSDK(game, "drvApp", new AppBaseInitManager.OnInitListener() {
            public void onInitSucceed(Object o) { done[0] = true; }
            public void onInitFail(Object o) { }
        });
        assertTrue(runUntil(() -> done[0], 2000));
    }

    private void banner(int platformId, String ids, String adzId) throws Exception {
        startSdk();
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", adzId);
        waterfall(config, platformId, ids);
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        controller.load();
        controller.show();
        game.addContentView(controller.getAdView(), new ViewGroup.LayoutParams(-1, -2));
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 20000));
        assertTrue(controller.getAdView().getChildCount() > 0);
        assertTrue(runUntil(() -> server.reported(platformId, 2) && server.reported(platformId, 3), 5000));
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
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "6003");
        waterfall(config, 258, "drvApp,drv_inter");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        controller.load();
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded"), 20000));
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 20000));
        assertTrue(events.toString(), events.has("shown"));
        assertTrue(runUntil(() -> server.reported(258, 2) && server.reported(258, 3), 5000));
    }

    /** The bid server's reply to a Dravivan (network 163) bid: price per thousand, bid id, win/loss notices. */
    private BidResponseParser bidReply(String bidId, double price) throws Exception {
        JSONObject bid = new JSONObject().put("adzTag", "256").put("price", price).put("id", bidId)
                .put("nurl", server.baseUrl() + "/win?p=${AUCTION_PRICE}").put("lurl", server.baseUrl() + "/loss?p=${AUCTION_PRICE}");
        JSONObject reply = new JSONObject().put("platId", 163)
                .put("seatBid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid))));
        return new BidResponseParser().parseSeatBid(reply);
    }

    private DAUAdsAdapter serverBidBanner(Class<?> cls, int platformId, String placement, String adzId) throws Exception {
        startSdk();
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", adzId);
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        PlatformWeight pw = new PlatformWeight();
        pw.platformId = platformId;
        pw.adIdVals = "drvApp," + placement;
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(cls, pw);
        assertNotNull(adapter);
        BidInfoBean bid = adapter.handleBidder();
        assertNotNull("bid request once the SDK runs", bid);
        assertEquals(placement, bid.getNotifyUrl());
        assertFalse(bid.getSeatId() == null || bid.getSeatId().isEmpty());
        adapter.onBidResult(bidReply("bid-" + platformId, 1800));
        assertEquals(1.8, adapter.getAdPrice(), 1e-9);
        controller.show();
        game.addContentView(controller.getAdView(), new ViewGroup.LayoutParams(-1, -2));
        adapter.switchRootView(controller.getAdView());
        assertTrue(adapter.handle(0));
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded") || adapter.getStateSuccess(), 5000));
        adapter.startShowAd();
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 5000));
        return adapter;
    }

    @Test
    public void serverBidBannerLoadsTheWonBidAndNotifiesTheWin() throws Exception {
        DAUAdsAdapter adapter = serverBidBanner(ZDravivanS2SBannerAdapter.class, 256, "drv_s2s_banner", "6004");
        adapter.receiveBidResult(true, 1.5, "", new java.util.HashMap<String, Object>());
        assertTrue("win notice", runUntil(() -> !server.hits("/win").isEmpty(), 5000));
        assertEquals("1.5000", server.hits("/win").get(0).get("p"));
        assertTrue(runUntil(() -> server.reported(256, 3), 5000));
    }

    @Test
    public void serverBidNativeBannerShows() throws Exception {
        serverBidBanner(ZDravivanS2SNativeBannerAdapter.class, 257, "drv_s2s_native", "6005");
        assertTrue(runUntil(() -> server.reported(257, 3), 5000));
    }

    @Test
    public void serverBidInterstitialShowsAndNotifiesTheLoss() throws Exception {
        startSdk();
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "6006");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        PlatformWeight pw = new PlatformWeight();
        pw.platformId = 256;
        pw.adIdVals = "drvApp,drv_s2s_inter";
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(ZDravivanS2SInterstitialAdapter.class, pw);
        assertNotNull(adapter.handleBidder());
        adapter.onBidResult(bidReply("bid-inter", 900));
        adapter.handle(0);
        assertTrue("loaded: " + events, runUntil(adapter::isLoaded, 5000));
        adapter.startShowAd();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 10000));
        adapter.receiveBidResult(false, 2.0, "bid", new java.util.HashMap<String, Object>());
        assertTrue("loss notice", runUntil(() -> !server.hits("/loss").isEmpty(), 5000));
        assertEquals("2.0000", server.hits("/loss").get(0).get("p"));
    }
}
