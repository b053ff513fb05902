// Stand-in for the AppLovin MAX SDK (part of the stand-in only, no class of the SDK): what every MAX ad object (the
// banner MaxAdView, and the full-screen ads through FullscreenAd) keeps for the app - its ad unit, listener, revenue and
// review listeners and extra parameters - and the events it passes on to them alike.
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class AdUnitListeners<L extends MaxAdListener> {
    private final String adUnitId;
    private L listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private final Map<String, Object> localExtras = new HashMap<>();
    private final Map<String, String> extras = new HashMap<>();

    public AdUnitListeners(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        reviewListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extras.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtras.put(key, value);
    }

    public L listener() {
        return listener;
    }

    /** The listener, or null when there is none or no ad (null) to tell it of. */
    public L listenerFor(MediationHost.Loaded ad) {
        return ad == null ? null : listener;
    }

    /** Drops the listeners (the ad object is destroyed). */
    public void clearListeners() {
        listener = null;
        revenueListener = null;
        reviewListener = null;
    }

    public void loaded(MediationHost.Loaded ad) {
        if (listener != null) {
            listener.onAdLoaded(ad.ad);
        }
    }

    public void loadFailed(MaxError error) {
        if (listener != null) {
            listener.onAdLoadFailed(adUnitId, error);
        }
    }

    /**
     * A displayed ad pays out: its creative id (when the network gave one) goes to the review listener, the display to
     * the listener (when tellListener), then its revenue to the revenue listener.
     */
    public void displayed(MediationHost.Loaded ad, boolean tellListener) {
        String creativeId = ad.ad.getCreativeId();
        if (reviewListener != null && creativeId != null && !creativeId.isEmpty()) {
            reviewListener.onCreativeIdGenerated(creativeId, ad.ad);
        }
        if (tellListener && listener != null) {
            listener.onAdDisplayed(ad.ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad.ad);
        }
    }

    public void clicked(MediationHost.Loaded ad) {
        if (listener != null && ad != null) {
            listener.onAdClicked(ad.ad);
        }
    }

    public void hidden(MediationHost.Loaded ad) {
        if (listener != null && ad != null) {
            listener.onAdHidden(ad.ad);
        }
    }
}
