/* Stand-in for Vungle's rewarded video: a play that ends grants the reward before the end. */
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends BaseAd {
    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    public void setAdListener(RewardedAdListener listener) {
        setListener(listener);
    }

    public void play(Context context) {
        playNow();
    }

    @Override
    protected void onPlayed() {
        if (adListener instanceof RewardedAdListener) {
            ((RewardedAdListener) adListener).onAdRewarded(this);
        }
    }
}
