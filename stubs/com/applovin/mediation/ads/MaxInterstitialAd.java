// Stand-in for the AppLovin MAX SDK: an interstitial ad, loaded and shown through the stand-in mediation (see
// StandInFullscreenAd).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends StandInFullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, activity, activity);
    }

    public MaxInterstitialAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, context instanceof Activity ? (Activity) context : null, context);
    }

    public void setListener(MaxAdListener listener) {
        ad.setListener(listener);
    }
}
