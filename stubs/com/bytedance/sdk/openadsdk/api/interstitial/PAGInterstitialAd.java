// Stand-in for the Pangle (PAG) ads SDK: an interstitial; shown once, it plays for SHOW_TIME_MS and closes.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGBaseAd;
import com.bytedance.sdk.openadsdk.api.PAGLoader;

public class PAGInterstitialAd extends PAGBaseAd {
    public static final long SHOW_TIME_MS = 5000;
    private PAGInterstitialAdInteractionListener listener;
    private boolean shown;

    private PAGInterstitialAd(String placementId) {
        super(placementId);
    }

    public static void loadAd(String placementId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        PAGLoader.load(placementId, new PAGLoader.Factory<PAGInterstitialAd>() {
            @Override
            public PAGInterstitialAd create(String id) {
                return new PAGInterstitialAd(id);
            }
        }, listener);
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        PAGLoader.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShowed();
                }
            }
        });
        PAGLoader.MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                PAGInterstitialAdInteractionListener l = listener;
                if (l == null) {
                    return;
                }
                l.onAdDismissed();
            }
        }, SHOW_TIME_MS);
    }
}
