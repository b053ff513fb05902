// Stand-in for the AppLovin MAX SDK: an interstitial ad, loaded and shown through the stand-in mediation.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.impl.mediation.FullscreenAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;

public class MaxInterstitialAd {
    private final FullscreenAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this(adUnitId, activity, activity);
    }

    public MaxInterstitialAd(String adUnitId, Context context) {
        this(adUnitId, context instanceof Activity ? (Activity) context : null, context);
    }

    private MaxInterstitialAd(String adUnitId, Activity activity, Context context) {
        ad = new FullscreenAd(adUnitId, MaxAdFormat.INTERSTITIAL, activity, context);
    }

    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    public void setListener(MaxAdListener listener) {
        ad.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.setRevenueListener(listener);
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        ad.setAdReviewListener(listener);
    }

    public void setExtraParameter(String key, String value) {
        ad.extras.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        ad.localExtras.put(key, value);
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
