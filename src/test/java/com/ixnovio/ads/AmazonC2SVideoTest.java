/*
 * Runs rewarded video through VideoController with a single bidder entry for platform 872, built
 * by the shared slot and bidder helpers. The ids string is passed through unchanged:
 * "aps-app-key,aps-video-slot" carries a key and a slot, while "aps-app-key" carries only the key.
 * Each test loads, waits on events written by Listeners.video and checks their presence or order.
 */
package com.ixnovio.ads;

import static com.jh.adapters.support.NetworkTestSupport.bidder;
import static com.jh.adapters.support.NetworkTestSupport.gameScreen;
import static com.jh.adapters.support.NetworkTestSupport.runUntil;
import static com.jh.adapters.support.NetworkTestSupport.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jh.adapters.support.Listeners;
import com.jh.adapters.support.NetworkTestSupport;
import com.jh.controllers.VideoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ads.config.model.BannerAdzConfig;

/**
 * Amazon APS rewarded video (C2S bidder 872, AmazonC2SVideoAdapter) through the video controller: the APS bid
 * wins the round, its ad loads with the bid's info and plays to the reward; a bidder without a slot id bids
 * nothing and nothing loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonC2SVideoTest {
    private Activity game;
    private final NetworkTestSupport.Events events = new NetworkTestSupport.Events();

    @Before
    public void setUp() {
        game = gameScreen();
    }

    private VideoController video(String ids) {
        // Zone type 4, code "VIDEO".
        BannerAdzConfig config = slot(new BannerAdzConfig(), 4, "VIDEO", "video_aps");
        bidder(config, 872, ids);
        return new VideoController(config, game, Listeners.video(events));
    }

    @Test
    public void apsBidWinsLoadsAndPlaysToTheReward() throws Exception {
        // Two comma-separated values: the app key, then the slot.
        VideoController c = video("aps-app-key,aps-video-slot");
        c.load();
        assertTrue(events.toString(), runUntil(() -> events.has("loaded"), 20000));
        assertTrue(c.isLoaded());

        c.show();
        assertTrue(events.toString(), runUntil(() -> events.has("closed"), 10000));
        // Events before "started" (such as "loaded") are skipped; the next four must be exactly
        // started, completed, rewarded, closed, with nothing in between.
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
        // The result is ignored: the wait just gives a late load the full 8 s to appear before
        // asserting that none did.
        runUntil(() -> events.has("loaded"), 8000);
        assertFalse(events.toString(), events.has("loaded"));
        assertFalse(c.isLoaded());
        c.close();
    }
}
