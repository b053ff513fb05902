// Stand-in for Chartboost Mediation (Helium) SDK: a rewarded ad; load runs the stand-in auction, a shown ad plays for
// SHOW_TIME_MS, grants its reward and closes (see FullscreenAdStandIn).
package com.chartboost.heliumsdk.ad;

import android.content.Context;

public class HeliumRewardedAd extends FullscreenAdStandIn {
    public HeliumRewardedAd(Context context, String placementName, HeliumFullscreenAdListener listener) {
        super(placementName, listener);
    }

    @Override
    void closing(HeliumFullscreenAdListener listener, String placementName) {
        listener.onAdRewarded(placementName);
    }
}
