package com.jh.mediation;

import static com.jh.mediation.MediationTestSupport.bidder;
import static com.jh.mediation.MediationTestSupport.list;
import static com.jh.mediation.MediationTestSupport.network;
import static com.jh.mediation.MediationTestSupport.waitFor;
import static com.jh.mediation.MediationTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import AdCallbacks.VideoAdListener;

import android.app.Activity;
import android.content.Context;

import com.adv.core.AdsManager;
import com.common.common.net.NetConfigHelper;
import com.google.gson.JsonObject;
import com.jh.adapters.VungleInitManager;
import com.jh.adapters.support.NetworkTestSupport;
import com.jh.adapters.support.NetworkTestSupport.ReportServer;
import com.jh.configmanager.AdzConfigManager;

import backend.BackendServer;
import convent.simulation.management.games.GameAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Server-to-server bidding from the game screen: the rewarded-video slot has an AdMob waterfall (108) and a Vungle
 * S2S bidder (790). The slot's bid round sends the bidder's request to the bid server (the backend stand-in), hands
 * the reply to the bidder, and weighs the bid against the waterfall: a seat bid above the waterfall's price wins
 * and the Vungle ad is the one shown; a reply with no seat loses and the waterfall's ad is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class S2SBidTest {
    private static final int ADMOB = 108;
    private static final int VUNGLE_S2S = 790;

    private BackendServer backend;
    private ReportServer reports;
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        MediationTestSupport.tearDownAds();
        MediationTestSupport.adSwitchesOn();
        backend = BackendServer.start(0).setAsBaseUrl();
        reports = new ReportServer();
        NetConfigHelper.getInstance().refreshHosts();
        AdsManager.getInstance().setVideoListener(new VideoAdListener() {
            public void onVideoAdLoaded() { heard.add("video loaded"); }
            public void onVideoAdFailedToLoad(String error) { }
            public void onVideoAdClick() { }
            public void onVideoStarted() { heard.add("video started"); }
            public void onVideoAdClosed() { heard.add("video closed"); }
            public void onVideoCompleted() { }
            public void onVideoRewarded(String reward) { heard.add("video rewarded"); }
        });
    }

    @After
    public void tearDown() throws Exception {
        AdsManager.getInstance().setVideoListener(null);
        MediationTestSupport.tearDownAds();
        MediationTestSupport.resetStoredAdConfig(RuntimeEnvironment.getApplication());
        MediationTestSupport.clearAdSwitches();
        reports.stop();
        backend.stop();
        System.clearProperty("appconfig2.NetBaseUrl");
        NetConfigHelper.getInstance().refreshHosts();
    }

    /**
     * The ad config the ad server delivered on an earlier launch, stored as the app stores it: the video slot's
     * waterfall is AdMob at price 1 (per impression, as the slot compares prices), its bidder Vungle S2S.
     */
    private static void storeAdConfig() throws Exception {
        JsonObject admob = network(ADMOB, 1, 1, 1.0);
        admob.addProperty("idVals", "ca-app-pub-3940256099942544/5224354917");
        JsonObject vungle = bidder(VUNGLE_S2S, 0);
        vungle.addProperty("idVals", "vungleApp,PLACEMENT_VIDEO");
        String json = MediationTestSupport.config("local-adz-app", zone(4, "VIDEO", list(admob), list(vungle)));
        Context app = RuntimeEnvironment.getApplication();
        MediationTestSupport.resetStoredAdConfig(app);
        // the earlier launch: the shipped config is read (and stored), then the server's replaces it
        AdzConfigManager.getInstance().getConfigContant(app);
        assertTrue(AdzConfigManager.getInstance().modifyNetConfig(app, json));
    }

    /** Opens the game screen (which starts the ads) with the Vungle SDK already started, as after a first bid. */
    private Activity openGameScreen() throws Exception {
        storeAdConfig();
        Activity before = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkTestSupport.startSdk(VungleInitManager.getInstance(), before, "vungleApp");
        return Robolectric.buildActivity(GameAct.class).setup().get();
    }

    private void showVideoWhenReady(Activity game) throws Exception {
        assertTrue("video ready: " + heard, waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AdsManager.getInstance().isVideoReady();
            }
        }));
        AdsManager.getInstance().showVideo(game, 0);
        assertTrue("video closed: " + heard, waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return heard.contains("video closed");
            }
        }));
        assertTrue(heard.toString(), heard.indexOf("video started") >= 0
                && heard.indexOf("video started") < heard.indexOf("video rewarded"));
    }

    private MediationTestSupport.Condition bidAsked() {
        return new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !backend.getBidRequests().isEmpty();
            }
        };
    }

    @Test
    public void serverBidAboveTheWaterfallWinsAndItsAdShows() throws Exception {
        backend.setBid(2500, "VUNGLE-MARKUP");
        Activity game = openGameScreen();

        // the bidder's request went to the bid server
        assertTrue("bid request", waitFor(bidAsked()));
        JsonObject request = backend.getBidRequests().get(0);
        assertEquals("S2S", request.get("bidType").getAsString());
        assertEquals(String.valueOf(VUNGLE_S2S), request.get("adType").getAsString());
        assertEquals("vungleApp", request.get("templateId").getAsString());
        assertEquals("PLACEMENT_VIDEO", request.get("notifyUrl").getAsString());
        assertFalse(request.get("seatId").getAsString().isEmpty());
        assertEquals("local-adz-app", request.get("appId").getAsString());

        // 2.5 beats the waterfall's 1: the bid server hears of its win at the clearing price (the price it beat)
        assertTrue("win notice", waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !backend.getBidNotices().isEmpty();
            }
        }));
        Map<String, String> notice = backend.getBidNotices().get(0);
        assertEquals("win", notice.get("notice"));
        assertEquals(1.0, Double.parseDouble(notice.get("price")), 1e-9);

        showVideoWhenReady(game);
        assertTrue("the Vungle ad is the one shown: " + reports, waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return reports.reported(VUNGLE_S2S, 3);
            }
        }));
        assertFalse(reports.reported(ADMOB, 3));
    }

    @Test
    public void noSeatLosesAndTheWaterfallShows() throws Exception {
        backend.setNoBid();
        Activity game = openGameScreen();
        assertTrue("bid request", waitFor(bidAsked()));

        showVideoWhenReady(game);
        assertTrue("the waterfall's ad is the one shown: " + reports, waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return reports.reported(ADMOB, 3);
            }
        }));
        assertFalse(reports.reported(VUNGLE_S2S, 3));
        assertTrue(backend.getBidNotices().toString(), backend.getBidNotices().isEmpty());
    }
}
