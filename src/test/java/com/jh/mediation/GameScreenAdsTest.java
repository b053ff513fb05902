package com.jh.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import AdCallbacks.BannerAdListener2;
import AdCallbacks.InterstitialAdListener2;
import AdCallbacks.VideoAdListener;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.adv.core.AdsManager;
import com.common.common.net.NetConfigHelper;
import com.ads.utils.PlayNumCounter;
import com.jh.sdk.AdsController;
import com.google.firebase.analytics.FirebaseAnalytics;

import backend.BackendServer;
import convent.simulation.management.games.GameAct;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * From the game screen's start (MainGameAct.initCommonView → AdsManagerHelper → AdsManager → AdsController), with
 * the shipped AdzConfig_OTHER.json and the network adapters the app carries: the banner, the interstitial and the
 * rewarded video load and show through the in-house mediation, and the game's listeners hear each step.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenAdsTest {

    private static BackendServer backend;
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0).setAsBaseUrl();
        NetConfigHelper.getInstance().refreshHosts();
        MediationTestSupport.adSwitchesOn();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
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

    private static View findByClass(View v, String simpleName) {
        if (v.getClass().getSimpleName().equals(simpleName)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByClass(g.getChildAt(i), simpleName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bannerInterstitialAndVideoShowFromTheShippedConfig() throws Exception {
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
            public void onReceiveAdFailed(String error) { }
            public void onShowAd() { heard.add("inters shown"); }
            public void onClickAd() { }
            public void onCloseAd() { heard.add("inters closed"); }
        });
        ads.setVideoListener(new VideoAdListener() {
            public void onVideoAdLoaded() { heard.add("video loaded"); }
            public void onVideoAdFailedToLoad(String error) { }
            public void onVideoAdClick() { }
            public void onVideoStarted() { heard.add("video started"); }
            public void onVideoAdClosed() { heard.add("video closed"); }
            public void onVideoCompleted() { }
            public void onVideoRewarded(String reward) { heard.add("video rewarded"); }
        });
        MediationTestSupport.tearDownAds();
        MediationTestSupport.resetStoredAdConfig(org.robolectric.RuntimeEnvironment.getApplication());
        try {
            final Activity game = Robolectric.buildActivity(GameAct.class).setup().get();

            // the shipped config is the one in force
            AdsController controller = AdsController.getInstance();
            assertEquals("local-adz-app", controller.appId);
            assertNotNull(controller.getBannerConfig(0, 0));
            assertNotNull(controller.getIntersConfig(1, 0));
            assertNotNull(controller.getVideoConfig(4, 0));

            // banner
            ads.showBanner(1, false);
            assertTrue("banner shown: " + heard, MediationTestSupport.waitFor(heard("banner shown")));
            assertNotNull("the network's banner view is on the game screen",
                    findByClass(game.getWindow().getDecorView(), "AdView"));

            // interstitial (the show rules let one show after some play time, and not right after a video)
            assertTrue("interstitial ready: " + heard, MediationTestSupport.waitFor(new MediationTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return AdsManager.getInstance().isInterstitialReady("pause", "0")
                            && PlayNumCounter.getInstance().getSavePlayTime() > 0
                            && AdsController.getInstance().canShowIntertitial(game, "pause", "0");
                }
            }, 45000));
            assertTrue(heard.contains("inters loaded"));
            ads.showInterstitalView(game, "pause", "", "0");
            assertTrue("interstitial closed: " + heard, MediationTestSupport.waitFor(heard("inters closed")));
            assertTrue(heard.indexOf("inters shown") < heard.indexOf("inters closed"));

            // rewarded video
            assertTrue("video ready: " + heard, MediationTestSupport.waitFor(new MediationTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return AdsManager.getInstance().isVideoReady();
                }
            }));
            assertTrue(heard.contains("video loaded"));
            ads.showVideo(game, 0);
            assertTrue("video closed: " + heard, MediationTestSupport.waitFor(heard("video closed")));
            int started = heard.indexOf("video started");
            assertTrue(started >= 0 && started < heard.indexOf("video rewarded"));
            assertTrue(heard.indexOf("video rewarded") < heard.indexOf("video closed"));

            // the slots' events went to the ads report server (SdkReporter)
            assertTrue(MediationTestSupport.waitFor(new MediationTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return !backend.getRequestTimes("/AdsUpServ/app/upAdsInfo.do").isEmpty();
                }
            }));
        } finally {
            ads.setBannerListener(null);
            ads.setInterstitialListener(null);
            ads.setVideoListener(null);
            MediationTestSupport.tearDownAds();
        }
    }

    @Test
    public void shownAdRevenueReachesFirebase() throws Exception {
        MediationTestSupport.tearDownAds();
        MediationTestSupport.resetStoredAdConfig(org.robolectric.RuntimeEnvironment.getApplication());
        final List<String> firebase = FirebaseAnalytics.getInstance(null).getEvents();
        final int before = firebase.size();
        try {
            Robolectric.buildActivity(GameAct.class).setup();
            AdsManager.getInstance().showBanner(1, false);
            assertTrue("Firebase events: " + firebase, MediationTestSupport.waitFor(new MediationTestSupport.Condition() {
                @Override
                public boolean holds() {
                    List<String> events = new ArrayList<>(firebase);
                    return events.subList(before, events.size()).toString().contains("ad_revenue:");
                }
            }));
        } finally {
            MediationTestSupport.tearDownAds();
        }
    }

    @Test
    public void exitShowsTheInterstitialIfOneIsReadyThenClosesTheGame() throws Exception {
        MediationTestSupport.tearDownAds();
        MediationTestSupport.resetStoredAdConfig(org.robolectric.RuntimeEnvironment.getApplication());
        AdsManager.getInstance().setInterstitialListener(new InterstitialAdListener2() {
            public void onReceiveAdSuccess() { }
            public void onReceiveAdFailed(String error) { }
            public void onShowAd() { heard.add("inters shown"); }
            public void onClickAd() { }
            public void onCloseAd() { heard.add("inters closed " + (game != null && game.isFinishing())); }
        });
        try {
            game = Robolectric.buildActivity(GameAct.class).setup().get();
            boolean canShow = AdsManager.getInstance().isInterstitialReady("exit", "0")
                    && AdsController.getInstance().canShowIntertitial(game, "exit", "0");
            com.common.common.helper.AdsManagerHelper.getInstance().exitInterstitial();
            assertTrue(MediationTestSupport.waitFor(new MediationTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return game.isFinishing();
                }
            }));
            if (canShow) {
                // the game closes only after the interstitial was shown and closed
                assertTrue(heard.toString(), heard.contains("inters shown"));
                assertTrue(heard.toString(), heard.contains("inters closed false"));
            } else {
                assertTrue(heard.toString(), heard.isEmpty());
            }
        } finally {
            AdsManager.getInstance().setInterstitialListener(null);
            MediationTestSupport.tearDownAds();
        }
    }

    private volatile Activity game;
}
