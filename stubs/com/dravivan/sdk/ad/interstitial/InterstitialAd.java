// Stand-in for the Dravivan ads SDK: interstitials by placement id. loadAd answers on the main thread by LoadCheck; a
// shown ad closes itself after SHOW_TIME_MS.
package com.dravivan.sdk.ad.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.dravivan.sdk.ad.LoadCheck;
import com.dravivan.sdk.ad.utils.error.Error;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InterstitialAd {
    public static final long SHOW_TIME_MS = 5000;
    private static final Map<String, InterstitialAdListener> listeners = new ConcurrentHashMap<>();
    private static final Set<String> ready = ConcurrentHashMap.newKeySet();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void setAdListener(String placementId, InterstitialAdListener listener) {
        if (placementId == null) {
            return;
        }
        if (listener == null) {
            listeners.remove(placementId);
        } else {
            listeners.put(placementId, listener);
        }
    }

    public static void loadAd(String placementId) {
        load(placementId, false, null);
    }

    public static void loadAd(String placementId, String requestId) {
        load(placementId, true, requestId);
    }

    private static void load(final String placementId, final boolean s2s, final String requestId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Error error = LoadCheck.check(placementId, s2s, requestId);
                InterstitialAdListener l = placementId == null ? null : listeners.get(placementId);
                if (error == null) {
                    ready.add(placementId);
                }
                if (l == null) {
                    return;
                }
                if (error != null) {
                    l.onAdLoadFailed(placementId, error);
                } else {
                    l.onAdLoadSuccess(placementId);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return placementId != null && ready.contains(placementId);
    }

    public static void showAd(final String placementId) {
        final boolean wasReady = placementId != null && ready.remove(placementId);
        main.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener l = placementId == null ? null : listeners.get(placementId);
                if (l == null) {
                    return;
                }
                if (!wasReady) {
                    l.onAdDisplayFailed(placementId, new Error(Error.NOT_READY, "ad not ready"));
                } else {
                    l.onAdDisplayed(placementId);
                }
            }
        });
        if (wasReady) {
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InterstitialAdListener l = listeners.get(placementId);
                    if (l != null) {
                        l.onAdClosed(placementId);
                    }
                }
            }, SHOW_TIME_MS);
        }
    }

    public static void destroy(String placementId) {
        if (placementId != null) {
            ready.remove(placementId);
            listeners.remove(placementId);
        }
    }
}
