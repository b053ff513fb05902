// Stand-in for the AppLovin MAX SDK: the shared state of a full-screen ad object (interstitial, rewarded, app open):
// its listeners (see AdUnitListeners), the loaded ad, and the events it passes on (revenue and creative id are paid at
// display).
package com.applovin.impl.mediation;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;

public class FullscreenAd extends AdUnitListeners<MaxAdListener> implements MediationHost.Events {
    private final MaxAdFormat format;
    private final Activity activity;
    private final Context context;
    private MediationHost.Loaded loaded;
    private MediationHost.Loaded showing;

    public FullscreenAd(String adUnitId, MaxAdFormat format, Activity activity, Context context) {
        super(adUnitId);
        this.format = format;
        this.activity = activity;
        this.context = context;
    }

    public void loadAd() {
        MediationHost.load(getAdUnitId(), format, activity, context, this);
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
        clearListeners();
    }

    @Override
    public void onLoaded(MediationHost.Loaded ad) {
        loaded = ad;
        loaded(ad);
    }

    @Override
    public void onLoadFailed(MaxError error) {
        loadFailed(error);
    }

    @Override
    public void onDisplayed() {
        if (showing != null) {
            displayed(showing, true);
        }
    }

    @Override
    public void onDisplayFailed(MaxError error) {
        MaxAdListener listener = listener();
        if (listener != null) {
            listener.onAdDisplayFailed(showing != null ? showing.ad : null, error);
        }
    }

    @Override
    public void onClicked() {
        clicked(showing);
    }

    @Override
    public void onHidden() {
        hidden(showing);
        if (showing != null) {
            showing.destroy();
        }
        showing = null;
    }

    @Override
    public void onVideoStarted() {
        MaxRewardedAdListener listener = rewardedListener();
        if (listener != null) {
            listener.onRewardedVideoStarted(showing.ad);
        }
    }

    @Override
    public void onVideoCompleted() {
        MaxRewardedAdListener listener = rewardedListener();
        if (listener != null) {
            listener.onRewardedVideoCompleted(showing.ad);
        }
    }

    @Override
    public void onRewarded(MaxReward reward) {
        MaxRewardedAdListener listener = rewardedListener();
        if (listener != null) {
            listener.onUserRewarded(showing.ad, reward);
        }
    }

    /** The listener of a rewarded ad while one is showing, else null. */
    private MaxRewardedAdListener rewardedListener() {
        MaxAdListener listener = listenerFor(showing);
        return listener instanceof MaxRewardedAdListener ? (MaxRewardedAdListener) listener : null;
    }
}
