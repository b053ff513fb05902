/*
 * Tests ironSource in two modes. The first is the LevelPlay bidder (235), placed beside waterfall
 * entries on banner, interstitial and video slots, whose impression revenue is checked in report
 * 22. The second is the demand-only interstitial (647), loaded from the waterfall. The @Before
 * step clears the init manager's static instance, so each test builds a new manager and sets up
 * its mode from scratch. The last test skips the controllers and calls the report manager directly
 * with a child network config registered in AdsController.
 */
package com.jh.adapters.network3;

import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.IronSource;
import com.jh.adapters.IronsourceInitManager;
import com.jh.adapters.MintegralInitManager;
import com.jh.adapters.support.Listeners;
import com.jh.adapters.support.NetworkTestBase;
import com.jh.controllers.InterstitialController;
import com.jh.controllers.VideoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import ads.config.model.BannerAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import static com.jh.adapters.support.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * ironSource from the game screen: the LevelPlay mediation as a client-side bidder (235) of the banner,
 * interstitial and rewarded video controllers, whose impression revenue is reported as the show price, and the
 * demand-only interstitial (647) of the waterfall. The two SDK modes exclude each other, so each test starts
 * with a fresh init manager.
 */
@RunWith(RobolectricTestRunner.class)
public class IronsourceAdsTest extends NetworkTestBase {
    /**
     * An app key and a LevelPlay instance id, separated by a comma, as the bidder entries expect.
     */
    private static final String IDS = "isAppKey,INSTANCE_1";

    @Before
    public void freshInitManager() throws Exception {
        // The static field instance is reached by reflection and set to null, so the next
        // getInstance call creates a new manager that does not keep the previous test's mode.
        Field f = IronsourceInitManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The impression's revenue reaches the platform report as the show price (micros of USD per impression). */
    private void assertRevenueReported() throws Exception {
        // The revenue is scaled to micros before comparing. For example, a revenue of 0.0025 must
        // appear as a showPrice of 2500.
        final double micros = IronSource.STAND_IN_REVENUE * 1e6;
        assertTrue("price report", runUntil(() -> {
            // Every report 22 for 235 is scanned, because any of them may carry the matching
            // price. Values within 1e-6 count as equal.
            for (Map<String, String> r : server.reports(235, 22)) {
                if (Math.abs(Double.parseDouble(r.get("showPrice")) - micros) < 1e-6) {
                    return true;
                }
            }
            return false;
        }, 5000));
    }

    @Test
    public void bannerBidsLoadsAndShowsWithItsRevenue() throws Exception {
        // The LevelPlay SDK is started directly with the app key, and its init flag is polled
        // before the slot is built.
        IronsourceInitManager.getInstance().initIronsourceJhSDK(game, "isAppKey", null);
        assertTrue(runUntil(() -> IronsourceInitManager.getInstance().isIronsourceJhInit(), 2000));

        // Mintegral is started as well, because the waterfall entry 661 that competes with the bid
        // needs its SDK running.
        startSdk(MintegralInitManager.getInstance(), game, "mtgApp,mtgKey");

        // The bid competes with a waterfall banner (Mintegral, no price of its own) and beats it.
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "5001");
        waterfall(config, 661, "mtgApp,mtgKey,UNIT_BANNER");
        bidder(config, 235, IDS);
        RelativeLayout root = placeBannerThenLoad(config);
        // The bid's win shows up as an IronSourceBannerLayout becoming the slot's first child.
        assertTrue(runUntil(() -> root.getChildCount() > 0 && root.getChildAt(0) instanceof com.ironsource.mediationsdk.IronSourceBannerLayout, 5000));
        // The bid and its price were reported for the ironSource bidder.
        assertTrue(runUntil(() -> server.reported(235, 1) && server.reported(235, 2), 5000));
        // The bidPrice in report 2 equals the IronSource revenue constant as is, without the
        // micros scaling used for showPrice.
        assertEquals(IronSource.STAND_IN_REVENUE, Double.parseDouble(server.reports(235, 2).get(0).get("bidPrice")), 1e-9);
    }

    @Test
    public void interstitialBidsLoadsAndShowsWithItsRevenue() throws Exception {
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "5002");
        bidder(config, 235, IDS);
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        controller.load();
        // A slot with only the bidder entry; the controller's load must raise the loaded event and
        // report isLoaded within 20 seconds.
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded") && controller.isLoaded(), 20000));
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 10000));
        assertTrue(events.has("shown"));
        assertRevenueReported();
        // Report 1 for 235 must also have been sent during the load.
        assertTrue(server.reported(235, 1));
    }

    @Test
    public void videoBidsLoadsAndRewardsWithItsRevenue() throws Exception {
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "5003");
        bidder(config, 235, IDS);
        VideoController controller = new VideoController(config, game, Listeners.video(events));
        controller.load();
        assertTrue("loaded: " + events, runUntil(controller::isLoaded, 20000));
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 10000));
        assertTrue(events.toString(), events.has("rewarded"));
        assertRevenueReported();
    }

    @Test
    public void demandOnlyInterstitialLoadsAndShowsItsInstance() throws Exception {
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "5004");
        waterfall(config, 647, "isAppKey,DEMAND_1");
        InterstitialController controller = new InterstitialController(config, game, Listeners.inters(events));
        controller.load();
        assertTrue("loaded: " + events, runUntil(() -> events.has("loaded"), 20000));
        // Loading the 647 entry switches the freshly built manager into demand-only mode.
        assertTrue(IronsourceInitManager.getInstance().isDemandMode());
        assertTrue(IronSource.isISDemandOnlyInterstitialReady("DEMAND_1"));
        controller.show();
        assertTrue("closed: " + events, runUntil(() -> events.has("closed"), 10000));
        assertTrue(events.has("shown"));
        // Showing uses up the instance, so DEMAND_1 is no longer ready after the close.
        assertFalse(IronSource.isISDemandOnlyInterstitialReady("DEMAND_1"));
        assertTrue(runUntil(() -> server.reported(647, 2) && server.reported(647, 3), 5000));
    }

    /** A child network's impression price of the ironSource mediation reaches the report server under the child's config. */
    @Test
    public void childNetworkPriceIsReportedWithoutAPriorRequestReport() throws Exception {
        gameScreen();
        // The child config is keyed by its virId, CHILD_7, and names 235 as its parent platform
        // through pPlatId.
        ads.config.model.AdzInfo child = new ads.config.model.AdzInfo();
        child.platformId = 77701;
        child.pPlatId = 235;
        child.adzType = 1;
        child.adzId = "5005";
        child.adzCode = "INTERSTITAL";
        child.virId = "CHILD_7";
        com.jh.sdk.AdsController.getInstance().ironsourceChildConfigs.put("CHILD_7", child);
        // reportPrice looks up the config for CHILD_7 and reports under the child's platformId
        // 77701. It carries the price string as is, the parent's id as pPlatId and "5" as
        // isSubPlat, with no earlier request report.
        com.google.ads.IronsourceReportManager.getInstance().reportPrice("CHILD_7", "1500", "");
        assertTrue(runUntil(() -> server.reported(77701, 22), 5000));
        Map<String, String> r = server.reports(77701, 22).get(0);
        assertEquals("1500", r.get("showPrice"));
        assertEquals("235", r.get("pPlatId"));
        assertEquals("5", r.get("isSubPlat"));
    }
}
