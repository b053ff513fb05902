/*
 * Drives AdmobAdsManager through AdsController the way the game does, with one test each for
 * deferred SDK init, banners, interstitials, videos, splash, and reports with config refresh. Each
 * test resets the singletons by reflection, points the "adsup" report URL at a local HTTP server
 * that records upAdsInfo.do queries, marks the device online, and registers the AdMob manager with
 * an empty slot map. Helpers then put one AdzConfig2 per slot into ac.adzConfigs before the SDK
 * starts. Timed behaviour is checked by advancing the main-looper clock, except the interstitial
 * cool-down, which needs real sleeping.
 */
package com.ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.net.NetConfigHelper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jh.adapters.AdmobAppOpenAdManager;
import com.jh.adapters.AdmobInitManager;
import com.jh.configmanager.AdConfigLoader;
import com.jh.sdk.AdsController;
import com.jh.view.BannerClickLayout;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import AdCallbacks.BannerAdListener2;
import AdCallbacks.InterstitialAdListener2;
import AdCallbacks.SplashListener;
import AdCallbacks.VideoAdListener;
import ads.config.model.AdzConfig2;
import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

/**
 * The AdMob manager as the game reaches it: through AdsController, with slots of adzUnionType 1
 * (AdMob), against the Google Mobile Ads stand-in (an empty unit id fails to load, any other loads).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UserApp.class)
public class AdmobAdsManagerTest {

    /**
     * Unit-id prefix shared by the slots; each slot appends its own suffix, so every id built from
     * it is non-empty and loads.
     */
    private static final String IDS = "ca-app-pub-1~1,ca-app-pub-1/";

    private Activity activity;
    private AdsController ac;
    private HttpServer server;
    /**
     * Query maps of each upAdsInfo.do request; the server thread adds to it while test code reads,
     * hence the synchronized list.
     */
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** Records every listener call as text, in order. */
    static class Rec implements BannerAdListener2, InterstitialAdListener2, VideoAdListener, SplashListener {
        /**
         * Banner clicks and video clicks both record "click", so the two cannot be told apart
         * here.
         */
        final List<String> events = new ArrayList<>();

        /**
         * Counts exact matches, e.g. events [success, show, success] gives 2 for "success".
         */
        int count(String e) {
            int n = 0;
            for (String s : events) {
                if (s.equals(e)) {
                    n++;
                }
            }
            return n;
        }

        /**
         * Prefix match, so has("load") would be true for both "loaded" and "loadFailed".
         */
        boolean has(String prefix) {
            for (String s : events) {
                if (s.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        @Override public void onReceiveAdSuccess() { events.add("success"); }
        @Override public void onReceiveAdFailed(String error) { events.add("failed"); }
        @Override public void onShowAd() { events.add("show"); }
        @Override public void onClickAd() { events.add("click"); }
        @Override public void onCloseAd() { events.add("close"); }
        @Override public void onVideoAdLoaded() { events.add("loaded"); }
        @Override public void onVideoAdFailedToLoad(String error) { events.add("loadFailed"); }
        @Override public void onVideoAdClick() { events.add("click"); }
        @Override public void onVideoStarted() { events.add("started"); }
        @Override public void onVideoAdClosed() { events.add("closed"); }
        @Override public void onVideoCompleted() { events.add("completed"); }
        @Override public void onVideoRewarded(String reward) { events.add("rewarded"); }
    }

    @Before
    public void setUp() throws Exception {
        // Every singleton on the ad path is nulled, so each test builds new instances and no
        // config or init state carries over from an earlier test.
        clearStatic(AdsController.class, "instance");
        clearStatic(AdmobAdsManager.class, "instance");
        clearStatic(AdmobInitManager.class, "instance");
        clearStatic(AdmobAppOpenAdManager.class, "instance");
        clearStatic(Class.forName("app.onlineconfig.OnlineConfigManager"), "instance");

        // the ad reports (SdkReporter, "adsup") go to this server
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 above lets the system pick a free port. The handler records only upAdsInfo.do
        // requests and answers every request with 200 and no body (length -1).
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (ex.getRequestURI().getPath().endsWith("upAdsInfo.do")) {
                    reports.add(query(ex.getRequestURI().getRawQuery()));
                }
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        server.start();
        // Report requests go to the actual port the local server got.
        System.setProperty("appconfig2.NetBaseUrl_adsup", "http://127.0.0.1:" + server.getAddress().getPort());
        System.setProperty("appconfig2.ShowSplashAd", "true"); // the splash switch the ad rules read
        // The cached config values are cleared so that the properties set above are read instead
        // of values cached by an earlier test.
        Field cache = NetConfigHelper.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(NetConfigHelper.getInstance())).clear();

        // the device is online (a Wi-Fi network with internet)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network's capabilities are replaced with internet over Wi-Fi, so online
        // checks in the ad code pass.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is registered as the main activity before AdsController is fetched.
        UserAppHelper.getInstance().setMainAct(activity);
        ac = AdsController.getInstance();
        HashMap<String, BaseAdsManager> managers = new HashMap<>();
        // The AdMob manager is registered under the key "DAUAdsManagerAdmob".
        managers.put("DAUAdsManagerAdmob", AdmobAdsManager.getInstance());
        ac.initManagerClass(managers);
        // Each test starts with no slots; the config helpers fill this map.
        ac.adzConfigs = new HashMap<>();
    }

    @After
    public void tearDown() {
        // A stop delay of 0 ends the server at once, and the properties are cleared so later tests
        // don't pick them up.
        server.stop(0);
        System.clearProperty("appconfig2.NetBaseUrl_adsup");
        System.clearProperty("appconfig2.ShowSplashAd");
    }

    // ---------------------------------------------------------------- jobs

    /** SDK init deferred to loadAdsFirstinit (online admob_initsdk_delay); loads asked before it are replayed. */
    @Test
    public void sdkInitIsDeferredAndReplaysPendingLoads() throws Exception {
        // A non-zero online delay keeps initAdsSdk from initializing the SDK.
        setOnlineParam("admob_initsdk_delay", "3");
        video(0, "VIDEO", IDS + "video");
        ac.startRquestAds(activity);
        // Baseline count of initialize calls; later checks compare against it instead of assuming
        // zero.
        int inits = MobileAds.getInitializeCount();

        ac.initAdsSdk(activity.getApplication());
        idle();
        assertEquals("init waits for the game", inits, MobileAds.getInitializeCount());

        Rec rec = new Rec();
        ac.initVideo(activity, rec);
        ac.loadVideo();
        idle();
        assertFalse(ac.isVideoReady());
        // A load requested before init produces neither a load nor a failure callback; it is held
        // until init.
        assertTrue(rec.events.isEmpty());

        ac.loadAdsFirstinit();
        idle();
        assertEquals(inits + 1, MobileAds.getInitializeCount());
        assertTrue(AdmobInitManager.getInstance().isInit());
        // Exactly one load, so the pending request is replayed once and not duplicated.
        assertEquals("the pending load ran once init answered", 1, rec.count("loaded"));
        assertTrue(ac.isVideoReady());
    }

    /** Banner, collapsible banner and banner3 load by themselves, show in a BannerClickLayout, rotate. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void bannersLoadShowAndRotate() throws Exception {
        // A scale of 100 keeps the banner at full size, checked below against the adaptive size
        // for the 411 dp screen width set by the qualifiers.
        setOnlineParam("admob_banner_scale", "100");
        RewardAdzConfig banner = banner(0, "BANNER", IDS + "banner");
        banner.rewardAmount = 10; // custom refresh every 10 s
        RewardAdzConfig collasp = banner(1, "BANNER2", IDS + "collasp");
        collasp.rewardAmount = 20; // shown 20 s, then folded away
        // The three banner kinds are told apart by slot positions 0, 1 and 2, which the helper
        // stores in retryCount2.
        banner(2, "BANNER3", IDS + "banner3");
        startSdk();

        Rec normal = new Rec();
        Rec folding = new Rec();
        Rec third = new Rec();
        ac.initBanner(activity, normal);
        // a scale of 100 is full size: the adaptive banner as wide as the screen
        assertEquals(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, 411).getHeightInPixels(activity), ac.getBannerHeight());
        ac.initCollaspBanner(activity, folding);
        ac.initBanner3(activity, third);
        idle();
        // All three banners load on init, without a separate load call.
        assertEquals(1, normal.count("success"));
        assertTrue(ac.isCollaspBannerReady());
        assertTrue(ac.isBanner3Ready());

        // normal banner at the bottom, then one rotation
        ac.showBanner(1, false, 0);
        idle();
        // Only a visible, attached AdView counts as shown.
        AdView shown = shownAdView();
        assertNotNull("banner on the game screen", shown);
        assertTrue(shown.getParent() instanceof BannerClickLayout);
        assertEquals(1, normal.count("show"));
        // Each 10 s step triggers one refresh of the normal banner: 1 load at the start, 2 at 10
        // s, 3 at 20 s.
        advance(10_000);
        assertEquals("rotation reloads the banner", 2, normal.count("success"));
        advance(10_000);
        assertEquals(3, normal.count("success"));

        // the collapsible banner replaces it, and folds back to the normal banner after 20 s
        ac.hiddenBanner();
        // After hiding, no visible attached AdView remains.
        assertNull(shownAdView());
        ac.showCollaspBanner(1, false, 0);
        idle();
        assertEquals(1, folding.count("show"));
        AdView collaspView = shownAdView();
        // The collapsible banner uses its own AdView, which is also wrapped in a
        // BannerClickLayout.
        assertTrue(collaspView != shown && collaspView.getParent() instanceof BannerClickLayout);
        // After its 20 s show time, the collapsible banner reports close and is no longer ready,
        // and the same normal banner AdView is shown again.
        advance(20_000);
        assertEquals(1, folding.count("close"));
        assertFalse(ac.isCollaspBannerReady());
        assertSame("normal banner is back", shown, shownAdView());

        // banner3
        ac.showBanner3(301, false, 0);
        idle();
        assertEquals("banner3 attached to the screen", 1, third.count("show"));
        ac.hiddenBanner3();
        // Hiding banner3 reports close and drops its fill until the reload.
        assertEquals(1, third.count("close"));
        assertFalse(ac.isBanner3Ready());
        // banner3 is ready again within 10 s of the hide.
        advance(10_000);
        assertTrue("banner3 fills again after its reload", ac.isBanner3Ready());
    }

    /** Interstitial and game-play interstitial, the touch-trap overlay and the 2 s cool-down. */
    @Test
    public void interstitialsShowUnderOverlayWithCoolDown() throws InterruptedException {
        // Two interstitial slots with sortIndex 0 and 3; both load from one loadInterstitial call.
        intersConfig(0, "INTERSTITAL", IDS + "inter");
        intersConfig(3, "INTERSTITAL5", IDS + "inter5");
        startSdk();
        Rec rec = new Rec();
        ac.initInterstitial(activity, rec);
        ac.loadInterstitial();
        idle();
        assertEquals(2, rec.count("success"));
        assertTrue(ac.isInterstitialReady("home", "0"));
        assertTrue(ac.isInterstitialReady("play", "1"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        ac.showInterstitial("home");
        // Showing adds one overlay child on top of the content view before the ad shows.
        assertEquals("touch trap covers the screen", before + 1, content.getChildCount());
        View trap = content.getChildAt(before);
        // An ACTION_DOWN at (1, 1) is consumed by the overlay; after idling, the ad shows and
        // closes and the overlay is removed.
        assertTrue(trap.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0)));
        idle();
        assertEquals(1, rec.count("show"));
        assertEquals(1, rec.count("close"));
        assertEquals("trap removed after close", before, content.getChildCount());
        assertFalse(ac.isInterstitialReady("home", "0"));

        // within 2 s of the close nothing shows
        ac.showGamePlayInterstitial("play");
        idle();
        assertEquals(1, rec.count("show"));
        assertTrue(ac.isInterstitialReady("play", "1"));

        Thread.sleep(2_100); // the cool-down is wall-clock time
        ac.showGamePlayInterstitial("play");
        idle();
        // After 2.1 s of real time, the same call shows, giving a second show and close.
        assertEquals(2, rec.count("show"));
        assertEquals(2, rec.count("close"));

        // closed interstitial reloads 3 s after the close
        advance(3_000);
        // After 3 s on the looper clock, the home slot is ready again.
        assertTrue(ac.isInterstitialReady("home", "0"));
    }

    /** Rewarded, insert and custom video; retries 5 s x5 then 60 s; a show reports no "load failed". */
    @Test
    public void videosShowAndRetryOnSchedule() {
        BannerAdzConfig video = video(0, "VIDEO", ""); // no unit id: every load fails
        video(1, "VIDEO2", IDS + "video2");
        video(2, "VIDEO3", IDS + "video3");
        startSdk();

        final List<Long> failures = new ArrayList<>();
        // Failure times come from SystemClock.uptimeMillis, which follows the looper clock that
        // advance moves, so the retry gaps come out exact.
        Rec rec = new Rec() {
            @Override
            public void onVideoAdFailedToLoad(String error) {
                super.onVideoAdFailedToLoad(error);
                failures.add(SystemClock.uptimeMillis());
            }
        };
        ac.initVideo(activity, rec);
        ac.loadVideo();
        idle();
        // The first load fails at once; five 5 s steps add five retries, giving 6 failures in all,
        // each 5000 ms after the previous one.
        assertEquals(1, failures.size());
        for (int i = 0; i < 5; i++) {
            advance(5_000);
        }
        assertEquals(6, failures.size());
        for (int i = 1; i < 6; i++) {
            assertEquals(5_000L, failures.get(i) - failures.get(i - 1));
        }
        // 59 s more brings no retry, since the next one is due 60 s after the last failure.
        advance(59_000);
        assertEquals("after five quick retries it waits 60 s", 6, failures.size());
        // the unit id arrives; the 60 s retry loads it
        video.spaceTime = IDS + "video";
        ac.initVideo(activity, rec);
        advance(1_000);
        assertEquals(6, failures.size());
        assertEquals(1, rec.count("loaded"));
        assertTrue(ac.isVideoReady());

        rec.events.clear();
        ac.showVideo("shop");
        idle();
        // A successful show reports no load failure and runs the full video sequence, including
        // the reward.
        assertEquals(Collections.emptyList(), filter(rec.events, "loadFailed"));
        assertTrue(rec.events.containsAll(java.util.Arrays.asList("started", "completed", "rewarded", "closed")));
        assertTrue("reloads after close", rec.count("loaded") == 1);

        // nothing loaded yet: the show reports the failure
        Rec insert = new Rec();
        ac.initInsertVideo(activity, insert);
        // With nothing loaded, the show reports only loadFailed.
        ac.showInsertVideo("level");
        assertEquals(Collections.singletonList("loadFailed"), insert.events);
        insert.events.clear();
        // Insert and custom videos are loaded here; after idling both are ready, and each show
        // rewards once and closes once without a load failure.
        ac.loadInsertVideo();
        Rec custom = new Rec();
        ac.initCustomVideo(activity, custom);
        ac.loadCustomVideo();
        idle();
        assertTrue(ac.isInsertVideoReady());
        assertTrue(ac.isCustomVideoReady());
        ac.showInsertVideo("level");
        ac.showCustomVideo("bonus");
        idle();
        for (Rec r : new Rec[]{insert, custom}) {
            assertFalse(r.events.toString(), r.has("loadFailed"));
            assertEquals(r.events.toString(), 1, r.count("rewarded"));
            assertEquals(1, r.count("closed"));
        }
    }

    /** App-open splash (shown once loaded) and hot splash (loaded, shown on return). */
    @Test
    public void appOpenSplashAndHotSplash() {
        // The cold splash slot uses code SPLASH and the hot one SPLASH2; the helper stores the
        // first argument in maxShows.
        splash(0, "SPLASH", IDS + "splash");
        splash(1, "SPLASH2", IDS + "hot");
        ac.startRquestAds(activity);

        Rec cold = new Rec();
        FrameLayout layout = new FrameLayout(activity);
        // The cold splash is loaded and shown in one call: load success is reported first, then
        // show and close.
        ac.loadAndShowSplash(layout, activity, cold);
        idle();
        assertEquals(Collections.singletonList("success"), cold.events.subList(0, 1));
        assertTrue(cold.events.toString(), cold.events.containsAll(java.util.Arrays.asList("show", "close")));

        Rec hot = new Rec();
        // The hot splash only loads, reporting success, until ShowHotSplash shows it and adds show
        // and close.
        ac.initAndLoadHotSplash(activity, hot);
        idle();
        assertEquals(Collections.singletonList("success"), hot.events);
        ac.ShowHotSplash(activity, hot);
        idle();
        assertEquals(java.util.Arrays.asList("success", "show", "close"), hot.events);
    }

    /** upType reports and price report, reSetConfig switching a slot off and on, openTestMode. */
    @Test
    public void reportsAndConfigRefresh() throws Exception {
        BannerAdzConfig video = video(0, "VIDEO", IDS + "video");
        // A distinct adzName lets this slot's reports be matched by adzId.
        video.adzName = "video-slot-1";
        startSdk();
        ac.loadAdsFirstinit(); // in game
        Rec rec = new Rec();
        ac.initVideo(activity, rec);
        ac.loadVideo();
        idle();
        ac.setVideoRequest("shop");
        ac.showVideo("shop");
        idle();

        // Each listed upType must reach the server for this slot within 10 s, since reports arrive
        // on the server thread.
        for (String up : new String[]{"1", "2", "3", "5", "7", "16", "21", "22"}) {
            assertNotNull("upType " + up, awaitReport(up, "video-slot-1"));
        }
        // The price report carries showPrice, the impression value in micros from the ad library
        // formatted by PriceFormatter, with priceType "1".
        Map<String, String> price = awaitReport("22", "video-slot-1");
        assertEquals(com.common.common.utils.PriceFormatter.formatPrice(
                com.google.android.gms.ads.StandInAds.IMPRESSION_VALUE_MICROS), price.get("showPrice"));
        assertEquals("1", price.get("priceType"));
        assertEquals("108", price.get("platformId"));

        // the slot leaves AdMob: no more loads; it comes back: it loads at once (in game)
        int loads = rec.count("loaded");
        // Union type 0 takes the slot away from AdMob, and reSetConfig applies the change, so
        // neither the 5 s wait nor loadVideo yields a new load.
        video.adzUnionType = 0;
        AdmobAdsManager.getInstance().reSetConfig(ac.adzConfigs);
        advance(5_000);
        ac.loadVideo();
        idle();
        assertEquals(loads, rec.count("loaded"));
        video.adzUnionType = 1;
        // Back on union type 1, the slot loads once without another loadVideo call.
        AdmobAdsManager.getInstance().reSetConfig(ac.adzConfigs);
        idle();
        assertEquals(loads + 1, rec.count("loaded"));

        // Only checks that test mode and its queued tasks run without throwing.
        ac.openTestMode(1);
        idle();
    }

    // ---------------------------------------------------------------- helpers

    private void startSdk() {
        // Start order: startRquestAds, then initAdsSdk, then idling so that init completes. No
        // online delay is set in these tests.
        ac.startRquestAds(activity);
        ac.initAdsSdk(activity.getApplication());
        idle();
        assertTrue(AdmobInitManager.getInstance().isInit());
    }

    /**
     * Banner slots; the slot position goes into retryCount2.
     */
    private RewardAdzConfig banner(int position, String code, String ids) {
        RewardAdzConfig c = new RewardAdzConfig();
        c.retryCount2 = position;
        return put(c, AdConfigLoader.ADS_TYPE_BANNER, code, ids);
    }

    /**
     * Interstitial slots keep their order in sortIndex.
     */
    private SplashAdzConfig intersConfig(int sortIndex, String code, String ids) {
        SplashAdzConfig c = new SplashAdzConfig();
        c.sortIndex = sortIndex;
        return put(c, AdConfigLoader.ADS_TYPE_INTERS, code, ids);
    }

    /**
     * Video slots; the position goes into showCount.
     */
    private BannerAdzConfig video(int position, String code, String ids) {
        BannerAdzConfig c = new BannerAdzConfig();
        c.showCount = position;
        return put(c, AdConfigLoader.ADS_TYPE_VIDEO, code, ids);
    }

    private InterstitialAdzConfig splash(int maxShows, String code, String ids) {
        InterstitialAdzConfig c = new InterstitialAdzConfig();
        c.maxShows = maxShows;
        return put(c, AdConfigLoader.ADS_TYPE_SPLASH, code, ids);
    }

    /**
     * Fills the shared fields. Every slot is AdMob (union type 1) with index 1, keyed by its code,
     * with an adzName such as "video-1" for code "VIDEO" and spaceTime holding the unit-id string.
     */
    private <T extends AdzConfig2> T put(T c, int type, String code, String ids) {
        c.adzType = type;
        c.adzCode = code;
        c.adzName = code.toLowerCase() + "-1";
        c.adzUnionType = 1;
        c.adzIndex = 1;
        c.spaceTime = ids;
        ac.adzConfigs.put(code, c);
        return c;
    }

    /** The AdView now shown in the activity, or null. */
    private AdView shownAdView() {
        // Searches the whole decor view, so banners added outside the content view are found too.
        return findAdView(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first AdView that is both visible and attached. A hidden
     * one is skipped, and the search goes on with its siblings.
     */
    private static AdView findAdView(View v) {
        if (v instanceof AdView) {
            return v.getVisibility() == View.VISIBLE && v.isAttachedToWindow() ? (AdView) v : null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                AdView a = findAdView(g.getChildAt(i));
                if (a != null) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * Keeps exact matches only, so an empty result means the event never fired.
     */
    private static List<String> filter(List<String> events, String e) {
        List<String> out = new ArrayList<>();
        for (String s : events) {
            if (s.equals(e)) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * Polls every 20 ms for up to 10 s and returns the first report matching both upType and
     * adzId, or null on timeout. The lock is held while iterating because the server thread adds
     * to the list.
     */
    private Map<String, String> awaitReport(String upType, String adzId) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            synchronized (reports) {
                for (Map<String, String> r : reports) {
                    if (upType.equals(r.get("upType")) && adzId.equals(r.get("adzId"))) {
                        return r;
                    }
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Splits a raw query on '&' and decodes each side as UTF-8. Pairs without '=' or with an empty
     * name are dropped, and only the first '=' splits, e.g. "upType=22&x" gives {upType=22}.
     */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    /**
     * Replaces the stored online JSON with a single key, so earlier online params are dropped. The
     * key and value go in unescaped and must not contain quotes or backslashes.
     */
    private void setOnlineParam(String key, String value) throws Exception {
        activity.getApplication().getSharedPreferences("onlineSp2", Context.MODE_PRIVATE).edit()
                .putString("onlineJson2", "{\"" + key + "\":\"" + value + "\"}").commit();
        // The config manager is reset so the next read loads the new JSON, which the assert
        // confirms.
        clearStatic(Class.forName("app.onlineconfig.OnlineConfigManager"), "instance");
        assertEquals(value, com.common.common.BaseActivityHelper.getOnlineConfigParams(key));
    }

    /**
     * Works only for static fields, since set is given a null target.
     */
    private static void clearStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs main-looper tasks that are due now, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock forward by ms and runs every task due within that span, so delayed
     * retries and refreshes fire.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
