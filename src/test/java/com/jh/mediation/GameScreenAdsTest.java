/*
 * Runs the game's activities under Robolectric against one local BackendServer, with the ad
 * switches on for the whole class. It follows ads to the game's listeners, the engine's message
 * list, Firebase events and the report server. Each test tears down earlier slots and resets the
 * stored ad config before building GameAct or StartAct, so the config in force is the one the
 * app's own start loads. One test has the backend serve its config instead. Readiness and shows
 * are awaited with waitFor: strings in heard, engine messages, and PlayNumCounter's daily show
 * count per slot.
 */
package com.jh.mediation;

import static com.jh.mediation.MediationTestSupport.list;
import static com.jh.mediation.MediationTestSupport.network;
import static com.jh.mediation.MediationTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import AdCallbacks.BannerAdListener2;
import AdCallbacks.InterstitialAdListener2;
import AdCallbacks.VideoAdListener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.adv.core.AdsManager;
import com.common.common.net.NetConfigHelper;
import com.common.common.statistic.PipelineTestSupport;
import com.ads.utils.PlayNumCounter;
import com.google.gson.JsonObject;
import com.jh.sdk.AdsController;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import backend.BackendServer;
import convent.simulation.management.games.AppStart;
import convent.simulation.management.games.GameAct;
import convent.simulation.management.games.StartAct;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * From the game screen's start (MainGameAct.initCommonView → AdsManagerHelper → AdsManager → AdsController), with
 * the shipped AdzConfig_OTHER.json or one the backend serves, and the network adapters the app carries: each kind
 * of ad loads and shows through the in-house mediation, and the game's listeners and the engine hear each step.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenAdsTest {

    /**
     * Started once for the class and set as the base URL, then stopped after the last test.
     */
    private static BackendServer backend;
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0).setAsBaseUrl();
        NetConfigHelper.getInstance().refreshHosts();
        // Switched on once for every test here, and cleared in stopBackend.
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

    /** Where the engine first heard an event of this type, or -1. */
    private static int heardByEngine(List<String> messages, String type) {
        // Locked while iterating, as a synchronized list needs. Matching on type plus ":" keeps a
        // type from matching a longer name that merely starts with it.
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).startsWith(type + ":")) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The video events (videoShow, onVideoRewardedCallback, afterVideo) the engine heard from index from on. */
    private static List<String> videoEvents(List<String> messages, int from) {
        List<String> videos = new ArrayList<>();
        synchronized (messages) {
            // Only messages from index from onward count. from is an earlier engine.size(), so
            // messages from before that mark are skipped.
            for (String m : messages.subList(from, messages.size())) {
                if (m.startsWith("videoShow:") || m.startsWith("onVideoRewardedCallback:") || m.startsWith("afterVideo:")) {
                    videos.add(m);
                }
            }
        }
        return videos;
    }

    /** A rewarded video is loaded and may show. */
    private static MediationTestSupport.Condition videoReady() {
        return new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AdsManager.getInstance().isVideoReady();
            }
        };
    }

    /** A slot ("adzType_adzId") showed an ad today (the daily show count of the ad rules). */
    private static MediationTestSupport.Condition shown(final String slot) {
        return new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The count key is the slot plus "_all_2"; for example, "4_video2_test" reads
                // "4_video2_test_all_2".
                return PlayNumCounter.getInstance().getNumCount(slot + "_all_2") > 0;
            }
        };
    }

    /**
     * A depth-first search of the view tree for the first view whose simple class name matches; it
     * returns null when none does.
     */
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
        // Torn down and reset before GameAct starts, so the game start builds the slots anew from
        // the config it loads itself.
        MediationTestSupport.tearDownAds();
        MediationTestSupport.resetStoredAdConfig(org.robolectric.RuntimeEnvironment.getApplication());
        try {
            // setup() takes GameAct through its start, which starts the ads as the game does.
            final Activity game = Robolectric.buildActivity(GameAct.class).setup().get();

            // the shipped config is the one in force
            AdsController controller = AdsController.getInstance();
            // Shows are tried only after this check: the app id, and a config at index 0 in zones
            // 0, 1 and 4.
            assertEquals("local-adz-app", controller.appId);
            assertNotNull(controller.getBannerConfig(0, 0));
            assertNotNull(controller.getIntersConfig(1, 0));
            assertNotNull(controller.getVideoConfig(4, 0));

            // banner
            ads.showBanner(1, false);
            assertTrue("banner shown: " + heard, MediationTestSupport.waitFor(heard("banner shown")));
            // The banner must sit in GameAct's window; it is found by the class name AdView.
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
            assertTrue("video ready: " + heard, MediationTestSupport.waitFor(videoReady()));
            assertTrue(heard.contains("video loaded"));
            // 7 is the game's videoFlag; the engine's afterVideo message must carry it back.
            ads.showVideo(game, 7);
            assertTrue("video closed: " + heard, MediationTestSupport.waitFor(heard("video closed")));
            int started = heard.indexOf("video started");
            assertTrue(started >= 0 && started < heard.indexOf("video rewarded"));
            assertTrue(heard.indexOf("video rewarded") < heard.indexOf("video closed"));

            // the engine heard each result, the video's with the game's videoFlag
            List<String> engine = ((UnityPlayer) ((GameAct) game).getUnityFrameLayout()).getMessages();
            assertTrue(engine.toString(), heardByEngine(engine, "onBannerShow") >= 0);
            int intersShown = heardByEngine(engine, "onInterstitialShowCallback");
            assertTrue(engine.toString(), intersShown >= 0 && intersShown < heardByEngine(engine, "onInterstitialCloseCallback"));
            int videoShown = heardByEngine(engine, "videoShow");
            int rewarded = heardByEngine(engine, "onVideoRewardedCallback");
            int afterVideo = heardByEngine(engine, "afterVideo");
            // All three must be present and in order: show, reward, then afterVideo. rewarded <
            // afterVideo also rules out a missing afterVideo.
            assertTrue(engine.toString(), videoShown >= 0 && videoShown < rewarded && rewarded < afterVideo);
            assertTrue(engine.get(afterVideo), engine.get(afterVideo).contains("7"));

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
        // before marks the list's size now, so only events logged during this test are searched.
        final List<String> firebase = FirebaseAnalytics.getInstance(null).getEvents();
        final int before = firebase.size();
        try {
            Robolectric.buildActivity(GameAct.class).setup();
            AdsManager.getInstance().showBanner(1, false);
            assertTrue("Firebase events: " + firebase, MediationTestSupport.waitFor(new MediationTestSupport.Condition() {
                @Override
                public boolean holds() {
                    // Copied first, so the subList comes from a fixed snapshot and not from a list
                    // that may grow during the check.
                    List<String> events = new ArrayList<>(firebase);
                    return events.subList(before, events.size()).toString().contains("ad_revenue:");
                }
            }));
        } finally {
            MediationTestSupport.tearDownAds();
        }
    }

    @Test
    public void collapsibleBannerOfTheShippedConfigLoadsAndShows() throws Exception {
        MediationTestSupport.tearDownAds();
        MediationTestSupport.resetStoredAdConfig(RuntimeEnvironment.getApplication());
        try {
            Robolectric.buildActivity(GameAct.class).setup();
            final AdsController controller = AdsController.getInstance();
            assertTrue(MediationTestSupport.waitFor(new MediationTestSupport.Condition() {
                @Override
                public boolean holds() {
                    // The shipped config's collapsible banner must load before it is shown.
                    return controller.isCollaspBannerReady();
                }
            }));
            // Shown through the controller directly, not through AdsManager.
            controller.showCollaspBanner(1, false, 0);
            // The show is proven by the daily count of slot 0_banner_collapsible.
            assertTrue(MediationTestSupport.waitFor(shown("0_banner_collapsible")));
        } finally {
            MediationTestSupport.tearDownAds();
        }
    }

    /**
     * From the launch with a served config naming the other kinds: the cold splash shows during the launch, which
     * goes on to the game when it closes; the game loads and shows banner3, the insert and custom videos and the
     * icon through AdsController, and the engine hears only the rewarded video's show, reward and close, each with
     * the flag of its own showVideo; the hot splash shows when the player comes back from HOME.
     */
    @Test
    public void everyKindStartsFromTheLaunchWithAServedConfig() throws Exception {
        List<JsonObject> noBids = Collections.emptyList();
        // The icon network carries idVals "1". The hot splash zone gets the adzId "splash_hot",
        // which shown("2_splash_hot") reads at the end.
        JsonObject icon = network(528, 1, 1, 1.0);
        icon.addProperty("idVals", "1");
        JsonObject hotSplash = zone(2, "SPLASH2", list(network(108, 1, 1, 1.0)), noBids);
        hotSplash.addProperty("adzId", "splash_hot");
        backend.setAdConfig(MediationTestSupport.config("local-adz-app",
                zone(0, "BANNER3", list(network(108, 1, 1, 1.0)), noBids),
                zone(4, "VIDEO", list(network(108, 1, 1, 1.0)), noBids),
                zone(4, "VIDEO2", list(network(108, 1, 1, 1.0)), noBids),
                zone(4, "VIDEO3", list(network(108, 1, 1, 1.0)), noBids),
                zone(7, "ICON", list(icon), noBids), hotSplash));
        // no wait between closes (an earlier test's interstitial) and the hot splash
        System.setProperty("appconfig2.InterstititalIntervalTime", "0");
        // Torn down after the served config and the interval property are in place, so the launch
        // below starts clean under both.
        MediationTestSupport.tearDownAds();
        MediationTestSupport.resetStoredAdConfig(RuntimeEnvironment.getApplication());
        try {
            // StartAct shows the cold splash, and awaitNextActivity returns the Intent the launch
            // goes on with.
            StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
            Intent next = AppStart.awaitNextActivity(start);
            assertEquals(GameAct.class.getName(), next.getComponent().getClassName());
            // Checked once with no wait: by the time the launch moved on, the cold splash already
            // had a show counted.
            assertTrue(shown("2_splash_cold").holds());

            // Done before GameAct starts, so the game's start runs online.
            PipelineTestSupport.setOnline(RuntimeEnvironment.getApplication());
            // Started with the Intent the launch produced, as the real transition would.
            ActivityController<GameAct> game = Robolectric.buildActivity(GameAct.class, next).setup();
            final AdsController controller = AdsController.getInstance();
            // Waits until cfgVer reads "7" before loading the other kinds.
            assertTrue(MediationTestSupport.waitFor(new MediationTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return "7".equals(controller.cfgVer);
                }
            }));
            // These three kinds are loaded by hand; banner3 and the rewarded video are only
            // awaited.
            controller.loadInsertVideo();
            controller.loadCustomVideo();
            controller.loadIconAds();
            assertTrue(MediationTestSupport.waitFor(new MediationTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return controller.isBanner3Ready() && controller.isInsertVideoReady()
                            && controller.isCustomVideoReady() && controller.isIconReady()
                            && AdsManager.getInstance().isVideoReady();
                }
            }));
            final List<String> engine = ((UnityPlayer) game.get().getUnityFrameLayout()).getMessages();
            // A first rewarded video, with flag 3, runs to its afterVideo before the mark is
            // taken, so none of its messages fall in the flag-4 check.
            AdsManager.getInstance().showVideo(game.get(), 3);
            assertTrue(MediationTestSupport.waitFor(new MediationTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return heardByEngine(engine, "afterVideo") >= 0;
                }
            }));
            // The flag-4 checks only look at engine messages after this count.
            final int mark = engine.size();
            controller.showBanner3(1, false, 0);
            controller.showInsertVideo("1");
            controller.showIconAds();
            // The insert video must have a show counted before the custom video starts.
            assertTrue(MediationTestSupport.waitFor(shown("4_video2_test")));
            controller.showCustomVideo("2");
            // Banner3, the custom video and the icon must each have had their daily count raised.
            for (String slot : new String[] {"0_banner3_test", "4_video3_test", "7_icon_test"}) {
                assertTrue(slot, MediationTestSupport.waitFor(shown(slot)));
            }
            assertTrue(MediationTestSupport.waitFor(videoReady()));
            AdsManager.getInstance().showVideo(game.get(), 4);
            assertTrue(MediationTestSupport.waitFor(new MediationTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return videoEvents(engine, mark).toString().contains("afterVideo:");
                }
            }));
            List<String> videos = videoEvents(engine, mark);
            // Exactly three video messages after the mark. So the other kinds sent none, and the
            // flag-4 video sent its show, reward and afterVideo, each carrying 4.
            assertEquals(videos.toString(), 3, videos.size());
            assertTrue(videos.get(0), videos.get(0).startsWith("videoShow:") && videos.get(0).contains("\"videoFlag\":4"));
            assertEquals("onVideoRewardedCallback:{\"code\":4}", videos.get(1));
            assertTrue(videos.get(2), videos.get(2).startsWith("afterVideo:") && videos.get(2).contains("\"videoFlag\":4"));

            // The HOME-key broadcast, then idleMainLooper delivers it before the lifecycle moves;
            // pausing, stopping and restarting the game then reproduce a return from HOME.
            game.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            ShadowLooper.idleMainLooper();
            game.pause().stop();
            game.restart().start().resume();
            assertTrue(MediationTestSupport.waitFor(shown("2_splash_hot")));
        } finally {
            // Restores the backend's own config and the interval property, so later tests see
            // neither.
            backend.setAdConfig(null);
            System.clearProperty("appconfig2.InterstititalIntervalTime");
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
            // isFinishing is read at close time. "false" means the interstitial closed before the
            // game began finishing.
            public void onCloseAd() { heard.add("inters closed " + (game != null && game.isFinishing())); }
        });
        try {
            game = Robolectric.buildActivity(GameAct.class).setup().get();
            // Read before the exit; it picks which set of assertions applies.
            boolean canShow = AdsManager.getInstance().isInterstitialReady("exit", "0")
                    && AdsController.getInstance().canShowIntertitial(game, "exit", "0");
            // The game's exit path; the test then waits until GameAct is finishing.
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
                // With nothing to show, no interstitial callback may be heard at all.
                assertTrue(heard.toString(), heard.isEmpty());
            }
        } finally {
            AdsManager.getInstance().setInterstitialListener(null);
            MediationTestSupport.tearDownAds();
        }
    }

    /**
     * Read by the listener and the waitFor condition, which may run on another thread; volatile,
     * so they see the activity the test assigns. The listener checks for null in case it is called
     * before that.
     */
    private volatile Activity game;
}
