/* Stand-in for Facebook Audience Network's rewarded video; see FullScreenAd for how it answers (a play ends completed). */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd {
    private RewardedVideoAdListener listener;

    /**
     * The context is ignored in this stub.
     */
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        load(listener, config.bid);
    }

    @Override
    void played() {
        if (listener == null) return;
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }

    public static class RewardedVideoLoadAdConfig extends StandInLoadConfig<RewardedVideoAdListener> {
        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener, String bid) {
            super(listener, bid);
        }
    }

    public static class RewardedVideoAdLoadConfigBuilder
            extends StandInLoadConfig.Builder<RewardedVideoAdListener, RewardedVideoAdLoadConfigBuilder,
            RewardedVideoLoadAdConfig> {
        @Override
        RewardedVideoLoadAdConfig make(RewardedVideoAdListener listener, String bid) {
            return new RewardedVideoLoadAdConfig(listener, bid);
        }
    }
}
