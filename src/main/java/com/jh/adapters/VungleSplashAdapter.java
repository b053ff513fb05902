/*
 * Loads and shows a Vungle interstitial as a splash ad from a configured app id and placement id,
 * without bidding. startRequestAd checks the Activity and the comma-separated ids, then loadAd
 * creates an InterstitialAd and loads it with no markup. When the load succeeds, the listener
 * reports success and then calls startShowAd, which plays the ad on the UI thread if it is still
 * playable. Play events go to the base class splash notifications.
 */
package com.jh.adapters;

import AdCallbacks.AdsConfigParams;

import ads.config.model.InterstitialAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ads.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

public class VungleSplashAdapter extends DAUSplashAdapter {

    public final static int ADPLAT_ID = 111;
    private final static String TAG = "------Vungle Splash ";
    private String mPid;
    private InterstitialAd mInterstitialAd;

    public VungleSplashAdapter(ViewGroup viewGroup, Context context, InterstitialAdzConfig interstitialAdzConfig, PlatformWeight platformWeight, AdsConfigParams adsConfigParams) {
        super(viewGroup, context, interstitialAdzConfig, platformWeight, adsConfigParams);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 超时");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        // ctx is cast to Activity. A missing or finishing Activity fails the request before any id
        // is parsed.
        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return false;
        }

        String[] adStrArray = adPlatConfig.adIdVals.split(",");
        // For "appA,pid1" appId is "appA" and mPid is "pid1". A trailing comma, as in "appA,",
        // leaves one part because split drops trailing empty strings, so false is returned.
        if (adStrArray.length < 2) {
            return false;
        }

        String appId = adStrArray[0];
        mPid = adStrArray[1];
        log("广告开始 appId：" + appId + " placementId:" + mPid);
        // Catches input such as ",pid1", where split keeps the leading empty app id.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            log("ID 填写异常");
            return false;
        }

        loadAd();
        return true;
    }

    private void loadAd() {
        mInterstitialAd = new InterstitialAd(ctx, mPid, new AdConfig());
        mInterstitialAd.setAdListener(mInterstitialAdListener);
        // No bid payload is passed, unlike the S2S adapters that load with adMarkup.
        mInterstitialAd.load(null);
    }

    @Override
    public void startShowAd() {
        // Only a null context is checked here, but showSplashAd still plays nothing unless
        // isLoaded holds.
        if (ctx == null) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSplashAd();
            }
        });
    }

    private void showSplashAd() {
        if (isLoaded()) {
            log("showSplashAd ");
            mInterstitialAd.play(ctx);
        }
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoad ");
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            // Success is reported before the ad is shown.
            notifyRequestAdSuccess();
            startShowAd();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            // 视频开始播放
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // 调用广告展示回调接口
            notifyShowAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            // 调用点击回调接口
            log("onAdClick ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay " + vungleError.getErrorMessage());
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
            // A play failure is reported as a show error and then as a close, so the splash flow
            // still ends.
            notifyCloseAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            // 广告请求失败
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getErrorMessage());
        }
    };

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platformId + TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        // False before loadAd runs, and false while the SDK reports the ad as not playable.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }
}
