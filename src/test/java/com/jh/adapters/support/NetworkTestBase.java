package com.jh.adapters.support;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.support.NetworkTestSupport.Events;
import com.jh.adapters.support.NetworkTestSupport.ReportServer;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.InterstitialController;
import com.jh.controllers.VideoController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;
import app.bid.parse.BidResponseParser;

import static com.jh.adapters.support.NetworkTestSupport.gameScreen;
import static com.jh.adapters.support.NetworkTestSupport.runUntil;
import static com.jh.adapters.support.NetworkTestSupport.slot;
import static com.jh.adapters.support.NetworkTestSupport.waterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The common frame of a network test: each test starts with a loopback report server and the game screen, and
 * records what the controllers tell the game in events; the usual load-and-show rounds of the controllers.
 */
public abstract class NetworkTestBase {
    protected Activity game;
    protected ReportServer server;
    protected final Events events = new Events();

    @Before
    public void openGameScreen() throws Exception {
        server = new ReportServer();
        game = gameScreen();
    }

    @After
    public void stopReportServer() {
        server.stop();
    }

    /** A banner slot loads and shows in the game screen, and the game hears it shown. */
    protected DAUBannerController loadAndShowBanner(RewardAdzConfig config) throws Exception {
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        controller.load();
        controller.show();
        game.addContentView(controller.getAdView(), new ViewGroup.LayoutParams(-1, -2));
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 20000));
        return controller;
    }

    /** The banner slot is placed in the game screen first, then loads and shows there; its root view. */
    protected RelativeLayout placeBannerThenLoad(RewardAdzConfig config) throws Exception {
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        controller.show();
        RelativeLayout root = controller.getAdView();
        game.addContentView(root, new ViewGroup.LayoutParams(-1, -2));
        controller.load();
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 20000));
        return root;
    }

    /** A banner slot with one waterfall entry shows the network's ad in the game screen and reports fill and show. */
    protected void waterfallBannerShows(int platformId, String ids, String adzId) throws Exception {
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", adzId);
        waterfall(config, platformId, ids);
        DAUBannerController controller = loadAndShowBanner(config);
        assertTrue(controller.getAdView().getChildCount() > 0);
        assertTrue(runUntil(() -> server.reported(platformId, 2) && server.reported(platformId, 3), 5000));
    }

    /**
     * A client-side bidder's banner, built alone with the slot's controller, bids the expected price, then shows in
     * the game screen and reports the show.
     */
    protected void bidderBannerShows(RewardAdzConfig config, Class<?> adapterClass, PlatformWeight entry, double price)
            throws Exception {
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(adapterClass, entry);
        assertNotNull(adapter);
        controller.show();
        game.addContentView(controller.getAdView(), new ViewGroup.LayoutParams(-1, -2));
        adapter.switchRootView(controller.getAdView());
        adapter.handleBidder();
        assertTrue("bid price", runUntil(() -> adapter.getAdPrice() > 0, 5000));
        assertEquals(price, adapter.getAdPrice(), 1e-9);
        adapter.startShowAd();
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 5000));
        assertTrue(runUntil(() -> server.reported(entry.platformId, 3), 5000));
    }

    /** An interstitial slot loads, is shown and closes within closeMillis. */
    protected InterstitialController loadAndShowInterstitial(SplashAdzConfig config, long closeMillis) throws Exception {
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        controller.load();
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded"), 20000));
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), closeMillis));
        return controller;
    }

    /** An interstitial slot with one waterfall entry loads, shows and closes, and reports fill and show. */
    protected void waterfallInterstitialShows(int platformId, String ids, String adzId) throws Exception {
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", adzId);
        waterfall(config, platformId, ids);
        loadAndShowInterstitial(config, 20000);
        assertTrue(events.toString(), events.has("shown"));
        assertTrue(runUntil(() -> server.reported(platformId, 2) && server.reported(platformId, 3), 5000));
    }

    /** A rewarded video slot loads, plays and closes within closeMillis. */
    protected VideoController loadAndPlayVideo(BannerAdzConfig config, long closeMillis) throws Exception {
        VideoController controller = new VideoController(config, game, Listeners.video(events));
        controller.load();
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded"), 20000));
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), closeMillis));
        return controller;
    }

    /** A bid of the bid server's reply, with win and loss notice URLs on the report server. */
    protected JSONObject bidWithNotices(String adzTag, double price) throws Exception {
        return new JSONObject().put("adzTag", adzTag).put("price", price)
                .put("nurl", server.baseUrl() + "/win?p=${AUCTION_PRICE}").put("lurl", server.baseUrl() + "/loss?p=${AUCTION_PRICE}");
    }

    /** The bid server's reply of a network with one seat holding the bid. */
    protected static BidResponseParser seatBidReply(int platId, JSONObject bid) throws Exception {
        JSONObject reply = new JSONObject().put("platId", platId)
                .put("seatBid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid))));
        return new BidResponseParser().parseSeatBid(reply);
    }
}
