/*
 * Static entry point for analytics, remote config, push messaging and consent calls, each
 * forwarded to the FirebaseProvider obtained from AppBootstrap. Every call does nothing when no
 * provider is registered, and getFireConfigValue returns an empty string in that case. Most
 * methods share one provider reference that is looked up lazily and cached in a static field.
 * initFcm and receiveFcmMessage instead ask AppBootstrap afresh on every call. setUserProperty
 * also records the value in UserPropertyStore, so it is kept even without a provider.
 */
package com.common.common.statistic;

import android.content.Context;
import android.os.Bundle;

import com.common.route.statistic.firebase.FirebaseProvider;

import bootstrap.AppBootstrap;

import java.util.Map;

public class FirebaseHelper {

    /**
     * Stays null until a lookup succeeds.
     */
    private static FirebaseProvider provider;

    /**
     * A null lookup result is not cached, so later calls retry the lookup until a provider is
     * registered.
     */
    private static FirebaseProvider getProvider() {
        if (provider == null) {
            provider = AppBootstrap.getInstance().getProvider(FirebaseProvider.class);
        }
        return provider;
    }

    public static void logEvent(String event) {
        // Sends an empty Bundle, so the provider always receives a non-null bundle for events that
        // carry no parameters.
        logEventBundle(event, new Bundle());
    }

    public static void logEventBundle(String event, Bundle bundle) {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.onEventBundle(event, bundle);
        }
    }

    public static void logEventMap(String event, Map<String, Object> bundle) {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.onEventMap(event, bundle);
        }
    }

    /**
     * Packs the revenue as a double, fixed to USD, together with the ad fields. It then goes out
     * through logEventBundle as "ad_revenue", so it is dropped silently when no provider exists.
     */
    public static void logAdRevenue(float revenue, int from, String type, String unit, int adPlatform) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", revenue);
        bundle.putString("ad_platform", String.valueOf(from));
        bundle.putString("ad_source", unit);
        bundle.putString("ad_format", type);
        bundle.putInt("precision_type", adPlatform);
        bundle.putString("currency", "USD");
        logEventBundle("ad_revenue", bundle);
    }

    public static void setUserProperty(String key, String value) {
        // Stored locally before the provider check, so the property is recorded even when no
        // provider is available.
        UserPropertyStore.setUserProperty(key, value);
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.setUserProperty(key, value);
        }
    }

    public static void initFireConfig() {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.fireConfigInit();
        }
    }

    public static String getFireConfigValue(String key) {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            return provider.getFireConfigValue(key);
        }
        return "";
    }

    public static void initFirebase(Context context) {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.firebaseInit(context);
        }
    }

    public static void initFcm() {
        FirebaseProvider provider = AppBootstrap.getInstance().getProvider(FirebaseProvider.class);
        if (provider != null) {
            provider.fcmInit();
        }
    }

    public static void receiveFcmMessage(Bundle message) {
        FirebaseProvider provider = AppBootstrap.getInstance().getProvider(FirebaseProvider.class);
        if (provider != null) {
            // Bundles the provider rejects are ignored without any other handling.
            boolean validFc = provider.isValidFCMBundle(message);
            if (validFc) {
                provider.receiveMessageFromBundle(message);
            }
        }
    }

    public static void setDmaConsent() {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            provider.setDMAConsent();
        }
    }
}
