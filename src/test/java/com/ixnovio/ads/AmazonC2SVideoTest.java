package com.ixnovio.ads;

import static com.ixnovio.ads.AdsTestSupport.gameScreen;
import static com.ixnovio.ads.AdsTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jh.controllers.VideoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import AdCallbacks.VideoAdListener;
import ads.config.model.AdPlatformConfig;
import ads.config.model.BannerAdzConfig;

/**
 * Amazon APS rewarded video (C2S bidder 872, AmazonC2SVideoAdapter) through the video controller: the APS bid
 * wins the round, its ad loads with the bid's info and plays to the reward; a bidder without a slot id bids
 * nothing and nothing loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonC2SVideoTest {
    private Activity game;
    private final AdsTestSupport.Events events = new AdsTestSupport.Events();

    @Before
    public void setUp() {
        game = gameScreen();
    }

    private VideoController video(String ids) {
        BannerAdzConfig config = new BannerAdzConfig();
        config.adzType = 4;
        config.adzCode = "VIDEO";
        config.adzId = "video_aps";
        config.adzName = "VIDEO";
        config.maxRevenue = 5;
        AdPlatformConfig bc = new AdPlatformConfig();
        bc.platformId = 872;
        bc.adzType = 4;
        bc.adIdVals = ids;
        bc.enabled = true;
        bc.priceFloor = "0";
        bc.percent = "100";
        config.adPlatConfigs.add(bc);
        return new VideoController(config, game, new VideoAdListener() {
            public void onVideoAdLoaded() {
                events.add("loaded");
            }

            public void onVideoAdFailedToLoad(String error) {
                events.add("failed");
            }

            public void onVideoAdClick() {
                events.add("click");
            }

            public void onVideoStarted() {
                events.add("started");
            }

            public void onVideoAdClosed() {
                events.add("closed");
            }

            public void onVideoCompleted() {
                events.add("completed");
            }

            public void onVideoRewarded(String reward) {
                events.add("rewarded");
            }
        });
    }

    @Test
    public void apsBidWinsLoadsAndPlaysToTheReward() throws Exception {
        VideoController c = video("aps-app-key,aps-video-slot");
        c.load();
        assertTrue(events.toString(), runUntil(() -> events.has("loaded"), 20000));
        assertTrue(c.isLoaded());

        c.show();
        assertTrue(events.toString(), runUntil(() -> events.has("closed"), 10000));
        int started = events.list.indexOf("started");
        assertTrue(events.toString(), started >= 0);
        assertEquals(events.toString(), Arrays.asList("started", "completed", "rewarded", "closed"),
                events.list.subList(started, started + 4));
        c.close();
    }

    @Test
    public void bidderWithoutSlotLoadsNothing() throws Exception {
        VideoController c = video("aps-app-key");
        c.load();
        runUntil(() -> events.has("loaded"), 8000);
        assertFalse(events.toString(), events.has("loaded"));
        assertFalse(c.isLoaded());
        c.close();
    }
}
