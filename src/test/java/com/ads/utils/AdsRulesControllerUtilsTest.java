/*
 * Exercises the static checks of AdsRulesControllerUtils by writing their inputs directly: shipped
 * settings go in as appconfig2 system properties, online values go into AppUtil's cache, the first
 * ad-init time goes into preferences, and the channel id is set on ChannelManager. setUp turns all
 * four ad kinds on and blanks APP_VER_TYPE, so each test changes only the input it studies.
 * Install and build times are placed by subtracting fractional days from the current clock, so
 * that each case sits well inside or well outside a day boundary.
 */
package com.ads.utils;

import static com.ads.utils.AdsRulesTestSupport.DAY;
import static com.ads.utils.AdsRulesTestSupport.online;
import static com.ads.utils.AdsRulesTestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.ChannelManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad rules the game screen asks before each ad kind: remove-ads purchase, config switches,
 * new-user free days, the post-build window, the home-interstitial channel list and the game's
 * ads button. Each rule is checked on its allow and its refuse side.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsRulesControllerUtilsTest {

    @Before
    public void setUp() throws Exception {
        AdsRulesTestSupport.reset();
        setting("ShowBannerAd", "true");
        setting("ShowInterstitialAd", "true");
        setting("ShowSplashAd", "true");
        setting("ShowVideoAd", "true");
        // A blank version type means no version-marker rule applies unless a test sets one.
        setting("APP_VER_TYPE", "");
    }

    @After
    public void tearDown() throws Exception {
        AdsRulesTestSupport.reset();
    }

    /**
     * Stores the install time as epoch milliseconds. Fractional days are truncated to whole ms;
     * for example, 1.5 days ago is now minus 129,600,000 ms.
     */
    private static void installedDaysAgo(double days) {
        long t = System.currentTimeMillis() - (long) (days * DAY);
        UserApp.setSharePrefParamValue(UserApp.curApp(), AdsRulesControllerUtils.FIRST_INI_AD_TIME, String.valueOf(t));
    }

    /** BUILD_TIME is shipped in seconds. */
    private static void builtDaysAgo(double days) {
        // For example, 2.5 days ago is now minus 216,000,000 ms, and that value is divided by 1000
        // before it is stored.
        long t = System.currentTimeMillis() - (long) (days * DAY);
        setting("BUILD_TIME", String.valueOf(t / 1000));
    }

    /**
     * An install ten days back is past every new-user window, so only the switches and purchases
     * decide the result.
     */
    @Test
    public void adsShowWhenSwitchedOnAndNothingBought() {
        installedDaysAgo(10);
        assertFalse(AdsRulesControllerUtils.isNoBanner());
        assertFalse(AdsRulesControllerUtils.isNoInterstitial());
        assertFalse(AdsRulesControllerUtils.isNoSplash());
        assertFalse(AdsRulesControllerUtils.isNoPlayInterstitial());
        assertTrue(AdsRulesControllerUtils.isAllowShowVideo());
        assertTrue(AdsRulesControllerUtils.isShowGameAdsBtn());
    }

    /**
     * Each kind has its own switch. Video is checked as "allowed" while the other kinds are
     * checked as "no" rules, so the expected booleans point opposite ways.
     */
    @Test
    public void configSwitchesTurnEachKindOff() {
        setting("ShowBannerAd", "false");
        setting("ShowInterstitialAd", "false");
        setting("ShowSplashAd", "false");
        setting("ShowVideoAd", "false");
        setting("isShowGameAdsBtn", "false");
        assertTrue(AdsRulesControllerUtils.isNoBanner());
        assertTrue(AdsRulesControllerUtils.isNoInterstitial());
        assertTrue(AdsRulesControllerUtils.isNoSplash());
        assertFalse(AdsRulesControllerUtils.isAllowShowVideo());
        assertFalse(AdsRulesControllerUtils.isShowGameAdsBtn());
    }

    @Test
    public void removeAdsPurchaseSuppressesAllButVideoUntilRestored() {
        setting("noHomeInterstitialChannelID", "9");
        AdsRulesControllerUtils.setRemoveAds();
        assertTrue(AdsRulesControllerUtils.isOpenRemoveAds());
        assertTrue(AdsRulesControllerUtils.isNoBanner());
        assertTrue(AdsRulesControllerUtils.isNoInterstitial());
        assertTrue(AdsRulesControllerUtils.isNoSplash());
        assertTrue(AdsRulesControllerUtils.isNoPlayInterstitial());
        assertFalse(AdsRulesControllerUtils.isShowGameAdsBtn());
        assertTrue("removing ads keeps rewarded video", AdsRulesControllerUtils.isAllowShowVideo());

        // Restoring undoes the purchase for each kind it had suppressed.
        AdsRulesControllerUtils.setRestoreAds();
        assertFalse(AdsRulesControllerUtils.isOpenRemoveAds());
        assertFalse(AdsRulesControllerUtils.isNoBanner());
        assertFalse(AdsRulesControllerUtils.isNoInterstitial());
        assertFalse(AdsRulesControllerUtils.isNoPlayInterstitial());
    }

    /**
     * Writes the value 2 under this preference key and expects it not to count as a remove-ads
     * purchase, for the banner check as well.
     */
    @Test
    public void onlyTheStoredOneCountsAsBought() {
        UserApp.setSharePrefParamValue(UserApp.curApp(), "q4g3g2", "2");
        assertFalse(AdsRulesControllerUtils.isOpenRemoveAds());
        assertFalse(AdsRulesControllerUtils.isNoBanner());
    }

    /**
     * The video purchase is separate from remove-ads: banners keep showing while it is set.
     */
    @Test
    public void removeVideoAdsPurchaseStopsVideoOnly() {
        AdsRulesControllerUtils.setRemoveVideoAds();
        assertFalse(AdsRulesControllerUtils.isAllowShowVideo());
        assertFalse(AdsRulesControllerUtils.isNoBanner());
        AdsRulesControllerUtils.setRestoreVideoAds();
        assertTrue(AdsRulesControllerUtils.isAllowShowVideo());
    }

    /**
     * With NotShowVideoDay at 2, video is refused at 1 day after install and allowed at 2.5 days.
     */
    @Test
    public void videoFreeDaysForNewUsers() throws Exception {
        setting("NotShowVideoDay", "2");
        installedDaysAgo(1);
        assertFalse(AdsRulesControllerUtils.isAllowShowVideo());
        installedDaysAgo(2.5);
        assertTrue(AdsRulesControllerUtils.isAllowShowVideo());

        // The online NO_VIDEO_DAY wins over the shipped setting; 0 turns the window off.
        installedDaysAgo(1);
        online("NO_VIDEO_DAY", "0");
        assertTrue(AdsRulesControllerUtils.isAllowShowVideo());
    }

    /**
     * The NO_VIDEO marker alone, with no day count set, gives a one-day window: refused at 0.5
     * days and allowed at 1.5 days.
     */
    @Test
    public void videoVersionMarkerGivesOneFreeDay() {
        setting("APP_VER_TYPE", "NO_VIDEO");
        installedDaysAgo(0.5);
        assertFalse(AdsRulesControllerUtils.isAllowShowVideo());
        installedDaysAgo(1.5);
        assertTrue(AdsRulesControllerUtils.isAllowShowVideo());
    }

    /**
     * NO_BANNER gives one free day by default. The online NO_BANNER_DAY of 3 widens the window, so
     * a 1.5-day install falls inside it again.
     */
    @Test
    public void bannerFreeDaysForNewUsers() throws Exception {
        setting("APP_VER_TYPE", "NO_BANNER");
        installedDaysAgo(0.5);
        assertTrue(AdsRulesControllerUtils.isNoBanner());
        installedDaysAgo(1.5);
        assertFalse(AdsRulesControllerUtils.isNoBanner());
        online("NO_BANNER_DAY", "3");
        assertTrue(AdsRulesControllerUtils.isNoBanner());
    }

    /**
     * The same pattern as the banner: a one-day default window, widened to 2 days by the online
     * value.
     */
    @Test
    public void interstitialFreeDaysForNewUsers() throws Exception {
        setting("APP_VER_TYPE", "NO_INTERAD");
        installedDaysAgo(0.5);
        assertTrue(AdsRulesControllerUtils.isNoInterstitial());
        installedDaysAgo(1.5);
        assertFalse(AdsRulesControllerUtils.isNoInterstitial());
        online("NO_INTERAD_DAY", "2");
        assertTrue(AdsRulesControllerUtils.isNoInterstitial());
    }

    @Test
    public void splashFreeDaysAndConsentLaunch() throws Exception {
        setting("APP_VER_TYPE", "NO_SPLASH");
        installedDaysAgo(0.5);
        assertTrue(AdsRulesControllerUtils.isNoSplash());
        installedDaysAgo(1.5);
        assertFalse(AdsRulesControllerUtils.isNoSplash());
        online("NO_SPLASH_DAY", "2");
        assertTrue(AdsRulesControllerUtils.isNoSplash());

        // NO_SPLASH_DAY 1 puts the 1.5-day install past the window. The refusal that follows
        // therefore comes from the consent-success flag alone.
        online("NO_SPLASH_DAY", "1");
        UserApp.curApp().setShowGDPRSuccess(true);
        assertTrue("no splash on the launch that showed the consent pages", AdsRulesControllerUtils.isNoSplash());
    }

    /**
     * The build is 1.5 days old and the install 0.2 days old, so the install came 1.3 days after
     * the build and the banner is held. With the build 5 days old, the same install no longer
     * holds the banner.
     */
    @Test
    public void bannerHeldForUsersInstalledWithinThreeDaysOfTheBuild() {
        setting("APP_VER_TYPE", "FIRST_BANNER");
        builtDaysAgo(1.5);
        installedDaysAgo(0.2);
        assertTrue(AdsRulesControllerUtils.isNoBanner());
        builtDaysAgo(5);
        assertFalse(AdsRulesControllerUtils.isNoBanner());
    }

    @Test
    public void interstitialHeldForUsersInstalledWithinThreeDaysOfTheBuild() {
        setting("APP_VER_TYPE", "FIRST_INTERAD");
        // Built 2.5 days ago, installed 1.2 days after the build.
        builtDaysAgo(2.5);
        installedDaysAgo(1.3);
        assertTrue(AdsRulesControllerUtils.isNoInterstitial());
        // A build older than three days no longer holds the interstitial.
        builtDaysAgo(4);
        assertFalse(AdsRulesControllerUtils.isNoInterstitial());
        // Nor a user who installed before the build.
        builtDaysAgo(2.5);
        installedDaysAgo(3);
        assertFalse(AdsRulesControllerUtils.isNoInterstitial());
    }

    /**
     * With no channel list set, nothing is suppressed. With the list "135", channel 3 is treated
     * as listed and channel 2 is not.
     */
    @Test
    public void homeInterstitialSuppressedForListedChannels() {
        assertFalse("no list, no suppression", AdsRulesControllerUtils.isNoPlayInterstitial());
        setting("noHomeInterstitialChannelID", "135");
        ChannelManager.getInstance().setAppChannelId(3);
        assertTrue(AdsRulesControllerUtils.isNoPlayInterstitial());
        ChannelManager.getInstance().setAppChannelId(2);
        assertFalse(AdsRulesControllerUtils.isNoPlayInterstitial());
    }

    /**
     * HIDDEN_ADS_BTN0 hides the button even ten days after install, past any new-user window.
     * HIDDEN_ADS_BTN hides it only within the first day.
     */
    @Test
    public void gameAdsButtonVersionMarkers() {
        setting("APP_VER_TYPE", "HIDDEN_ADS_BTN0");
        installedDaysAgo(10);
        assertFalse("always hidden", AdsRulesControllerUtils.isShowGameAdsBtn());

        setting("APP_VER_TYPE", "HIDDEN_ADS_BTN");
        installedDaysAgo(0.5);
        assertFalse(AdsRulesControllerUtils.isShowGameAdsBtn());
        installedDaysAgo(1.5);
        assertTrue(AdsRulesControllerUtils.isShowGameAdsBtn());
    }

    /**
     * The first call stores the current time, within a minute of the clock. A time planted four
     * days back then survives a second call, which shows that an existing value is never
     * overwritten.
     */
    @Test
    public void firstInitTimeIsWrittenOnce() {
        AdsRulesControllerUtils.saveInitTime(UserApp.curApp());
        String first = UserApp.getSharePrefParamValue(UserApp.curApp(), AdsRulesControllerUtils.FIRST_INI_AD_TIME, "");
        assertFalse(first.isEmpty());
        long saved = Long.parseLong(first);
        assertTrue(Math.abs(System.currentTimeMillis() - saved) < 60_000);

        installedDaysAgo(4);
        String older = UserApp.getSharePrefParamValue(UserApp.curApp(), AdsRulesControllerUtils.FIRST_INI_AD_TIME, "");
        AdsRulesControllerUtils.saveInitTime(UserApp.curApp());
        assertEquals(older, UserApp.getSharePrefParamValue(UserApp.curApp(), AdsRulesControllerUtils.FIRST_INI_AD_TIME, ""));
        // The instance reader the rules use sees the same value.
        assertEquals(older, UserApp.curApp().getSharePrefParamValue(AdsRulesControllerUtils.FIRST_INI_AD_TIME, ""));
    }
}
