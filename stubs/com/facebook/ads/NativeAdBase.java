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
        StandInLoad.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                AdError error = StandInLoad.check(placementId, config.bid);
                if (error != null) {
                    listener.onError(NativeAdBase.this, error);
                    return;
                }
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
        return loaded ? placementId : null;
    }

    public String getAdSocialContext() {
        return loaded ? placementId : null;
    }

    public String getAdCallToAction() {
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

    public static class NativeLoadAdConfig {
        final NativeAdListener listener;
        final String bid;

        NativeLoadAdConfig(NativeAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;
        private String bid;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeAdLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener, bid);
        }
    }
}
