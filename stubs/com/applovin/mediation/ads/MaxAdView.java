// Stand-in for the AppLovin MAX SDK: a banner ad view. loadAd runs the stand-in mediation; the filled network's
// view is placed inside, and its impression pays revenue. Auto refresh is not run by the stand-in.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.impl.mediation.MediationHost;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout implements MediationHost.Events {
    private final String adUnitId;
    private final Activity activity;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private MediationHost.Loaded current;
    private boolean paid;
    private boolean autoRefresh = true;
    private final Map<String, String> extras = new HashMap<>();
    private final Map<String, Object> localExtras = new HashMap<>();

    public MaxAdView(String adUnitId, Activity activity) {
        this(adUnitId, (Context) activity);
    }

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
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

    public void loadAd() {
        MediationHost.load(adUnitId, MaxAdFormat.BANNER, activity, getContext(), this);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void destroy() {
        if (current != null) {
            current.destroy();
            current = null;
        }
        listener = null;
        revenueListener = null;
        reviewListener = null;
    }

    @Override
    public void onLoaded(MediationHost.Loaded ad) {
        if (current != null) {
            current.destroy();
        }
        current = ad;
        paid = false;
        removeAllViews();
        if (ad.view != null) {
            if (ad.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) ad.view.getParent()).removeView(ad.view);
            }
            addView(ad.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (listener != null) {
            listener.onAdLoaded(ad.ad);
        }
    }

    @Override
    public void onLoadFailed(MaxError error) {
        if (listener != null) {
            listener.onAdLoadFailed(adUnitId, error);
        }
    }

    @Override
    public void onDisplayed() {
        if (current == null || paid) {
            return;
        }
        paid = true;
        if (reviewListener != null && current.ad.getCreativeId() != null && !current.ad.getCreativeId().isEmpty()) {
            reviewListener.onCreativeIdGenerated(current.ad.getCreativeId(), current.ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(current.ad);
        }
    }

    @Override
    public void onDisplayFailed(MaxError error) {
        if (listener != null && current != null) {
            listener.onAdDisplayFailed(current.ad, error);
        }
    }

    @Override
    public void onClicked() {
        if (listener != null && current != null) {
            listener.onAdClicked(current.ad);
        }
    }

    @Override
    public void onHidden() {
        if (listener != null && current != null) {
            listener.onAdHidden(current.ad);
        }
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoCompleted() {
    }

    @Override
    public void onRewarded(MaxReward reward) {
    }

    @Override
    public void onExpanded() {
        if (listener != null && current != null) {
            listener.onAdExpanded(current.ad);
        }
    }

    @Override
    public void onCollapsed() {
        if (listener != null && current != null) {
            listener.onAdCollapsed(current.ad);
        }
    }
}
