/*
 * Tests Mintegral adapters from the game screen through the waterfall helpers: banner,
 * interstitial and rewarded video (661), and the interstitial video used as a rewarded video
 * (241). The server-bid form (240) is built directly from a VideoController. It is fed a seat-bid
 * reply whose bidId becomes the load token, and its win notice is checked. A last test acts as the
 * AdMob mediation host and drives the custom-event banner through MediationBannerListener
 * callbacks recorded in a list.
 */
package com.jh.adapters.network3;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.MintegralInitManager;
import com.jh.adapters.MintegralS2SVideoIntersAdapter;
import com.jh.adapters.support.Listeners;
import com.jh.adapters.support.NetworkTestBase;
import com.jh.controllers.VideoController;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.mbrg.adapter.custom.banneradapter.MBridgeCustomAdapterBanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ads.config.model.BannerAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;
import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import static com.jh.adapters.support.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Mintegral through the mediation from the game screen: banner, new interstitial and rewarded video (661), the
 * interstitial video as a rewarded video (241) and its server-bid form (240) fed by a bid reply.
 */
@RunWith(RobolectricTestRunner.class)
public class MintegralAdsTest extends NetworkTestBase {
    /**
     * The app id and key end in a comma, so each test appends its own unit id as the third field.
     */
    private static final String IDS = "mtgApp,mtgKey,";

    private void startMintegral() throws Exception {
        // The init manager receives app id, key and a unit, in the same three-field form as the
        // entries.
        startSdk(MintegralInitManager.getInstance(), game, "mtgApp,mtgKey,unit");
    }

    @Test
    public void bannerShowsInTheGameScreenAndCountsClicks() throws Exception {
        startMintegral();
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "2001");
        waterfall(config, 661, IDS + "UNIT_BANNER");
        // placeBannerThenLoad adds the slot's view to the game screen before loading and returns
        // that view, so the banner lands in it as the first child.
        RelativeLayout root = placeBannerThenLoad(config);
        assertTrue(events.has("loaded"));
        assertTrue(root.getChildCount() > 0);
        root.getChildAt(0).performClick();
        assertTrue(runUntil(() -> events.has("clicked"), 2000));
        // Reports 2, 3 and 4 for 661 all have to arrive; they are polled together for up to 5
        // seconds.
        assertTrue(runUntil(() -> server.reported(661, 2) && server.reported(661, 3) && server.reported(661, 4), 5000));
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "2002");
        waterfall(config, 661, IDS + "UNIT_INTER");
        loadAndShowInterstitial(config, 10000);
        assertTrue(events.has("shown"));
        assertTrue(runUntil(() -> server.reported(661, 3), 5000));
    }

    @Test
    public void videoRewardsThePlayer() throws Exception {
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "2003");
        waterfall(config, 661, IDS + "UNIT_VIDEO");
        loadAndPlayVideo(config, 10000);
        assertTrue(events.toString(), events.has("started") && events.has("rewarded"));
    }

    @Test
    public void interstitialVideoServesAsRewardedVideo() throws Exception {
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "2004");
        // Platform 241 is an interstitial video entry placed in a VIDEO slot, and it must still
        // raise completed and rewarded.
        waterfall(config, 241, IDS + "UNIT_IV");
        loadAndPlayVideo(config, 10000);
        assertTrue(events.toString(), events.has("completed") && events.has("rewarded"));
        assertTrue(runUntil(() -> server.reported(241, 3), 5000));
    }

    @Test
    public void serverBidInterstitialVideoLoadsTheBidToken() throws Exception {
        startMintegral();
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "2005");
        VideoController controller = new VideoController(config, game, Listeners.video(events));
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(MintegralS2SVideoIntersAdapter.class, entry(240, IDS + "UNIT_S2S"));
        BidInfoBean bid = adapter.handleBidder();
        assertNotNull(bid);
        // The bid request carries the unit as the notify URL, the app id as the template id and
        // the slot code VIDEO in the sdk version field.
        assertEquals("UNIT_S2S", bid.getNotifyUrl());
        assertEquals("mtgApp", bid.getTemplateId());
        assertEquals("VIDEO", bid.getSdkVersion());

        // Mintegral (network 15): the bid token is the reply's bidId.
        JSONObject reply = new JSONObject().put("platId", 15).put("bidId", "TOKEN-1")
                .put("seatBid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(
                        new JSONObject().put("adzTag", "240").put("price", 3000)
                                .put("nurl", server.baseUrl() + "/win?p=${AUCTION_PRICE}")))));
        // With platId 15, parseSeatBid takes the reply's bidId as the payload, which is the token
        // the adapter loads.
        BidResponseParser parsed = new BidResponseParser().parseSeatBid(reply);
        assertEquals("TOKEN-1", parsed.getPayload());
        adapter.onBidResult(parsed);
        // 3000 per thousand becomes 3000 / 1000 = 3.0 per impression.
        assertEquals(3.0, adapter.getAdPrice(), 1e-9);
        adapter.handle(0);
        assertTrue(runUntil(() -> adapter.isLoaded() && events.answered(), 5000));
        adapter.startShowAd();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 5000));
        assertTrue(events.toString(), events.has("rewarded"));
        // Winning at 2.5 replaces ${AUCTION_PRICE} in the nurl with "2.5000". The win is also
        // reported as report 22 for 240.
        adapter.receiveBidResult(true, 2.5, "", new java.util.HashMap<String, Object>());
        assertTrue(runUntil(() -> !server.hits("/win").isEmpty() && server.reported(240, 22), 5000));
        assertEquals("2.5000", server.hits("/win").get(0).get("p"));
    }

    /** AdMob mediation (the test stands as the host) runs Mintegral's custom-event banner with MintegralBannerAdListener. */
    @Test
    public void admobCustomEventBannerAnswersTheMediation() throws Exception {
        final List<String> got = new ArrayList<>();
        // Each mediation callback is recorded as a string, so the test can check which callbacks
        // the adapter made and the error code it passed.
        MediationBannerListener host = new MediationBannerListener() {
            public void onAdLoaded(MediationBannerAdapter a) { got.add("loaded"); }
            public void onAdFailedToLoad(MediationBannerAdapter a, int error) { got.add("failed:" + error); }
            public void onAdOpened(MediationBannerAdapter a) { got.add("opened"); }
            public void onAdClosed(MediationBannerAdapter a) { got.add("closed"); }
            public void onAdLeftApplication(MediationBannerAdapter a) { got.add("left"); }
            public void onAdClicked(MediationBannerAdapter a) { got.add("clicked"); }
        };
        MBridgeCustomAdapterBanner adapter = new MBridgeCustomAdapterBanner();
        // This local Bundle hides the inherited server field inside this method. It holds the
        // comma-separated ids under the key "parameter".
        Bundle server = new Bundle();
        server.putString("parameter", "mtgApp,mtgKey,UNIT_CUSTOM");
        Bundle extras = new Bundle();
        extras.putString("admobUnionId", "ca-app-pub-1/2");
        // The adapter loads asynchronously, so the loaded callback is polled for up to 3 seconds.
        adapter.requestBannerAd(game, host, server, AdSize.BANNER, null, extras);
        assertTrue("loaded: " + got, runUntil(() -> got.contains("loaded"), 3000));
        View view = adapter.getBannerView();
        assertEquals(View.VISIBLE, view.getVisibility());
        game.addContentView(view, new ViewGroup.LayoutParams(-1, -2));
        view.performClick();
        assertTrue(runUntil(() -> got.contains("clicked"), 2000));

        Bundle bad = new Bundle();
        bad.putString("parameter", "mtgApp,mtgKey,");
        // An empty unit must fail at once with error 1, so it is asserted right after the call
        // without waiting.
        adapter.requestBannerAd(game, host, bad, AdSize.BANNER, null, extras);
        assertTrue(got.contains("failed:1"));
    }
}
