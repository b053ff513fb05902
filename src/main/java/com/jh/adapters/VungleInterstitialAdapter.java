/*
 * Loads and shows a Vungle interstitial whose ad unit config holds "appId,placementId".
 * startRequestAd splits and checks the two ids and keeps placementId in a field. It then asks
 * VungleInitManager to initialize the SDK, and loadAd runs only from the init-success callback.
 * The SDK listener turns load, impression, click, end and failure events into the base adapter's
 * notify calls. startShowAd plays the ad on the UI thread, but only when isLoaded confirms the SDK
 * can play it.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ads.utils.AdsLog;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

/**
 * 备注：注意，配置广告单元id时，appId和placementId以逗号分隔填写
 */
public class VungleInterstitialAdapter extends DAUInterstitialAdapter {
    // 渠道ID
    public static final int ADPLAT_ID = 111;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by startRequestAd before loadAd reads it, so loadAd must never run before a request has
     * parsed the ids.
     */
    private String placementId = null;

    public VungleInterstitialAdapter(Context context, SplashAdzConfig mPlatConfig, PlatformWeight abstractPlatformConfig, AdsCallbackConfig callbackConfig) {
        super(context, mPlatConfig, abstractPlatformConfig, callbackConfig);
    }

    @Override
    /**
     * 开始请求广告
     */
    public boolean startRequestAd() {

        // String.split drops trailing empty strings, so "abc," gives one element and fails the
        // length check. ",xyz" gives ids[0] = "" and fails the empty check below.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }

        String appId = ids[0];
        placementId = ids[1];
        log("广告开始 appId：" + appId + " placementId:" + placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }

        // ctx must be an Activity; any other Context throws ClassCastException at this cast.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        VungleInitManager.getInstance().initSDK(ctx, appId, new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object object) {
                loadAd();
            }

            @Override
            public void onInitFail(Object object) {
                log("onInitFail");
                notifyRequestAdFail("init fail");
            }
        });
        // true only means the request started; the outcome arrives later through the listener's
        // notify calls.
        return true;
    }

    private void loadAd(){

        // Each load builds a new InterstitialAd with a default AdConfig, replacing any earlier
        // instance.
        mInterstitialAd = new InterstitialAd(ctx, placementId, new AdConfig());
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                log("onAdLoad ");
                String creId = "";
                if (baseAd !=null){
                    creId = baseAd.getCreativeId();
                }
                // The creative id is stored before success is reported, so it is already set when
                // the success notification goes out.
                setCreativeId(creId);
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {

            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                log("onAdEnd ");
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                log("onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {

            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                log("onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToLoad "+vungleError.getErrorMessage());
                notifyRequestAdFail(vungleError.getErrorMessage());
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToPlay "+vungleError.getErrorMessage());
                notifyShowAdError(vungleError.getCode(),vungleError.getErrorMessage());
                // A play failure also reports a close, so the caller sees the ad end after the
                // show error.
                notifyCloseAd();
            }

        });
        // Loads with no markup, unlike the bidding banner, which loads with the bid payload.
        mInterstitialAd.load(null);

    }

    // 展示广告
    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return ;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the UI thread because the ad may have become unplayable between the
                // call and the posted run.
                if (isLoaded()) {
                    mInterstitialAd.play(ctx);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // False until loadAd has created the ad and the SDK reports it playable.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 超时");
    }

    private void log(String msg) {
        // Prefixes each message with the platform id so log lines from several adapters can be
        // told apart.
        String tag = adPlatConfig.platformId + "------Vungle Interstitial ";
        AdsLog.LogDByDebug(tag + msg);
    }
}
