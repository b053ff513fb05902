/*
 * Checks the show and request gates of AdsUtil2. Slot configs are placed straight into
 * AdsController's map, and shipped settings are given as system properties. The tests use some
 * config fields for other purposes: ecpm, timeout2 and bidFloor2 as gaps in seconds, and
 * floorPrice and bidFloor as live-time and play-time hours. setUp fixes today's play time at 100 s
 * and clears the show counter; each close setter starts a clock that the can-show checks compare
 * against.
 */
package com.ads.utils;

import static com.ads.utils.AdsRulesTestSupport.putConfig;
import static com.ads.utils.AdsRulesTestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import com.common.common.utils.SharedPreferencesUtil;
import com.jh.configmanager.AdConfigLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Show gating of AdsUtil2: gaps since the last close of each ad kind, the config's live-time,
 * play-time and daily caps, the request back-off and the price maths.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsUtil2Test {

    private Application app;
    private AdsUtil2 util;

    @Before
    public void setUp() throws Exception {
        AdsRulesTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // 100 s played today, so the regular interstitial's play-time delay has passed.
        SharedPreferencesUtil.getInstance().setString("key_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        SharedPreferencesUtil.getInstance().setString("key_num", null);
        SharedPreferencesUtil.getInstance().setInt("key_time", 100);
        // The counter is initialised against the app, then cleared so that no show count from an
        // earlier test leaks in.
        PlayNumCounter.getInstance().initUtil(app);
        PlayNumCounter.getInstance().clear();
        // reset has just nulled the instance, so this gives each test fresh close times.
        util = AdsUtil2.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        AdsRulesTestSupport.reset();
    }

    /**
     * Builds an interstitial slot whose show gap is written into ecpm. The tests pair sortIndex 0
     * with the "auto"/"0" call and sortIndex 3 with the "time"/"1" call.
     */
    private static SplashAdzConfig inters(int sortIndex, double gapSeconds) {
        SplashAdzConfig config = new SplashAdzConfig(AdConfigLoader.ADS_TYPE_INTERS, "INTERSTITAL");
        config.adzName = "inter" + sortIndex;
        config.sortIndex = sortIndex;
        config.ecpm = gapSeconds;
        config.refreshSeconds = 0;
        return config;
    }

    /**
     * A 30 s shipped interval refuses a show right after a close, and 0 lets it through. A 60 s
     * slot gap then refuses again, so the slot value overrides the shipped 0.
     */
    @Test
    public void interstitialWaitsForTheGapAfterItsClose() {
        setting("InterstititalIntervalTime", "30");
        assertTrue(util.canShowIntertitial(app, "auto", "0"));
        util.setIntersClose("auto", "0");
        assertFalse(util.canShowIntertitial(app, "auto", "0"));

        setting("InterstititalIntervalTime", "0");
        assertTrue(util.canShowIntertitial(app, "auto", "0"));

        // A gap in the slot config wins over the shipped setting.
        putConfig("inter0", inters(0, 60));
        assertFalse(util.canShowIntertitial(app, "auto", "0"));
    }

    @Test
    public void interstitialWaitsAfterAVideoCloses() {
        setting("InterstititalIntervalTime", "0");
        util.setVideoClose();
        assertFalse(util.canShowIntertitial(app, "auto", "0"));
        // A fresh instance ensures that the second refusal comes from the custom-video close
        // alone.
        AdsUtil2.instance = null;
        util = AdsUtil2.getInstance();
        util.setCustomVideoClose();
        assertFalse(util.canShowIntertitial(app, "auto", "0"));
    }

    /**
     * The 100 s of play time from setUp is below a delay of 10000 and above a delay of 0.
     */
    @Test
    public void regularInterstitialNeedsPlayTimeBeyondTheDelay() {
        setting("InterstititalIntervalTime", "0");
        setting("InterstititalDelayTime", "10000");
        assertFalse(util.canShowIntertitial(app, "auto", "0"));
        setting("InterstititalDelayTime", "0");
        assertTrue(util.canShowIntertitial(app, "auto", "0"));
    }

    /**
     * The gameplay slot's 60 s gap refuses a repeat after its own close, even with the shipped
     * interval at 0.
     */
    @Test
    public void gamePlayInterstitialUsesItsOwnClock() {
        putConfig("inter3", inters(3, 60));
        setting("InterstititalIntervalTime", "0");
        assertTrue(util.canShowIntertitial(app, "time", "1"));
        util.setIntersClose("time", "1");
        assertFalse(util.canShowIntertitial(app, "time", "1"));

        // The regular interstitial also keeps OtherShowIntersTime away from a gameplay close.
        setting("OtherShowIntersTime", "30");
        assertFalse(util.canShowIntertitial(app, "auto", "0"));
        setting("OtherShowIntersTime", "0");
        assertTrue(util.canShowIntertitial(app, "auto", "0"));
    }

    /**
     * Recording one show under the key built from the slot's type and name plus "_all_2" reaches
     * the cap that spaceTimeRange sets, so the next check refuses.
     */
    @Test
    public void dailyShowCapOfTheSlotRefuses() {
        setting("InterstititalIntervalTime", "0");
        SplashAdzConfig config = inters(0, 0);
        config.spaceTimeRange = "0,0,1,0";
        putConfig("inter0", config);
        assertTrue(util.canShowIntertitial(app, "auto", "0"));
        PlayNumCounter.getInstance().setNumCount(config.adzType + "_" + config.adzName + "_all_2");
        assertFalse(util.canShowIntertitial(app, "auto", "0"));
    }

    /**
     * Each threshold is set to 1000 hours in turn. The test app has neither that much live time
     * nor that much play time (only 100 s), so either one alone refuses.
     */
    @Test
    public void liveAndPlayTimeHoursHoldTheSlotBack() {
        setting("InterstititalIntervalTime", "0");
        SplashAdzConfig config = inters(0, 0);
        putConfig("inter0", config);
        config.floorPrice = 1000;
        assertFalse("total live time below the configured hours", util.canShowIntertitial(app, "auto", "0"));
        config.floorPrice = 0;
        config.bidFloor = 1000;
        assertFalse("today's play time below the configured hours", util.canShowIntertitial(app, "auto", "0"));
        config.bidFloor = 0;
        assertTrue(util.canShowIntertitial(app, "auto", "0"));
    }

    /**
     * The main video gap of 30 s refuses a show after setVideoClose, and setting it to 0 clears
     * the refusal. The custom slot keeps its own 30 s gap. No gap is configured for the insert
     * video, so it is allowed even right after its close.
     */
    @Test
    public void videoGapsFollowTheirSlotConfigs() {
        BannerAdzConfig video = new BannerAdzConfig(AdConfigLoader.ADS_TYPE_VIDEO, "VIDEO");
        video.showCount = 0;
        video.ecpm = 30;
        putConfig("video", video);
        assertTrue(util.canShowVideo(app));
        util.setVideoClose();
        assertFalse(util.canShowVideo(app));
        video.ecpm = 0;
        assertTrue(util.canShowVideo(app));

        BannerAdzConfig custom = new BannerAdzConfig(AdConfigLoader.ADS_TYPE_VIDEO, "VIDEO3");
        custom.showCount = 2;
        custom.ecpm = 30;
        putConfig("custom", custom);
        util.setCustomVideoClose();
        assertFalse(util.canShowCustomVideo(app));
        assertTrue("the insert video has no gap configured", util.canShowInsertVideo(app));
        util.setInsertVideoClose();
        assertTrue(util.canShowInsertVideo(app));
    }

    @Test
    public void hotSplashWaitsForTheInterstitialGapAndThePauseGap() {
        setting("InterstititalIntervalTime", "0");
        InterstitialAdzConfig hot = new InterstitialAdzConfig(AdConfigLoader.ADS_TYPE_SPLASH, "SPLASH2", 1);
        hot.ecpm = 60;
        putConfig("hot", hot);
        assertTrue(util.canShowSplash("home"));
        // The hot splash gap runs from the last pause.
        util.pause();
        assertFalse(util.canShowSplash("home"));
        assertTrue("a cold splash is not held by gaps", util.canShowSplash("launch"));
        hot.ecpm = 0;
        assertTrue("no config gap: the shipped interval (0) applies", util.canShowSplash("home"));

        // With a 30 s shipped interval, a fresh interstitial close holds the hot splash even
        // though the hot splash's own gap is 0.
        setting("InterstititalIntervalTime", "30");
        util.setIntersClose("auto", "0");
        assertFalse("too soon after an interstitial", util.canShowSplash("home"));
    }

    /**
     * Only a BANNER2 config enables this banner. timeout2 at 30 holds it after its own close and 0
     * releases it. bidFloor2 at 30 then holds it after an interstitial close.
     */
    @Test
    public void collapsibleBannerNeedsItsConfigAndGaps() {
        assertFalse("no config, no collapsible banner", util.canShowCollaspBanner());
        RewardAdzConfig banner = new RewardAdzConfig(AdConfigLoader.ADS_TYPE_BANNER, "BANNER2");
        banner.retryCount2 = 1;
        banner.timeout2 = 30;
        banner.bidFloor2 = 30;
        putConfig("collasp", banner);
        assertTrue(util.canShowCollaspBanner());
        util.setCollaspBannerClose();
        assertFalse(util.canShowCollaspBanner());
        banner.timeout2 = 0;
        assertTrue(util.canShowCollaspBanner());
        util.setIntersClose("auto", "0");
        assertFalse("too soon after an interstitial", util.canShowCollaspBanner());
    }

    /**
     * A BANNER config is enough to show it. floorPrice 1000 then refuses it, the same as the
     * live-time hold on interstitials.
     */
    @Test
    public void normalBannerNeedsOnlyItsConfig() {
        assertFalse(util.canShowNormalBanner());
        RewardAdzConfig banner = new RewardAdzConfig(AdConfigLoader.ADS_TYPE_BANNER, "BANNER");
        banner.retryCount2 = 0;
        putConfig("banner", banner);
        assertTrue(util.canShowNormalBanner());
        banner.floorPrice = 1000;
        assertFalse(util.canShowNormalBanner());
    }

    /**
     * A gap of 999 is always refused and 0 is always allowed. A gap of 60 applies after any
     * recorded result. A gap of 99 waits only after a failure, and a later success lifts the wait.
     * Recording with a gap of 0 drops the key's state, so the later 60 check passes.
     */
    @Test
    public void requestBackOff() {
        String key = "108_1_inter";
        assertFalse("999 never requests", util.canReqInterAd(key, 999, AdConfigLoader.ADS_TYPE_INTERS));
        assertTrue(util.canReqInterAd(key, 0, AdConfigLoader.ADS_TYPE_INTERS));

        assertTrue("first request goes out", util.canReqInterAd(key, 60, AdConfigLoader.ADS_TYPE_INTERS));
        util.recordAdReqInterReceiveMessage(key, true, 60);
        assertFalse("fixed gap after any result", util.canReqInterAd(key, 60, AdConfigLoader.ADS_TYPE_INTERS));

        String backoff = "108_1_inter99";
        util.recordAdReqInterReceiveMessage(backoff, true, 99);
        assertTrue("99 waits only after failures", util.canReqInterAd(backoff, 99, AdConfigLoader.ADS_TYPE_INTERS));
        util.recordAdReqInterReceiveMessage(backoff, false, 99);
        assertFalse(util.canReqInterAd(backoff, 99, AdConfigLoader.ADS_TYPE_INTERS));
        util.recordAdReqInterReceiveMessage(backoff, true, 99);
        assertTrue(util.canReqInterAd(backoff, 99, AdConfigLoader.ADS_TYPE_INTERS));

        util.recordAdReqInterReceiveMessage(key, false, 0);
        assertTrue("a gap of 0 forgets the key", util.canReqInterAd(key, 60, AdConfigLoader.ADS_TYPE_INTERS));
    }

    /**
     * The show timeout is in ms and is held between 2000 and 10000 in these cases: 0 gives 2000, 5
     * gives 5000 and 15 gives 10000. The real price is bid * (100 - ratio) / 100, so 10 at a ratio
     * of 20 gives 8. The received bid reverses this, so 8 / 0.8 gives 10. A ratio of 0 keeps 10,
     * and a ratio of 100 returns 10 unchanged instead of dividing by zero. Unknown slot names give
     * -1.
     */
    @Test
    public void showTimeoutIsClampedAndPricesFollowTheRatio() {
        assertEquals(2000, util.getShowOutTime(0));
        assertEquals(5000, util.getShowOutTime(5));
        assertEquals(10000, util.getShowOutTime(15));
        assertEquals(8.0, util.getAdRealPrice(10, 20), 1e-9);
        assertEquals(10.0, util.getReceiveBidPrice(8, 20), 1e-9);
        assertEquals(10.0, util.getAdRealPrice(10, 0), 1e-9);
        assertEquals(10.0, util.getReceiveBidPrice(10, 100), 1e-9);
        assertEquals(6, util.getAdzCodeNum("INTERSTITAL"));
        assertEquals(-1, util.getAdzCodeNum("OTHER"));
    }
}
