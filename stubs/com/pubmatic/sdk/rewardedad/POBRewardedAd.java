// Stand-in for the PubMatic OpenWrap SDK: a full-screen (Rewarded) ad for an ad unit. loadAd answers on the main
// thread (an empty ad unit fails with INVALID_REQUEST, any other is received); show opens the ad, which closes
// itself after SHOW_TIME_MS, granting its reward first (see StandInFullScreenAd).
package com.pubmatic.sdk.rewardedad;

import android.content.Context;

import com.pubmatic.sdk.common.StandInFullScreenAd;
import com.pubmatic.sdk.openwrap.core.POBReward;

public class POBRewardedAd extends StandInFullScreenAd<POBRewardedAd, POBRewardedAd.POBRewardedAdListener> {
    public POBRewardedAd(Context context, String adUnitId) {
        super(adUnitId);
    }

    @Override
    protected void closing(POBRewardedAdListener listener) {
        listener.onReceiveReward(this, new POBReward("", 0));
    }

    public abstract static class POBRewardedAdListener extends StandInFullScreenAd.Listener<POBRewardedAd> {
        public void onReceiveReward(POBRewardedAd ad, POBReward reward) {
        }
    }
}
