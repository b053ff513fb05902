/*
 * Rewarded video adapter built on Google Mobile Ads. startRequestAd resets per-request flags and
 * takes the first comma-separated id. It then initialises the SDK through AdmobInitManager and, on
 * success, loads the ad on the UI thread with a request from AdmobManager. The load callback sets
 * loaded and records which mediation adapter served the ad. It then attaches a paid-event listener
 * for revenue reporting and a full-screen callback for lifecycle notifications. isLoaded combines
 * the loaded flag with a one-hour age limit, and startShowAd shows the ad with a listener that
 * reports the reward.
 */
package com.jh.adapters;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;
import AdCallbacks.AdLoadCallback;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.common.common.utils.PriceFormatter;
import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ads.utils.AdsLog;
import com.ads.utils.ErrorMsgManager;
import com.ads.utils.AdsRevenueReporter;

public class AdmobVideoAdapter extends DAUVideoAdapter {
    public static final int ADPLAT_ID = 108;
    private RewardedAd mVideoAd = null;
    /**
     * True from a successful load until the ad is shown or a load fails; it is reset at each
     * request.
     */
    private boolean loaded = false;
    /**
     * Load time in epoch seconds. It is set only when the ad came through the adapter named
     * ADMOB_ADAPTER_NAME and stays 0 otherwise, which turns off the age check.
     */
    private long mVideoLoadedTime = 0;
    private RewardItem item;
    /**
     * Mediation adapter class name from the response info; stays as before if the response info is
     * null.
     */
    private String mVideoLoadName = "";
    /**
     * Limits click notifications to one per request; reset in startRequestAd.
     */
    private boolean isClick = false;
    private String mPid;
    /**
     * Seconds, because it is compared with differences of second-based timestamps.
     */
    private static long ONE_HOUR_TIME = 60 * 60;

    @Override
    protected int getMediationType() {
        return 1;
    }

    public AdmobVideoAdapter(Context context, BannerAdzConfig interstitialAdzConfig, PlatformWeight platformWeight,
                             AdLoadCallback adzPlaqueLoadCallback) {
        super(context, interstitialAdzConfig, platformWeight, adzPlaqueLoadCallback);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mVideoAd != null) {
            mVideoAd = null;
        }

        if (mRewardedAdLoadCallback != null) {
            mRewardedAdLoadCallback = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    @Override
    public boolean isLoaded() {
        if (loaded) {
            return isReadyShow();
        } else {
            return false;
        }
    }

    private boolean isReadyShow() {
        // Example: loaded at 1000 s and checked at 4601 s gives cTime 3601, which is over 3600, so
        // the ad counts as stale. When mVideoLoadedTime is 0, cTime is huge but the check is
        // skipped.
        long cTime = (System.currentTimeMillis() / 1000) - mVideoLoadedTime;
        AdsLog.LogE("isLoaded time : " + cTime);
        if (mVideoLoadedTime != 0 && cTime > ONE_HOUR_TIME) {
            AdsLog.LogE("isLoaded over time  ");
            return false;
        }
        return true;
    }

    private void log(String msg) {
        String tag = adPlatConfig.platformId + "------Admob Video ";
        AdsLog.LogDByDebug(tag + msg);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        String pid = adPlatConfig.adIdVals;
        // For "id1,id2" mPid is "id1". For "," the array is empty and the request fails. An empty
        // first entry fails at the isEmpty check.
        String[] ad = pid.split(",");
        if (ad.length < 1) {
            return false;
        }
        // Flags are reset before the id and activity checks, so a rejected request still leaves
        // loaded false.
        loaded = false;
        isClick = false;
        mPid = ad[0];
        log("pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        if(ctx == null || ((Activity)ctx).isFinishing()){
           return false;
        }
        // The load runs only after the SDK reports that initialisation succeeded, and it is posted
        // to the UI thread. ctx is checked again there because the activity may have finished in
        // between.
        AdmobInitManager.getInstance().initSDK(ctx, "", new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        log("loadVideo");
                        if(ctx == null || ((Activity)ctx).isFinishing()){
                            return;
                        }
                        RewardedAd.load(ctx, mPid, getRequest(), mRewardedAdLoadCallback);
                        // Rotation time and union request reporting are recorded right after the
                        // load is issued, not when it completes.
                        setRotaRequestTime();
                        reportUnionRequest();
                    }
                });
            }

            @Override
            public void onInitFail(Object o) {

            }
        });


        return true;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void startShowAd() {
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        log("startShowAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if no ad is held. The reward listener reports the reward first and
                // then completion.
                if (mVideoAd != null) {
                    mVideoAd.show(((Activity) ctx), new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            log("onUserEarnedReward:" + rewardItem.getType() + rewardItem.getAmount());
                            notifyVideoRewarded("");
                            notifyVideoCompleted();

                        }
                    });

                }
            }
        });

    }

    private AdRequest getRequest() {
        return AdmobManager.getInstance().getRequestWithBundle(ctx, null, adzConfig, mPid);
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    private RewardedAdLoadCallback mRewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // On failure the request is still reported, and the error code and message go both to
            // the base failure notification and to ErrorMsgManager.
            loaded = false;
            reportRequestAd();
            log("RewardedVideoAdFailedToLoad = " + loadAdError.getCode());
            notifyRequestAdFail("RewardedVideoAdFailedToLoad = " + loadAdError.getCode());
            ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(loadAdError.getCode(), loadAdError.getMessage()));

        }

        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            log("RewardedVideoLoaded");
            loaded = true;
            mVideoAd = rewardedAd;
            if (mVideoAd.getResponseInfo() != null) {
                mVideoLoadName = mVideoAd.getResponseInfo().getMediationAdapterClassName();
                String responseId = mVideoAd.getResponseInfo().getResponseId();
                log("creativeId:" + responseId);
                setCreativeId(responseId);
            }
            log(" Loaded name : " + mVideoLoadName);
            // Only ads served by ADMOB_ADAPTER_NAME enable canReportData, start the age timer and
            // call reportRequestAd. Ads from other mediation adapters get none of these.
            if (!TextUtils.equals(mVideoLoadName, AdmobManager.ADMOB_ADAPTER_NAME)) {
                canReportData = false;
                mVideoLoadedTime = 0;
            } else {
                canReportData = true;
                mVideoLoadedTime = System.currentTimeMillis() / 1000;
                reportRequestAd();
            }
            notifyRequestAdSuccess();
            ErrorMsgManager.getInstance().reportAdSuccess();

            mVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    AdsLog.LogE(" onPaidEvent mVideoAd adValue.getValueMicros() : " + adValue.getValueMicros());
                    // Micros are converted to units, for example 2,500,000 micros becomes 2.5.
                    double ecpm = (double) adValue.getValueMicros() / 1000000;
                    AdsRevenueReporter.AdsRevenueBean bean = new AdsRevenueReporter.AdsRevenueBean(ecpm, adPlatConfig.platformId,
                            adzConfig.adzCode, mVideoLoadName);
                    bean.setPrecisionType(adValue.getPrecisionType());
                    if (TextUtils.equals(mVideoLoadName, AdmobManager.ADMOB_ADAPTER_NAME)) {
                        bean.setCreativeId(creativeId);
                    }
                    // Nothing further happens if the reporter declines the bean or the value is
                    // zero or negative.
                    boolean isReport = AdsRevenueReporter.getInstance().canReportAdmobPurchase(bean);
                    if (!isReport) {
                        return;
                    }

                    if (adValue.getValueMicros() <= 0) {
                        return;
                    }
                    // The value is saved for the user value group only for non-bidding placements.
                    if (!isBidding()) {
                        saveUserValueGroupPrice(ecpm);
                    }

                    AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, adValue.getValueMicros() / 1000000.0);
                    String precision = PriceFormatter.formatPrice(adValue.getValueMicros());
                    // Ads served through Admob report the price directly. For other adapters the
                    // price is attached to the current show id if one exists, and otherwise saved
                    // under the placement name.
                    if (TextUtils.equals(mVideoLoadName, AdmobManager.ADMOB_ADAPTER_NAME)) {
                        reportAdvPrice(precision, 1);
                    } else {
                        String showId = ReportManager.getInstance().getShowIdValue(adzConfig.adzName);
                        if (!TextUtils.isEmpty(showId)) {
                            ReportManager.getInstance().reportPrice(showId, precision, mPid);
                        } else {
                            ReportManager.getInstance().saveShowPrice(adzConfig.adzName, precision);
                        }
                    }
                    reportUnionAdvPrice(precision);
                }
            });

            // Reward item taken from the loaded ad and kept in item.
            item = mVideoAd.getRewardItem();
            mVideoAd.setFullScreenContentCallback((new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    log("onRewardedAdClosed");
                    notifyCloseVideoAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    log("onRewardedAdFailedToShow:" + adError.getCode());
                    // A failed show is also reported as a close before the error, so callers get
                    // their close handling either way.
                    notifyCloseVideoAd();
                    notifyShowAdError(adError.getCode(), adError.getMessage());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    log("onRewardedAdOpened");
                    // Clearing loaded here makes isLoaded false once the ad is on screen, which
                    // stops a second show of the same ad.
                    loaded = false;
                    notifyVideoStarted();
                }

                @Override
                public void onAdImpression() {
                    log("onAdImpression");
                }

                @Override
                public void onAdClicked() {
                    log("onAdClicked");
                    // The SDK may report several clicks, but only the first is passed on.
                    if (!isClick) {
                        notifyClickAd();
                        isClick = true;
                    }

                }
            }));

        }

    };


}
