/* Stand-in for Vungle's full-screen interstitial. */
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {
    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    public void setAdListener(InterstitialAdListener listener) {
        setListener(listener);
    }

    /**
     * Ignores the context and opens no screen, unlike Vungle, which plays the ad full screen.
     */
    public void play(Context context) {
        playNow();
    }
}
