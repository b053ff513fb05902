/* Stand-in for Facebook Audience Network's interstitial; see FullScreenAd for how it answers. */
package com.facebook.ads;

import android.content.Context;

/**
 * Only the placement id is kept; the context is ignored in this stub.
 */
public class InterstitialAd extends FullScreenAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        load(listener, config.bid);
    }

    @Override
    void played() {
        if (listener == null) return;
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
    }

    public static class InterstitialLoadAdConfig extends StandInLoadConfig<InterstitialAdListener> {
        InterstitialLoadAdConfig(InterstitialAdListener listener, String bid) {
            super(listener, bid);
        }
    }

    public static class InterstitialAdLoadConfigBuilder
            extends StandInLoadConfig.Builder<InterstitialAdListener, InterstitialAdLoadConfigBuilder,
            InterstitialLoadAdConfig> {
        @Override
        InterstitialLoadAdConfig make(InterstitialAdListener listener, String bid) {
            return new InterstitialLoadAdConfig(listener, bid);
        }
    }
}
