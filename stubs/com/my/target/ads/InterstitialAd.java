// Stand-in for the myTarget SDK: an interstitial for a slot; shown, it plays for SHOW_TIME_MS and closes.
package com.my.target.ads;

import android.content.Context;

import com.my.target.common.SlotLoad;
import com.my.target.common.models.IAdLoadingError;

public class InterstitialAd {
    public static final long SHOW_TIME_MS = 5000;
    private final int slotId;
    private InterstitialAdListener listener;
    private boolean loadCalled;
    private boolean loaded;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoadCalled() {
        return loadCalled;
    }

    public void load() {
        loadCalled = true;
        SlotLoad.MAIN.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener l = listener;
                if (l == null) {
                    return;
                }
                IAdLoadingError error = SlotLoad.check(slotId);
                if (error != null) {
                    l.onNoAd(error, InterstitialAd.this);
                } else {
                    loaded = true;
                    l.onLoad(InterstitialAd.this);
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        SlotLoad.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisplay(InterstitialAd.this);
                }
            }
        });
        // This stub closes the ad by itself after SHOW_TIME_MS and always reports a completed
        // video first, whereas the real myTarget interstitial stays open until the user closes it.
        SlotLoad.MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoCompleted(InterstitialAd.this);
                    listener.onDismiss(InterstitialAd.this);
                }
            }
        }, SHOW_TIME_MS);
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(IAdLoadingError error, InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onClick(InterstitialAd ad);
    }
}
