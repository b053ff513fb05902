package com.jh.configmanager;

import android.content.Context;

/**
 * The ad config store under the name AdConfigLoader and RemoteConfigManager use; everything is done by
 * AdzConfigManager.
 */
public class ConfigStore {
    private static final ConfigStore instance = new ConfigStore();

    public static ConfigStore getInstance() {
        return instance;
    }

    private ConfigStore() {
    }

    public String getConfigContant(Context context) {
        return AdzConfigManager.getInstance().getConfigContant(context);
    }

    public String getDecryptConfig(String configContant) {
        return AdzConfigManager.getInstance().getDecryptConfig(configContant);
    }

    public boolean modifyNetConfig(Context context, String netContant) {
        return AdzConfigManager.getInstance().modifyNetConfig(context, netContant);
    }
}
