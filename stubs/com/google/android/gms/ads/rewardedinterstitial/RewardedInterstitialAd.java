/*
 * Stand-in for Google Mobile Ads: RewardedInterstitialAd; load and show as described in FullScreenAd;
 * show gives the reward to the OnUserEarnedRewardListener before the ad is dismissed.
 */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.StandInReward;

public class RewardedInterstitialAd extends FullScreenAd {
    private RewardedInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        load(adUnitId, request, callback, new Factory<RewardedInterstitialAd>() {
            @Override
            public RewardedInterstitialAd create(String id) {
                return new RewardedInterstitialAd(id);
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
