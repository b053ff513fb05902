/*
 * Stand-in for Amazon Publisher Services (APS): AdRegistration, the SDK start with the app key.
 * An empty app key fails; requests made before a start fail too.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.text.TextUtils;

public class AdRegistration {
    private static volatile AdRegistration instance;
    private static volatile String mediationNetwork = "";

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        if (TextUtils.isEmpty(appKey) || context == null) {
            throw new IllegalArgumentException("APS app key or context missing");
        }
        instance = new AdRegistration(appKey);
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /** The mediation that hands the APS bids to its waterfall (e.g. "MAX"); kept as given. */
    public static void setMediationNetwork(String network) {
        mediationNetwork = network == null ? "" : network;
    }
}
