// Stand-in for the PubMatic OpenWrap SDK: a full-screen (Interstitial) ad for an ad unit. loadAd answers on the main
// thread (an empty ad unit fails with INVALID_REQUEST, any other is received); show opens the ad, which closes
// itself after SHOW_TIME_MS (see StandInFullScreenAd).
package com.pubmatic.sdk.openwrap.interstitial;

import android.content.Context;

import com.pubmatic.sdk.common.StandInFullScreenAd;

public class POBInterstitial extends StandInFullScreenAd<POBInterstitial, POBInterstitial.POBInterstitialListener> {
    public POBInterstitial(Context context, String adUnitId) {
        super(adUnitId);
    }

    public abstract static class POBInterstitialListener extends StandInFullScreenAd.Listener<POBInterstitial> {
    }
}
