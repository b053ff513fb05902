/*
 * Runs the Pangle and myTarget adapters through the game screen's ad controllers under Robolectric
 * and checks the test server's reports. Most tests pass a platform id and a comma-separated id
 * string to the NetworkTestSupport waterfall helpers, which load, show and wait for the result.
 * Two tests build a case that must not fill: a Pangle entry with nothing after the comma, and a
 * myTarget slot 0. Only some tests call startSdk on an init manager before loading.
 */
package com.jh.adapters.network2;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.MytargetInitManager;
import com.jh.adapters.MytargetInterstitialAdapter;
import com.jh.adapters.TTInitManager;
import com.jh.adapters.support.Listeners;
import com.jh.adapters.support.NetworkTestBase;
import com.jh.controllers.InterstitialController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.config.model.BannerAdzConfig;
import ads.config.model.SplashAdzConfig;

import static com.jh.adapters.support.NetworkTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pangle (TTAd: express banner 681, full-screen video interstitials 649 and 716, rewarded express video 681) and
 * myTarget (banner and interstitial 726) as waterfall platforms, through their controllers from the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PangleMytargetAdsTest extends NetworkTestBase {
    @Test
    public void pangleExpressBannerShows() throws Exception {
        // The Pangle SDK is started with the app id alone, before the banner helper loads the 681
        // entry whose ids are the same app id plus the banner placement.
        startSdk(TTInitManager.getInstance(), game, "pangleApp");
        waterfallBannerShows(681, "pangleApp,pg_banner", "4001");
    }

    @Test
    public void pangleFullScreenVideoInterstitialShows() throws Exception {
        waterfallInterstitialShows(649, "pangleApp,pg_inter", "4002");
    }

    @Test
    public void pangleExpressFullScreenInterstitialShows() throws Exception {
        waterfallInterstitialShows(716, "pangleApp,pg_inter2", "4003");
    }

    @Test
    public void pangleRewardedVideoRewards() throws Exception {
        // A slot of type 4 with code VIDEO is where the 681 entry is placed by waterfall.
        // loadAndPlayVideo then waits up to 20 seconds, which is longer than the other tests
        // allow.
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "4004");
        waterfall(config, 681, "pangleApp,pg_video");
        loadAndPlayVideo(config, 20000);
        assertTrue(events.toString(), events.has("started") && events.has("rewarded"));
        // Report 3 for 681 can reach the server after the reward event, so it is polled for up to
        // 5 seconds instead of being checked once.
        assertTrue(runUntil(() -> server.reported(681, 3), 5000));
    }

    @Test
    public void pangleWithoutPlacementLoadsNothing() throws Exception {
        startSdk(TTInitManager.getInstance(), game, "pangleApp");
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "4005");
        // The id string ends in a comma, so the placement part after the app id is empty.
        waterfall(config, 649, "pangleApp,");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        controller.load();
        // The result of runUntil is ignored here. The call only spends the 3 seconds, so a late
        // load callback would have time to arrive before the two negative assertions below.
        runUntil(() -> events.has("loaded"), 3000);
        assertFalse(events.has("loaded"));
        // No load means no report 2 for 649 may reach the server either.
        assertFalse(server.reported(649, 2));
    }

    @Test
    public void mytargetBannerShows() throws Exception {
        startSdk(MytargetInitManager.getInstance(), game, "");
        waterfallBannerShows(726, "mt,1001", "4006");
    }

    @Test
    public void mytargetInterstitialShows() throws Exception {
        waterfallInterstitialShows(726, "mt,1002", "4007");
    }

    @Test
    public void mytargetInterstitialWithoutAnAdIsNotLoaded() throws Exception {
        startSdk(MytargetInitManager.getInstance(), game, "");
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "4008");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        // The config has no waterfall entry, so the adapter is built directly from one 726 entry,
        // and handle(0) and isLoaded act on that single adapter.
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(MytargetInterstitialAdapter.class, entry(726, "mt,0"));
        adapter.handle(0);
        // slot 0 has no ad: the request is answered with no fill
        assertFalse(runUntil(() -> adapter.isLoaded(), 3000));
    }
}
