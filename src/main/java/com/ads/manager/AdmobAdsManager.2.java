package com.ads.manager;

import listener.CollaspBannerListener;
import listener.SplashListener;
import listener.VideoAdListener;

import ads.config.model.AdzConfig2;
import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.SplashAdzConfig;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.common.common.utils.PriceFormatter;
import com.common.route.WelcomeActRoute;
import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.jh.adapters.AdmobAppOpenAdManager;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsNetController;
import com.ads.utils.AdsRevenueReporter;
import com.ads.utils.ErrorMsgManager;
import java.util.HashMap;

/**
 * AdMob-backed manager for app-open splash, two interstitial slots and three rewarded formats. It
 * sends load, show, click and revenue reports for each.
 */
public class AdmobAdsManager extends BaseAdsManager {

    /**
     * Compared with the mediation adapter class name of each loaded ad. Load, click, show and
     * show-error reports, the creative id and reportPrice are sent only when they match; ads from
     * other adapters take the ReportManager price path instead.
     */
    private static String ADMOB_ADAPTER_NAME = "com.google.ads.mediation.admob.AdMobAdapter";

    /**
     * Values written to bannerRotationType by bannerLoadTask.
     */
    private static int BANNER_ROTATION_TYPE_NORMAL = 0;
    private static int BANNER_ROTATION_TYPE_OVER = 2;

    private static int platformId = 108;

    private Context mContext;

    /**
     * Wall-clock milliseconds at the latest request of each format, passed to the success and
     * failure reports.
     */
    private double splashStartTime;
    private double interStartTime;
    private double interGamePlayStartTime;
    private double videoStartTime;
    private double videoInterStartTime;
    private double customVideoStartTime;

    private SplashAdzConfig mDAUInterstitialConfig;
    private SplashAdzConfig mDAUInterstitialGamePlayConfig;
    private BannerAdzConfig mDAUVideoConfig;
    private BannerAdzConfig mDAUInsertVideoConfig;
    private BannerAdzConfig mDAUCustomVideoConfig;

    private boolean showBanner3;

    private CollaspBannerListener collaspBannerShowListener;

    String adPid = null;

    // video
    private RewardedAd mVideoAd = null;
    private VideoAdListener mDAUVideoListener;
    private boolean mVideoLoaded = false;

    // interstitial
    private String mInterPid;
    private long videoShowTime = 0;
    private InterstitialAdLoadCallback mInterAdLoadListener;

    private String mGamePlayInterPid;
    private InterstitialAdLoadCallback mGamePlayInterAdLoadListener;

    // splash
    private SplashListener mDAUSplashListener;

    // insert video
    private RewardedInterstitialAd mInsertVideoAd = null;
    private VideoAdListener mDAUInsertVideoListener;
    private boolean mInsertVideoLoaded = false;

    // custom video
    private boolean mCustomVideoLoaded = false;
    private VideoAdListener mDAUCustomVideoListener;
    private RewardedAd mCustomVideoAd = null;

    /**
     * A true stopLoadInter makes the deferred interstitial load skip its request.
     */
    private boolean stopLoadInter = false;
    private boolean stopLoadVideo = false;
    private boolean stopLoadGameInter = false;
    private boolean stopLoadCusVideo = false;

    private boolean isEnterGame = false;

    //ads revenue
    private String mVideoLoadName;
    private String mInsertVideoLoadName;
    private String mCustomVideoLoadName;
    /**
     * Response id of the latest load for each config, read through getCreative when the AdMob
     * adapter reports revenue.
     */
    private HashMap<AdzConfig2, String> creativeIdMap = new HashMap<>();

    private final double limitTime = 300.0;

    //banner rotation
    private long bannerRefreshRateSec = 30;
    private boolean isBannerPausedOrDestroy = false;
    /**
     * Cleared when the matching deferred load timer fires, whether or not a load follows.
     */
    private boolean isInterWaitLoad = false;
    private boolean isInterGamePlayWaitLoad = false;
    private int bannerRotationType = 0;

    /**
     * Every start time is set to the current time in milliseconds, so the first elapsed-time
     * report measures from construction rather than from zero.
     */
    private AdmobAdsManager() {

        splashStartTime = System.currentTimeMillis();
        interStartTime = System.currentTimeMillis();
        interGamePlayStartTime = System.currentTimeMillis();
        videoStartTime = System.currentTimeMillis();
        videoInterStartTime = System.currentTimeMillis();
        customVideoStartTime = System.currentTimeMillis();
    }

    private Runnable bannerLoadTask = new Runnable() {
        @Override
        public void run() {
            // While banners are paused or destroyed, a rotation tick loads nothing and leaves the
            // rotation type set to over (2) instead of normal (0).
            if (!isBannerPausedOrDestroy) {
                bannerRotationType = BANNER_ROTATION_TYPE_NORMAL;
                loadBannerAds();
            } else {
                bannerRotationType = BANNER_ROTATION_TYPE_OVER;
            }
        }
    };

    private boolean needLoadBanner = false;
    private boolean needLoadCollaspBanner = false;
    private boolean needLoadBanner3 = false;
    private boolean needLoadInters = false;
    private boolean needLoadGameInters = false;
    private boolean needLoadVideo = false;
    private boolean needLoadInterVideo = false;
    private boolean needLoadCustomVideo = false;

    /**
     * Bridges app-open splash events to the splash reports and to mDAUSplashListener. Every
     * listener call is null-checked, so events with no listener still get reported.
     */
    AdmobAppOpenAdManager.AppOpenSplashListener appOpenSplashListener = new AdmobAppOpenAdManager.AppOpenSplashListener() {
        @Override
        public void onAdLoad(InterstitialAdzConfig interstitialAdzConfig, AppOpenAd ad) {

            AdsLog.LogDByDebug("DAUAdsManagerAdmob splash onAdLoad  ");

            reportRequestAd(interstitialAdzConfig);
            reportRotaRequestAd(interstitialAdzConfig);
        }

        @Override
        public void onReceiveAdSuccess(@NonNull InterstitialAdzConfig interstitialAdzConfig, AppOpenAd ad) {

            AdsLog.LogDByDebug("DAUAdsManagerAdmob splash " + "onReceiveAdSuccess");

            reportRequestAdScucess(interstitialAdzConfig, splashStartTime);

            // With maxShows other than 1 the app-open ad is shown as soon as it arrives. With
            // maxShows 1 the show is left to the caller, and the close event, platform-back report
            // and show-timeout removal below run only in that mode.
            if (interstitialAdzConfig.maxShows != 1) {
                AdmobAppOpenAdManager.getInstance().showSplash();
            }

            if (mDAUSplashListener != null) {
                mDAUSplashListener.onReceiveAdSuccess();
            }
            AdsLog.LogDByDebug("onAdLoad: " + ad.getResponseInfo());

            if (ad.getResponseInfo() != null) {
                AdsLog.LogDByDebug("onAdLoad getResponseId: " + ad.getResponseInfo().getResponseId());
                // Keyed by config. A later load for the same config replaces the stored response
                // id.
                creativeIdMap.put(interstitialAdzConfig, ad.getResponseInfo().getResponseId());
            }
        }

        @Override
        public void onReceiveAdFailed(@NonNull InterstitialAdzConfig interstitialAdzConfig, String error) {

            AdsLog.LogDByDebug("DAUAdsManagerAdmob splash onReceiveAdFailed error : " + error);

            // Only this exact error string is also counted as a request timeout. Every failure,
            // timeout or not, gets the rotation-fail and request-error reports.
            if (TextUtils.equals(error, "splash_time_out")) {
                reportReqOutAdFail(interstitialAdzConfig);
            }

            reportRotaRequestAdFail(interstitialAdzConfig, splashStartTime);

            // The error code is always 0 here, because the splash listener hands over only a
            // string.
            reportRequestAdError(interstitialAdzConfig, 0, error, splashStartTime);

            // Even a failed splash notifies the welcome route, so startup can go on without the
            // ad. This is skipped while mContext is null.
            if (mContext != null) {
                WelcomeActRoute.getInstance().notifySplashTaskSuccess();
            }

            if (mDAUSplashListener != null) {
                // The listener gets a fixed text, not the error received above.
                mDAUSplashListener.onReceiveAdFailed("error ");
            }
        }

        @Override
        public void onClickAd(@NonNull InterstitialAdzConfig interstitialAdzConfig) {

            AdsLog.LogDByDebug("DAUAdsManagerAdmob splash " + "onClickAd");

            reportClickAd(interstitialAdzConfig);

            if (mDAUSplashListener != null) {
                mDAUSplashListener.onClickAd();
            }
        }

        @Override
        public void onCloseAd(@NonNull InterstitialAdzConfig interstitialAdzConfig) {

            AdsLog.LogDByDebug("DAUAdsManagerAdmob splash " + "onCloseAd");

            // The close event is sent only in maxShows 1 mode, matching the show-time handling in
            // onShowAd.
            if (interstitialAdzConfig.maxShows == 1) {
                adsOnInsertCloseNewEvent(interstitialAdzConfig);
            }

            if (mDAUSplashListener != null) {
                mDAUSplashListener.onCloseAd();
            }
        }

        @Override
        public void onShowAd(@NonNull InterstitialAdzConfig interstitialAdzConfig) {

            AdsLog.LogDByDebug("DAUAdsManagerAdmob splash " + "onShowAd");

            if (mDAUSplashListener != null) {
                mDAUSplashListener.onShowAd();
            }

            reportShowAd(interstitialAdzConfig);

            if (interstitialAdzConfig.maxShows == 1) {
                reportPlatformBack(interstitialAdzConfig);
                removeShowTimeout(14);
            }
        }
    };

    /**
     * Reloads the collapsible banner when its reload task runs.
     */
    Runnable banner3ReloadTask2 = new Runnable() {
        @Override
        public void run() {
            loadCollaspBannerAds();
        }
    };

    /**
     * banner collaspable
     */

    private String[] collaspList = new String[]{
            "com.google.ads.mediation.inmobi.custom.InmobiCollaspAdapter",
            "com.google.ads.mediation.bigoads.custom.BigoCollaspBannerAdapter",
            "com.google.ads.mediation.mintegral.custom.MintegralCollaspBannerAdapter",
            "com.reklamup.ads.custom.AdmobCollaspBannerAdapter"
    };

    /**
     * Reloads banner3 when its reload task runs.
     */
    Runnable banner3ReloadTask = new Runnable() {
        @Override
        public void run() {
            AdsLog.LogDByDebug("Banner3 close reload ");
            loadBanner3Ads();
        }
    };

    /**
     * Hides the collapsible banner first, then tells the listener if one is set.
     */
    Runnable bannerRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            AdsLog.LogDByDebug("HiddenCollaspBannerRunable run");
            hiddenCollaspBanner();
            if (collaspBannerShowListener != null){
                collaspBannerShowListener.onCollaspBannerResult();
            }
        }
    };

    //inter

    private Runnable InterTimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            AdsLog.LogDByDebug("InterTimeDownRunnable run admob load inter");

            // The interstitial load is deferred through AdsNetController under the key
            // "admobInter". When the timer fires, the wait flag is cleared first, so a later
            // request can schedule again even if this load is skipped.
            AdsNetController.getInstance().addTimeTask("admobInter", new AdsNetController.TimeDownCallback() {
                @Override
                public void taskTimeDown() {
                    AdsLog.LogDByDebug("net controller time down : admobInter");
                    isInterWaitLoad = false;
                    // The load happens only if the pid and callback are set and stopLoadInter is
                    // false. interStartTime restarts at this request so elapsed-time reports
                    // measure from it.
                    if (mInterPid != null && mInterAdLoadListener != null && !stopLoadInter) {
                        InterstitialAd.load(mContext, mInterPid, getRequestWithBundle(mContext, mDAUInterstitialConfig), mInterAdLoadListener);
                        interStartTime = System.currentTimeMillis();
                    }
                }
            });
        }
    };

    private Runnable InterTimeDownRunnableGamePlay = new Runnable() {
        @Override
        public void run() {
            AdsLog.LogDByDebug("InterTimeDownRunnableGamePlay run admob load inter5");

            // Deferred under its own key, "admobInter5", so it runs apart from the regular
            // interstitial timer.
            AdsNetController.getInstance().addTimeTask("admobInter5", new AdsNetController.TimeDownCallback() {
                @Override
                public void taskTimeDown() {
                    AdsLog.LogDByDebug("net controller time down : admobInter5");
                    isInterGamePlayWaitLoad = false;
                    // The load happens only if the pid and callback are set.
                    // interGamePlayStartTime restarts at this request.
                    if (mGamePlayInterPid != null && mGamePlayInterAdLoadListener != null) {
                        InterstitialAd.load(mContext, mGamePlayInterPid, getRequestWithBundle(mContext, mDAUInterstitialGamePlayConfig), mGamePlayInterAdLoadListener);
                        interGamePlayStartTime = System.currentTimeMillis();
                    }
                }
            });
        }
    };

    private String mVideoIds = "";

    RewardedAdLoadCallback videoLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {

            // The flag and ad are stored before any reporting, so the ad counts as loaded even if
            // a report call throws.
            mVideoLoaded = true;
            mVideoAd = rewardedAd;

            // Reset before the null check. If there is no response info the name stays empty,
            // never equals ADMOB_ADAPTER_NAME, and every AdMob-only report for this ad is skipped.
            mVideoLoadName = "";
            if (mVideoAd.getResponseInfo() != null) {
                mVideoLoadName = mVideoAd.getResponseInfo().getMediationAdapterClassName();
                creativeIdMap.put(mDAUVideoConfig, mVideoAd.getResponseInfo().getResponseId());
            }

            AdsLog.LogDByDebug("Admob Video Loaded name : " + mVideoLoadName);

            // The listener is called without a null check, so mDAUVideoListener must be set before
            // any load whose callback is videoLoadCallback. The same holds for the other two
            // rewarded callbacks and their listeners.
            mDAUVideoListener.onVideoAdLoaded();

            reportRotaRequestAdSuccess(mDAUVideoConfig, videoStartTime);

            // Request and request-success are reported only when the AdMob adapter itself served
            // the ad. The rotation success and rotation request reports around this block fire for
            // every adapter.
            if (TextUtils.equals(mVideoLoadName, ADMOB_ADAPTER_NAME)) {
                reportRequestAd(mDAUVideoConfig);
                reportRequestAdScucess(mDAUVideoConfig, videoStartTime);
            }

            reportRotaRequestAd(mDAUVideoConfig);

            ErrorMsgManager.getInstance().reportAdSuccess();

            mVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    if (adValue == null) {
                        return;
                    }

                    // Micros become currency units by dividing by 1,000,000, e.g. 1,250,000 micros
                    // gives 1.25. The bean is built with the adapter name as loaded, which may be
                    // empty.
                    AdsRevenueReporter.AdsRevenueBean bean = new AdsRevenueReporter.AdsRevenueBean(adValue.getValueMicros() / 1000000d, platformId, mDAUVideoConfig.adzCode, mVideoLoadName);
                    bean.setPrecisionType(adValue.getPrecisionType());

                    if (TextUtils.equals(mVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        bean.setCreativeId(getCreative(mDAUVideoConfig));
                    }

                    // The filter comes before the zero check, so the bean is offered to
                    // canReportAdmobPurchase even for zero or negative values. Only positive
                    // values reach the ecpm callback and price reporting.
                    if (!AdsRevenueReporter.getInstance().canReportAdmobPurchase(bean)) {
                        return;
                    }
                    if (adValue.getValueMicros() <= 0) {
                        return;
                    }

                    AdsManager.getInstance().ecpmCallBack(mDAUVideoConfig.adzType, PriceFormatter.toEcpm(adValue.getValueMicros(), 0.0) / 1E06);
                    String price = PriceFormatter.formatPrice(adValue.getValueMicros());

                    // The AdMob-served price goes through reportPrice. Any other adapter's price
                    // is reported against the show id ReportManager holds for adzName; with no
                    // such id it is saved under adzName instead.
                    if (TextUtils.equals(mVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        reportPrice(mDAUVideoConfig, price, 1);
                    } else {
                        String idShowValue = ReportManager.getInstance().getShowIdValue(mDAUVideoConfig.adzName);
                        if (!TextUtils.isEmpty(idShowValue)) {
                            ReportManager.getInstance().reportPrice(idShowValue, price, mDAUVideoConfig.spaceTime);
                        } else {
                            ReportManager.getInstance().saveShowPrice(mDAUVideoConfig.adzName, price);
                        }
                    }

                }
            });
            mVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    AdsLog.LogDByDebug("admob onRewardedAd Clicked");

                    if (TextUtils.equals(mVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        reportClickAd(mDAUVideoConfig);
                    }
                    mDAUVideoListener.onVideoAdClick();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    AdsLog.LogDByDebug("admob onRewardedAdClosed");
                    // All dismissal handling is left to closeVideo.
                    closeVideo();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

                    AdsLog.LogDByDebug("admob onRewardedAdFailedToShow error : " + adError.getCode());

                    // Show failures are reported only for the AdMob adapter. The listener is not
                    // told.
                    if (TextUtils.equals(mVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        reportShowAdAdError(mDAUVideoConfig, adError.getCode(), adError.getMessage());
                    }

                }

                @Override
                public void onAdShowedFullScreenContent() {

                    AdsLog.LogDByDebug("admob onRewardedAdOpened");

                    mDAUVideoListener.onVideoStarted();
                    // The listener hears of the start for every adapter, but the video show time,
                    // the show report and removeShowTimeout run only for the AdMob adapter. Each
                    // format passes its own value: 1 here, 2 for rewarded interstitial, 3 for
                    // custom video, 14 for splash.
                    if (TextUtils.equals(mVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        setVideoShowTime();
                        reportShowAd(mDAUVideoConfig);
                        removeShowTimeout(1);
                    }
                }

                @Override
                public void onAdImpression() {
                    AdsLog.LogDByDebug("admob onRewardedAd onAdImpression");
                }
            });
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

            mVideoLoaded = false;
            AdsLog.LogDByDebug("onRewardedAdFailedToLoad = " + loadAdError.getCode());
            mDAUVideoListener.onVideoAdFailedToLoad("onRewardedAdFailedToLoad = " + loadAdError.getCode());
            // The retry is scheduled before the failure reports run, right after the listener is
            // told.
            reloadVideoForFailed();

            // A failed load has no response to name an adapter, so the request is reported without
            // the adapter check used on success.
            reportRequestAd(mDAUVideoConfig);

            reportRotaRequestAd(mDAUVideoConfig);
            reportRotaRequestAdFail(mDAUVideoConfig, videoStartTime);
            reportRequestAdError(mDAUVideoConfig, loadAdError.getCode(), loadAdError.getMessage(), videoStartTime);

            ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(loadAdError.getCode(), loadAdError.getMessage()));
        }
    };

    /**
     * Same flow as videoLoadCallback, using the insert-video fields, videoInterStartTime and
     * show-timeout value 2.
     */
    RewardedInterstitialAdLoadCallback insertVideoLoadCallback = new RewardedInterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {

            mInsertVideoLoaded = true;
            mInsertVideoAd = rewardedInterstitialAd;

            mInsertVideoLoadName = "";
            if (mInsertVideoAd.getResponseInfo() != null) {
                mInsertVideoLoadName = mInsertVideoAd.getResponseInfo().getMediationAdapterClassName();
                creativeIdMap.put(mDAUInsertVideoConfig, mInsertVideoAd.getResponseInfo().getResponseId());
            }


            AdsLog.LogDByDebug("Admob Insert Video Loaded name : " + mInsertVideoLoadName);

            mDAUInsertVideoListener.onVideoAdLoaded();

            reportRotaRequestAdSuccess(mDAUInsertVideoConfig, videoInterStartTime);

            if (TextUtils.equals(mInsertVideoLoadName, ADMOB_ADAPTER_NAME)) {
                reportRequestAd(mDAUInsertVideoConfig);
                reportRequestAdScucess(mDAUInsertVideoConfig, videoInterStartTime);
            }

            reportRotaRequestAd(mDAUInsertVideoConfig);

            ErrorMsgManager.getInstance().reportAdSuccess();

            mInsertVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    if (adValue == null) {
                        return;
                    }

                    AdsRevenueReporter.AdsRevenueBean bean = new AdsRevenueReporter.AdsRevenueBean(adValue.getValueMicros() / 1000000d, platformId, mDAUInsertVideoConfig.adzCode, mInsertVideoLoadName);
                    bean.setPrecisionType(adValue.getPrecisionType());

                    if (TextUtils.equals(mInsertVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        bean.setCreativeId(getCreative(mDAUInsertVideoConfig));
                    }

                    if (!AdsRevenueReporter.getInstance().canReportAdmobPurchase(bean)) {
                        return;
                    }
                    if (adValue.getValueMicros() <= 0) {
                        return;
                    }

                    AdsManager.getInstance().ecpmCallBack(mDAUInsertVideoConfig.adzType, PriceFormatter.toEcpm(adValue.getValueMicros(), 0.0) / 1E06);
                    String price = PriceFormatter.formatPrice(adValue.getValueMicros());

                    if (TextUtils.equals(mInsertVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        reportPrice(mDAUInsertVideoConfig, price, 1);
                    } else {
                        String idShowValue = ReportManager.getInstance().getShowIdValue(mDAUInsertVideoConfig.adzName);
                        if (!TextUtils.isEmpty(idShowValue)) {
                            ReportManager.getInstance().reportPrice(idShowValue, price, mDAUInsertVideoConfig.spaceTime);
                        } else {
                            ReportManager.getInstance().saveShowPrice(mDAUInsertVideoConfig.adzName, price);
                        }
                    }
                }
            });
            mInsertVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    AdsLog.LogDByDebug("admob InsertVideo Clicked");

                    if (TextUtils.equals(mInsertVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        reportClickAd(mDAUInsertVideoConfig);
                    }
                    mDAUInsertVideoListener.onVideoAdClick();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    AdsLog.LogDByDebug("admob InsertVideo AdClosed");
                    closeInsertVideo();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

                    AdsLog.LogDByDebug("admob InsertVideo FailedToShow error : " + adError.getCode());

                    if (TextUtils.equals(mInsertVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        reportShowAdAdError(mDAUInsertVideoConfig, adError.getCode(), adError.getMessage());
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {

                    AdsLog.LogDByDebug("admob InsertVideo AdOpened");
                    mDAUInsertVideoListener.onVideoStarted();

                    if (TextUtils.equals(mInsertVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        setVideoShowTime();
                        reportShowAd(mDAUInsertVideoConfig);
                        removeShowTimeout(2);
                    }
                }

                @Override
                public void onAdImpression() {
                    AdsLog.LogDByDebug("admob InsertVideo onAdImpression");
                }
            });

        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            mInsertVideoLoaded = false;
            AdsLog.LogDByDebug("InsertVideo AdFailedToLoad = " + loadAdError.getCode());
            mDAUInsertVideoListener.onVideoAdFailedToLoad("InsertVideo AdFailedToLoad = " + loadAdError.getCode());

            reloadInsertVideoForFailed();

            reportRequestAd(mDAUInsertVideoConfig);

            reportRotaRequestAd(mDAUInsertVideoConfig);
            reportRotaRequestAdFail(mDAUInsertVideoConfig, videoInterStartTime);
            reportRequestAdError(mDAUInsertVideoConfig, loadAdError.getCode(), loadAdError.getMessage(), videoInterStartTime);

            ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(loadAdError.getCode(), loadAdError.getMessage()));
        }
    };

    /**
     * Same flow as videoLoadCallback, using the custom-video fields, customVideoStartTime and
     * show-timeout value 3.
     */
    RewardedAdLoadCallback customVideoLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {

            AdsLog.LogDByDebug("admob onCustomRewardedAdLoaded");

            mCustomVideoLoaded = true;
            mCustomVideoAd = rewardedAd;

            mCustomVideoLoadName = "";
            if (mCustomVideoAd.getResponseInfo() != null) {
                mCustomVideoLoadName = mCustomVideoAd.getResponseInfo().getMediationAdapterClassName();
                creativeIdMap.put(mDAUCustomVideoConfig, mCustomVideoAd.getResponseInfo().getResponseId());
            }

            AdsLog.LogDByDebug("Admob CustomVideo Loaded name : " + mCustomVideoLoadName);

            mDAUCustomVideoListener.onVideoAdLoaded();

            reportRotaRequestAdSuccess(mDAUCustomVideoConfig, customVideoStartTime);

            if (TextUtils.equals(mCustomVideoLoadName, ADMOB_ADAPTER_NAME)) {
                reportRequestAd(mDAUCustomVideoConfig);
                reportRequestAdScucess(mDAUCustomVideoConfig, customVideoStartTime);
            }

            reportRotaRequestAd(mDAUCustomVideoConfig);

            ErrorMsgManager.getInstance().reportAdSuccess();

            mCustomVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    if (adValue == null) {
                        return;
                    }

                    AdsRevenueReporter.AdsRevenueBean bean = new AdsRevenueReporter.AdsRevenueBean(adValue.getValueMicros() / 1000000d, platformId, mDAUCustomVideoConfig.adzCode, mCustomVideoLoadName);
                    bean.setPrecisionType(adValue.getPrecisionType());

                    if (TextUtils.equals(mCustomVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        bean.setCreativeId(getCreative(mDAUCustomVideoConfig));
                    }

                    if (!AdsRevenueReporter.getInstance().canReportAdmobPurchase(bean)) {
                        return;
                    }
                    if (adValue.getValueMicros() <= 0) {
                        return;
                    }

                    AdsManager.getInstance().ecpmCallBack(mDAUCustomVideoConfig.adzType, PriceFormatter.toEcpm(adValue.getValueMicros(), 0.0) / 1E06);
                    String price = PriceFormatter.formatPrice(adValue.getValueMicros());

                    if (TextUtils.equals(mCustomVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        reportPrice(mDAUCustomVideoConfig, price, 1);
                    } else {
                        String idShowValue = ReportManager.getInstance().getShowIdValue(mDAUCustomVideoConfig.adzName);
                        if (!TextUtils.isEmpty(idShowValue)) {
                            ReportManager.getInstance().reportPrice(idShowValue, price, mDAUCustomVideoConfig.spaceTime);
                        } else {
                            ReportManager.getInstance().saveShowPrice(mDAUCustomVideoConfig.adzName, price);
                        }
                    }

                }
            });

            mCustomVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {

                    AdsLog.LogDByDebug("admob onCustomRewardedAd Clicked");

                    if (TextUtils.equals(mCustomVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        reportClickAd(mDAUCustomVideoConfig);
                    }
                    mDAUCustomVideoListener.onVideoAdClick();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    AdsLog.LogDByDebug("admob onCustomRewardedAdClosed");
                    closeCustomVideo();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    AdsLog.LogDByDebug("admob onCustomRewardedAdFailedToShow error : " + adError.getCode());

                    if (TextUtils.equals(mCustomVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        reportShowAdAdError(mDAUCustomVideoConfig, adError.getCode(), adError.getMessage());
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {

                    AdsLog.LogDByDebug("admob onCustomRewardedAdOpened");

                    mDAUCustomVideoListener.onVideoStarted();
                    if (TextUtils.equals(mCustomVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        setVideoShowTime();
                        reportShowAd(mDAUCustomVideoConfig);
                        removeShowTimeout(3);
                    }
                }

                @Override
                public void onAdImpression() {
                    AdsLog.LogDByDebug("admob onCustomRewardedAd onAdImpression");
                }
            });


        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

            mCustomVideoLoaded = false;
            AdsLog.LogDByDebug("onCustomRewardedAdFailedToLoad = " + loadAdError.getCode());

            mDAUCustomVideoListener.onVideoAdFailedToLoad("onCustomRewardedAdFailedToLoad = " + loadAdError.getCode());
            reloadCustomVideoForFailed();

            reportRequestAd(mDAUCustomVideoConfig);

            reportRotaRequestAd(mDAUCustomVideoConfig);
            reportRotaRequestAdFail(mDAUCustomVideoConfig, customVideoStartTime);
            reportRequestAdError(mDAUCustomVideoConfig, loadAdError.getCode(), loadAdError.getMessage(), customVideoStartTime);

            ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(loadAdError.getCode(), loadAdError.getMessage()));
        }
    };

    private int reloadCount = 0;
    private int reloadInsertCount = 0;
    private int reloadCustomCount = 0;

    /**
     * Both arrays hold ten entries, so an index valid in one is valid in the other. Keep their
     * lengths equal.
     */
    private final int ads_clcik_nums[] = {1, 3, 5, 10, 20, 50, 100, 200, 500, 1000};
    private final int ads_clcik_levels[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

}
