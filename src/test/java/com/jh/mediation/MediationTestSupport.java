package com.jh.mediation;

import android.content.Context;
import android.os.Looper;

import com.adv.core.AdsClassLoader;
import com.common.common.helper.AdsManagerHelper;
import com.jh.configmanager.AdConfigLoader;
import com.jh.configmanager.AdzConfigManager;
import com.jh.sdk.AdsController;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.config.model.AdzConfig2;

/**
 * Shared steps of the mediation tests: ad configs in the server's JSON form (parsed by AdConfigLoader as the app
 * parses its own), the fake networks put where the controllers look for adapter classes (AdsController's adapter
 * map, which DAUBaseController.setClassPlatIdMap reads), and waiting while the main looper and the ad threads
 * run.
 */
final class MediationTestSupport {

    interface Condition {
        boolean holds();
    }

    private MediationTestSupport() {
    }

    /** One network of a slot's waterfall: platform, priority (lower first), group, price. */
    static JsonObject network(int platformId, int priority, int group, double price) {
        JsonObject o = new JsonObject();
        o.addProperty("platformId", platformId);
        o.addProperty("adzPlat", 0);
        o.addProperty("priority", priority);
        o.addProperty("groupId", group);
        o.addProperty("percent", 1.0);
        o.addProperty("idVals", "unit-" + platformId);
        o.addProperty("timesLimit", "0,0,0,0");
        o.addProperty("ensure", 0);
        o.addProperty("price", price);
        o.addProperty("showTimeOut", 5);
        return o;
    }

    /** One bidder of a slot: its unit id names its bid ("bid-<price>"). */
    static JsonObject bidder(int platformId, double bid) {
        JsonObject o = new JsonObject();
        o.addProperty("platformId", platformId);
        o.addProperty("adzPlat", 0);
        o.addProperty("idVals", "bid-" + bid);
        o.addProperty("floorPrice", "0");
        o.addProperty("rate", "1");
        o.addProperty("timesLimit", "0,0,0,0");
        o.addProperty("showTimeOut", 5);
        return o;
    }

    /** A slot (zoneType 0 banner, 1 interstitial, 4 video) of the in-house mediation (jhType 0). */
    static JsonObject zone(int zoneType, String zkey, List<JsonObject> networks, List<JsonObject> bidders) {
        JsonObject z = new JsonObject();
        z.addProperty("zoneType", zoneType);
        z.addProperty("zkey", zkey);
        z.addProperty("adzId", zkey.toLowerCase() + "_test");
        z.addProperty("jhType", 0);
        z.addProperty("timesLimit", "0,0,0,0");
        z.addProperty("rotaTimeout", 10);
        z.addProperty("reqTimeout", 30);
        z.addProperty("bidTime0ut", 5);
        z.addProperty("reqInterTime", 10);
        z.addProperty("banRefreshTime", 30);
        z.addProperty("banCloseTime", 60);
        z.addProperty("showOutTime", 5);
        JsonArray ids = new JsonArray();
        for (JsonObject n : networks) {
            ids.add(n);
        }
        z.add("idsInfo", ids);
        JsonArray bids = new JsonArray();
        for (JsonObject b : bidders) {
            bids.add(b);
        }
        z.add("bidIdsInfos", bids);
        return z;
    }

    static String config(String appId, JsonObject... zones) {
        JsonObject c = new JsonObject();
        c.addProperty("appId", appId);
        c.addProperty("cfgVer", "7");
        c.addProperty("code", "0");
        c.addProperty("country", "US");
        JsonArray a = new JsonArray();
        for (JsonObject z : zones) {
            a.add(z);
        }
        c.add("adzs", a);
        return c.toString();
    }

    static List<JsonObject> list(JsonObject... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The slot configs the app would build from this JSON (also sets AdsController's app fields). */
    static Map<String, AdzConfig2> parse(String json) {
        return AdConfigLoader.getInstance().jsonBeanToConfig(json);
    }

    /** The fake networks as the only adapters of each kind, and the in-house manager, on a fresh AdsController. */
    static AdsController controllerWithFakeNetworks() {
        AdsController controller = AdsController.getInstance();
        controller.initManagerClass(AdsClassLoader.getManagerClass());
        HashMap<String, List<Class<?>>> adapters = new HashMap<>();
        adapters.put("banner", new ArrayList<Class<?>>(Arrays.<Class<?>>asList(FakeBannerAdapter.class)));
        adapters.put("inters", new ArrayList<Class<?>>(Arrays.<Class<?>>asList(FakeInterstitialAdapter.class)));
        adapters.put("video", new ArrayList<Class<?>>(Arrays.<Class<?>>asList(FakeVideoAdapter.class)));
        controller.initAdapterClass(adapters);
        return controller;
    }

    /** The shipped ad switches the rules read (AppConfig2), as an app that shows ads ships them. */
    private static final String[] AD_SWITCHES = {"ShowBannerAd", "ShowInterstitialAd", "ShowSplashAd", "ShowVideoAd"};

    /** Turns the ad switches on (AppConfig2 overrides), so the ad rules let each kind show. */
    static void adSwitchesOn() {
        for (String key : AD_SWITCHES) {
            System.setProperty("appconfig2." + key, "true");
        }
    }

    /** Drops the overrides of adSwitchesOn: the shipped settings apply again. */
    static void clearAdSwitches() {
        for (String key : AD_SWITCHES) {
            System.clearProperty("appconfig2." + key);
        }
    }

    /** A fresh install: no stored ad config, and the config store has not read its asset yet. */
    static void resetStoredAdConfig(Context context) throws Exception {
        new File(context.getFilesDir(), AdzConfigManager.ADZ_CONFIG_FILE).delete();
        new File(context.getFilesDir(), AdzConfigManager.ADZ_CONFIG_FILE_BK).delete();
        new File(context.getFilesDir(), AdzConfigManager.ADZ_CONFIG_FILE_TEMP).delete();
        Field f = AdzConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Tears the ad core down as the game's end does (including what an earlier test's game screen left), so the
     * next test starts fresh.
     */
    static void tearDownAds() {
        AdsManagerHelper.getInstance().onDestory();
        AdsController.getInstance().onDestroy();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper (and its clock) run while the ad threads work, until cond holds or 20 s (real time) pass. */
    static boolean waitFor(Condition cond) throws InterruptedException {
        return waitFor(cond, 20000);
    }

    /** As waitFor(cond), with the real time to wait at most. */
    static boolean waitFor(Condition cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (cond.holds()) {
                return true;
            }
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
        return cond.holds();
    }

    /** Runs the main looper for a while (simulated ms), letting ad threads answer. */
    static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 250) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowLooper.idleMainLooper();
        }
    }
}
