/*
 * Checks the remove-ads and first-init rules of AdsRulesControllerUtils from the game's side,
 * under Robolectric. One local BackendServer answers the remote ad config for the whole class.
 * Each test starts from cleared fake-network events, torn-down slots, reset rule clocks,
 * switched-on ads and a new Activity. startSlots builds a banner, an interstitial and a video zone
 * on filling fake networks, hangs listeners that append to heard, and starts loading. The tests
 * then set a remove flag and use FakeAds.events and heard to show that nothing was requested or
 * shown. tearDown undoes the listeners, slots, switches and rule state.
 */
package com.jh.mediation;

import static com.jh.mediation.MediationTestSupport.list;
import static com.jh.mediation.MediationTestSupport.network;
import static com.jh.mediation.MediationTestSupport.waitFor;
import static com.jh.mediation.MediationTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import AdCallbacks.BannerAdListener2;
import AdCallbacks.InterstitialAdListener2;
import AdCallbacks.VideoAdListener;

import android.app.Activity;

import com.adv.core.AdsManager;
import com.ads.utils.AdsRulesControllerUtils;
import com.ads.utils.AdsRulesTestSupport;
import com.ads.utils.PlayNumCounter;
import com.common.common.UserApp;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.net.NetConfigHelper;
import com.google.gson.JsonObject;
import com.jh.sdk.AdsController;

import backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad rules (AdsRulesControllerUtils) as the game meets them: the game screen's ad start records the first-init
 * time the new-user windows count from, and the remove-ads purchases hold back the banner, the interstitial (the
 * exit goes on at once) and the rewarded video though each is loaded and its show intervals allow it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsRulesGateTest {

    /**
     * Shared by every test of the class: started once before them all and stopped once after.
     */
    private static BackendServer backend;
    private Activity act;
    /**
     * Listener callbacks write here and the test thread reads it, hence the synchronized list;
     * JUnit makes a new instance per test, so each test starts with it empty.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startBackend() throws Exception {
        // initAds starts the remote ad config, which asks this stand-in
        backend = BackendServer.start(0).setAsBaseUrl();
        // Called after the base URL is set, so the refreshed hosts point at the local backend.
        NetConfigHelper.getInstance().refreshHosts();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Cleared first, so a test's FakeAds.events queries see only its own requests and shows.
        FakeAds.events.clear();
        // Drops slots an earlier test left, before this test builds its own.
        MediationTestSupport.tearDownAds();
        // fresh show clocks: no video or interstitial closed just before by an earlier test
        AdsRulesTestSupport.reset();
        // Switches the ads on; clearAdSwitches in tearDown reverts it.
        MediationTestSupport.adSwitchesOn();
        // setup() drives the Activity through create, start and resume, so it can host ads.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the listeners so the AdsManager singleton keeps no reference to this test's heard
        // list in the next test.
        AdsManager.getInstance().setBannerListener(null);
        AdsManager.getInstance().setInterstitialListener(null);
        AdsManager.getInstance().setVideoListener(null);
        MediationTestSupport.tearDownAds();
        MediationTestSupport.clearAdSwitches();
        // Resets as setUp does, so the clocks this test moved do not carry into other test
        // classes.
        AdsRulesTestSupport.reset();
    }

    /** The fake networks fill every slot; the game's listeners write to heard. */
    private void startSlots() {
        // Every zone below replaces the controller's adzConfigs wholesale, so only zones 0, 1 and
        // 4 exist. Each has one filling network.
        AdsController controller = MediationTestSupport.controllerWithFakeNetworks();
        // Started by hand, because the slots here are built without the app path that starts it;
        // the interstitial test waits on getSavePlayTime.
        PlayNumCounter.getInstance().initUtil(act.getApplication());
        // No header bidders in any zone, so each slot runs only its waterfall.
        List<JsonObject> noBids = Collections.emptyList();
        controller.adzConfigs = MediationTestSupport.parse(MediationTestSupport.config("rules-test",
                zone(0, "BANNER", list(network(FakeAds.FILL, 1, 1, 1.0)), noBids),
                zone(1, "INTERSTITAL", list(network(FakeAds.FILL2, 1, 1, 1.0)), noBids),
                zone(4, "VIDEO", list(network(FakeAds.FILL, 1, 1, 1.0)), noBids)));
        AdsManager ads = AdsManager.getInstance();
        // Only the callbacks that some assertion looks at write to heard.
        ads.setBannerListener(new BannerAdListener2() {
            public void onReceiveAdSuccess() { }
            public void onReceiveAdFailed(String error) { }
            public void onShowAd() { heard.add("banner shown"); }
            public void onClickAd() { }
            public void onCloseAd() { }
        });
        ads.setInterstitialListener(new InterstitialAdListener2() {
            public void onReceiveAdSuccess() { }
            public void onReceiveAdFailed(String error) { heard.add("inters failed " + error); }
            public void onShowAd() { heard.add("inters shown"); }
            public void onClickAd() { }
            public void onCloseAd() { heard.add("inters closed"); }
        });
        ads.setVideoListener(new VideoAdListener() {
            public void onVideoAdLoaded() { }
            public void onVideoAdFailedToLoad(String error) { heard.add("video failed " + error); }
            public void onVideoAdClick() { }
            public void onVideoStarted() { heard.add("video started"); }
            public void onVideoAdClosed() { heard.add("video closed"); }
            public void onVideoCompleted() { }
            public void onVideoRewarded(String reward) { }
        });
        // Starts loading every slot. The fake banner answers through a main-looper post, so tests
        // poll with waitFor or settle rather than expect a fill when this returns.
        ads.startRquestAds(act);
    }

    /**
     * Builds a waitFor condition that holds once this exact string is in heard.
     */
    private MediationTestSupport.Condition heard(final String what) {
        return new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return heard.contains(what);
            }
        };
    }

    @Test
    public void gameScreenAdStartRecordsTheFirstInitTime() {
        String key = AdsRulesControllerUtils.FIRST_INI_AD_TIME;
        // The key must start empty (the "" default comes back), so the value checked below is the
        // one initAds writes.
        assertEquals("", UserApp.getSharePrefParamValue(act, key, ""));
        // The call is bracketed with the clock, and the stored milliseconds must fall between the
        // two readings. For example, before 1000, saved 1003 and after 1005 passes.
        long before = System.currentTimeMillis();
        AdsManagerHelper.getInstance().initAds(act);
        // parseLong throws if initAds stored nothing, which fails the test too.
        long saved = Long.parseLong(UserApp.getSharePrefParamValue(act, key, ""));
        assertTrue(saved >= before && saved <= System.currentTimeMillis());
    }

    @Test
    public void removeAdsPurchaseKeepsTheBannerOff() throws Exception {
        startSlots();
        // Set after the slots have started, so it is the rule, not a missing slot, that keeps the
        // banner off.
        AdsRulesControllerUtils.setRemoveAds();
        AdsManager.getInstance().showBanner(1, false);
        // A fixed three-second settle, since the check is that nothing happens: no banner request
        // logged and no show heard.
        MediationTestSupport.settle(3000);
        assertTrue(FakeAds.events("banner", "request").isEmpty());
        assertFalse(heard.contains("banner shown"));

        // Restoring lets the same showBanner call go through, proving the slot could show all
        // along.
        AdsRulesControllerUtils.setRestoreAds();
        AdsManager.getInstance().showBanner(1, false);
        assertTrue(waitFor(heard("banner shown")));
    }

    @Test
    public void removeAdsPurchaseHoldsTheInterstitialAndTheExitGoesOnAtOnce() throws Exception {
        startSlots();
        // Waits until every gate but remove-ads is open: the exit interstitial has loaded, play
        // time has counted, and the controller's show rules allow it.
        assertTrue(waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AdsManager.getInstance().isInterstitialReady("exit", "0")
                        && PlayNumCounter.getInstance().getSavePlayTime() > 0
                        && AdsController.getInstance().canShowIntertitial(act, "exit", "0");
            }
        }));
        AdsRulesControllerUtils.setRemoveAds();
        final List<String> exited = new ArrayList<>();
        // The Runnable is the exit path. With ads removed, it must run before showInterstitalThen
        // returns, so exited is checked at once with no wait.
        AdsManager.getInstance().showInterstitalThen(act, "exit", new Runnable() {
            @Override
            public void run() {
                exited.add("exit");
            }
        });
        assertEquals(1, exited.size());
        // Gives any late show a second to appear. Then no show may be logged and no interstitial
        // callback heard, not even a failure.
        MediationTestSupport.settle(1000);
        assertTrue(FakeAds.events("inters", "show").isEmpty());
        assertTrue(heard.toString(), heard.isEmpty());
    }

    @Test
    public void removeVideoAdsPurchaseRefusesTheRewardedVideo() throws Exception {
        startSlots();
        // Ready first, so the refusal below can only come from the remove-video flag.
        assertTrue(waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AdsManager.getInstance().isVideoReady();
            }
        }));
        AdsRulesControllerUtils.setRemoveVideoAds();
        AdsManager.getInstance().showVideo(act, 0);
        // Checked with no wait: the refusal arrives synchronously through onVideoAdFailedToLoad
        // with the reason "video not allowed".
        assertTrue(heard.contains("video failed video not allowed"));
        MediationTestSupport.settle(1000);
        assertTrue(FakeAds.events("video", "show").isEmpty());
        assertFalse(heard.contains("video started"));
    }
}
