package com.ads.manager;

import adlistener.InterstitialAdListener2;
import adlistener.SplashListener;
import adlistener.VideoAdListener;

import ads.config.model.AdzConfig2;
import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import adevent.AdsEventType;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.common.common.BaseActivityHelper;
import com.common.common.statistic.StatisticConfig;
import com.common.common.utils.PriceFormatter;
import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.jh.adapters.AdmobAppOpenAdManager;
import com.jh.sdk.EventReporter;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsRevenueReporter;
import com.ads.utils.ErrorMsgManager;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.PlayNumCounter;
import java.util.HashMap;

public class AdmobAdsManager extends BaseAdsManager {

    private static int platformId = 108;

    private Context mContext;
    String adPid = null;
    private BannerAdzConfig mDAUBannerConfig;
    private SplashAdzConfig mDAUSplashconfig;
    private RewardAdzConfig mDAUInsertVideoConfig;
    private VideoAdListener mDAUInsertVideoListener;
    private SplashListener mDAUSplashListener;
    private VideoAdListener mDAUVideoListener;
    private Handler mHandler;
    private ShowTimeoutHandler mShowTimeoutHandler;


    // 广告位数据, Banner, Video, Insterstitial
    private static int mAdPos;

    // Admob Banner 广告
    private AdView mBanner = null;

    // Admob Interstitial 广告
    private InterstitialAd mInterstitialAd = null;
    private InterstitialAd mInterstitialAdGamePlay = null;
    //加载插页广告后是否用户就点击了关闭按钮
    private boolean isInterClose = false;
    private boolean isVideoClose = false;
    private boolean mBannerLoaded = false;
    private boolean mGameShowBanner = false;
    private RewardAdzConfig mDAUVideoConfig;

    // Admob Rewarded Video Ad 广告
    private RewardedAd mVideoAd = null;
    private boolean mVideoLoaded = false;
    private boolean isInterWaitLoad = false;
    private boolean mInterload = false;

    private boolean mInterGamePlayload = false;
    private long gamePlayIntersShowTime = 0;

    private long mIntersCloseTime;
    private String mIntersLoadName;
    private boolean mVideoComplete = false;

    private String mVideoLoadName;
    private boolean isInsertVideoClose = false;
    private RewardedInterstitialAd mInsertVideoAd = null;
    private boolean mInsertVideoLoaded = false;
    private boolean mInsertVideoComplete = false;
    private String mInsertVideoLoadName;

    //存储creativeId
    private HashMap<AdzConfig2, String> creativeIdMap = new HashMap<>();
    private String mGamePlayIntersLoadName;
    private InterstitialAdzConfig mDAUInterstitialGamePlayConfig;
    /**
     * Millisecond timestamps kept as double. Set when the object is built, and the splash one is
     * reset in showSplash.
     */
    private double splashStartTime = System.currentTimeMillis();
    private double interGamePlayStartTime = System.currentTimeMillis();
    private static String ADMOB_ADAPTER_NAME = "com.google.ads.mediation.admob.AdMobAdapter";

    AdmobAppOpenAdManager.AppOpenSplashListener appOpenSplashListener;
    Runnable pendingRunnable;
    Runnable scheduledRunnable;

    @Override
    public boolean showHotSplash() {
        reportPlatformRequest(mDAUSplashconfig);

        // When nothing is shown, false is returned and no show timeout is posted.
        boolean ret = AdmobAppOpenAdManager.getInstance().showHotSplash();
        if (!ret) {
            return false;
        }

        postShowTimeout(14, ADMOB_ADAPTER_NAME, mDAUSplashconfig);
        return true;
    }

    @Override
    public void showInterstitial(String s) {
        // 插屏关闭后2秒内不再展示
        if (System.currentTimeMillis() - mIntersCloseTime < 2000) {
            return;
        }
        if (mDAUInterstitialConfig == null) {
            return;
        }
        reportPlatformRequest(mDAUInterstitialConfig);
        // Both the load flag and the ad object are required. The flag is cleared right after
        // show(), so one loaded ad is shown at most once.
        if (mInterload && mInterstitialAd != null) {
            AdsLog.LogDByDebug("mInterstitialAd show");
            // The overlay goes in before show(), so a touch on it can run closeInter() while the
            // ad is on screen.
            getFullScreenView().addFullScreenView(new FullScreenViewUtil.OnTouchCloseAdListener() {
                @Override
                public void onTouchCloseAd() {
                    closeInter();
                }
            });
            isInterClose = false;
            // The timeout is armed before show(), so it is already pending if no show callback
            // arrives.
            postShowTimeout(6, mIntersLoadName, mDAUInterstitialConfig);
            mInterstitialAd.show((Activity) mContext);
            mInterload = false;
        } else {
            AdsLog.LogDByDebug("admob The interstitial wasn't loaded yet. isInterWaitLoad : " + isInterWaitLoad);
            // While a load is being waited on, the countdown runnable runs at once. The earlier
            // copy is removed first, so only one stays queued.
            if (isInterWaitLoad) {
                mHandler.removeCallbacks(InterTimeDownRunnable);
                mHandler.postDelayed(InterTimeDownRunnable, 0);
            }
        }
    }

    @Override
    public void startRquestAds(Context c) {
        AdsLog.LogDByDebug("DAUAdsManagerAdmob startRquestAds");
        mContext = c;
        // The handler is bound to the main looper, so posted runnables run on the UI thread
        // whatever thread calls this.
        mHandler = new Handler(Looper.getMainLooper());
        mShowTimeoutHandler = new ShowTimeoutHandler();
        ErrorMsgManager.getInstance().init();
    }

    /**
     * i indexes AdsEventType.eventNames and must be within its bounds. Index 3 is logged as the
     * click event and carries reClick, the creative id and game value params. Every other index
     * gets the common params instead.
     */
    public void adsOnNewEvent(int i, AdzConfig2 adzConfig, int reClick) {
        HashMap<String, Object> params = createBaseNewEvent(adzConfig);
        params.put("jhsdk", "admob");

        if (i == 3) {
            params.put("reClick",reClick);
            params.put("creative_id",getCreative(adzConfig));
            AdsLog.LogDByDebug("DAUAdsManagerAdmob dbt_ad_click creativeId: " + getCreative(adzConfig));
            params.putAll(EventReporter.getInstance().getGameValueParam(adzConfig.adzCode));
        } else {
            params.putAll(StatisticConfig.getInstance().getCommonParams());
        }

        BaseActivityHelper.onNewEvent(AdsEventType.eventNames[i], params, new int [] {
                1,
                4
        });
    }

    public void showBanner(int adPos) {
        // The position and show intent are stored before any early return. The log marks an
        // unloaded banner as a delayed show.
        mAdPos = adPos;
        mGameShowBanner = true;

        if (!mBannerLoaded) {
            AdsLog.LogDByDebug("Admob banner没有loaded，延迟显示");
            return;
        }

        if (mBanner == null) {
            AdsLog.LogE("No init Banner");
            return;
        }
        // Skips the show when the configured show-count limit for this banner config is reached.
        boolean b = PlayNumCounter.getInstance().canBaseConfigReqMaxNum(mDAUBannerConfig);
        if (!b) {
            return;
        }
        showNormalBannerLayout();
    }

    /**
     * Gameplay 插页广告加载监听
     */
    private InterstitialAdLoadCallback addGamePlayInterAdLoadListener(final InterstitialAdListener2 listener) {
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The load timeout is cancelled on both success and failure, so it never fires
                // after a result has arrived.
                if (mHandler != null) {
                    mHandler.removeCallbacks(InterTimeDownRunnableGamePlay);
                }
                mInterstitialAdGamePlay = interstitialAd;
                // The name is reset to empty first. With no response info it can never equal
                // ADMOB_ADAPTER_NAME, so only the rotation-level reports are sent.
                mGamePlayIntersLoadName = "";
                if (mInterstitialAdGamePlay.getResponseInfo() != null) {
                    mGamePlayIntersLoadName = mInterstitialAdGamePlay.getResponseInfo().getMediationAdapterClassName();
                    // The response id is kept as the creative id for this config. Each new load
                    // overwrites the previous one.
                    creativeIdMap.put(mDAUInterstitialGamePlayConfig, mInterstitialAdGamePlay.getResponseInfo().getResponseId());
                }
                AdsLog.LogDByDebug("Admob GamePlayInterstitial Loaded name : " + mGamePlayIntersLoadName);
                mInterGamePlayload = true;

                listener.onReceiveAdSuccess();

                reportRotaRequestAdSuccess(mDAUInterstitialGamePlayConfig,interGamePlayStartTime);
                // Request and success reports go out only when the AdMob adapter itself served the
                // ad, not a mediated network.
                if (TextUtils.equals(mGamePlayIntersLoadName, ADMOB_ADAPTER_NAME)) {
                    reportRequestAd(mDAUInterstitialGamePlayConfig);
                    reportRequestAdScucess(mDAUInterstitialGamePlayConfig,interGamePlayStartTime);
                }
                reportRotaRequestAd(mDAUInterstitialGamePlayConfig);
                ErrorMsgManager.getInstance().reportAdSuccess();

                // Revenue 上报
                mInterstitialAdGamePlay.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        if (adValue != null) {
                            // Converts micros to currency units, for example 1,250,000 micros
                            // gives 1.25.
                            double revenue = adValue.getValueMicros() / 1000000.0;
                            AdsRevenueReporter.AdsRevenueBean revenueBean = new AdsRevenueReporter.AdsRevenueBean(revenue, platformId, mDAUInterstitialGamePlayConfig.adzCode, mGamePlayIntersLoadName);
                            revenueBean.setPrecisionType(adValue.getPrecisionType());
                            if (TextUtils.equals(mGamePlayIntersLoadName, ADMOB_ADAPTER_NAME)) {
                                revenueBean.setCreativeId(getCreative(mDAUInterstitialGamePlayConfig));
                            }
                            // The bean is built first, because the switch check needs it. When the
                            // switch is off, nothing is reported.
                            boolean revenuePriceSwitch = AdsRevenueReporter.getInstance().canReportAdmobPurchase(revenueBean);
                            if (!revenuePriceSwitch) {
                                return;
                            }
                            // Zero or negative values are ignored for the eCPM callback and the
                            // price reports.
                            if (adValue.getValueMicros() <= 0) {
                                return;
                            }
                            AdsManager.getInstance().ecpmCallBack(mDAUInterstitialGamePlayConfig.adzType,
                                    PriceFormatter.toValue(adValue.getValueMicros(), 0.0) / 1000000.0);
                            String price = PriceFormatter.formatPrice(adValue.getValueMicros());

                            // AdMob-served prices go through reportPrice. For other adapters the
                            // price is attached to the current show id when one exists. Otherwise
                            // it is saved under adzName.
                            if (TextUtils.equals(mGamePlayIntersLoadName, ADMOB_ADAPTER_NAME)) {
                                reportPrice(mDAUInterstitialGamePlayConfig, price, 1);
                            } else {
                                String pkShowId = ReportManager.getInstance().getShowIdValue(mDAUInterstitialGamePlayConfig.adzName);
                                if (!TextUtils.isEmpty(pkShowId)) {
                                    ReportManager.getInstance().reportPrice(pkShowId, price, mDAUInterstitialGamePlayConfig.adUnitId);
                                } else {
                                    ReportManager.getInstance().saveShowPrice(mDAUInterstitialGamePlayConfig.adzName, price);
                                }
                            }
                        }
                    }
                });

                //广告展示回调
                mInterstitialAdGamePlay.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        AdsLog.LogDByDebug("Admob GamePlayInterstitial onAdClicked");
                        if (TextUtils.equals(mGamePlayIntersLoadName, ADMOB_ADAPTER_NAME)) {
                            reportClickAd(mDAUInterstitialGamePlayConfig);
                        }
                        listener.onClickAd();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AdsLog.LogDByDebug("Admob GamePlayInterstitial Closed");
                        closeGamePlayInter();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        AdsLog.LogDByDebug("Admob GamePlayInterstitial onAdFailedToShowFullScreenContent");
                        if (TextUtils.equals(mGamePlayIntersLoadName, ADMOB_ADAPTER_NAME)) {
                            reportShowAdAdError(mDAUInterstitialGamePlayConfig,adError.getCode(),adError.getMessage());
                        }

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        AdsLog.LogDByDebug("Admob GamePlayInterstitial Opened");
                        // 接口FullScreenContentCallback的回调标识广告是否展示打开
                        listener.onShowAd();
                        if (TextUtils.equals(mGamePlayIntersLoadName, ADMOB_ADAPTER_NAME)) {
                            // Stored in seconds, not milliseconds.
                            gamePlayIntersShowTime = System.currentTimeMillis()/1000;
                            reportShowAd(mDAUInterstitialGamePlayConfig);
                            removeShowTimeout(10);
                        }
                        reportPlatformBack(mDAUInterstitialGamePlayConfig);
                    }

                    @Override
                    public void onAdImpression() {
                        AdsLog.LogDByDebug("Admob GamePlayInterstitial onAdImpression");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(InterTimeDownRunnableGamePlay);
                }
                AdsLog.LogDByDebug("Admob GamePlayInterstitial FailedToLoad = " + loadAdError.getCode());
                listener.onReceiveAdFailed("Admob GamePlayInterstitial FailedToLoad = " + loadAdError.getCode());

                reportRequestAd(mDAUInterstitialGamePlayConfig);
                reportRotaRequestAd(mDAUInterstitialGamePlayConfig);
                reportRotaRequestAdFail(mDAUInterstitialGamePlayConfig,interGamePlayStartTime);
                reportRequestAdError(mDAUInterstitialGamePlayConfig,loadAdError.getCode(),loadAdError.getMessage(),interGamePlayStartTime);

                // A failed load always starts another gameplay interstitial load after the failure
                // reports.
                reloadIntersGamePlay();
                ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(loadAdError.getCode(), loadAdError.getMessage()));
            }
        };
    }


    /**
     * 展示开屏广告
     */
    @Override
    public void showSplash() {
        AdsLog.LogDByDebug("Admob showSplash");
        // Restarts the timestamp used for later splash request timing.
        splashStartTime = System.currentTimeMillis();
        boolean load = AdmobAppOpenAdManager.getInstance().loadSplash(mDAUSplashconfig.adUnitId);
        // A false return means no load started, so failure is reported immediately. That happens
        // only if a listener is set.
        if (!load) {
            if (mDAUSplashListener != null) {
                mDAUSplashListener.onReceiveAdFailed("show splash error");
            }
        }
    }

    private InterstitialAdzConfig mDAUInterstitialConfig;

    // 激励视频广告
    @Override
    public void showVideo(String hostActivity) {
        if (mVideoAd != null && mVideoLoaded) {
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoAdFailedToLoad("播放失败");
            }

            if (mContext == null) {
                return;
            }

            // mContext must be an Activity for the cast. A finishing activity gets no show
            // attempt.
            if (((Activity) mContext).isFinishing()) {
                return;
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {

                    mVideoComplete = false;
                    getFullScreenView().addFullScreenView(new FullScreenViewUtil.OnTouchCloseAdListener() {
                        @Override
                        public void onTouchCloseAd() {
                            closeVideo();
                        }
                    });
                    isVideoClose = false;
                    // Armed before show() so it is already pending if no show callback arrives.
                    postShowTimeout(1, mVideoLoadName, mDAUVideoConfig);

                    mVideoAd.show((Activity) mContext, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            AdsLog.LogDByDebug("admob onUserEarnedReward");
                            // Completion is recorded before the listener is told. The completion
                            // report is sent only for ads served by the AdMob adapter.
                            mVideoComplete = true;
                            mDAUVideoListener.onVideoCompleted();
                            if (mVideoComplete && TextUtils.equals(mVideoLoadName, ADMOB_ADAPTER_NAME)) {
                                reportVideoCompleted(mDAUVideoConfig);
                            }

                            mDAUVideoListener.onVideoRewarded(rewardItem.getType());
                        }
                    });
                    // Cleared after show() so the same rewarded ad is not shown twice.
                    mVideoLoaded = false;
                }
            });
        } else {
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoAdFailedToLoad("播放失败");
            }
        }
    }

    /**
     * 插入视频展示
     */
    @Override
    public void showInsertVideo() {
        if (mInsertVideoAd != null && mInsertVideoLoaded) {
            if (mDAUInsertVideoListener != null) {
                mDAUInsertVideoListener.onVideoAdFailedToLoad("播放失败");
            }

            if (mContext == null) {
                return;
            }

            // mContext must be an Activity for the cast. A finishing activity gets no show
            // attempt.
            if (((Activity) mContext).isFinishing()) {
                return;
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    mInsertVideoComplete = false;
                    getFullScreenView().addFullScreenView(new FullScreenViewUtil.OnTouchCloseAdListener() {
                        @Override
                        public void onTouchCloseAd() {
                            closeInsertVideo();
                        }
                    });
                    isInsertVideoClose = false;
                    // Armed before show() so it is already pending if no show callback arrives.
                    postShowTimeout(2, mInsertVideoLoadName, mDAUInsertVideoConfig);
                    mInsertVideoAd.show((Activity) mContext, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            AdsLog.LogDByDebug("admob InsertVideo onUserEarnedReward");
                            mInsertVideoComplete = true;
                            mDAUInsertVideoListener.onVideoCompleted();
                            // The completion report is sent only when the AdMob adapter served the
                            // ad.
                            if (mInsertVideoComplete && TextUtils.equals(mInsertVideoLoadName, ADMOB_ADAPTER_NAME)) {
                                reportVideoCompleted(mDAUInsertVideoConfig);
                            }
                            mDAUInsertVideoListener.onVideoRewarded(rewardItem.getType());
                        }
                    });
                    // Cleared after show() so the same ad is not shown twice.
                    mInsertVideoLoaded = false;
                }
            });
        } else {
            if (mDAUInsertVideoListener != null) {
                mDAUInsertVideoListener.onVideoAdFailedToLoad("播放失败");
            }
        }
    }

    private Runnable InterTimeDownRunnable;

    private Runnable InterTimeDownRunnableGamePlay;



}
