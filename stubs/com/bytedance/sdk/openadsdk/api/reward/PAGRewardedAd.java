// Stand-in for the Pangle (PAG) ads SDK: a rewarded video; shown once, it plays for SHOW_TIME_MS and closes.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGBaseAd;
import com.bytedance.sdk.openadsdk.api.PAGLoader;

public class PAGRewardedAd extends PAGBaseAd {
    public static final long SHOW_TIME_MS = 5000;
    private PAGRewardedAdInteractionListener listener;
    private boolean shown;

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

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        PAGLoader.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShowed();
                }
            }
        });
        PAGLoader.MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                PAGRewardedAdInteractionListener l = listener;
                if (l == null) {
                    return;
                }
                if (l instanceof PAGRewardedAdInteractionListener) {
                    ((PAGRewardedAdInteractionListener) l).onUserEarnedReward(new PAGRewardItem(1, ""));
                }
                l.onAdDismissed();
            }
        }, SHOW_TIME_MS);
    }
}
