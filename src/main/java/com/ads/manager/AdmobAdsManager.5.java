package com.ads.manager;
import listener.BannerAdListener2;
import listener.SplashListener;

import ads.config.model.AdzConfig2;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.RewardAdzConfig;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.adv.core.AdsManager;
import com.common.common.BaseActivityHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.jh.adapters.AdmobAppOpenAdManager;
import com.jh.sdk.AdsController;
import com.ads.utils.AdsRevenueReporter;
import com.ads.utils.AdsRevenueReporter.AdsRevenueBean;
import com.ads.utils.AdsUtil2;
import com.ads.utils.ErrorMsgManager;
import com.ads.utils.ErrorMsgManager.ErrorInfo;
import com.ads.utils.LogUtil;
import com.jh.view.BannerClickLayout;
import java.util.HashMap;

public class AdmobAdsManager extends BaseAdsManager {
    private Context mContext;
    private BannerAdListener2 mDAUBannerListener;
    private BannerAdListener2 mDAUCollaspBannerListener;
    private BannerAdListener2 mDAUBanner3Listener;

    /**
     * The mediation adapter name that marks an ad as served by AdMob directly rather than a
     * mediated network.
     */
    private static String ADMOB_ADAPTER_NAME = "com.google.ads.mediation.admob.AdMobAdapter";
    private static int mAdPos;

    private boolean isBannerCustomRefresh;
    private boolean isBannerHasResult;
    private BannerClickLayout mBannerCantiner;
    private int mBannerHeight;
    private String mBannerLoadName;
    private Handler mHandler;
    String adPid = null;
    private AdView mBanner = null;
    private AdView mCollaspBanner = null;
    private AdView mBanner3 = null;
    private boolean mBannerLoaded = false;
    private boolean mCollaspBannerLoaded = false;
    private boolean mBanner3Loaded = false;
    private boolean mGameShowBanner = false;
    private boolean mMobileAdsInit = false;
    private boolean mHasBannerClick = false;
    private HashMap<AdzConfig2, String> creativeIdMap = new HashMap<>();
    /**
     * The timers hold epoch milliseconds as doubles and are passed to the success and failure
     * reports.
     */
    private double splashStartTime = System.currentTimeMillis();
    private double bannerStartTime = System.currentTimeMillis();

    private long bannerRefreshRateSec;

    AdmobAppOpenAdManager.AppOpenSplashListener appOpenSplashListener;
    Runnable bannerRefreshRunnable;
    Runnable collaspBannerRunnable;
    private RewardAdzConfig mDAUBannerConfig;
    /**
     * The platform id attached to every revenue record built in this class.
     */
    private static int platformId = 108;

    @Override
    public void hiddenBanner() {
        // Clearing this stops a later onAdLoaded from showing the banner again.
        mGameShowBanner = false;
        if (this.mBanner != null && this.mBanner.getVisibility() == View.VISIBLE && this.mBanner.getParent() != null) {
            LogUtil.LogDByDebug("hiddenBanner");
            if (isBannerCustomRefresh) {
                bannerPause();
            }
            // The main banner is only paused and detached, not destroyed, so it can be shown again
            // without a new load.
            this.mBanner.pause();
            this.mBanner.setVisibility(View.GONE);
            if (this.mBannerCantiner != null) {
                this.mBannerCantiner.removeView(this.mBanner);
            }
        }
    }

    @Override
    public void hiddenBanner3() {
        mGameShowBanner = false;
        if (this.mBanner3 != null && this.mBanner3.getVisibility() == View.VISIBLE && this.mBanner3.getParent() != null
                && this.mBanner3.getParent() instanceof ViewGroup) {
            LogUtil.LogD("hiddenBanner3 ");
            this.mBanner3.setVisibility(View.GONE);
            // Unlike the main banner, this one is destroyed and a replacement load is started. The
            // parent is read after destroy, so the view must still be attached here.
            this.mBanner3.destroy();
            mBanner3Loaded = false;
            reloadCloseBanner3();
            ((ViewGroup) this.mBanner3.getParent()).removeView(this.mBanner3);
            if (this.mDAUBanner3Listener != null) {
                this.mDAUBanner3Listener.onCloseAd();
            }
        }
    }

    @Override
    public void hiddenCollaspBanner() {
        mGameShowBanner = false;
        if (this.mCollaspBanner != null && this.mCollaspBanner.getVisibility() == View.VISIBLE && this.mCollaspBanner.getParent() != null) {
            LogUtil.LogDByDebug("hiddenCollaspBanner");
            this.mCollaspBanner.setVisibility(View.GONE);
            this.mCollaspBanner.destroy();
            mCollaspBannerLoaded = false;
            reloadCloseCollaspBanner();
            // The pending collapsible-banner task is removed so it never runs against the
            // destroyed view.
            mHandler.removeCallbacks(collaspBannerRunnable);
            ((ViewGroup) this.mCollaspBanner.getParent()).removeView(this.mCollaspBanner);
            if (this.mDAUCollaspBannerListener != null) {
                this.mDAUCollaspBannerListener.onCloseAd();
            }
        }
    }

    @Override
    public void initAdsSdk(Application application) {
        LogUtil.LogDByDebug("DAUAdsManagerAdmob initAdsSdk");
        // Only configs with union type 1 trigger initialization, and it runs at most once, at the
        // first match.
        for (AdzConfig2 adzConfig : AdsController.getInstance().adzConfigs.values()) {
            if (adzConfig.adzUnionType != 1) {
                continue;
            }
            String delayTime = BaseActivityHelper.getOnlineConfigParams("admob_initsdk_delay");
            // A configured delay means the SDK is initialized later
            if (!TextUtils.isEmpty(delayTime) && !"0".equals(delayTime)) {
                return;
            }
            initAdmobSDK(application);
            break;
        }
    }

    @Override
    public void initAndLoadHotSplash(final ViewGroup rootView, final InterstitialAdzConfig splashConfig, Context activity, SplashListener splashListener) {
        LogUtil.LogDByDebug("Admob initAndLoadHotSplash");
        initSplash(rootView, splashConfig, activity, splashListener);
        splashStartTime = System.currentTimeMillis();
        // The revenue listener is set before loading so paid events from this load are caught.
        AdmobAppOpenAdManager.getInstance().setRevenueListener(new AdmobAppOpenAdManager.RevenueListener() {
            @Override
            public void onPaidEvent(AdValue adValue, String loadName) {
                LogUtil.LogE(" hotSplash onPaidEvent adValue.getValueMicros() : " + adValue.getValueMicros() + " loadName " + loadName);
                AdsRevenueBean p = new AdsRevenueBean(
                        ((double) adValue.getValueMicros()) / 1000000.0d, AdmobAdsManager.platformId, splashConfig.adzCode,
                        loadName);
                p.setPrecisionType(adValue.getPrecisionType());
                // A creative id is attached only for ads served by the AdMob adapter itself.
                if (TextUtils.equals(loadName, AdmobAdsManager.ADMOB_ADAPTER_NAME)) {
                    p.setCreativeId(getCreative(splashConfig));
                }
                if (AdsRevenueReporter.getInstance().canReportAdmobPurchase(p)) {
                    AdsManager.getInstance().ecpmCallBack(splashConfig.adzType, PriceFormatter.add((double) adValue.getValueMicros(), 0.0d) / 1000000.0d);
                    // Zero or negative values update ecpm but are never reported as a price.
                    if (adValue.getValueMicros() > 0) {
                        String rev = PriceFormatter.formatMicros((double) adValue.getValueMicros());
                        if (TextUtils.equals(loadName, AdmobAdsManager.ADMOB_ADAPTER_NAME)) {
                            reportPrice(splashConfig, rev, 1);
                        } else {
                            String pid = ReportManager.getInstance().getShowIdValue(splashConfig.adzName);
                            if (TextUtils.isEmpty(pid)) {
                                ReportManager.getInstance().saveShowPrice(splashConfig.adzName, rev);
                            } else {
                                ReportManager.getInstance().reportPrice(pid, rev, splashConfig.spaceTime);
                            }
                        }
                    }
                }
            }
        });
        AdmobAppOpenAdManager.getInstance().loadHotSplash(splashConfig.spaceTime);
    }

    @Override
    public void initBanner(final RewardAdzConfig adzConfig, Context activity, final BannerAdListener2 bannerAdListener, ViewGroup rootView) {
        AdSize adSize;
        this.mContext = activity;
        this.mDAUBannerConfig = adzConfig;
        this.mDAUBannerListener = bannerAdListener;
        LogUtil.LogDByDebug("初始化AdmobBanner mMobileAdsInit : " + this.mMobileAdsInit);
        // rewardAmount doubles as the banner refresh period in seconds. 12.7 truncates to 12 and
        // turns custom refresh on, 45 stays 45 with custom refresh off, and 0 or a negative value
        // falls back to 30.
        double refreshTime = adzConfig.rewardAmount;
        long refreshRateSec;
        if (refreshTime > 0.0d) {
            refreshRateSec = (long) refreshTime;
        } else {
            refreshRateSec = 30L;
        }
        this.bannerRefreshRateSec = refreshRateSec;
        this.isBannerCustomRefresh = refreshRateSec < 30;
        // A pending refresh is stopped before reconfiguring, so it cannot reload an AdView about
        // to be destroyed.
        stopBannerRefresh();
        initBannerRootViewIfNeed(rootView);
        // When getAppIdPid returns false, no AdView is built and the old banner is kept.
        if (!getAppIdPid(adzConfig.spaceTime)) {
            return;
        }
        // The previous AdView is destroyed and detached before a new one replaces it, so two
        // banners never share the container.
        if (this.mBanner != null) {
            this.mBanner.destroy();
            if (this.mBanner.getParent() != null) {
                ((ViewGroup) this.mBanner.getParent()).removeView(this.mBanner);
            }
        }
        AdListener admobListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                LogUtil.LogDByDebug("Admob Banner Loaded");
                mBannerLoaded = true;
                if (mGameShowBanner) {
                    LogUtil.LogDByDebug("admob banner loaded显示Banner");
                    showBanner(AdmobAdsManager.mAdPos);
                }
                AdmobAdsManager.this.mBannerLoadName = "";
                // The response info can be null. The load name then stays empty and every
                // AdMob-adapter-only report below is skipped.
                if (AdmobAdsManager.this.mBanner.getResponseInfo() != null) {
                    AdmobAdsManager.this.mBannerLoadName = AdmobAdsManager.this.mBanner.getResponseInfo().getMediationAdapterClassName();
                    // The response id is stored per config so paid events can later attach a
                    // creative id.
                    AdmobAdsManager.this.creativeIdMap.put(adzConfig, AdmobAdsManager.this.mBanner.getResponseInfo().getResponseId());
                }
                LogUtil.LogDByDebug("Admob Banner Loaded name : " + AdmobAdsManager.this.mBannerLoadName);
                if (TextUtils.equals(AdmobAdsManager.this.mBannerLoadName, AdmobAdsManager.ADMOB_ADAPTER_NAME)) {
                    AdmobAdsManager.this.reportRequestAd(adzConfig);
                    AdmobAdsManager.this.reportRequestAdScucess(adzConfig, bannerStartTime);
                }
                AdmobAdsManager.this.reportRotaRequestAd(adzConfig);
                bannerAdListener.onReceiveAdSuccess();
                AdmobAdsManager.this.reportRotaRequestAdSuccess(adzConfig, bannerStartTime);
                // The timer restarts only after the success reports have used it. A failure leaves
                // it running, so the next success measures from the last success.
                bannerStartTime = System.currentTimeMillis();
                mHasBannerClick = false;
                ErrorMsgManager.getInstance().reportAdSuccess();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                mBannerLoaded = false;
                LogUtil.LogDByDebug("Admob Banner FailedToLoad = " + adError.getCode());
                // With custom refresh only the first failure schedules a retry here, because
                // isBannerHasResult is set and nothing shown here clears it. Otherwise every
                // failure retries. The delay is the refresh rate in milliseconds, for example 12 s
                // gives 12000, or a flat 15000 without custom refresh.
                if (!(isBannerCustomRefresh && isBannerHasResult)) {
                    isBannerHasResult = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadBannerAds();
                        }
                    }, isBannerCustomRefresh ? bannerRefreshRateSec * 1000 : 15000);
                    stopBannerRefresh();
                }
                AdmobAdsManager.this.reportRequestAd(adzConfig);
                AdmobAdsManager.this.reportRotaRequestAd(adzConfig);
                AdmobAdsManager.this.reportRotaRequestAdFail(adzConfig, bannerStartTime);
                AdmobAdsManager.this.reportRequestAdError(adzConfig, adError.getCode(), adError.getMessage(), bannerStartTime);
                bannerAdListener.onReceiveAdFailed("Admob Banner FailedToLoad = " + adError.getCode());
                ErrorMsgManager.getInstance().reportErrorMsg(new ErrorInfo(adError.getCode(), adError.getMessage()));
            }

            @Override
            public void onAdOpened() {
                LogUtil.LogDByDebug("Admob Banner onAdOpened  mHasBannerClick : " + mHasBannerClick);
                // onAdOpened and onAdClicked can both fire for one tap, so this flag keeps it to
                // one click report per loaded ad. onAdLoaded resets it.
                if (!mHasBannerClick) {
                    mHasBannerClick = true;
                    if (TextUtils.equals(AdmobAdsManager.this.mBannerLoadName, AdmobAdsManager.ADMOB_ADAPTER_NAME)) {
                        AdmobAdsManager.this.reportClickAd(adzConfig);
                    }
                    bannerAdListener.onClickAd();
                }
            }

            @Override
            public void onAdImpression() {
                LogUtil.LogDByDebug("Admob Banner onAdImpression");
                if (TextUtils.equals(AdmobAdsManager.this.mBannerLoadName, AdmobAdsManager.ADMOB_ADAPTER_NAME)) {
                    AdmobAdsManager.this.reportShowAd(adzConfig);
                }
                bannerAdListener.onShowAd();
            }

            @Override
            public void onAdClosed() {
                LogUtil.LogDByDebug("Admob Banner Closed");
                bannerAdListener.onCloseAd();
            }

            @Override
            public void onAdClicked() {
                LogUtil.LogDByDebug("Admob Banner onAdClicked mHasBannerClick : " + mHasBannerClick);
                // Same single-click guard as onAdOpened, so a tap reaching both callbacks is
                // counted once.
                if (!mHasBannerClick) {
                    mHasBannerClick = true;
                    if (TextUtils.equals(AdmobAdsManager.this.mBannerLoadName, AdmobAdsManager.ADMOB_ADAPTER_NAME)) {
                        AdmobAdsManager.this.reportClickAd(adzConfig);
                    }
                    bannerAdListener.onClickAd();
                }
            }
        };
        this.mBanner = new AdView(activity);
        this.mBanner.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                if (adValue != null) {
                    // Values arrive in micros, so 1500000 micros becomes 1.5.
                    AdsRevenueBean p = new AdsRevenueBean(((double) adValue.getValueMicros()) / 1000000.0d, AdmobAdsManager.platformId, adzConfig.adzCode, AdmobAdsManager.this.mBannerLoadName);
                    p.setPrecisionType(adValue.getPrecisionType());
                    if (TextUtils.equals(AdmobAdsManager.this.mBannerLoadName, AdmobAdsManager.ADMOB_ADAPTER_NAME)) {
                        p.setCreativeId(getCreative(adzConfig));
                    }
                    // Revenue is passed on only when the reporter accepts it and the value is
                    // positive.
                    if (!AdsRevenueReporter.getInstance().canReportAdmobPurchase(p)) {
                    } else if (adValue.getValueMicros() <= 0) {
                    } else {
                        AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, PriceFormatter.add((double) adValue.getValueMicros(), 0.0d) / 1000000.0d);
                        String rev = PriceFormatter.formatMicros((double) adValue.getValueMicros());
                        if (TextUtils.equals(AdmobAdsManager.this.mBannerLoadName, AdmobAdsManager.ADMOB_ADAPTER_NAME)) {
                            reportPrice(adzConfig, rev, 1);
                            // AdMob-served revenue is reported through reportPrice alone. Only
                            // mediated adapters reach the ReportManager path below.
                            return;
                        }
                        String pid = ReportManager.getInstance().getShowIdValue(adzConfig.adzName);
                        // Without a show id yet, the price is saved so it can be reported once the
                        // show id exists.
                        if (TextUtils.isEmpty(pid)) {
                            ReportManager.getInstance().saveShowPrice(adzConfig.adzName, rev);
                        } else {
                            ReportManager.getInstance().reportPrice(pid, rev, adzConfig.spaceTime);
                        }
                    }
                }
            }
        });
        LogUtil.LogDByDebug("初始化AdmobBanner mPid " + this.adPid);
        this.mBanner.setAdUnitId(this.adPid);
        if (activity.getResources().getConfiguration().orientation == 1) { // 屏幕方向：纵向
            // Portrait width is capped at 1536 px. A scale of exactly 100 selects the fixed BANNER
            // size. Any other value multiplies the width in dp, so a scale of 1.0 on 1080 px at 3x
            // density requests 360 dp.
            int width = Math.min(CommonUtil.getScreenWidth(this.mContext), (int) 1536);
            double bannerScale = AdsUtil2.getAdmobBannerScale();
            if (bannerScale == 100.0d) {
                adSize = AdSize.BANNER;
            } else {
                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.mContext, (int) (bannerScale * ((double) CommonUtil.px2dip(this.mContext, width))));
            }
        } else {
            // Landscape always requests an adaptive banner 360 dp wide.
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.mContext, 360);
        }
        // The height is kept in pixels to match the chosen size.
        this.mBannerHeight = adSize.getHeightInPixels(activity);
        this.mBanner.setAdSize(adSize);
        this.mBanner.setAdListener(admobListener);
    }

}
