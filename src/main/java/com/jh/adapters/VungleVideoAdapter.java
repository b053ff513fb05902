/*
 * Loads and shows a Vungle rewarded video from a configured app id and placement id, without
 * bidding. startRequestAd validates the ids and the Activity, then starts SDK initialisation
 * through VungleInitManager, and loadAd runs from the init callback. startShowAd plays the ad on
 * the UI thread when isLoaded holds. Listener events map to the base class video notifications: an
 * impression starts the video, a reward reports completion and then the reward, and an end or a
 * play failure closes it.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ads.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleError;

public class VungleVideoAdapter extends DAUVideoAdapter {

    public final static int ADPLAT_ID = 111;
    private String placementId = null; // 代码位ID
    private RewardedAd mRewardedAd;


    @Override
    public void requestTimeOut() {
        // A timeout is only logged; a load already started can still complete later.
        log("requestTimeOut 请求超时");
    }

    public VungleVideoAdapter(Context context, BannerAdzConfig adzConfig, PlatformWeight adPlatConfig, AdLoadCallback adLoadCallback) {
        super(context, adzConfig, adPlatConfig, adLoadCallback);
    }

    @Override
    public boolean startRequestAd() {
        String[] adStrArray = adPlatConfig.adIdVals.split(",");
        // For "appA,pid1" appId is "appA" and placementId is "pid1". "appA" or "appA," yields one
        // part and returns false.
        if (adStrArray.length < 2) {
            return false;
        }

        String appId = adStrArray[0];
        placementId = adStrArray[1];
        log("广告开始 appId：" + appId + " placementId:" + placementId);
        // Catches input such as ",pid1", where split keeps the leading empty app id.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }

        // This check comes after the id checks, so bad ids fail the request first, even without an
        // Activity.
        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // The load waits for SDK init to succeed. An init failure is reported as a request
        // failure. true is returned once init has been started, not once an ad has loaded.
        VungleInitManager.getInstance().initSDK(ctx, appId, new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object result) {
                loadAd();
            }

            @Override
            public void onInitFail(Object result) {
                notifyRequestAdFail("init fail");
            }
        });

        return true;
    }

    private void loadAd() {
        // Creates a new RewardedAd on each load, using the placementId that startRequestAd stored.
        mRewardedAd = new RewardedAd(ctx, placementId, new AdConfig());
        mRewardedAd.setAdListener(mRewardedAdListener);
        // No bid payload is passed, unlike the S2S video adapter that loads with adMarkup.
        mRewardedAd.load(null);
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // ctx is cast to Activity. Playback is skipped when the Activity is finishing or when no
        // playable ad is held.
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isLoaded()) {
                        mRewardedAd.play(ctx);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }


    private RewardedAdListener mRewardedAdListener = new RewardedAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // The creative id falls back to an empty string when baseAd is null.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            // 广告请求成功，并且OK
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // 调用广告展示回调接口
            notifyVideoStarted();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            // The end of playback closes the video whether or not onAdRewarded fired.
            notifyCloseVideoAd();

        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {
            log("onAdRewarded ");
            // Completion is reported before the reward, and the reward carries an empty string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay " + vungleError.getErrorMessage());
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
            // A play failure is reported as a show error and then as a close.
            notifyCloseVideoAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getErrorMessage());
        }
    };

    @Override
    public boolean isLoaded() {
        // False until loadAd has run, and false while the SDK reports the ad as not playable.
        return mRewardedAd != null && mRewardedAd.canPlayAd();

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platformId + "------Vungle Video " + msg);
    }
}
