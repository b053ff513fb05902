// Stand-in for the FIVE (LINE Ads) SDK: start-up; an empty app id leaves the SDK unstarted.
package com.five_corp.ad;

import android.content.Context;
import android.text.TextUtils;

public class FiveAd {
    private static volatile boolean initialized;
    private static volatile FiveAdConfig config;

    public static void initialize(Context context, FiveAdConfig adConfig) {
        if (adConfig != null && !TextUtils.isEmpty(adConfig.appId)) {
            config = adConfig;
            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static FiveAdConfig getConfig() {
        return config;
    }
}
