// Stand-in for the AppLovin MAX SDK (part of the stand-in only, no class of the SDK): what MaxInterstitialAd,
// MaxRewardedAd and MaxAppOpenAd share; each passes its calls on to a FullscreenAd of its format, which loads and shows
// through the stand-in mediation.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.impl.mediation.FullscreenAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;

abstract class StandInFullscreenAd {
    final FullscreenAd ad;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format, Activity activity, Context context) {
        ad = new FullscreenAd(adUnitId, format, activity, context);
    }

    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.setRevenueListener(listener);
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        ad.setAdReviewListener(listener);
    }

    public void setExtraParameter(String key, String value) {
        ad.setExtraParameter(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        ad.setLocalExtraParameter(key, value);
    }

    public void loadAd() {
        ad.loadAd();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd() {
        ad.showAd();
    }

    public void destroy() {
        ad.destroy();
    }
}
