/*
 * Stand-in for Facebook Audience Network's native ad base: loads a bid payload; its text assets are made from the
 * placement id; a registered view reports the impression when attached and clicks when tapped.
 */
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded = false;
    private boolean destroyed = false;
    private boolean impressed = false;
    private View registered;

    protected NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(final NativeLoadAdConfig config) {
        listener = config.listener;
        StandInLoad.load(this, config.bid, new StandInLoad.Target<NativeAdListener>() {
            @Override
            public NativeAdListener listener() {
                return listener;
            }

            @Override
            public void filled(NativeAdListener listener) {
                loaded = true;
                listener.onAdLoaded(NativeAdBase.this);
                listener.onMediaDownloaded(NativeAdBase.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdvertiserName() {
        // The placement id stands in for the advertiser name and the social context, where the
        // Audience Network SDK gives the text of the served ad.
        return loaded ? placementId : null;
    }

    public String getAdSocialContext() {
        return loaded ? placementId : null;
    }

    public String getAdCallToAction() {
        // The call to action is a fixed text in this stub, not one taken from the ad.
        return loaded ? "Install Now" : null;
    }

    protected void register(View view) {
        registered = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(NativeAdBase.this);
            }
        });
        // The impression is logged as soon as the view is attached to a window, with no check of
        // how much of it is visible.
        if (view.isAttachedToWindow()) {
            impression();
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    impression();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void impression() {
        if (!impressed && listener != null && registered != null) {
            impressed = true;
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        if (registered != null) {
            registered.setOnClickListener(null);
            registered = null;
        }
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    @Override
    public void destroy() {
        unregisterView();
        destroyed = true;
        listener = null;
    }

    public static class NativeLoadAdConfig extends StandInLoadConfig<NativeAdListener> {
        NativeLoadAdConfig(NativeAdListener listener, String bid) {
            super(listener, bid);
        }
    }

    public static class NativeAdLoadConfigBuilder
            extends StandInLoadConfig.Builder<NativeAdListener, NativeAdLoadConfigBuilder, NativeLoadAdConfig> {
        @Override
        NativeLoadAdConfig make(NativeAdListener listener, String bid) {
            return new NativeLoadAdConfig(listener, bid);
        }
    }
}
