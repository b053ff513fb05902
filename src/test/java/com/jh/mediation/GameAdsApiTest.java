/*
 * Drives the game-facing AdsManager API against fake networks under Robolectric. setUp builds a
 * new Activity and a controller over fake adapters. It then installs a banner on FILL, an
 * interstitial on FILL2 and a video waterfall whose first network never fills, hangs listeners
 * that write every callback to heard, and starts the requests. tearDown clears the listeners,
 * slots and switches. Each test shows one or more kinds and checks the callback order in heard.
 * FakeAds.events tells which platform id was requested and which one was shown.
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
import com.ads.utils.PlayNumCounter;
import com.google.gson.JsonObject;
import com.jh.sdk.AdsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's ad API (com.adv.core.AdsManager) over the in-house mediation: slots built by startRquestAds from
 * the config, routed by AdsController to AdsManagerAdv, served by the fake networks of FakeAds, with the game's
 * listeners hearing every step.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAdsApiTest {

    private Activity act;
    /**
     * Appended to by listener callbacks while the test thread polls it, hence the synchronized
     * list.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        FakeAds.events.clear();
        MediationTestSupport.tearDownAds();
        MediationTestSupport.adSwitchesOn();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        AdsController controller = MediationTestSupport.controllerWithFakeNetworks();
        // the play-time count the show rules read (AdsController.initConfig starts it in the app)
        PlayNumCounter.getInstance().initUtil(act.getApplication());
        List<JsonObject> noBids = Collections.emptyList();
        // The video zone lists NO_FILL first, so the load must fail over to FILL. The combined
        // test checks that 901 was requested and 902 shown.
        controller.adzConfigs = MediationTestSupport.parse(MediationTestSupport.config("api-test",
                zone(0, "BANNER", list(network(FakeAds.FILL, 1, 1, 1.0)), noBids),
                zone(1, "INTERSTITAL", list(network(FakeAds.FILL2, 1, 1, 1.0)), noBids),
                zone(4, "VIDEO", list(network(FakeAds.NO_FILL, 1, 1, 1.0), network(FakeAds.FILL, 2, 2, 1.0)), noBids)));
        AdsManager ads = AdsManager.getInstance();
        ads.setBannerListener(new BannerAdListener2() {
            public void onReceiveAdSuccess() { heard.add("banner loaded"); }
            public void onReceiveAdFailed(String error) { }
            public void onShowAd() { heard.add("banner shown"); }
            public void onClickAd() { }
            public void onCloseAd() { }
        });
        ads.setInterstitialListener(new InterstitialAdListener2() {
            public void onReceiveAdSuccess() { heard.add("inters loaded"); }
            public void onReceiveAdFailed(String error) { heard.add("inters failed " + error); }
            public void onShowAd() { heard.add("inters shown"); }
            public void onClickAd() { }
            public void onCloseAd() { heard.add("inters closed"); }
        });
        ads.setVideoListener(new VideoAdListener() {
            public void onVideoAdLoaded() { heard.add("video loaded"); }
            public void onVideoAdFailedToLoad(String error) { heard.add("video failed " + error); }
            public void onVideoAdClick() { }
            public void onVideoStarted() { heard.add("video started"); }
            public void onVideoAdClosed() { heard.add("video closed"); }
            public void onVideoCompleted() { heard.add("video completed"); }
            public void onVideoRewarded(String reward) { heard.add("video rewarded"); }
        });
        // Loading starts in setUp, so each test begins with requests already in flight.
        ads.startRquestAds(act);
    }

    @After
    public void tearDown() {
        AdsManager.getInstance().setBannerListener(null);
        AdsManager.getInstance().setInterstitialListener(null);
        AdsManager.getInstance().setVideoListener(null);
        MediationTestSupport.tearDownAds();
        MediationTestSupport.clearAdSwitches();
    }

    private MediationTestSupport.Condition heard(final String what) {
        return new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return heard.contains(what);
            }
        };
    }

    @Test
    public void videoShownBeforeItLoadsAnswersNotReady() throws Exception {
        // Runs straight after setUp, relying on the video slot not yet reporting ready.
        assertFalse(AdsManager.getInstance().isVideoReady());
        AdsManager.getInstance().showVideo(act, 0);
        // Checked with no wait: the refusal comes back synchronously with the reason "video not
        // ready", and no show is logged.
        assertTrue(heard.contains("video failed video not ready"));
        assertTrue(FakeAds.events("video", "show").isEmpty());
    }

    @Test
    public void interstitialThenRewardedVideoShowWithTheirCallbacks() throws Exception {
        assertTrue(waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                // an interstitial may show once the player has played a while (InterstititalDelayTime)
                return AdsManager.getInstance().isInterstitialReady("pause", "0")
                        && PlayNumCounter.getInstance().getSavePlayTime() > 0;
            }
        }));
        assertTrue(heard.contains("inters loaded"));
        AdsManager.getInstance().showInterstitalView(act, "pause", "", "0");
        // Close arrives from the fake's main-looper post, so it is awaited; shown must come before
        // closed.
        assertTrue(waitFor(heard("inters closed")));
        assertTrue(heard.indexOf("inters shown") < heard.indexOf("inters closed"));
        // 903 is FILL2, the interstitial zone's only network.
        assertEquals("903", FakeAds.events("inters", "show").get(0));

        // then the rewarded video, its waterfall past the network that does not fill
        assertTrue(waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AdsManager.getInstance().isVideoReady();
            }
        }));
        assertTrue(heard.contains("video loaded"));
        AdsManager.getInstance().showVideo(act, 0);
        assertTrue(waitFor(heard("video closed")));
        // 902 is FILL, the second video network. 901, NO_FILL, is checked next to have been
        // requested first.
        assertEquals("902", FakeAds.events("video", "show").get(0));
        assertTrue(FakeAds.events("video", "request").contains("901"));
        // indexOf gives -1 for a missing event. started >= 0 rules that out for the start, and a
        // missing reward or close then fails the < checks.
        int started = heard.indexOf("video started");
        assertTrue(started >= 0 && started < heard.indexOf("video rewarded"));
        assertTrue(heard.indexOf("video rewarded") < heard.indexOf("video closed"));
    }

    @Test
    public void bannerShowsInTheGameScreen() throws Exception {
        AdsManager.getInstance().showBanner(1, false);
        assertTrue(waitFor(heard("banner shown")));
        // 902 is FILL, the banner zone's only network.
        assertEquals("902", FakeAds.events("banner", "show").get(0));
        AdsManager.getInstance().hiddenBanner();
    }
}
