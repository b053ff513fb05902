/*
 * Each case registers a child AdzInfo in AdsController.maxChildConfigs under a network placement
 * name. It then sets up a MediationHost ad unit whose network line carries that placement, a
 * per-impression price and an adapter class name. Finally it loads the slot through the MAX
 * waterfall entry, platform 760. Reports then arrive under the child's platform id rather than
 * 760. MediationHost is reset around every test, and the child map is cleared afterwards, because
 * it lives on the AdsController singleton.
 */
package com.jh.adapters.network2;

import com.applovin.impl.mediation.MediationHost;
import com.jh.adapters.support.NetworkTestBase;
import com.jh.sdk.AdsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import ads.config.model.AdzInfo;
import ads.config.model.BannerAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import static com.jh.adapters.support.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The custom network adapters MAX loads by class name: the MAX stand-in hosts them, so a MAX load for a unit
 * whose waterfall names PubMatic OpenWrap (com.applovin.mediation.openwrap.*) or the Dravivan custom adapter runs
 * through them; their events reach the MAX adapters and the game, and MaxReportManager reports the child network
 * (isSubPlat 3 under MAX, 760) with the price of its paid impression.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxCustomAdaptersTest extends NetworkTestBase {
    @Before
    public void resetMediationHost() {
        MediationHost.reset();
    }

    @After
    public void clearMediationHost() {
        MediationHost.reset();
        AdsController.getInstance().maxChildConfigs.clear();
    }

    /** The config's child entry of a network placement inside MAX. */
    private static void child(String placement, int platformId, int adzType, String adzId) {
        // pPlatId 760 ties the child to MAX, and virId repeats the map key. The key must equal the
        // placement in the network line, or the child entry is not found.
        AdzInfo info = new AdzInfo();
        info.platformId = platformId;
        info.pPlatId = 760;
        info.adzType = adzType;
        info.adzId = adzId;
        info.adzCode = "CHILD";
        info.virId = placement;
        AdsController.getInstance().maxChildConfigs.put(placement, info);
    }

    /**
     * Waits for types 2, 3 and 22 under the child's platform id. The show report must mark
     * isSubPlat "3" under pPlatId "760". The type-22 showPrice must equal the line price in
     * micros, for example 0.003 gives 3000.
     */
    private void assertChildReports(int platformId, double micros) throws Exception {
        assertTrue("child reports", runUntil(() -> server.reported(platformId, 2) && server.reported(platformId, 3)
                && server.reported(platformId, 22), 5000));
        Map<String, String> shown = server.reports(platformId, 3).get(0);
        assertEquals("3", shown.get("isSubPlat"));
        assertEquals("760", shown.get("pPlatId"));
        assertEquals(micros, Double.parseDouble(server.reports(platformId, 22).get(0).get("showPrice")), 1e-6);
    }

    @Test
    public void pubMaticInterstitialRunsThroughTheOpenWrapBridge() throws Exception {
        child("pub_inter", 86101, 1, "3001");
        // The network line names its adapter by class name, so the load goes through that adapter
        // class.
        MediationHost.setAdUnit("max_inter_pm", new MediationHost.NetworkLine("PubMatic", "pub_inter", 0.003)
                .adapter("com.applovin.mediation.openwrap.Interstitial"));
        SplashAdzConfig config = slot(new SplashAdzConfig(), 1, "INTERSTITAL", "3001");
        waterfall(config, 760, "max_inter_pm");
        loadAndShowInterstitial(config, 20000);
        assertTrue(events.toString(), events.has("shown"));
        assertChildReports(86101, 3000);
    }

    @Test
    public void pubMaticRewardedGrantsTheReward() throws Exception {
        child("pub_video", 86102, 4, "3002");
        // Two lines share one adapter class: the first has an empty placement, and the second has
        // "pub_video" and a "currency" parameter of "coins". Reports land under 86102, the child
        // keyed by "pub_video", at 20000 micros from 0.02.
        MediationHost.setAdUnit("max_video_pm", new MediationHost.NetworkLine("PubMatic", "", 0.02)
                        .adapter("com.applovin.mediation.openwrap.Rewarded"),
                new MediationHost.NetworkLine("PubMatic", "pub_video", 0.02)
                        .adapter("com.applovin.mediation.openwrap.Rewarded").param("currency", "coins"));
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "3002");
        waterfall(config, 760, "max_video_pm");
        loadAndPlayVideo(config, 20000);
        assertTrue(events.toString(), events.has("started") && events.has("rewarded"));
        assertChildReports(86102, 20000);
        // The rewarded child also sends a type-16 report.
        assertTrue(runUntil(() -> server.reported(86102, 16), 2000));
    }

    @Test
    public void pubMaticBannerShows() throws Exception {
        // Banner cases start the MAX SDK themselves, and the interstitial and rewarded cases here
        // do not.
        MaxMediationTest.startMax(game);
        child("pub_banner", 86103, 0, "3003");
        MediationHost.setAdUnit("max_banner_pm", new MediationHost.NetworkLine("PubMatic", "pub_banner", 0.0005)
                .adapter("com.applovin.mediation.openwrap.Banner"));
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "3003");
        waterfall(config, 760, "max_banner_pm");
        loadAndShowBanner(config);
        assertChildReports(86103, 500);
    }

    @Test
    public void dravivanCustomAdapterRendersItsNativeAdAsTheMaxBanner() throws Exception {
        MaxMediationTest.startMax(game);
        child("drv_banner", 25901, 0, "3004");
        // The Dravivan line passes its app id as a line parameter, "app_id", and is priced at
        // 0.0015, which is 1500 micros.
        MediationHost.setAdUnit("max_banner_drv", new MediationHost.NetworkLine("Dravivan", "drv_banner", 0.0015)
                .adapter("com.dravivan.sdk.DravivanCustomMediationAdapter").param("app_id", "drvApp"));
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "3004");
        waterfall(config, 760, "max_banner_drv");
        loadAndShowBanner(config);
        // This child also sends a type-1 report before the show reports.
        assertTrue(runUntil(() -> server.reported(25901, 1), 5000));
        assertChildReports(25901, 1500);
    }
}
