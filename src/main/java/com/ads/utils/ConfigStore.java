package com.ads.utils;

/**
 * The launch-time online parameters under the name AdsNetController uses; AppUtil reads them.
 */
public class ConfigStore {
    private static final ConfigStore instance = new ConfigStore();

    public static ConfigStore getInstance() {
        return instance;
    }

    private ConfigStore() {
    }

    public String getOnlineParamsFormLaunch(String key) {
        return AppUtil.getOnlineParamsFormLaunch(key);
    }
}
