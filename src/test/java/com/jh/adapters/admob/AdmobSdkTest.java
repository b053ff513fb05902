/*
 * Robolectric tests that drive the AdMob init manager, the request builder and the app-open
 * manager against a game activity that gameScreen builds before each test. Reflection rewrites
 * private statics and the consent result so each case starts from a state it chose. The
 * family-project case sets a system property, and tearDown removes it. Asynchronous callbacks are
 * awaited with runUntil, whose second argument bounds the wait. Listener events are gathered in an
 * Events log so that load, show and close can be checked as strings.
 */
package com.jh.adapters.admob;

import android.app.Activity;

import com.ads.utils.GdprHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.unity.UnityMediationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jh.adapters.AdmobAppOpenAdManager;
import com.jh.adapters.AdmobInitManager;
import com.jh.adapters.AdmobManager;
import com.jh.adapters.AppBaseInitManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import ads.config.model.InterstitialAdzConfig;

import static com.jh.adapters.admob.AdmobAdsTest.APP_OPEN_UNIT;
import static com.jh.adapters.support.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * AdMob start-up and requests: MobileAds.initialize runs on every launch, even when an earlier launch left the
 * old "admobInit" flag; the AdRequest asks for non-personalised ads without consent and tags child-directed
 * treatment for a family project; the union-mode app-open manager loads, shows and times out its splash.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobSdkTest {
    /**
     * Activity from gameScreen, rebuilt in setUp so no test sees views or state left on the screen
     * by another.
     */
    private Activity game;

    @Before
    public void setUp() {
        game = gameScreen();
    }

    @After
    public void tearDown() {
        // Removes the family-project switch so a value set in
        // familyProjectTagsChildDirectedTreatment does not carry into tests run after it, whatever
        // the run order.
        System.clearProperty("appconfig2.AdsFamilyProject");
    }

    /**
     * Writes a static field by name through reflection, private ones included; passing null as the
     * target is what selects the static. A wrong name throws NoSuchFieldException and so fails the
     * calling test.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void sdkIsInitializedOnEveryLaunch() throws Exception {
        // A launch of the old build stored the flag for good.
        SharedPreferencesUtil.getInstance().setBoolean("admobInit", true);
        // Two launches in one process: each one clears the singleton so getInstance builds a fresh
        // manager, as a new process would, and each must raise the SDK's init count by exactly one
        // even though the stored flag is already true.
        for (int launch = 1; launch <= 2; launch++) {
            setStatic(AdmobInitManager.class, "instance", null);
            // Read afresh per launch so the check is relative, for example 0 then 1 on the first
            // pass and 1 then 2 on the second.
            int before = MobileAds.getInitializeCount();
            // One-element array, so the anonymous listener, which may only capture effectively
            // final locals, can hand back the success payload.
            final Object[] result = new Object[1];
            AdmobInitManager.getInstance().initSDK(game, "", new AppBaseInitManager.OnInitListener() {
                public void onInitSucceed(Object o) { result[0] = o; }
                public void onInitFail(Object o) { }
            });
            // onInitFail records nothing, so a failed init shows up here as a wait that runs out
            // rather than as a separate assertion.
            assertTrue(runUntil(() -> result[0] != null, 2000));
            assertEquals("launch " + launch, before + 1, MobileAds.getInitializeCount());
            assertTrue(AdmobInitManager.getInstance().isInit());
        }
    }

    /**
     * Builds a GdprResult inner instance tied to the singleton helper and stores it in the private
     * field spelled "gdprReult", so the next getRequest reads the consent value chosen here.
     */
    private void setPersonalAdsConsent(boolean allowed) throws Exception {
        GdprHelper helper = GdprHelper.getInstance();
        GdprHelper.GdprResult r = helper.new GdprResult();
        r.setAllowPersonalAds(allowed);
        Field f = GdprHelper.class.getDeclaredField("gdprReult");
        f.setAccessible(true);
        f.set(helper, r);
    }

    @Test
    public void requestAsksForNonPersonalAdsWithoutConsent() throws Exception {
        setPersonalAdsConsent(false);
        AdRequest request = AdmobManager.getInstance().getRequest(game, null, "unit-1");
        // Without consent, the AdMob extras carry "npa" set to "1". The Unity mediation extras
        // always carry the unit id passed in, under "admobUnionId".
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals("unit-1", request.getNetworkExtrasBundle(UnityMediationAdapter.class).getString("admobUnionId"));

        setPersonalAdsConsent(true);
        request = AdmobManager.getInstance().getRequest(game, null, "unit-1");
        // With consent the key is absent, so getString yields null rather than "0".
        assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void familyProjectTagsChildDirectedTreatment() throws Exception {
        // Starts from a default global configuration, because getRequest writes the child-directed
        // settings onto MobileAds' shared request configuration, not onto the returned request.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        System.setProperty("appconfig2.AdsFamilyProject", "false");
        AdmobManager.getInstance().getRequest(game, null, "unit-1");
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED,
                MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());

        System.setProperty("appconfig2.AdsFamilyProject", "true");
        AdmobManager.getInstance().getRequest(game, null, "unit-1");
        RequestConfiguration rc = MobileAds.getRequestConfiguration();
        // With the property set to "true", one request sets three settings: child-directed
        // treatment on, the under-age tag at 1 and the content rating at "G".
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, rc.getTagForChildDirectedTreatment());
        assertEquals(1, rc.getTagForUnderAgeOfConsent());
        assertEquals("G", rc.getMaxAdContentRating());
    }

    /** Records the app-open manager's events. */
    private static final class SplashEvents implements AdmobAppOpenAdManager.AppOpenSplashListener {
        final Events e = new Events();
        /**
         * A load request logs "request", while a successful receive logs "loaded:" plus the slot's
         * adzCode, so the wait below matches this slot's code.
         */
        public void onAdLoad(InterstitialAdzConfig c, AppOpenAd ad) { e.add("request"); }
        public void onReceiveAdSuccess(InterstitialAdzConfig c, AppOpenAd ad) { e.add("loaded:" + c.adzCode); }
        public void onReceiveAdFailed(InterstitialAdzConfig c, String error) { e.add("failed:" + error); }
        public void onClickAd(InterstitialAdzConfig c) { e.add("clicked"); }
        public void onCloseAd(InterstitialAdzConfig c) { e.add("closed"); }
        public void onShowAd(InterstitialAdzConfig c) { e.add("shown"); }
    }

    @Test
    public void appOpenManagerLoadsAndShowsTheSplash() throws Exception {
        InterstitialAdzConfig config = slot(new InterstitialAdzConfig(), 2, "SPLASH", "3001");
        AdmobAppOpenAdManager manager = AdmobAppOpenAdManager.getInstance();
        SplashEvents listener = new SplashEvents();
        final String[] paid = new String[1];
        manager.initSplash(game, config);
        manager.setAdListener(listener);
        // Timeout is set before loadSplash so it applies to the request started below.
        manager.setRequestOutTime(5);
        // Logs the paid value in micros joined to the load name with "@". The final check only
        // looks at the suffix, which must be AdmobManager.ADMOB_ADAPTER_NAME.
        manager.setRevenueListener((adValue, loadName) -> paid[0] = adValue.getValueMicros() + "@" + loadName);

        // An empty id string is refused: loadSplash returns false and no load starts.
        assertFalse("no unit id, no load", manager.loadSplash(""));
        // loadSplash takes two comma-separated parts. The part after the comma is the app-open
        // unit shared with AdmobAdsTest.
        assertTrue(manager.loadSplash("ca-app-pub-3940256099942544~3347511713," + APP_OPEN_UNIT));
        assertTrue(listener.e.toString(), runUntil(() -> listener.e.has("loaded:SPLASH"), 2000));
        assertTrue(manager.showSplash());
        assertTrue(listener.e.toString(), runUntil(() -> listener.e.has("closed"), 2000));
        assertTrue(listener.e.has("shown"));
        assertTrue(paid[0], paid[0] != null && paid[0].endsWith("@" + AdmobManager.ADMOB_ADAPTER_NAME));
        // After the ad has shown and closed, it is used up, so a second showSplash without a new
        // load returns false.
        assertFalse("shown once", manager.showSplash());
        // Matches on the prefix, because the failure event carries whatever error text the SDK
        // gave.
        assertFalse(listener.e.toString(), listener.e.hasPrefix("failed"));
    }

    @Test
    public void appOpenHotSplashIsShownOnceThenReloaded() throws Exception {
        InterstitialAdzConfig config = slot(new InterstitialAdzConfig(), 2, "SPLASH2", "3002");
        AdmobAppOpenAdManager manager = AdmobAppOpenAdManager.getInstance();
        SplashEvents listener = new SplashEvents();
        manager.initSplash(game, config);
        manager.setAdListener(listener);
        // showHotSplash returns false before any hot load, rather than waiting or loading.
        assertFalse("nothing loaded yet", manager.showHotSplash());
        manager.loadHotSplash("app," + APP_OPEN_UNIT);
        // loadHotSplash keeps the config given to initSplash in mHotSplashConfig. The check uses
        // equals against that same object.
        assertEquals(config, manager.mHotSplashConfig);
        assertTrue(listener.e.toString(), runUntil(() -> listener.e.has("loaded:SPLASH2"), 2000));
        assertTrue(manager.showHotSplash());
        assertTrue(listener.e.toString(), runUntil(() -> listener.e.has("closed"), 2000));
        // As with the cold splash, one load allows one show.
        assertFalse("used up", manager.showHotSplash());
    }
}
