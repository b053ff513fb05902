package com.jh.adapters.network2;

import android.app.Activity;
import android.view.ViewGroup;

import com.jh.adapters.AppBaseInitManager;
import com.jh.adapters.MytargetInitManager;
import com.jh.adapters.TTInitManager;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.InterstitialController;
import com.jh.controllers.VideoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.config.model.BannerAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import static com.jh.adapters.network2.NetworkTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pangle (TTAd: express banner 681, full-screen video interstitials 649 and 716, rewarded express video 681) and
 * myTarget (banner and interstitial 726) as waterfall platforms, through their controllers from the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PangleMytargetAdsTest {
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

    private void start(AppBaseInitManager manager, String ids) throws Exception {
        final boolean[] done = new boolean[1];
        manager.initSDK(game, ids, new AppBaseInitManager.OnInitListener() {
            public void onInitSucceed(Object o) { done[0] = true; }
            public void onInitFail(Object o) { }
        });
        assertTrue(runUntil(() -> done[0], 2000));
    }

    private void interstitial(int platformId, String ids, String adzId) throws Exception {
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", adzId);
        waterfall(config, platformId, ids);
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        controller.load();
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded"), 20000));
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 20000));
        assertTrue(events.toString(), events.has("shown"));
        assertTrue(runUntil(() -> server.reported(platformId, 2) && server.reported(platformId, 3), 5000));
    }

    private void banner(int platformId, String ids, String adzId) throws Exception {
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
    public void pangleExpressBannerShows() throws Exception {
        start(TTInitManager.getInstance(), "pangleApp");
        banner(681, "pangleApp,pg_banner", "4001");
    }

    @Test
    public void pangleFullScreenVideoInterstitialShows() throws Exception {
        interstitial(649, "pangleApp,pg_inter", "4002");
    }

    @Test
    public void pangleExpressFullScreenInterstitialShows() throws Exception {
        interstitial(716, "pangleApp,pg_inter2", "4003");
    }

    @Test
    public void pangleRewardedVideoRewards() throws Exception {
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "4004");
        waterfall(config, 681, "pangleApp,pg_video");
        VideoController controller = new VideoController(config, game, Listeners.video(events));
        controller.load();
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded"), 20000));
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 20000));
        assertTrue(events.toString(), events.has("started") && events.has("rewarded"));
        assertTrue(runUntil(() -> server.reported(681, 3), 5000));
    }

    @Test
    public void pangleWithoutPlacementLoadsNothing() throws Exception {
        start(TTInitManager.getInstance(), "pangleApp");
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "4005");
        waterfall(config, 649, "pangleApp,");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        controller.load();
        runUntil(() -> events.has("loaded"), 3000);
        assertFalse(events.has("loaded"));
        assertFalse(server.reported(649, 2));
    }

    @Test
    public void mytargetBannerShows() throws Exception {
        start(MytargetInitManager.getInstance(), "");
        banner(726, "mt,1001", "4006");
    }

    @Test
    public void mytargetInterstitialShows() throws Exception {
        interstitial(726, "mt,1002", "4007");
    }
}
