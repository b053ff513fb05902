/*
 * Interstitial adapter that serves one ironSource demand-only instance through
 * IronsourceInitManager. startRequestAd reads the "appKey,instanceId" config and refuses when
 * mediation mode holds the SDK. After init it asks the manager to load, passing this adapter's
 * listener. The manager's forwarded SDK events become the base class's notify calls. isLoaded and
 * startShowAd query the SDK directly with the stored instance ID.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ads.utils.AdsLog;

/**
 * android 广告分发平台 ironsource adapter
 */
public class IronsourceInterstitialAdapter extends DAUInterstitialAdapter {

    // 平台常量
    public static final int ADPLAT_ID = 647;
    /**
     * Second config field. startRequestAd sets it, and isLoaded and startShowAd read it, so it is
     * null before the first request.
     */
    private String mInstanceID;

    // 构造函数
    public IronsourceInterstitialAdapter(Context context, SplashAdzConfig splashAdzConfig, PlatformWeight adPlatConfig, AdsCallbackConfig interSlot) {
        super(context, splashAdzConfig, adPlatConfig, interSlot);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    private void log(String msg) {
        // The tag includes the platform ID so that logs from different configs can be told apart.
        String tag = adPlatConfig.platformId + "------Ironsource interstitial ";
        AdsLog.LogDByDebug(tag + msg);
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // A timeout only finishes this adapter; the manager keeps this ID's entry until an SDK
        // terminal event removes it.
        finish();
    }

    // 启动广告
    @Override
    public boolean startRequestAd() {
        // 配置参数格式: appKey,instanceId
        String unpackedInfo[] = adPlatConfig.adIdVals.split(",");
        // Example: "abc,inst1" gives app key "abc" and instance "inst1", while "abc" alone has one
        // field and is rejected. Any fields after the second are ignored.
        if (unpackedInfo.length < 2) {
            return false;
        }

        String appKey = unpackedInfo[0];
        mInstanceID = unpackedInfo[1];
        log("广告开始 pid : " + mInstanceID);

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(mInstanceID)) {
            return false;
        }

        // ctx is cast to Activity, so the adapter expects an Activity context; a finishing
        // Activity also refuses the request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Mediation mode rules out demand-only loads, so the request fails here at once instead of
        // later through the manager's mode check.
        if (IronsourceInitManager.getInstance().isMediationMode()) {
            return false;
        }
        // On success, loading goes through the manager's busy check and registration. The method
        // returns true once the request is handed off, and the result arrives later through
        // listener.
        IronsourceInitManager.getInstance().initSDK(ctx, appKey, new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("广告开始请求");
                IronsourceInitManager.getInstance().loadInterstitial(mInstanceID, listener);
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
                notifyRequestAdFail("init fail");
            }
        });
        return true;

    }

    // 开始展示
    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows only when the SDK reports this instance ready. It calls the SDK directly
                // rather than IronsourceInitManager.showInterstitial, and any exception from the
                // show is only logged.
                if (IronSource.isISDemandOnlyInterstitialReady(mInstanceID)) {
                    try {
                        IronSource.showISDemandOnlyInterstitial(mInstanceID);
                    } catch (Exception e) {
                        log("show error:" + e.toString());
                    }
                }
            }
        });
    }

    // 是否加载完成
    @Override
    public boolean isLoaded() {
        return IronSource.isISDemandOnlyInterstitialReady(mInstanceID);
    }


    /**
     * Receives the events the manager forwards for this adapter's instance. A show failure is
     * reported as both a show error and a close, so the base class treats the ad as finished.
     */
    IronsourceInitManager.IronsourceInterListener listener = new IronsourceInitManager.IronsourceInterListener() {
        @Override
        public void onAdFailedToLoad(int code, String msg) {

        }

        @Override
        public void onInterstitialAdReady(String instanceId) {
            log("onInterstitialAdReady:" + instanceId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
            log("onInterstitialAdLoadFailed:" + instanceId + " error:" + ironSourceError.getErrorMessage());
            notifyRequestAdFail(ironSourceError.getErrorMessage());
        }

        @Override
        public void onAdFailedToShow(int code, String msg) {

        }

        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
            log("onInterstitialAdShowFailed:" + instanceId + " error:" + ironSourceError.getErrorMessage());
            notifyShowAdError(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
            notifyCloseAd();
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            log("onInterstitialAdClicked:" + instanceId);
            notifyClickAd();
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            log("onInterstitialAdOpened:" + instanceId);
            notifyShowAd();
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            log("onInterstitialAdClosed:" + instanceId);
            notifyCloseAd();
        }
    };
}
