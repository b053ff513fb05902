/*
 * Stand-in for Amazon Publisher Services (APS): DTBAdInterstitial, a full-screen ad fetched with a
 * bid's info. Events come on the main thread: fetchAd with empty bid info fails, otherwise loads;
 * show() of a loaded ad opens it, fires the impression, plays the video to its end and closes.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class DTBAdInterstitial {
    private final DTBAdInterstitialListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean loaded;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void fetchAd(final String bidInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(bidInfo)) {
                    listener.onAdFailed(null);
                } else {
                    loaded = true;
                    listener.onAdLoaded(null);
                }
            }
        });
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    listener.onAdError(null);
                    return;
                }
                loaded = false;
                listener.onAdOpen(null);
                listener.onImpressionFired(null);
                listener.onVideoCompleted(null);
                listener.onAdClosed(null);
            }
        });
    }
}
