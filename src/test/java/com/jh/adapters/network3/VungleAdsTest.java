/*
 * Tests Vungle from the game screen. The waterfall interstitial, rewarded video and splash use
 * platform 111, and the native banner uses 196. The server-bid (790) banner, interstitial and hot
 * splash adapters are built directly from their controllers and fed a seat-bid reply from
 * bidReply. For the bid adapters, each test follows handleBidder, onBidResult, handle(0) and
 * startShowAd, then settles the auction with receiveBidResult. That final call sends a win notice,
 * or a loss notice, to the test server. The splash tests give their controller a full-screen
 * container already attached to the game screen.
 */
package com.jh.adapters.network3;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.VungleInitManager;
import com.jh.adapters.VungleS2SBannerAdapter;
import com.jh.adapters.VungleS2SHotSplashAdapter;
import com.jh.adapters.VungleS2SInterstitialAdapter;
import com.jh.adapters.support.Listeners;
import com.jh.adapters.support.NetworkTestBase;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.HotSplashController;
import com.jh.controllers.InterstitialController;
import com.jh.controllers.SplashController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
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
 * Vungle through the mediation from the game screen: the waterfall interstitial, rewarded video and splash
 * (platform 111), and the server-bid (S2S, 790) banner and interstitial fed by a bid reply through
 * BidResponseParser, with their platform reports and the won price.
 */
@RunWith(RobolectricTestRunner.class)
public class VungleAdsTest extends NetworkTestBase {
    private void startVungle() throws Exception {
        // The SDK is started with the app id alone, which the entries repeat before their
        // placement id.
        startSdk(VungleInitManager.getInstance(), game, "vungleApp");
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "1001");
        waterfall(config, 111, "vungleApp,PLACEMENT_INTER");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        controller.load();
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded"), 20000));
        assertTrue(controller.isLoaded());
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 10000));
        assertTrue(events.has("shown"));
        // Reports 1, 2 and 3 for 111 are all expected after the interstitial closes.
        assertTrue(runUntil(() -> server.reported(111, 1) && server.reported(111, 2) && server.reported(111, 3), 5000));
    }

    @Test
    public void videoRewardsThePlayer() throws Exception {
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "1002");
        waterfall(config, 111, "vungleApp,PLACEMENT_VIDEO");
        loadAndPlayVideo(config, 10000);
        assertTrue(events.toString(), events.has("started") && events.has("rewarded"));
        assertTrue(runUntil(() -> server.reported(111, 3), 5000));
    }

    @Test
    public void splashShowsOnTheGameScreen() throws Exception {
        startVungle();
        // A type 2 slot with code SPLASH, in an InterstitialAdzConfig, is the kind
        // SplashController accepts.
        InterstitialAdzConfig config = slot(new InterstitialAdzConfig(), 2, "SPLASH", "1003");
        waterfall(config, 111, "vungleApp,PLACEMENT_SPLASH");
        // The container fills the screen (-1, -1 is MATCH_PARENT) and is attached before the
        // controller is built, so the splash can render into it.
        FrameLayout container = new FrameLayout(game);
        game.addContentView(container, new ViewGroup.LayoutParams(-1, -1));
        SplashController controller = new SplashController(container, config, game, Listeners.splash(events));
        // show loads and then displays the splash by itself, so the test only waits for closed and
        // then checks for loaded and shown.
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 20000));
        assertTrue(events.toString(), events.has("loaded") && events.has("shown"));
    }

    /** The bid server's reply to a Vungle (network 7) bid: the winning price per thousand, markup, win/loss notices. */
    private BidResponseParser bidReply(String adm, double price) throws Exception {
        // The adm field is the markup that getPayload returns. The bid is built for platform "790"
        // with bidWithNotices, which carries the price and the win and loss notices.
        return seatBidReply(7, bidWithNotices("790", price).put("adm", adm));
    }

    @Test
    public void serverBidBannerLoadsTheBidMarkupAndShows() throws Exception {
        startVungle();
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "1004");
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(VungleS2SBannerAdapter.class, entry(790, "vungleApp,PLACEMENT_BANNER"));
        assertNotNull(adapter);

        BidInfoBean bid = adapter.handleBidder();
        assertNotNull("bid request once the SDK runs", bid);
        assertEquals("PLACEMENT_BANNER", bid.getNotifyUrl());
        assertEquals("vungleApp", bid.getTemplateId());
        // The seat id must be present and non-empty before a reply can be matched to the request.
        assertFalse(bid.getSeatId() == null || bid.getSeatId().isEmpty());

        BidResponseParser reply = bidReply("MARKUP-1", 2500);
        assertEquals("MARKUP-1", reply.getPayload());
        adapter.onBidResult(reply);
        // 2500 per thousand gives 2500 / 1000 = 2.5.
        assertEquals(2.5, adapter.getAdPrice(), 1e-9);

        assertTrue(adapter.handle(0));
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded"), 5000));
        controller.show();
        ViewGroup root = controller.getAdView();
        game.addContentView(root, new ViewGroup.LayoutParams(-1, -2));
        adapter.switchRootView(root);
        adapter.startShowAd();
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 5000));
        assertTrue(root.getChildCount() > 0);
        root.getChildAt(0).performClick();
        assertTrue(runUntil(() -> events.has("clicked"), 2000));

        // The won price of 2.0 reaches the win notice as "2.0000", and the showPrice of report 22
        // as 2.0.
        adapter.receiveBidResult(true, 2.0, "", new java.util.HashMap<String, Object>());
        assertTrue("win notice", runUntil(() -> !server.hits("/win").isEmpty(), 5000));
        assertEquals("2.0000", server.hits("/win").get(0).get("p"));
        assertTrue(runUntil(() -> server.reported(790, 22) && server.reported(790, 3), 5000));
        List<Map<String, String>> price = server.reports(790, 22);
        assertEquals(2.0, Double.parseDouble(price.get(0).get("showPrice")), 1e-9);
    }

    @Test
    public void serverBidInterstitialLosesWithTheLossNotice() throws Exception {
        startVungle();
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "1005");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(VungleS2SInterstitialAdapter.class, entry(790, "vungleApp,PLACEMENT_INTER"));
        assertNotNull(adapter.handleBidder());
        adapter.onBidResult(bidReply("MARKUP-2", 1200));
        adapter.handle(0);
        assertTrue("loaded: " + events, runUntil(() -> adapter.isLoaded() && events.has("loaded"), 5000));
        adapter.startShowAd();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 5000));
        // A loss at 3.0 for reason "bid" must send the loss notice with p = "3.0000".
        adapter.receiveBidResult(false, 3.0, "bid", new java.util.HashMap<String, Object>());
        assertTrue("loss notice", runUntil(() -> !server.hits("/loss").isEmpty(), 5000));
        assertEquals("3.0000", server.hits("/loss").get(0).get("p"));
    }

    @Test
    public void serverBidHotSplashShowsWhenTheGameComesBack() throws Exception {
        startVungle();
        // The hot splash slot uses code SPLASH2 and, like the splash, shows inside an attached
        // full-screen container.
        InterstitialAdzConfig config = slot(new InterstitialAdzConfig(), 2, "SPLASH2", "1006");
        FrameLayout container = new FrameLayout(game);
        game.addContentView(container, new ViewGroup.LayoutParams(-1, -1));
        HotSplashController controller = new HotSplashController(container, config, game, Listeners.splash(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(VungleS2SHotSplashAdapter.class, entry(790, "vungleApp,PLACEMENT_HOT"));
        BidInfoBean bid = adapter.handleBidder();
        assertNotNull(bid);
        assertEquals("PLACEMENT_HOT", bid.getNotifyUrl());
        adapter.onBidResult(bidReply("MARKUP-3", 800));
        // 800 per thousand gives 800 / 1000 = 0.8.
        assertEquals(0.8, adapter.getAdPrice(), 1e-9);
        adapter.handle(0);
        assertTrue(runUntil(() -> adapter.isLoaded() && events.has("loaded"), 5000));
        adapter.startShowAd();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 5000));
        assertTrue(events.toString(), events.has("shown"));
        assertTrue(runUntil(() -> server.reported(790, 3), 5000));
    }

    @Test
    public void nativeBannerRendersInTheGameScreen() throws Exception {
        startVungle();
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "1007");
        waterfall(config, 196, "vungleApp,PLACEMENT_NATIVE");
        ViewGroup root = placeBannerThenLoad(config);
        // The native ad is expected two levels down: the slot's first child is a ViewGroup, and
        // its first child is the FrameLayout. A different layout would throw a ClassCastException
        // here.
        FrameLayout layout = (FrameLayout) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // The rendered native view must contain a TextView whose text is the placement id.
        assertTrue(hasText(layout, "PLACEMENT_NATIVE"));
        layout.performClick();
        assertTrue(runUntil(() -> events.has("clicked"), 2000));
        assertTrue(runUntil(() -> server.reported(196, 3) && server.reported(196, 4), 5000));
    }

    /**
     * Searches the view and all its descendants depth first. It returns true at the first TextView
     * whose text equals the string, and false if none matches.
     */
    private static boolean hasText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
