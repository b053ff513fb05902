/*
 * Loads and shows a myTarget interstitial for the DAU interstitial contract. startRequestAd reads
 * the slot id from the config and initializes the SDK. Only on init success does it build and load
 * an InterstitialAd. The listener reports load, failure, display, dismiss and click to the base
 * class. startShowAd displays the ad on the UI thread when isLoaded allows it, and
 * onFinishClearCache destroys the ad and drops the listener.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ads.utils.LogUtil;
import com.my.target.ads.InterstitialAd;
import com.my.target.common.models.IAdLoadingError;

@Keep
public class MytargetInterstitialAdapter extends DAUInterstitialAdapter {

    private InterstitialAd interstitialAd;
    private boolean mAdReady = false;
    public static final int ADPLAT_ID = 726;

    public MytargetInterstitialAdapter(Context ctx, SplashAdzConfig adzConfig, PlatformWeight platconfig, AdsCallbackConfig adListener) {
        super(ctx, adzConfig, platconfig, adListener);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

        if (interstitialAd != null){
            interstitialAd.destroy(); //Destruction of resources
            interstitialAd = null;
        }

        if (listener != null){
            listener = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // The slot id is the second comma-separated entry and must parse as an int, so "a,456"
        // gives 456. A non-numeric value makes parseInt throw in the init callback.
        String[] strs = adPlatConfig.adIdVals.split(",");
        if (strs.length < 2){
            return false;
        }
        String mPid = strs[1];
        if (TextUtils.isEmpty(mPid)){
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }
        // The request returns true before init or loading completes. onInitFail does nothing, so
        // no failure is reported on that path.
        MytargetInitManager.getInstance().initSDK(ctx,"", new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object msg) {
                // The Activity is checked again, because the init callback may run after it has
                // started finishing.
                if (ctx != null && !((Activity) ctx).isFinishing()){
                    // Any earlier ad is destroyed first, so the adapter holds only one
                    // InterstitialAd.
                    if (interstitialAd != null) {
                        interstitialAd.destroy();
                        interstitialAd = null;
                    }
                    log("mpid："+mPid);
                    interstitialAd = new InterstitialAd(Integer.parseInt(mPid),ctx);
                    interstitialAd.setListener(listener);
                    mAdReady = false;
                    interstitialAd.load();
                }
            }

            @Override
            public void onInitFail(Object msg) {

            }
        });

        return true;

    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing happens only when isLoaded() passes. Otherwise the call does nothing and
                // no callback is raised.
                if (isLoaded()) {
                    mAdReady = false;
                    interstitialAd.show(); //Display the interstitial ad
                }
            }
        });

    }

    @Override
    public boolean isLoaded() {
        return (interstitialAd != null && mAdReady);
    }

    private void log(String msg){
        LogUtil.LogDByDebug(adPlatConfig.platformId +"------Mytarget Inter "+ msg);
    }


    InterstitialAd.InterstitialAdListener listener = new InterstitialAd.InterstitialAdListener() {
        @Override
        public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull InterstitialAd interstitialAd) {
            //An error occurred during the ad loading process.
            log("onNoAd:" + iAdLoadingError.getMessage());
            // Only this fixed text reaches the base class; the SDK's error message is logged only.
            mAdReady = false;
            notifyRequestAdFail("onNoAd:");
        }

        @Override
        public void onLoad(@NonNull InterstitialAd interstitialAd) {
            log("onLoad");
            mAdReady = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onDisplay(@NonNull InterstitialAd interstitialAd) {
            log("onDisplay");
            notifyShowAd();
        }

        @Override
        public void onDismiss(@NonNull InterstitialAd interstitialAd) {
            log("onDismiss");
            // Dismissal is reported as a close; the ad object is kept until onFinishClearCache or
            // the next successful init.
            notifyCloseAd();
        }

        @Override
        public void onVideoCompleted(@NonNull InterstitialAd interstitialAd) {
            // Video completion is logged only, because an interstitial reports no reward.
            log("onVideoCompleted");
        }

        @Override
        public void onClick(@NonNull InterstitialAd interstitialAd) {
            log("onClick");
            notifyClickAd();
        }
    };
}
