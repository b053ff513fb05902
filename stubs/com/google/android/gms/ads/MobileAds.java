/*
 * Stand-in for Google Mobile Ads: MobileAds, SDK start-up and the global RequestConfiguration.
 * initialize answers on the main Looper with an InitializationStatus listing the AdMob adapter as ready
 * (and the mediation adapters too unless their start-up was disabled).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

public final class MobileAds {
    private static RequestConfiguration sRequestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean sMediationDisabled;
    private static int sInitializeCount;

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        synchronized (MobileAds.class) {
            sInitializeCount++;
        }
        final Map<String, AdapterStatus> map = new HashMap<>();
        map.put(StandInAds.ADAPTER, new AdapterStatus(AdapterStatus.State.READY, "Ready", 0));
        if (!sMediationDisabled) {
            map.put("com.google.ads.mediation.MediationAdapters", new AdapterStatus(AdapterStatus.State.READY, "Ready", 0));
        }
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationComplete(new InitializationStatus(map));
                }
            }
        });
    }

    /** How often initialize was called in this process (the stand-in's record, for checks). */
    public static synchronized int getInitializeCount() {
        return sInitializeCount;
    }

    public static void disableMediationAdapterInitialization(Context context) {
        sMediationDisabled = true;
    }

    public static synchronized RequestConfiguration getRequestConfiguration() {
        return sRequestConfiguration;
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        if (configuration != null) {
            sRequestConfiguration = configuration;
        }
    }

    /** The stand-in has no inspector: the listener hears that it could not open. */
    public static void openAdInspector(Context context, final OnAdInspectorClosedListener listener) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdInspectorClosed(new AdInspectorError(0, "Ad inspector is not available in this build", StandInAds.DOMAIN));
                }
            }
        });
    }
}
