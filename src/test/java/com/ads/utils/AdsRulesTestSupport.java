package com.ads.utils;

import ads.config.model.AdzConfig2;

import com.jh.sdk.AdsController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared set-up of the ad-rule tests: online parameters (through the launch cache AppUtil keeps),
 * shipped settings (AppConfig2 "appconfig2.*" overrides, which also answer manifest values such as
 * APP_VER_TYPE and BUILD_TIME), and the slot configs AdsController holds.
 */
public final class AdsRulesTestSupport {

    static final long DAY = 24L * 60 * 60 * 1000;

    private static final List<String> settings = new ArrayList<>();

    private AdsRulesTestSupport() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> onlineCache() throws Exception {
        Field f = AppUtil.class.getDeclaredField("onlineParamsCache");
        f.setAccessible(true);
        return (Map<String, String>) f.get(null);
    }

    static void online(String key, String value) throws Exception {
        onlineCache().put(key, value);
    }

    static void setting(String key, String value) {
        System.setProperty("appconfig2." + key, value);
        settings.add(key);
    }

    static void putConfig(String key, AdzConfig2 config) {
        AdsController.getInstance().adzConfigs.put(key, config);
    }

    /** Forgets online params, setting overrides, slot configs and the gating clocks. */
    public static void reset() throws Exception {
        onlineCache().clear();
        for (String key : settings) {
            System.clearProperty("appconfig2." + key);
        }
        settings.clear();
        AdsController.getInstance().adzConfigs = new HashMap<>();
        AdsUtil2.instance = null;
        if (PlayNumCounter.instance != null) {
            PlayNumCounter.instance.clear();
        }
        PlayNumCounter.instance = null;
    }
}
