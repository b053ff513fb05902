/*
 * Loads and shows a Dravivan interstitial for the DAUInterstitialAdapter base. The SDK's
 * InterstitialAd API is static and keyed by placement id, so the pid parsed in startRequestAd is
 * kept in mPid and reused for the listener, load, readiness check, show and destroy.
 * startRequestAd goes through ZDravivanInitManager.initSDK and loads only from its success
 * callback. After that, the listener turns SDK events into the base class notifications.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;

import com.ads.utils.LogUtil;
import com.dravivan.sdk.ad.interstitial.InterstitialAd;
import com.dravivan.sdk.ad.interstitial.InterstitialAdListener;
import com.dravivan.sdk.ad.utils.error.Error;

public class ZDravivanInterstitialAdapter extends DAUInterstitialAdapter {

    public final static int ADPLAT_ID = 258;
    private static final String TAG = "------ZDravivan Interstitial ";
    /**
     * Placement id taken from the second field of adIdVals; it is null until startRequestAd has
     * parsed it, and every InterstitialAd call depends on it.
     */
    private String mPid;

    public ZDravivanInterstitialAdapter(Context context, SplashAdzConfig mSplashAdzConfig, PlatformWeight adPlatConfig, AdsCallbackConfig baseConfig) {
        super(context, mSplashAdzConfig, adPlatConfig, baseConfig);
    }

    @Override
    public boolean startRequestAd() {
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            log("startRequestAd ");
            // For "a1,p1" appId is "a1" and mPid is "p1"; fewer than two fields fails the request
            // before any SDK call.
            String[] params = adPlatConfig.adIdVals.split(",");
            if (params.length < 2) {
                log("参数配置错误 ");
                return false;
            }
            String appId = params[0];
            mPid = params[1];

            ZDravivanInitManager.getInstance().initSDK(ctx, appId, new AppBaseInitManager.OnInitListener() {
                @Override
                public void onInitSucceed(Object o) {
                    loadInter();
                }

                @Override
                public void onInitFail(Object o) {
                    notifyRequestAdFail("init fail");
                }
            });
            // True only means the request has started; load success or failure arrives later
            // through mInterstitialAdListener.
            return true;
        } else {
            return false;
        }
    }

    private void loadInter() {
        // The listener is registered for this pid before loadAd, so the load callbacks reach it.
        InterstitialAd.setAdListener(mPid, mInterstitialAdListener);
        InterstitialAd.loadAd(mPid);
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoadSuccess(String pid) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(String pid, Error error) {
            String msg = "";
            if (error != null) {
                msg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed " + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdDisplayed(String pid) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(String pid, Error error) {
            String msg = "";
            if (error != null) {
                msg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdDisplayFailed " + msg);
            // A display failure is reported with code 0 and also as a close, so the caller sees
            // the ad end as well as the error.
            notifyShowAdError(0, msg);
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(String pid) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(String pid) {
            log("onAdClosed ");
            notifyCloseAd();
        }
    };

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Readiness is checked on the UI thread just before showing; if the ad is not
                    // ready, nothing is shown or reported.
                    if (isLoaded()) {
                        InterstitialAd.showAd(mPid);

                    }
                }
            });
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the SDK's ad for mPid and drops this adapter's listener reference.
        InterstitialAd.destroy(mPid);
        mInterstitialAdListener = null;
    }

    @Override
    public boolean isLoaded() {
        return InterstitialAd.isReady(mPid);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platformId + TAG + msg);
    }

}
