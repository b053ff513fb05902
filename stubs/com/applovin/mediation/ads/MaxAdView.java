// Stand-in for the AppLovin MAX SDK: a banner ad view. loadAd runs the stand-in mediation; the filled network's
// view is placed inside, and its impression pays revenue. Auto refresh is not run by the stand-in.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.impl.mediation.AdUnitListeners;
import com.applovin.impl.mediation.MediationHost;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout implements MediationHost.Events {
    private final AdUnitListeners<MaxAdViewAdListener> app;
    private final Activity activity;
    private MediationHost.Loaded current;
    private boolean paid;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Activity activity) {
        this(adUnitId, (Context) activity);
    }

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.app = new AdUnitListeners<>(adUnitId);
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    public String getAdUnitId() {
        return app.getAdUnitId();
    }

    public void setListener(MaxAdViewAdListener listener) {
        app.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        app.setRevenueListener(listener);
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        app.setAdReviewListener(listener);
    }

    public void setExtraParameter(String key, String value) {
        app.setExtraParameter(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        app.setLocalExtraParameter(key, value);
    }

    public void loadAd() {
        // Always asks for the BANNER format, so this view never loads MREC sizes, unlike the SDK,
        // whose constructor taking a MaxAdFormat picks the format of the view.
        MediationHost.load(app.getAdUnitId(), MaxAdFormat.BANNER, activity, getContext(), this);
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
        app.clearListeners();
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
        app.loaded(ad);
    }

    @Override
    public void onLoadFailed(MaxError error) {
        app.loadFailed(error);
    }

    @Override
    public void onDisplayed() {
        if (current == null || paid) {
            return;
        }
        paid = true;
        app.displayed(current, false);
    }

    @Override
    public void onDisplayFailed(MaxError error) {
        MaxAdViewAdListener listener = app.listenerFor(current);
        if (listener != null) {
            listener.onAdDisplayFailed(current.ad, error);
        }
    }

    @Override
    public void onClicked() {
        app.clicked(current);
    }

    @Override
    public void onHidden() {
        app.hidden(current);
    }

    @Override
    public void onExpanded() {
        MaxAdViewAdListener listener = app.listenerFor(current);
        if (listener != null) {
            listener.onAdExpanded(current.ad);
        }
    }

    @Override
    public void onCollapsed() {
        MaxAdViewAdListener listener = app.listenerFor(current);
        if (listener != null) {
            listener.onAdCollapsed(current.ad);
        }
    }
}
