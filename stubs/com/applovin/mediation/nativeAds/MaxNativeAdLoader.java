// Stand-in for the AppLovin MAX SDK: loads native ads through the stand-in mediation and renders them into a
// publisher view (the impression pays revenue).
package com.applovin.mediation.nativeAds;

import android.app.Activity;
import android.content.Context;

import com.applovin.impl.mediation.MediationHost;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader implements MediationHost.Events {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdReviewListener reviewListener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd lastAd;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        reviewListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        MediationHost.load(adUnitId, MaxAdFormat.NATIVE, context instanceof Activity ? (Activity) context : null, context, this);
    }

    /** Renders a loaded ad into the view; false when the ad is not a native ad of this loader. */
    public boolean render(MaxNativeAdView view, MaxAd ad) {
        // Puts no asset into the view: it only fires the review and revenue listeners and returns
        // true, while the SDK's render fills the binder's views with the ad's title, body, icon,
        // media and call to action.
        if (view == null || ad == null || ad.getNativeAd() == null) {
            return false;
        }
        if (reviewListener != null && ad.getCreativeId() != null && !ad.getCreativeId().isEmpty()) {
            reviewListener.onCreativeIdGenerated(ad.getCreativeId(), ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        return true;
    }

    public void destroy(MaxAd ad) {
        if (ad == lastAd) {
            lastAd = null;
        }
    }

    public void destroy() {
        listener = null;
        lastAd = null;
    }

    @Override
    public void onLoaded(MediationHost.Loaded ad) {
        lastAd = ad.ad;
        if (listener != null) {
            listener.onNativeAdLoaded(null, ad.ad);
        }
    }

    @Override
    public void onLoadFailed(MaxError error) {
        if (listener != null) {
            listener.onNativeAdLoadFailed(adUnitId, error);
        }
    }

    @Override
    public void onClicked() {
        if (listener != null && lastAd != null) {
            listener.onNativeAdClicked(lastAd);
        }
    }
}
