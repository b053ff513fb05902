/*
 * Loads and shows a rewarded video through the PAG rewarded API. startRequestAd splits adIdVals
 * into an app id and a placement id, initialises the SDK through TTInitManager and on success
 * loads with loadListener; a loaded ad is stored and isloaded is set. startShowAd attaches
 * interactionListener and shows the ad on the UI thread only when an ad is held and the flag is
 * set. The listener turns start, click, reward, reward failure and close events into the base
 * class's video notices.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;

@Keep
public class TTAdExpressVideoAdapter extends DAUVideoAdapter {
    public static final int ADPLAT_ID = 681;//平台id
    private PAGRewardedAd mTTRewardVideoAd;
    /**
     * An instance field, unlike the static tags of the interstitial adapters; log rebuilds it from
     * platformId on every call.
     */
    private String TAG = ADPLAT_ID + "------TTAd Express Video ";
    private boolean isloaded = false;
    private long mTime;
    private boolean isRewardVerify = false;


    public TTAdExpressVideoAdapter(Context context, BannerAdzConfig sdkcfg, PlatformWeight platCfg,
                                   AdLoadCallback extAdListener
    ) {
        super(context, sdkcfg, platCfg, extAdListener);
    }

    private void log(String msg) {
        TAG = adPlatConfig.platformId + "------TTAd Express Video ";
        com.ads.utils.AdsLog.LogDByDebug(TAG + msg);
    }

    /**
     * Empty: a timeout here neither logs nor finishes, and the load callbacks do not check
     * isTimeOut, so a late result is still reported.
     */
    @Override
    public void requestTimeOut() {

    }


    @Override
    public boolean startRequestAd() {
        log("广告开始 adPlatConfig.platformId : " + adPlatConfig.platformId);
        isloaded = false;
        String platIdsStr = adPlatConfig.adIdVals;

        String[] ids = platIdsStr.split(",");
        if (ids.length < 2) {
            return false;
        }
        final String appid = ids[0];
        final String pid = ids[1];

        log("appid : " + appid);
        log("pid : " + pid);

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
            return false;
        }

        // The rewarded load is requested only after init succeeds; an init failure is reported as a
        // request failure.
        TTInitManager.getInstance().initSDK(ctx, appid, new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object object) {
                PAGRewardedAd.loadAd(pid, new PAGRewardedRequest(), loadListener);
            }

            @Override
            public void onInitFail(Object object) {
                notifyRequestAdFail("init fail");
            }
        });

        return true;
    }

    PAGRewardedAdLoadListener loadListener = new PAGRewardedAdLoadListener() {
        @Override
        public void onError(int i, String s) {
            // ctx must be an Activity for the cast; results are ignored once it is null or
            // finishing.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            String msg = "paramInt : " + i + " paramString : " + s;
            log(" 请求失败 msg : " + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdLoaded(PAGRewardedAd ttRewardVideoAd) {
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            log(" ==onAdLoaded==  ");
            // The field is assigned before the null check, so a null result also clears any ad
            // held from an earlier load.
            mTTRewardVideoAd = ttRewardVideoAd;
            if (mTTRewardVideoAd == null) {
                log(" mTTRewardVideoAd is null request failed");
                notifyRequestAdFail(" request failed");
                return;
            }
            // Here the flag is set before success is notified, so isLoaded already returns true
            // during the notice.
            isloaded = true;
            notifyRequestAdSuccess();
        }

    };

    @Override
    public void startShowAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both conditions are needed: after onFinishClearCache the ad is still held but
                // the flag is false, so nothing is shown.
                if (mTTRewardVideoAd != null && isloaded) {
                    mTTRewardVideoAd.setAdInteractionListener(interactionListener);
                    mTTRewardVideoAd.show((Activity) ctx);
                }
            }
        });

    }

    PAGRewardedAdInteractionListener interactionListener = new PAGRewardedAdInteractionListener() {

        @Override
        public void onAdShowed() {
            log(" onAdShowed 展示广告");
            // Start and click notices are skipped once the Activity is finishing; dismiss, reward
            // and reward failure are always forwarded.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyVideoStarted();
        }

        @Override
        public void onAdDismissed() {
            log(" onAdDismissed 关闭广告");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdClicked() {
            log(" onAdClicked 点击广告");
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyClickAd();
        }

        @Override
        public void onUserEarnedReward(PAGRewardItem pagRewardItem) {
            log(" onUserEarnedReward 视频奖励");
            // Completion is reported before the reward, and the reward is passed on with an empty
            // string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onUserEarnedRewardFail(int i, String s) {
            log(" onUserEarnedRewardFail 视频播放错误");

            // A reward failure is passed on as a show error with the SDK's code and message.
            notifyShowAdError(i, s);
        }
    };

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    /**
     * Clears only the flag; the ad reference stays until the next load result replaces it.
     */
    @Override
    public void onFinishClearCache() {
        isloaded = false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

}
