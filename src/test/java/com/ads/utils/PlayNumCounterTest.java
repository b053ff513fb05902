/*
 * Checks PlayNumCounter, a singleton that keeps per-day ad counts as JSON and accumulated play
 * time in SharedPreferences under key_day, key_num and key_time. Each test seeds those keys with
 * stored and then calls initUtil. initUtil is expected to compare the stored day with today, keep
 * or discard the counts, and start a tick that adds 10 seconds of play time. Between phases the
 * tests call clear, null the static instance and init again, so the reloaded values prove what was
 * saved. canBaseConfigReqMaxNum and canReqMaxNum are checked against the daily caps in
 * spaceTimeRange.
 */
package com.ads.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ads.config.model.SplashAdzConfig;

import com.common.common.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Daily ad counters and play time: kept in preferences, emptied when the date changes, and the
 * "req,fill,show,click" caps of spaceTimeRange checked against them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayNumCounterTest {

    /**
     * Count key as these tests build it: the config's first constructor argument, then adzName,
     * then "all" or a platform id, then the cap slot (0 req, 1 fill, 2 show, 3 click); slot 2
     * pairs with the show cap.
     */
    private static final String SHOW_KEY = "1_inter_all_2";
    private Application app;

    @Before
    public void setUp() throws Exception {
        AdsRulesTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        AdsRulesTestSupport.reset();
    }

    private static String today() {
        // Same yyyy-MM-dd text the counter is expected to write to key_day, compared as a plain
        // string.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Writes the three preference keys directly to simulate what an earlier run left behind; tests
     * pass null when no counts were saved.
     */
    private static void stored(String day, String numsJson, int playTime) {
        SharedPreferencesUtil.getInstance().setString("key_day", day);
        SharedPreferencesUtil.getInstance().setString("key_num", numsJson);
        SharedPreferencesUtil.getInstance().setInt("key_time", playTime);
    }

    /** Waits for the first 10-second tick, which initUtil runs at once, to write the play time. */
    private static void awaitTick(int expectedPlayTime) throws InterruptedException {
        // Polls for up to 5 seconds because the tick writes off the test thread; the final assert
        // fails if the expected value never arrives.
        long end = System.currentTimeMillis() + 5000;
        while (SharedPreferencesUtil.getInstance().getInt("key_time", -1) != expectedPlayTime
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(expectedPlayTime, SharedPreferencesUtil.getInstance().getInt("key_time", -1));
    }

    @Test
    public void countersAndPlayTimeResetOnANewDay() throws Exception {
        // A past day with 5 shows and 500 seconds: both are discarded, so the only play time is
        // the first tick's 10.
        stored("2000-01-01", "{\"" + SHOW_KEY + "\":5}", 500);
        PlayNumCounter counter = PlayNumCounter.getInstance();
        counter.initUtil(app);
        // The reset empties the day and the tick then adds its own 10 seconds.
        awaitTick(10);
        assertEquals(0, counter.getNumCount(SHOW_KEY));
        assertEquals(10, counter.getSavePlayTime());
        assertEquals(today(), SharedPreferencesUtil.getInstance().getString("key_day", ""));
        counter.clear();

        // Dropping the singleton makes getInstance build a new object, so the next initUtil reads
        // only what preferences hold.
        PlayNumCounter.instance = null;
        PlayNumCounter reloaded = PlayNumCounter.getInstance();
        reloaded.initUtil(app);
        assertEquals("the old day's counts are not carried over", 0, reloaded.getNumCount(SHOW_KEY));
        reloaded.clear();
    }

    @Test
    public void countersAndPlayTimeCarryOnTheSameDay() throws Exception {
        // Same day, so counts and time carry over and the first tick gives 500 + 10 = 510.
        stored(today(), "{\"" + SHOW_KEY + "\":5}", 500);
        PlayNumCounter counter = PlayNumCounter.getInstance();
        counter.initUtil(app);
        awaitTick(510);
        assertEquals(510, counter.getSavePlayTime());
        assertEquals(5, counter.getNumCount(SHOW_KEY));
        counter.clear();

        PlayNumCounter.instance = null;
        PlayNumCounter reloaded = PlayNumCounter.getInstance();
        reloaded.initUtil(app);
        assertEquals(5, reloaded.getNumCount(SHOW_KEY));
        reloaded.clear();
    }

    @Test
    public void countsAreSavedAndNoPlayTimeAccruesWhilePaused() throws Exception {
        stored(today(), null, 0);
        PlayNumCounter counter = PlayNumCounter.getInstance();
        counter.initUtil(app);
        awaitTick(10);
        // While paused, PutData is expected to save counts without adding play time. Time
        // therefore stays at 10, and after resume the next save adds 10 to reach 20.
        counter.pause();
        counter.setNumCount(SHOW_KEY);
        counter.setNumCount(SHOW_KEY);
        counter.PutData();
        assertEquals(10, counter.getSavePlayTime());
        counter.resume();
        counter.PutData();
        assertEquals(20, counter.getSavePlayTime());
        counter.clear();

        PlayNumCounter.instance = null;
        PlayNumCounter reloaded = PlayNumCounter.getInstance();
        reloaded.initUtil(app);
        // The two show counts made while paused were written by PutData and survive the reload.
        assertEquals(2, reloaded.getNumCount(SHOW_KEY));
        reloaded.clear();
    }

    private static SplashAdzConfig inter(String range) {
        // Constructor argument 1 becomes the leading part of the count keys; spaceTimeRange lists
        // the caps as req,fill,show,click.
        SplashAdzConfig config = new SplashAdzConfig(1, "INTERSTITAL");
        config.adzName = "inter";
        config.spaceTimeRange = range;
        return config;
    }

    @Test
    public void dailyShowCapRefusesOnceReached() throws Exception {
        stored(today(), null, 0);
        PlayNumCounter counter = PlayNumCounter.getInstance();
        counter.initUtil(app);
        counter.clear();
        // Show cap 2. After one show the check passes; after the second the count equals the cap
        // and the check refuses, so refusal starts at count >= cap.
        SplashAdzConfig config = inter("0,0,2,0");
        counter.setNumCount(SHOW_KEY);
        assertTrue(counter.canBaseConfigReqMaxNum(config));
        counter.setNumCount(SHOW_KEY);
        assertFalse(counter.canBaseConfigReqMaxNum(config));
        // A cap of 0 or -1 imposes no limit.
        assertTrue("0 means no cap", counter.canBaseConfigReqMaxNum(inter("0,0,0,0")));
        assertTrue("-1 means no cap", counter.canBaseConfigReqMaxNum(inter("-1,-1,-1,-1")));
        // Clearing the show count brings it back under the cap.
        counter.clearNumCount(SHOW_KEY);
        assertTrue(counter.canBaseConfigReqMaxNum(config));
    }

    @Test
    public void shortRangeChecksOnlyTheGivenCaps() throws Exception {
        stored(today(), null, 0);
        PlayNumCounter counter = PlayNumCounter.getInstance();
        counter.initUtil(app);
        counter.clear();
        counter.setNumCount("1_inter_all_0");
        // A one-field range sets only the req cap. Req count 1 against cap 1 refuses and against
        // cap 2 passes, and the missing fields are not checked.
        assertFalse(counter.canBaseConfigReqMaxNum(inter("1")));
        assertTrue(counter.canBaseConfigReqMaxNum(inter("2,0")));
        // canReqMaxNum reads a platform-specific key, here 108, with the cap passed as a string;
        // the config's empty range adds no limit. Count 1 refuses cap 1 and passes cap 2.
        counter.setNumCount("1_inter_108_0");
        assertFalse(counter.canReqMaxNum(inter(""), "1", 108));
        assertTrue(counter.canReqMaxNum(inter(""), "2", 108));
    }
}
