/*
 * Stand-in for Google Mobile Ads: the common part of the stand-in's full-screen ads (interstitial,
 * rewarded, rewarded interstitial, app open). Loads answer on the main Looper: an empty unit id fails
 * with a LoadAdError, any other succeeds. show() reports shown, impression and the paid event, gives the
 * reward (rewarded kinds) and then dismisses; a second show or a show without an Activity fails.
 */
package com.google.android.gms.ads;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = StandInAds.newResponse(adUnitId);
    }

    /** Answers callback on the main Looper with the ad made by factory, or with the error of an empty unit id. */
    protected static <T extends FullScreenAd> void load(final String adUnitId, final AdRequest request,
            final AdLoadCallback<T> callback, final Factory<T> factory) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                LoadAdError error = request == null
                        ? new LoadAdError(StandInAds.ERROR_CODE_INVALID_REQUEST, "Invalid request: no AdRequest", StandInAds.DOMAIN, null)
                        : StandInAds.checkUnit(adUnitId);
                if (error != null) {
                    callback.onAdFailedToLoad(error);
                } else {
                    callback.onAdLoaded(factory.create(adUnitId));
                }
            }
        });
    }

    protected interface Factory<T> {
        T create(String adUnitId);
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    protected void showAd(final Activity activity, final RewardItem reward, final OnUserEarnedRewardListener rewardListener) {
        final boolean again = shown;
        shown = true;
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback cb = fullScreenContentCallback;
                if (again || activity == null) {
                    if (cb != null) {
                        cb.onAdFailedToShowFullScreenContent(new AdError(StandInAds.ERROR_CODE_SHOW_FAILED,
                                again ? "The ad has already been shown." : "No activity to show the ad in.", StandInAds.DOMAIN));
                    }
                    return;
                }
                if (cb != null) {
                    cb.onAdShowedFullScreenContent();
                    cb.onAdImpression();
                }
                if (onPaidEventListener != null) {
                    onPaidEventListener.onPaidEvent(StandInAds.impressionValue());
                }
                if (rewardListener != null && reward != null) {
                    rewardListener.onUserEarnedReward(reward);
                }
                StandInAds.post(new Runnable() {
                    @Override
                    public void run() {
                        FullScreenContentCallback c = fullScreenContentCallback;
                        if (c != null) {
                            c.onAdDismissedFullScreenContent();
                        }
                    }
                });
            }
        });
    }
}
