// Stand-in for the AppLovin MAX SDK: the shared state of a full-screen ad object (interstitial, rewarded, app open):
// its listeners, the loaded ad, and the events it passes on (revenue and creative id are paid at display).
package com.applovin.impl.mediation;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;

import java.util.HashMap;
import java.util.Map;

public class FullscreenAd implements MediationHost.Events {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Activity activity;
    private final Context context;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private MediationHost.Loaded loaded;
    private MediationHost.Loaded showing;
    public final Map<String, Object> localExtras = new HashMap<>();
    public final Map<String, String> extras = new HashMap<>();

    public FullscreenAd(String adUnitId, MaxAdFormat format, Activity activity, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.activity = activity;
        this.context = context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        reviewListener = listener;
    }

    public void loadAd() {
        MediationHost.load(adUnitId, format, activity, context, this);
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        if (loaded == null) {
            onDisplayFailed(MaxAdapterError.AD_NOT_READY);
            return;
        }
        showing = loaded;
        loaded = null;
        MediationHost.show(showing, format, this);
    }

    public void destroy() {
        if (loaded != null) {
            loaded.destroy();
        }
        loaded = null;
        listener = null;
        revenueListener = null;
        reviewListener = null;
    }

    @Override
    public void onLoaded(MediationHost.Loaded ad) {
        loaded = ad;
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
        if (showing == null) {
            return;
        }
        if (reviewListener != null && showing.ad.getCreativeId() != null && !showing.ad.getCreativeId().isEmpty()) {
            reviewListener.onCreativeIdGenerated(showing.ad.getCreativeId(), showing.ad);
        }
        if (listener != null) {
            listener.onAdDisplayed(showing.ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(showing.ad);
        }
    }

    @Override
    public void onDisplayFailed(MaxError error) {
        if (listener != null) {
            listener.onAdDisplayFailed(showing != null ? showing.ad : null, error);
        }
    }

    @Override
    public void onClicked() {
        if (listener != null && showing != null) {
            listener.onAdClicked(showing.ad);
        }
    }

    @Override
    public void onHidden() {
        if (listener != null && showing != null) {
            listener.onAdHidden(showing.ad);
        }
        if (showing != null) {
            showing.destroy();
        }
        showing = null;
    }

    @Override
    public void onVideoStarted() {
        if (listener instanceof MaxRewardedAdListener && showing != null) {
            ((MaxRewardedAdListener) listener).onRewardedVideoStarted(showing.ad);
        }
    }

    @Override
    public void onVideoCompleted() {
        if (listener instanceof MaxRewardedAdListener && showing != null) {
            ((MaxRewardedAdListener) listener).onRewardedVideoCompleted(showing.ad);
        }
    }

    @Override
    public void onRewarded(MaxReward reward) {
        if (listener instanceof MaxRewardedAdListener && showing != null) {
            ((MaxRewardedAdListener) listener).onUserRewarded(showing.ad, reward);
        }
    }

    @Override
    public void onExpanded() {
    }

    @Override
    public void onCollapsed() {
    }
}
