/*
 * Shows an AppLovin MAX interstitial in a rewarded-video slot. startRequestAd stores the first
 * configured id in mPid and starts SDK initialisation, and on success loadAd builds the
 * interstitial once and attaches listeners. Only the bidding path reports load success, 200 ms
 * after the fill, with the revenue as the price. The reward is granted when the ad closes, and
 * only if it was displayed: startShowAd clears canReportVideoComplete, onAdDisplayed sets it, and
 * onAdHidden reads it.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.ads.utils.AdsLog;

import java.util.HashMap;

public class MaxVideoInterstitialAdapter extends DAUVideoAdapter {

    private MaxInterstitialAd interstitialAd;
    /**
     * Written on the UI thread by startShowAd and from SDK callbacks, so it is volatile.
     */
    private volatile boolean canReportVideoComplete = false;

    public static final int ADPLAT_C2S_ID = 242;
    public static final String TAG = "------Max C2S Inters To Video ";
    private final static String NETWORKNAME = "AppLovin";
    private final static String NETWORKNAME_EXCHANGE = "APPLOVIN_EXCHANGE";
    private String mPid;
    /**
     * Keeps the last non-null network name and is not reset between loads.
     */
    private String mIntersLoadName;
    private double ecpm = 0;
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public MaxVideoInterstitialAdapter(Context ctx, BannerAdzConfig adzConfig, PlatformWeight platConfig, AdLoadCallback loadCallback) {
        super(ctx, adzConfig, platConfig, loadCallback);
    }

    private void loadAd() {
        // Built once and reused until onFinishClearCache, even if mPid changes; ctx must be an
        // Activity for the cast.
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(mPid, (Activity) ctx);
        }
        ecpm = 0;

        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                log("onAdLoaded");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (maxAd.getNetworkName() != null) {
                            mIntersLoadName = maxAd.getNetworkName();
                        }
                        log(" Inter Loaded name : " + mIntersLoadName + " pid " + maxAd.getNetworkPlacement());
                        ecpm = maxAd.getRevenue();
                        // Only bidding notifies success here; in waterfall mode this callback only
                        // records the network name and ecpm.
                        if (isBidding()) {  // 竞价类型
                            setBidPlatformId(mIntersLoadName);
                            notifyRequestAdSuccess(ecpm);
                        }

                        log("id: " + adPlatConfig.platformId + ", isBidding:" + isBidding());
                    }
                }, 200);

            }

            @Override
            public void onAdLoadFailed(String s, MaxError error) {

                log("onAdLoadFailed: " + error.getMessage());
                // Passed on without any timeout or activity check.
                notifyRequestAdFail(error.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                log("onAdDisplayed");

                canReportVideoComplete = true;
                notifyVideoStarted();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                log(" onAdDisplayFailed :" + error.getMessage());
                notifyShowAdError(error.getCode(), error.getMessage());
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                log("onAdHidden");
                // Completion and reward are sent only if the ad was displayed since the last
                // startShowAd; the close is always reported.
                if (canReportVideoComplete) {
                    notifyVideoCompleted();
                    notifyVideoRewarded("");
                }
                notifyCloseVideoAd();
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                log("onAdClicked");
                notifyClickAd();
            }
        });

        // creativeId 回调
        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });

        interstitialAd.loadAd();
        setRotaRequestTime();
    }

    private void setBidPlatformId(String digPlatformName) {
        // Null is mapped to an empty string so the switch does not throw; only the exchange adds
        // parameters, and no report flags are changed.
        switch (digPlatformName == null ? "" : digPlatformName) {
            case NETWORKNAME_EXCHANGE:
                extraReportParameter.put("platformId", 248);
                //1:聚合平台;2:平台;3:子平台;
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platformId);
                break;
        }
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : ");
            return true;
        }
        return false;
    }

    @Override
    public boolean isCacheRequest() {
        // Bidding requests count as cache requests; waterfall requests do not.
        return isBidding();
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (interstitialAd != null) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }


    @Override
    public boolean startRequestAd() {
        if(extraReportParameter.size()>0){
            extraReportParameter.clear();
        }

        String adIdVals = adPlatConfig.adIdVals;
        String[] adIdValArry = adIdVals.split(","); // 广告id数组
        if (adIdValArry.length < 1) {
            return false;
        }
        mPid = adIdValArry[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // 在插页广告加载前，使用 ApplovinInitManager 进行 SDK 初始化设置
        ApplovinInitManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");

        ApplovinInitManager.getInstance().initSDK(ctx, "", new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object o) {

                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                log("onInitSucceed");
                //再加载广告
                loadAd();
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
                // Notifies failure even after a timeout.
                notifyRequestAdFail("init fail");
            }
        });

        return true;
    }

    //展示广告
    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset before the show attempt, so a close without a display grants no reward.
                canReportVideoComplete = false;
                if (interstitialAd != null) {
                    if (interstitialAd.isReady()) {
                        interstitialAd.showAd();
                    }
                }
            }
        });
    }

    private void log(String msg) {
        String head = adPlatConfig.platformId + TAG;
        AdsLog.LogDByDebug(head + msg);
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public double getSDKPrice() {
        // Returns 0 before a fill and for a non-positive revenue.
        if (ecpm > 0) {
            return ecpm;
        }

        return 0;
    }
}
