/*
 * Stand-in for Google Mobile Ads: InterstitialAd; load and show as described in FullScreenAd.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * This stub ignores the context, which the SDK's load uses to fetch the ad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        load(adUnitId, request, callback, new Factory<InterstitialAd>() {
            @Override
            public InterstitialAd create(String id) {
                return new InterstitialAd(id);
            }
        });
    }

    public void show(Activity activity) {
        showAd(activity, null, null);
    }
}
