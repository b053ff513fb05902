// Stand-in for Chartboost Mediation (Helium) SDK: an interstitial; load runs the stand-in auction, a shown ad plays for
// SHOW_TIME_MS and closes (see FullscreenAdStandIn).
package com.chartboost.heliumsdk.ad;

import android.content.Context;

public class HeliumInterstitialAd extends FullscreenAdStandIn {
    public HeliumInterstitialAd(Context context, String placementName, HeliumFullscreenAdListener listener) {
        super(placementName, listener);
    }
}
