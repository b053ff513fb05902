/*
 * Tests each Facebook bidding-kit adapter from the game screen: banner, native banner,
 * interstitial and rewarded video. Every test first checks the bid request built from the SDK's
 * bidder token. It then feeds a reply built by bidReply, loads the payload with handle(0), shows
 * it, and checks events and reports. The @Before step starts the SDK and waits for the token,
 * because checkBid needs a non-null bid from handleBidder. The banner tests share
 * showLoadedBanner, which waits for the load and then attaches the controller's view to the
 * screen.
 */
package com.jh.adapters.network3;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAdLayout;
import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.FacebookBKSBannerAdapter;
import com.jh.adapters.FacebookBKSInterstitialAdapter;
import com.jh.adapters.FacebookBKSNativeBannerAdapter;
import com.jh.adapters.FacebookBKSVideoAdapter;
import com.jh.adapters.FacebookInitManager;
import com.jh.adapters.support.Listeners;
import com.jh.adapters.support.NetworkTestBase;
import com.jh.adapters.support.NetworkTestSupport;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.InterstitialController;
import com.jh.controllers.VideoController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;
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
 * Facebook Audience Network through the bidding kit, from the game screen: each adapter asks for a bid with the
 * SDK's bidder token, is fed the bid reply through BidResponseParser.parseSdkBid, loads the bid payload and
 * shows (banner 737, native banner 854, interstitial 737, rewarded video 737), and reports the won price.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookAdsTest extends NetworkTestBase {
    /**
     * Every entry in this class uses these ids. checkBid expects the whole part before the comma
     * as the notify URL, and the part of it before the underscore as the template id.
     */
    private static final String IDS = "1234_5678,fbApp";

    @Before
    public void startFacebook() throws Exception {
        startSdk(FacebookInitManager.getInstance(), game, "");
        // The token arrives asynchronously, so the test waits up to 5 seconds for a non-empty
        // value before any adapter asks for a bid.
        assertTrue("bidder token", runUntil(() -> !FacebookInitManager.getInstance().getFaceBookToken(game).isEmpty(), 5000));
    }

    /**
     * Hides NetworkTestSupport.entry so that every Facebook platform id is paired with the same
     * IDS string.
     */
    private static PlatformWeight entry(int platformId) {
        return NetworkTestSupport.entry(platformId, IDS);
    }

    /** The bidding kit's reply: price per thousand and the payload to load. */
    private static BidResponseParser bidReply(int platformId, double price, String payload) throws Exception {
        // The price is per thousand, and the payload sits under sdk_rendering_data.bid_payload,
        // which is what getPayload returns after parseSdkBid.
        JSONObject reply = new JSONObject().put("adzTag", String.valueOf(platformId)).put("price", price).put("cur", "USD")
                .put("sdk_rendering_data", new JSONObject().put("bid_payload", payload));
        return new BidResponseParser().parseSdkBid(reply);
    }

    private static void checkBid(BidInfoBean bid) {
        assertNotNull("a bid once the SDK runs and has a token", bid);
        assertEquals("1234_5678", bid.getNotifyUrl());
        assertEquals("1234", bid.getTemplateId());
        assertFalse(bid.getSeatId().isEmpty());
        // The bid's adzTag is the init manager's IMPRESSION_ID, not the platform id that the entry
        // was built with.
        assertEquals(FacebookInitManager.IMPRESSION_ID, bid.getAdzTag());
    }

    /** Once the bid banner has loaded, the slot shows it in the game screen. */
    private RelativeLayout showLoadedBanner(DAUBannerController controller, DAUAdsAdapter adapter) throws Exception {
        // Showing is only attempted after the loaded event. The controller's view is then shown,
        // added to the game screen and handed to the adapter before startShowAd, so the ad has a
        // parent to render into.
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded"), 5000));
        controller.show();
        RelativeLayout root = controller.getAdView();
        game.addContentView(root, new ViewGroup.LayoutParams(-1, -2));
        adapter.switchRootView(root);
        adapter.startShowAd();
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 5000));
        return root;
    }

    @Test
    public void bannerLoadsTheBidPayloadAndShows() throws Exception {
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "4001");
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(FacebookBKSBannerAdapter.class, entry(737));
        checkBid(adapter.handleBidder());
        // With a price of 1500 per thousand, the adapter's price becomes 1500 / 1000 = 1.5.
        BidResponseParser reply = bidReply(737, 1500, "FB-PAYLOAD-1");
        assertEquals("FB-PAYLOAD-1", reply.getPayload());
        adapter.onBidResult(reply);
        assertEquals(1.5, adapter.getAdPrice(), 1e-9);
        assertTrue(adapter.handle(0));
        RelativeLayout root = showLoadedBanner(controller, adapter);
        // The banner's first child in the slot is clicked to produce the clicked event.
        root.getChildAt(0).performClick();
        assertTrue(runUntil(() -> events.has("clicked"), 2000));
        // Winning at 1.2 must produce a report 22 whose showPrice parses to 1.2, together with
        // report 3 for the same platform.
        adapter.receiveBidResult(true, 1.2, "", new HashMap<String, Object>());
        assertTrue(runUntil(() -> server.reported(737, 22) && server.reported(737, 3), 5000));
        assertEquals(1.2, Double.parseDouble(server.reports(737, 22).get(0).get("showPrice")), 1e-9);
    }

    @Test
    public void bannerWithoutABidPayloadFails() throws Exception {
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "4002");
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(FacebookBKSBannerAdapter.class, entry(737));
        checkBid(adapter.handleBidder());
        // No onBidResult call was made, so there is no payload to load. The load must end in
        // report 23 for 737 and never raise the loaded event.
        adapter.handle(0);
        assertTrue(runUntil(() -> server.reported(737, 23), 5000));
        assertFalse(events.has("loaded"));
    }

    @Test
    public void nativeBannerRendersInTheGameScreen() throws Exception {
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "4003");
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(FacebookBKSNativeBannerAdapter.class, entry(854));
        checkBid(adapter.handleBidder());
        adapter.onBidResult(bidReply(854, 900, "FB-PAYLOAD-2"));
        adapter.handle(0);
        RelativeLayout root = showLoadedBanner(controller, adapter);
        // find searches the slot's view tree for the SDK's NativeAdLayout, which the native banner
        // inflates somewhere below the root.
        NativeAdLayout layout = find(root, NativeAdLayout.class);
        assertNotNull(layout);
        layout.performClick();
        assertTrue(runUntil(() -> events.has("clicked"), 2000));
    }

    @Test
    public void interstitialLoadsTheBidPayloadAndShows() throws Exception {
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "4004");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(FacebookBKSInterstitialAdapter.class, entry(737));
        checkBid(adapter.handleBidder());
        adapter.onBidResult(bidReply(737, 2000, "FB-PAYLOAD-3"));
        adapter.handle(0);
        // Both the adapter's own flag and the controller's loaded event must be set before
        // showing.
        assertTrue(runUntil(() -> adapter.isLoaded() && events.has("loaded"), 5000));
        adapter.startShowAd();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 5000));
        assertTrue(events.has("shown"));
        // After the ad closes, the adapter is no longer loaded, so a new load would be needed to
        // show again.
        assertFalse(adapter.isLoaded());
        assertTrue(runUntil(() -> server.reported(737, 3), 5000));
    }

    @Test
    public void videoRewardsThePlayer() throws Exception {
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "4005");
        VideoController controller = new VideoController(config, game, Listeners.video(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(FacebookBKSVideoAdapter.class, entry(737));
        checkBid(adapter.handleBidder());
        // A reply of 2500 per thousand with its own payload, loaded the same way as the other
        // formats.
        adapter.onBidResult(bidReply(737, 2500, "FB-PAYLOAD-4"));
        adapter.handle(0);
        assertTrue(runUntil(() -> adapter.isLoaded() && events.answered(), 5000));
        adapter.startShowAd();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 5000));
        // A full view of the rewarded video must raise both completed and rewarded before the
        // closed event is seen.
        assertTrue(events.toString(), events.has("completed") && events.has("rewarded"));
    }
}
