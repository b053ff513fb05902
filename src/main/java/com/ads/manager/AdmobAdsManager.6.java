package com.ads.manager;

import static com.ads.utils.DebugLogUtil.LogDByDebug;

import ads.config.model.AdzConfig2;
import ads.config.model.BannerAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;
import adlistener.BannerAdListener2;
import adlistener.InterstitialAdListener2;
import adlistener.VideoAdListener;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.adv.core.AdsManager;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jh.adapters.AdmobAppOpenAdManager;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.ErrorMsgManager;
import java.util.HashMap;

/*
 * Setup of the Admob banner3, collapsible banner, custom video, game-play interstitial
 * and insert video ads. Members used here and declared elsewhere in this class:
 *   private AdSize getAdSize(int width)
 *   private boolean getAppIdPid(String appIdPid)
 *   private String getCreative(AdzConfig2 config)
 *   private void initBannerRootViewIfNeed(ViewGroup group)
 *   private void loadBanner3Ads()
 *   private void loadCollaspBannerAds()
 *   protected void reportClickAd(AdzConfig2 config)
 *   public void reportPrice(AdzConfig2 config, String price, int type)
 *   protected void reportRequestAd(AdzConfig2 config)
 *   public void reportRequestAdError(AdzConfig2 config, int code, String message, double startTime)
 *   protected void reportRequestAdScucess(AdzConfig2 config, double startTime)
 *   public void reportRotaRequestAdFail(AdzConfig2 config, double startTime)
 *   public void reportRotaRequestAdSuccess(AdzConfig2 config, double startTime)
 *   protected void reportShowAd(AdzConfig2 config)
 *   private InterstitialAdLoadCallback addGamePlayInterAdLoadListener(InterstitialAdListener2 listener)
 *   public void reportPlatformBack(AdzConfig2 config)
 *   public void reportRotaRequestAd(AdzConfig2 config)
 */
public class AdmobAdsManager extends BaseAdsManager {

    private Handler mHandler;

    /**
     * Passed as the platform id in every revenue record built here.
     */
    private static int platformId = 108;
    private int mBannerHeight;

    //========================================BANNER=====================================================================//
    String adPid = null;
    private Context mContext;

    /**
     * Loads whose mediation adapter class equals this name count as direct AdMob fills. Only those
     * get click, show, request and creative reporting through this class.
     */
    private static String ADMOB_ADAPTER_NAME = "com.google.ads.mediation.admob.AdMobAdapter";
    private String mCollaspBannerLoadName, mBanner3LoadName;

    private AdView mCollaspBanner = null; // 收缩Banner
    private AdView mBanner3 = null;     // 第三个Banner
    private RewardAdzConfig mDAUCollaspBannerConfig;
    private RewardAdzConfig mDAUBanner3Config;
    private BannerAdListener2 mDAUCollaspBannerListener;
    private BannerAdListener2 mDAUBanner3Listener;
    private boolean mCollaspBannerLoaded = false;
    private boolean mBanner3Loaded = false;
    private boolean mMobileAdsInit = false;
    private boolean mHasCollaspBannerClick = false;
    private boolean mHasBanner3Click = false;

    //---------------------------插屏---------------------------------------------//
    private InterstitialAdLoadCallback mGamePlayInterAdLoadListener;
    private SplashAdzConfig mDAUInterstitialGamePlayConfig;
    private String mGamePlayInterPid;
    private String mInterGamePlayAdzId;
    private InterstitialAdListener2 mDAUInterstitialGamePlayListener;

    //======================================CustomVideo===================================================================//
    private BannerAdzConfig mDAUCustomVideoConfig;
    private String mCustomVideoIds = "";
    private String mCustomVideoAdzId;
    private VideoAdListener mDAUCustomVideoListener;
    //======================================GamePlayVideo===================================================================//
    private String mInsertVideoIds = "";
    private String mInsertVideoAdzId;
    private boolean mInsertVideoLoaded = false;
    private BannerAdzConfig mDAUInsertVideoConfig;
    private VideoAdListener mDAUInsertVideoListener;

    private HashMap<AdzConfig2, String> creativeIdMap = new HashMap<>();

    /**
     * Elapsed times passed to the reporting calls are measured from these values, which are set
     * when the manager is created.
     */
    private double collaspBannerStartTime = System.currentTimeMillis();
    private double banner3StartTime = System.currentTimeMillis();

    AdmobAppOpenAdManager.AppOpenSplashListener appOpenSplashListener;
    Runnable delayRunnable;
    // Refreshes the collapsible banner after its configured display time
    Runnable bannerRefreshRunnable;

    @Override
    public void initBanner3(RewardAdzConfig adzConfig, Context context, BannerAdListener2 listener, ViewGroup rootView) {
        mContext = context;
        // The handler is bound to the main looper, so retries and refreshes run on the UI thread.
        // It is created once and shared by both banners.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        mDAUBanner3Config = adzConfig;
        mDAUBanner3Listener = listener;
        LogDByDebug("初始化AdmobBanner3 mMobileAdsInit : " + mMobileAdsInit);

        initBannerRootViewIfNeed(rootView);

        final RewardAdzConfig config = adzConfig;
        final BannerAdListener2 bannerAdListener = listener;
        // This local copy hides the field of the same name; both hold the context passed in.
        final Context mContext = context;

        AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                LogDByDebug("Admob Banner3 onAdClicked mHasBanner3Click : " + mHasBanner3Click);
                // Repeated clicks on the same impression are reported and forwarded only once.
                if (!mHasBanner3Click) {
                    mHasBanner3Click = true;

                    if (TextUtils.equals(mBanner3LoadName, ADMOB_ADAPTER_NAME)) {
                        reportClickAd(config);
                    }

                    bannerAdListener.onClickAd();
                }
            }

            @Override
            public void onAdImpression() {
                LogDByDebug("Admob Banner3 onAdImpression");
                // The adapter name is read again at impression, so show reporting follows the
                // adapter that actually served this ad.
                if (mBanner3.getResponseInfo() != null) {
                    mBanner3LoadName = mBanner3.getResponseInfo().getMediationAdapterClassName();
                    LogDByDebug("Admob Banner3 onAdImpression " + mBanner3LoadName);
                }

                if (TextUtils.equals(mBanner3LoadName, ADMOB_ADAPTER_NAME)){
                    reportShowAd(config);
                }

                // Clearing the flag lets one click be reported per impression; onAdClicked ignores
                // further clicks until the next impression.
                mHasBanner3Click = false;
                bannerAdListener.onShowAd();

                // This uses the config field rather than the captured one, so after a re-init it
                // reports against the newest config.
                reportPlatformBack(mDAUBanner3Config);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                mBanner3Loaded = false;

                LogDByDebug("Admob Banner3 FailedToLoad = " + errorCode.getCode());
                // A failed load schedules another load 15 seconds later. Every failure posts its
                // own retry, so while loads keep failing the banner is requested again every 15
                // seconds.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner3Ads();
                    }
                }, 15 * 1000);


                // On failure the request and rotation counts are reported whatever adapter was
                // used. On success, the request counts below are reported only for a direct AdMob
                // fill, while rotation counts are always reported.
                reportRequestAd(config);
                reportRotaRequestAd(config);
                reportRotaRequestAdFail(config, banner3StartTime);
                reportRequestAdError(config, errorCode.getCode(), errorCode.getMessage(), banner3StartTime);

                bannerAdListener.onReceiveAdFailed("Admob Banner3 FailedToLoad = " + errorCode.getCode());

                ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(errorCode.getCode(), errorCode.getMessage()));
            }

            @Override
            public void onAdLoaded() {
                LogDByDebug("Admob Banner3 Loaded");
                mBanner3Loaded = true;
                // The name is cleared first so a name left from an earlier response is not reused
                // when this response carries no info.
                mBanner3LoadName = "";
                if (mBanner3.getResponseInfo() != null) {
                    mBanner3LoadName = mBanner3.getResponseInfo().getMediationAdapterClassName();
                }

                LogDByDebug("Admob Banner3 Loaded name : " + mBanner3LoadName);
                if (TextUtils.equals(mBanner3LoadName, ADMOB_ADAPTER_NAME)) {
                    reportRequestAd(config);
                    reportRequestAdScucess(config, banner3StartTime);
                }

                reportRotaRequestAd(config);
                bannerAdListener.onReceiveAdSuccess();
                reportRotaRequestAdSuccess(config, banner3StartTime);

                ErrorMsgManager.getInstance().reportAdSuccess();
            }

            @Override
            public void onAdClosed() {
                LogDByDebug("Admob Banner3 Closed");
            }

            @Override
            public void onAdOpened() {
                LogDByDebug("Admob Banner3 onAdOpened");
            }
        };

        // Banners take the id string from spaceTime, while the video and interstitial setups read
        // appIdPid.
        String mPid = config.spaceTime;
        // When the check fails, setup stops here. The new config and listener are already stored,
        // but no new view is built and any earlier view is kept. On success, adPid is read below
        // as the ad unit id.
        if (!getAppIdPid(mPid)) return;

        // The previous view is destroyed before it is replaced, so calling init again does not
        // leave an old banner loading or holding resources.
        if (mBanner3 != null) {
            mBanner3.destroy();
        }

        mBanner3 = new AdView(mContext);
        mBanner3.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                if (adValue != null) {
                    // AdMob reports values in micros, so 1,500,000 micros becomes 1.5 in the
                    // record.
                    AdRevenueReporter.RevenueRecord record = new AdRevenueReporter.RevenueRecord(adValue.getValueMicros() / 1E06,
                            platformId, config.adzCode, mBanner3LoadName);
                    record.setPrecisionType(adValue.getPrecisionType());
                    if (TextUtils.equals(mBanner3LoadName, ADMOB_ADAPTER_NAME)) {
                        record.setCreativeId(getCreative(config));
                    }
                    // The revenue gate runs before the zero check, so zero-value events still
                    // reach it; only positive values go on to price reporting.
                    if (!AdRevenueReporter.getInstance().canReportAdmobPurchase(record)) {
                        return;
                    }
                    if (adValue.getValueMicros() <= 0L) {
                        return;
                    }
                    String price = PriceFormatter.formatPrice(adValue.getValueMicros());
                    if (TextUtils.equals(mBanner3LoadName, ADMOB_ADAPTER_NAME)) {
                        reportPrice(config, price, 1);
                    } else {
                        // For mediated fills the price is attached to the current show id if one
                        // exists. Otherwise it is saved against adzId.
                        String showIdValue = ReportManager.getInstance().getShowIdValue(config.adzId);
                        if (!TextUtils.isEmpty(showIdValue)) {
                            ReportManager.getInstance().reportPrice(showIdValue, price, config.spaceTime);
                        } else {
                            ReportManager.getInstance().saveShowPrice(config.adzId, price);
                        }
                    }
                }
            }
        });

        LogDByDebug("初始化AdmobBanner3 mPid " + adPid);
        mBanner3.setAdUnitId(adPid);

        AdSize adSize = null;
        int orientation = context.getResources()
                .getConfiguration().orientation;
        // Portrait uses a size based on the full screen width. Landscape uses an anchored adaptive
        // size with a fixed width of 360 dp.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adSize = getAdSize(CommonUtil.getScreenWidth(mContext));
        } else {
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    mContext, 360);
        }

        // Both banner inits write this one field, so it holds the height from whichever banner was
        // set up last.
        mBannerHeight = adSize.getHeightInPixels(mContext);
        mBanner3.setAdSize(adSize);
        mBanner3.setAdListener(adListener);
    }

    @Override
    public void initCollaspBanner(RewardAdzConfig adzConfig, Context context, BannerAdListener2 listener, ViewGroup rootView) {
        mContext = context;
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        mDAUCollaspBannerConfig = adzConfig;
        mDAUCollaspBannerListener = listener;
        LogDByDebug("初始化AdmobCollaspBanner mMobileAdsInit : " + mMobileAdsInit);

        initBannerRootViewIfNeed(rootView);

        final RewardAdzConfig config = adzConfig;
        final BannerAdListener2 bannerAdListener = listener;
        final Context mContext = context;

        AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                LogDByDebug("Admob CollaspBanner onAdClicked mHasCollaspBannerClick : " + mHasCollaspBannerClick);
                if (!mHasCollaspBannerClick) {
                    mHasCollaspBannerClick = true;

                    if (TextUtils.equals(mCollaspBannerLoadName, ADMOB_ADAPTER_NAME)) {
                        reportClickAd(config);
                    }

                    bannerAdListener.onClickAd();
                }
            }

            @Override
            public void onAdImpression() {
                LogDByDebug("Admob CollaspBanner onAdImpression");
                if (mCollaspBanner.getResponseInfo() != null) {
                    mCollaspBannerLoadName = mCollaspBanner.getResponseInfo().getMediationAdapterClassName();
                    LogDByDebug("Admob CollaspBanner onAdImpression " + mCollaspBannerLoadName);
                }

                if (TextUtils.equals(mCollaspBannerLoadName, ADMOB_ADAPTER_NAME)){
                    reportShowAd(config);
                }

                mHasCollaspBannerClick = false;
                bannerAdListener.onShowAd();

                reportPlatformBack(mDAUCollaspBannerConfig);

                // The configured display time is in seconds and the delay in milliseconds, so a
                // rewardAmount of 30 gives 30000 ms; the int conversion drops any fraction below a
                // millisecond, so 12.5 becomes 12500.
                double sec = mDAUCollaspBannerConfig.rewardAmount * 1000;
                int recentFill = new Double(sec).intValue();
                // Each impression clears any pending refresh before posting a new one, so only one
                // refresh is ever queued and the timer restarts from the latest impression.
                mHandler.removeCallbacks(bannerRefreshRunnable);
                mHandler.postDelayed(bannerRefreshRunnable, recentFill);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                mCollaspBannerLoaded = false;

                LogDByDebug("Admob CollaspBanner FailedToLoad = " + errorCode.getCode());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadCollaspBannerAds();
                    }
                }, 15 * 1000);

                reportRequestAd(config);
                reportRotaRequestAd(config);
                reportRotaRequestAdFail(config, collaspBannerStartTime);
                reportRequestAdError(config, errorCode.getCode(), errorCode.getMessage(), collaspBannerStartTime);

                bannerAdListener.onReceiveAdFailed("Admob CollaspBanner FailedToLoad = " + errorCode.getCode());

                ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(errorCode.getCode(), errorCode.getMessage()));
            }

            @Override
            public void onAdLoaded() {
                LogDByDebug("Admob CollaspBanner Loaded");
                mCollaspBannerLoaded = true;
                mCollaspBannerLoadName = "";
                if (mCollaspBanner.getResponseInfo() != null) {
                    mCollaspBannerLoadName = mCollaspBanner.getResponseInfo().getMediationAdapterClassName();
                    // The response id is stored per config for the collapsible banner only;
                    // banner3 records no entry.
                    creativeIdMap.put(config, mCollaspBanner.getResponseInfo().getResponseId());
                }

                LogDByDebug("Admob CollaspBanner Loaded name : " + mCollaspBannerLoadName);
                if (TextUtils.equals(mCollaspBannerLoadName, ADMOB_ADAPTER_NAME)) {
                    reportRequestAd(config);
                    reportRequestAdScucess(config, collaspBannerStartTime);
                }

                reportRotaRequestAd(config);

                bannerAdListener.onReceiveAdSuccess();
                reportRotaRequestAdSuccess(config, collaspBannerStartTime);

                ErrorMsgManager.getInstance().reportAdSuccess();
            }

            @Override
            public void onAdClosed() {
                LogDByDebug("Admob CollaspBanner Closed");

                // Unlike banner3, a collapsible banner close is forwarded to the listener.
                bannerAdListener.onCloseAd();
            }

            @Override
            public void onAdOpened() {
                LogDByDebug("Admob CollaspBanner onAdOpened");
            }
        };

        String mPid = adzConfig.spaceTime;
        if (!getAppIdPid(mPid)) return;

        if (mCollaspBanner != null) {
            mCollaspBanner.destroy();
        }

        mCollaspBanner = new AdView(mContext);
        mCollaspBanner.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                if (adValue != null) {
                    AdRevenueReporter.RevenueRecord record = new AdRevenueReporter.RevenueRecord(adValue.getValueMicros() / 1E06,
                            platformId, config.adzCode, mCollaspBannerLoadName);
                    record.setPrecisionType(adValue.getPrecisionType());
                    if (TextUtils.equals(mCollaspBannerLoadName, ADMOB_ADAPTER_NAME)) {
                        record.setCreativeId(getCreative(config));
                    }
                    if (!AdRevenueReporter.getInstance().canReportAdmobPurchase(record)) {
                        return;
                    }
                    if (adValue.getValueMicros() <= 0L) {
                        return;
                    }
                    // Only the collapsible banner forwards its eCPM to AdsManager, as micros
                    // divided by 1E06 with 0.0 as the fallback value; banner3 does not.
                    AdsManager.getInstance().ecpmCallBack(config.adzType,
                            PriceFormatter.toDouble(adValue.getValueMicros(), 0.0) / 1E06);
                    String price = PriceFormatter.formatPrice(adValue.getValueMicros());
                    if (TextUtils.equals(mCollaspBannerLoadName, ADMOB_ADAPTER_NAME)) {
                        reportPrice(config, price, 1);
                    } else {
                        String showIdValue = ReportManager.getInstance().getShowIdValue(config.adzId);
                        if (!TextUtils.isEmpty(showIdValue)) {
                            ReportManager.getInstance().reportPrice(showIdValue, price, config.spaceTime);
                        } else {
                            ReportManager.getInstance().saveShowPrice(config.adzId, price);
                        }
                    }
                }
            }
        });

        LogDByDebug("初始化AdmobCollaspBanner mPid " + adPid);
        mCollaspBanner.setAdUnitId(adPid);

        AdSize adSize = null;
        int orientation = context.getResources()
                .getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adSize = getAdSize(CommonUtil.getScreenWidth(mContext));
        } else {
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    mContext, 360);
        }
        mBannerHeight = adSize.getHeightInPixels(mContext);
        mCollaspBanner.setAdSize(adSize);
        mCollaspBanner.setAdListener(adListener);
    }

    //=========================================CustomVideo==========================================================//
    @Override
    public void initCustomVideo(BannerAdzConfig config, Context context, VideoAdListener listener) {
        mContext = context;
        mDAUCustomVideoConfig = config;
        mDAUCustomVideoListener = listener;
        LogDByDebug("initCustomVideo mMobileAdsInit : " + mMobileAdsInit);
        // If the config or listener is null, only the fields are stored and no ids are set.
        if (mDAUCustomVideoConfig != null && mDAUCustomVideoListener != null) {
            String mPid = mDAUCustomVideoConfig.appIdPid;
            if (!getAppIdPid(mPid)) return;
            mCustomVideoAdzId = mDAUCustomVideoConfig.adzId;
            LogDByDebug("initCustomVideo");
            mCustomVideoIds = adPid;
        }
    }
    //=========================================GamePlayInterstitial==========================================================//
    @Override
    public void initGamePlayInterstitial(SplashAdzConfig config, Context context, InterstitialAdListener2 listener) {
        mContext = context;
        mDAUInterstitialGamePlayConfig = config;
        mDAUInterstitialGamePlayListener = listener;
        if (mDAUInterstitialGamePlayConfig != null && mDAUInterstitialGamePlayListener != null) {
            // Game-play interstitial setup goes on only when sortIndex is 3. Otherwise the config
            // and listener are stored but no ids or load callback are set.
            if(mDAUInterstitialGamePlayConfig.sortIndex != 3){
                return;
            }
            String mPid = mDAUInterstitialGamePlayConfig.appIdPid;
            if (!getAppIdPid(mPid)) return;

            mGamePlayInterPid = adPid;
            mInterGamePlayAdzId = mDAUInterstitialGamePlayConfig.adzId;
            mGamePlayInterAdLoadListener = addGamePlayInterAdLoadListener(listener);
        }
    }

    @Override
    public void initInsertVideo(BannerAdzConfig config, Context context, VideoAdListener listener) {
        mContext = context;
        mDAUInsertVideoConfig = config;
        mDAUInsertVideoListener = listener;
        LogDByDebug("initInsertVideo mMobileAdsInit : " + mMobileAdsInit);
        if (mDAUInsertVideoConfig != null && mDAUInsertVideoListener != null) {
            String mPid = mDAUInsertVideoConfig.appIdPid;
            if (!getAppIdPid(mPid)) return;
            mInsertVideoAdzId = mDAUInsertVideoConfig.adzId;
            mInsertVideoIds = adPid;
            // A fresh init clears the loaded flag, so the previous load does not count for the new
            // config.
            mInsertVideoLoaded = false;
        }
    }

}
