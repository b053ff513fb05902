/*
 * Stand-in for Amazon Publisher Services (APS): DTBAdInterstitialListener, the events of a
 * full-screen APS ad.
 */
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdInterstitialListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdLeftApplication(View view);

    void onAdClosed(View view);

    void onAdOpen(View view);

    default void onAdError(View view) {
    }

    void onAdClicked(View view);

    void onImpressionFired(View view);

    void onVideoCompleted(View view);
}
