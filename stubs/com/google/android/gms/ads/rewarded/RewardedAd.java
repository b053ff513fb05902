/*
 * Stand-in for Google Mobile Ads: RewardedAd; load and show as described in FullScreenAd; show gives
 * the reward to the OnUserEarnedRewardListener before the ad is dismissed.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(adUnitId, request, callback, new Factory<RewardedAd>() {
            @Override
            public RewardedAd create(String id) {
                return new RewardedAd(id);
            }
        });
    }

    public RewardItem getRewardItem() {
        return StandInReward.DEFAULT;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showAd(activity, getRewardItem(), listener);
    }
}
