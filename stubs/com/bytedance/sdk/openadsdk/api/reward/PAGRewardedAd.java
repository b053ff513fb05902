// Stand-in for the Pangle (PAG) ads SDK: a rewarded video; shown once, it plays for SHOW_TIME_MS, grants its reward
// and closes (see StandInFullScreenAd).
package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.PAGLoader;
import com.bytedance.sdk.openadsdk.api.StandInFullScreenAd;

public class PAGRewardedAd extends StandInFullScreenAd<PAGRewardedAdInteractionListener> {
    private PAGRewardedAd(String placementId) {
        super(placementId);
    }

    public static void loadAd(String placementId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        PAGLoader.load(placementId, new PAGLoader.Factory<PAGRewardedAd>() {
            @Override
            public PAGRewardedAd create(String id) {
                return new PAGRewardedAd(id);
            }
        }, listener);
    }

    @Override
    protected void dismissing(PAGRewardedAdInteractionListener listener) {
        listener.onUserEarnedReward(new PAGRewardItem(1, ""));
    }
}
