package com.ads.manager;

import listener.CollaspBannerListener;
import listener.InterstitialAdListener;

import config.AdzConfig;
import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;
import event.AdsEventType;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adv.core.AdsManager;
import com.common.common.UserAppHelper;
import com.common.common.utils.PriceFormatter;
import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jh.adapters.AdmobAppOpenAdManager;
import com.jh.adapters.AdmobManager;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsRevenueReporter;
import com.ads.utils.ErrorMsgManager;
import java.util.HashMap;

public class AdmobAdsManager extends BaseAdsManager {
    private static int platformId = 108;

    private static String ADMOB_ADAPTER_NAME = "com.google.ads.mediation.admob.AdMobAdapter";


    String adAppId = null;
    String adPid = null;

    private InterstitialAd mInterstitialAd = null;

    /**
     * 塌陷广告
     */
    private boolean mCollaspBannerLoaded = false;
    private BannerAdzConfig mDAUCollaspBannerConfig;

    private boolean mBanner3Loaded = false;
    private BannerAdzConfig mDAUBanner3Config;

    //  *  插屏
    private boolean mInterload = false;
    private InterstitialAdzConfig mDAUInterstitialConfig;
    private long intersShowTime = 0;

    //  *  插屏(GamePlay)
    private boolean mInterGamePlayload = false;
    private InterstitialAdzConfig mDAUInterstitialGamePlayConfig;

    private HashMap<AdzConfig, String> creativeIdMap = new HashMap<>();

    private double interStartTime = System.currentTimeMillis();
    private long videoShowTime;
    private SplashAdzConfig mDAUSplashconfig;

    private RewardAdzConfig mDAUVideoConfig;
    private RewardAdzConfig mDAUInsertVideoConfig;
    private RewardAdzConfig mDAUCustomVideoConfig;

    private boolean isBannerPausedOrDestroy;
    private Handler mHandler;
    private String mIntersLoadName;


    /**
     * Builds the load callback for one interstitial request. On success it stores the ad and
     * attaches paid and full-screen callbacks; on failure it reports the error and calls
     * reloadInters.
     */
    private InterstitialAdLoadCallback addInterAdLoadListener(InterstitialAdListener listener) {

        InterstitialAdLoadCallback interAdLoadCallBack = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // Cancels the pending load-timeout runnable so it cannot fire after a result has
                // arrived. Same on the failure path below.
                if (mHandler != null) {
                    mHandler.removeCallbacks(InterTimeDownRunnable);
                }

                mInterstitialAd = interstitialAd;
                // Reset to "" so that without response info the adapter-name checks below fail and
                // only the rota events are reported.
                mIntersLoadName = "";
                if (mInterstitialAd.getResponseInfo() != null) {
                    mIntersLoadName = mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
                    // Keeps the response id per config, replacing any earlier entry for the same
                    // config.
                    creativeIdMap.put(mDAUInterstitialConfig, mInterstitialAd.getResponseInfo().getResponseId());
                }
                AdsLog.LogDByDebug("Admob Interstitial Loaded name : " + mIntersLoadName);
                mInterload = true;
                listener.onReceiveAdSuccess();

                reportRotaRequestAdSuccess(mDAUInterstitialConfig, interStartTime);
                // Request and success events are sent only when the ad came through the AdMob
                // adapter itself. Mediated networks get just the rota events.
                if (TextUtils.equals(mIntersLoadName, ADMOB_ADAPTER_NAME)) {
                    reportRequestAd(mDAUInterstitialConfig);
                    reportRequestAdScucess(mDAUInterstitialConfig, interStartTime);
                }
                reportRotaRequestAd(mDAUInterstitialConfig);

                ErrorMsgManager.getInstance().reportAdSuccess();

                mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        if (adValue != null) {
                            // Value is in micros. For example, 2500 micros gives 2500 / 1000000.0
                            // = 0.0025.
                            AdsRevenueReporter.AdsRevenueBean adsRevenueBean = new AdsRevenueReporter.AdsRevenueBean(adValue.getValueMicros() / 1000000.0, platformId, mDAUInterstitialConfig.adzCode, mIntersLoadName);
                            adsRevenueBean.setPrecisionType(adValue.getPrecisionType());
                            if (TextUtils.equals(mIntersLoadName, ADMOB_ADAPTER_NAME)) {
                                adsRevenueBean.setCreativeId(getCreative(mDAUInterstitialConfig));
                            }
                            // This gate runs before the zero-value check, so a zero-value event
                            // may still pass canReportAdmobPurchase before being dropped.
                            if (!AdsRevenueReporter.getInstance().canReportAdmobPurchase(adsRevenueBean)) {
                                return;
                            }

                            // Zero or negative values are not passed on as eCPM or price.
                            if (adValue.getValueMicros() <= 0) {
                                return;
                            }
                            // Falls back to 0.0 when the conversion gives nothing usable.
                            AdsManager.getInstance().ecpmCallBack(mDAUInterstitialConfig.adzType, PriceFormatter.toDouble(adValue.getValueMicros(), 0.0) / 1000000.0);
                            String mPriceValue = PriceFormatter.formatPrice(adValue.getValueMicros());
                            if (TextUtils.equals(mIntersLoadName, ADMOB_ADAPTER_NAME)) {
                                reportPrice(mDAUInterstitialConfig, mPriceValue, 1);
                            } else {
                                // For non-AdMob adapters the price is sent immediately if a show
                                // id exists. Otherwise it is saved under adzName.
                                String showIdValue = ReportManager.getInstance().getShowIdValue(mDAUInterstitialConfig.adzName);
                                if (!TextUtils.isEmpty(showIdValue)) {
                                    ReportManager.getInstance().reportPrice(showIdValue, mPriceValue, mDAUInterstitialConfig.spaceTime);
                                } else {
                                    ReportManager.getInstance().saveShowPrice(mDAUInterstitialConfig.adzName, mPriceValue);
                                }
                            }
                        }
                    }
                });
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        AdsLog.LogDByDebug("Admob Interstitial Closed");
                        closeInter();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when fullscreen content failed to show.
                        AdsLog.LogDByDebug("Admob Interstitial onAdFailedToShowFullScreenContent");
                        if (TextUtils.equals(mIntersLoadName, ADMOB_ADAPTER_NAME)) {
                            // Show failures are reported only for the AdMob adapter. The listener
                            // is not told, and mInterload is left unchanged here.
                            reportShowAdAdError(mDAUInterstitialConfig, adError.getCode(), adError.getMessage());
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        AdsLog.LogDByDebug("Admob Interstitial Opened");
                        listener.onShowAd();
                        if (TextUtils.equals(mIntersLoadName, ADMOB_ADAPTER_NAME)) {
                            // Show time is stored in seconds, not milliseconds.
                            intersShowTime = System.currentTimeMillis() / 1000;
                            reportShowAd(mDAUInterstitialConfig);
                            // 6 is the interstitial code handled in TimeoutHandler. The timeout is
                            // cleared only when the AdMob adapter served the ad.
                            removeShowTimeout(6);
                        }
                        //   开始 track back
                        reportPlatformBack(mDAUInterstitialConfig);
                    }

                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        AdsLog.LogDByDebug("Admob Interstitial onAdClicked");
                        if (TextUtils.equals(mIntersLoadName, ADMOB_ADAPTER_NAME)) {
                            reportClickAd(mDAUInterstitialConfig);
                        }
                        listener.onClickAd();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(InterTimeDownRunnable);
                }
                AdsLog.LogDByDebug("Admob Interstitial FailedToLoad = " + loadAdError.getCode());
                listener.onReceiveAdFailed("Admob Interstitial FailedToLoad = " + loadAdError.getCode());

                // Both request events are counted on failure regardless of adapter, because no
                // adapter name is known yet.
                reportRequestAd(mDAUInterstitialConfig);
                reportRotaRequestAd(mDAUInterstitialConfig);

                reportRotaRequestAdFail(mDAUInterstitialConfig, interStartTime);
                reportRequestAdError(mDAUInterstitialConfig, loadAdError.getCode(), loadAdError.getMessage(), interStartTime);

                // Reload starts only after the listener and request reports have run.
                reloadInters();

                ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(loadAdError.getCode(), loadAdError.getMessage()));
            }
        };
        return interAdLoadCallBack;

    }

    @Override
    public boolean isCollaspBannerReady() {
        return mCollaspBannerLoaded;
    }

    @Override
    public boolean isBanner3Ready() {
        return mBanner3Loaded;
    }

    /**
     * showPage is ignored; readiness depends only on mInterload.
     */
    @Override
    public boolean isInterstitialReady(String showPage) {
        return mInterload;
    }

    @Override
    public boolean isGamePlayInterstitialReady(String showPage) {
        return mInterGamePlayload;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        
    }

    @Override
    public void stop(Context context) {
    }

    @Override
    public void removeSplash(Context context) {
        AdsLog.LogDByDebug("Admob removeSplash");
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
    }
    @Override
    public void openTestMode() {
        // Any inspector error is only logged; nothing else reacts to it.
        MobileAds.openAdInspector(UserAppHelper.curApp(), new OnAdInspectorClosedListener() {
            @Override
            public void onAdInspectorClosed(@Nullable AdInspectorError adInspectorError) {
                AdsLog.LogDByDebug("AdmobManager onAdInspectorClosed  error  " + adInspectorError);
            }
        });
    }

    private void reloadInsertVideoDelay(long delay) {
        // Runs loadInsertVideo on mHandler's looper after delay milliseconds. mHandler must
        // already be set, because there is no null check here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdsLog.LogDByDebug("reloadInsertVideoDelay  initInsertVideo: ");
                loadInsertVideo();
            }
        }, delay);
    }

    private void reloadCustomVideoDelay(long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdsLog.LogDByDebug("reloadCustomVideoDelay  loadCustomVideo: ");
                loadCustomVideo();
            }
        }, delay);
    }

    private void reloadVideoDelay(long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdsLog.LogDByDebug("reloadVideoDelay  loadVideo: ");
                loadVideo();
            }
        }, delay);
    }

    private AdRequest getRequest(Context context, String placement) {
        // Passes null as the second argument and a plain placement string, unlike
        // getRequestWithBundle, which also passes the config and its spaceTime.
        return AdmobManager.getInstance().getRequest(context, null, placement);
    }

    private AdRequest getRequestWithBundle(Context context, AdzConfig adzConfig) {
        return AdmobManager.getInstance().getRequestWithBundle(context, null, adzConfig, adzConfig.spaceTime);
    }


    public void reportPlatformRequest(AdzConfig adzCode) {
        reportAdsUpEvent(adzCode, 5);
    }

    public void reportRotaRequestAd(AdzConfig adzCode) {
        reportAdsUpEvent(adzCode, 7);
    }

    public void reportReqOutAdFail(AdzConfig adzConfig) {
        reportAdsUpEvent(adzConfig, 10);
    }

    public void reportPlatformClick(AdzConfig adzCode) {
        reportAdsUpEvent(adzCode, 12);
    }

    public void reportPlatformBack(AdzConfig adzCode) {
        reportAdsUpEvent(adzCode, 6);
    }

    public void reportShowAdAdError(AdzConfig adzCode, int errorCode, String errorMessage) {
        adsOnNewEventError(7, adzCode, errorCode, errorMessage);
    }


    private void reportShowTimeOut(AdzConfig adzCode) {
        reportAdsUpEvent(adzCode, 24);
    }

    Runnable bannerRefreshRunnable;

    /**
     * Pausing only sets the flag; no runnable is removed here.
     */
    private void bannerPause() {
        isBannerPausedOrDestroy = true;
    }

    private void bannerResume() {
        startBannerRefresh();
    }

    Runnable banner3RefreshRunnable;

    @Override
    public void reportBanner3Request() {
        reportPlatformRequest(mDAUBanner3Config);
    }


    @Override
    public void reportCollaspBannerRequest() {
        reportPlatformRequest(mDAUCollaspBannerConfig);
    }

    private CollaspBannerListener collaspBannerShowListener;

    AdmobAppOpenAdManager.AppOpenSplashListener appOpenSplashListener;

    @Override
    public void setCollaspBannerShowListener(CollaspBannerListener listener) {
        this.collaspBannerShowListener = listener;
    }

    /**
     * Stored in seconds, the same unit as intersShowTime.
     */
    private void setVideoShowTime() {
        videoShowTime = System.currentTimeMillis() / 1000;

    }

    private Runnable InterTimeDownRunnable;

    /**
     * Bound to the main looper, so timeout handling runs on the UI thread whatever thread sends
     * the message.
     */
    class TimeoutHandler extends Handler {
        public TimeoutHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * A null config means that ad type has not been set up, and the timeout is ignored.
         */
        private void notifyShowTimeout(AdzConfig config) {
            if (config != null) {
                adsOnNewEvent(AdsEventType.showTimeout, config);
                reportShowTimeOut(config);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each msg.what code maps to one ad config. Codes not listed here are ignored.
            switch (msg.what) {
                case 6:
                    notifyShowTimeout(mDAUInterstitialConfig);
                    break;
                case 1:
                    notifyShowTimeout(mDAUVideoConfig);
                    break;
                case 2:
                    notifyShowTimeout(mDAUInsertVideoConfig);
                    break;
                case 3:
                    notifyShowTimeout(mDAUCustomVideoConfig);
                    break;
                case 10:
                    notifyShowTimeout(mDAUInterstitialGamePlayConfig);
                    break;
                case 14:
                    notifyShowTimeout(mDAUSplashconfig);
                    break;
            }
        }
    }

}
