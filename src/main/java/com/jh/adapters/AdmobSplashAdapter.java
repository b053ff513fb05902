/*
 * Loads a Google Mobile Ads app-open ad and shows it as soon as it arrives. startRequestAd checks
 * the hosting activity and takes the first comma-separated ad id. loadAd then posts AppOpenAd.load
 * to the UI thread. The load callback stores the ad, attaches the full-screen callback, reports
 * success and calls startShowAd. The full-screen callback passes close, show-error, shown and
 * click events on to the base class notifications. ctx and mAppOpenAd are shared by all these
 * steps, and the base isTimeOut flag makes late load results get ignored.
 */
package com.jh.adapters;

import AdCallbacks.AdsConfigParams;

import ads.config.model.PlatformWeight;
import ads.config.model.InterstitialAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ads.utils.AdsLog;

/**
 * 开屏广告
 */


public class AdmobSplashAdapter extends DAUSplashAdapter {
    /**
     * First entry of the comma-separated id list; set in startRequestAd and read later by the
     * posted load.
     */
    private String mPid;
    public static final int ADPLAT_ID = 108;
    private final static String TAG = "------Admob Splash ";
    /**
     * Holds the ad from the latest successful load; it is cleared before each load, on load
     * failure and in onFinishClearCache, and startShowAd expects it to be set.
     */
    private AppOpenAd mAppOpenAd;

    public AdmobSplashAdapter(ViewGroup viewGroup, Context context, InterstitialAdzConfig interstitialAdzConfig, PlatformWeight platformWeight,
                        AdsConfigParams mAdsConfigParams) {
        super(viewGroup, context, interstitialAdzConfig, platformWeight, mAdsConfigParams);
    }

    @Override
    public void onFinishClearCache() {
        mAppOpenAd = null;
        // With ctx null, startRequestAd and both load callbacks return early, because each of them
        // checks ctx == null first.
        ctx = null;
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        // ctx is cast to Activity, so it must be one; a finishing activity cannot host the
        // full-screen ad, so the request reports false.
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return false;
        }
        log("广告开始");
        String pid = adPlatConfig.adIdVals;
        // For "id1,id2" mPid becomes "id1". For "," split returns an empty array, which the length
        // check rejects. For "" or ",x" the first entry is empty, which the isEmpty check rejects.
        String[] ad = pid.split(",");
        if (ad.length < 1) {
            return false;
        }
        mPid = ad[0];
        log("pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        loadAd();

        return true;
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Orientation is read from the activity before the load is posted and is passed unchanged
        // to AppOpenAd.load.
        int orientation =
                AdmobAppOpenAdManager
                        .getOrientation((Activity) ctx);
        mAppOpenAd = null;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may finish between posting and running, so ctx is checked again on
                // the UI thread.
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    AppOpenAd.load(ctx, mPid,
                            adRequest, orientation,
                            appOpenAdLoadCallback);
                }
            }
        });

    }

    AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback =
            new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Results that arrive after requestTimeOut are dropped, so no success or
                    // failure is reported once the request has timed out.
                    if(isTimeOut){
                        return;
                    }
                    if(ctx == null || ((Activity)ctx).isFinishing()){
                        return;
                    }
                    log("onAdFailedToLoad errorCode: " + loadAdError.getCode() + " errorMsg: " + loadAdError.getMessage());
                    mAppOpenAd = null;
                    notifyRequestAdFail(loadAdError.getMessage());
                }

                @Override
                public void onAdLoaded(AppOpenAd appOpenAd) {
                    if(isTimeOut){
                        return;
                    }
                    if(ctx == null || ((Activity)ctx).isFinishing()){
                        return;
                    }
                    mAppOpenAd = appOpenAd;
                    if(mAppOpenAd != null){
                        String responseId = mAppOpenAd.getResponseInfo().getResponseId();
                        log("creativeId:" + responseId);
                        setCreativeId(responseId);
                    }
                    if (mAppOpenAd != null) {
                        mAppOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                        log("onAdLoaded ");
                        notifyRequestAdSuccess();
                        // Success is reported before the ad is shown, so the base class sees the
                        // request succeed first and then gets the show events.
                        startShowAd();
                    }else{
                        notifyRequestAdFail("");
                    }
                }
            };


    FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            log("onAdDismissedFullScreenContent");
            notifyCloseAd();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            log("onAdFailedToShowFullScreenContent adError : " + adError.getCode() + " " + adError.getMessage());
            notifyShowAdError(adError.getCode(), adError.getMessage());
        }

        @Override
        public void onAdShowedFullScreenContent() {
            log("onAdShowedFullScreenContent");
            notifyShowAd();
        }

        @Override
        public void onAdClicked() {
            log("onAdClicked ");
            notifyClickAd();
        }
    };

    @Override
    public void startShowAd() {
        // Requires a prior successful load; mAppOpenAd and ctx are used directly.
        mAppOpenAd.show(((Activity)ctx));
    }

    /**
     * 打印日志
     */
    private void log(String log) {
        AdsLog.LogDByDebug(adPlatConfig.platformId + TAG + log);
    }

}
