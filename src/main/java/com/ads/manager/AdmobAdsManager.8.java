package com.ads.manager;

import adlistener.CollaspBannerListener;

import adlistener.VideoAdListener;

import ads.config.model.AdzConfig2;
import ads.config.model.BannerAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.common.common.BaseActivityHelper;
import com.common.common.UserApp;
import com.common.common.statistic.StatisticConfig;
import com.common.common.utils.PriceFormatter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.jh.configmanager.AdConfigLoader;
import com.jh.sdk.EventReporter;
import com.jh.sdk.SdkReporter;
import com.ads.utils.AdsLog;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.PlayNumCounter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * AdMob implementation of the ad manager. Each ad event is reported twice: once as a query string
 * through SdkReporter and once as a parameter map through EventReporter.
 */
public class AdmobAdsManager extends BaseAdsManager {
    private static String ADMOB_ADAPTER_NAME = "com.google.ads.mediation.admob.AdMobAdapter";
    /**
     * Static, so every instance shares the last requested banner position.
     */
    private static int mAdPos;
    private Handler mHandler;
    private Context mContext;
    private AdView mBanner = null;
    private AdView mCollaspBanner = null;
    private AdView mBanner3 = null;
    private InterstitialAd mInterstitialAdGamePlay = null;
    private RewardAdzConfig mDAUBanner3Config;
    private boolean isBannerCustomRefresh;
    private boolean isBannerPausedOrDestroy;
    private boolean mCollaspBannerLoaded = false;
    private boolean mBanner3Loaded = false;
    private boolean mGameShowBanner = false;
    private boolean isHighMemorySDK = false;
    private Map<String, Boolean> clickMap = new HashMap<>();
    protected boolean canReportVideoCompleted = false;
    /**
     * Time of the last interstitial close in milliseconds, used by the 2000 ms cooldown in
     * showGamePlayInterstitial.
     */
    private long mIntersCloseTime;

    private BannerAdzConfig mDAUCustomVideoConfig;
    private String mGamePlayIntersLoadName;
    private BannerAdzConfig mDAUInsertVideoConfig;
    private BannerAdzConfig mDAUVideoConfig;
    private RewardAdzConfig mDAUCollaspBannerConfig;
    private SplashAdzConfig mDAUInterstitialGamePlayConfig;

    protected void reportClickAd(AdzConfig2 config) {
        // A name is in clickMap only after reportShowAd, so clicks on an ad that was never
        // reported as shown are dropped. The first click after a show sends the full report; later
        // clicks send only adsOnNewEvent(3, config, 1).
        if (!clickMap.containsKey(config.adzName)) {
            return;
        }

        if (clickMap.get(config.adzName)) {
            adsOnNewEvent(3, config, 1);
            return;
        }

        clickMap.put(config.adzName, true);
        HashMap<String, Object> params = getReportMap(config);
        String bannerPosStr = "";
        if (config.adzType == 0) {
            bannerPosStr = "&pos=" + getBannerClickPos();
            params.put("pos", getBannerClickPos());
        }
        // The server string is built from a fresh report map, so "pos" reaches it only through
        // bannerPosStr.
        String resParam = SdkReporter.getInstance().getParam(getReportMap(config))
                + SdkReporter.getInstance().getGameParam() + "&upType=4" + bannerPosStr;
        SdkReporter.getInstance().reportSever(resParam);
        /*
        上报事件服务器
         */
        UserApp.setAllowShowInter(false);
        params.putAll(EventReporter.getInstance().getGameParam());
        params.put("upType", 4);
        EventReporter.getInstance().reportEventSever(params);
        if (config.adzType == 1) {
            handleAdsLevel(UserApp.curApp(), "inters_click_level");
        }
        adsOnNewEvent(3, config);
        setAdmobNumCount(config.adzName, 4);
    }

    @Override
    public void reportCustomVideoClick() {
        // The config stays null until the custom video is set up. Until then, click, back and
        // request reports do nothing.
        if (mDAUCustomVideoConfig == null) {
            return;
        }
        reportPlatformClick(mDAUCustomVideoConfig);
    }

    @Override
    public void reportCustomVideoBack() {
        if (mDAUCustomVideoConfig == null) {
            return;
        }
        reportPlatformBack(mDAUCustomVideoConfig);
    }

    @Override
    public void reportCustomVideoRequest() {
        if (mDAUCustomVideoConfig == null) {
            return;
        }
        reportPlatformRequest(mDAUCustomVideoConfig);
    }

    @Override
    public void reportInsertVideoClick() {
        if (mDAUInsertVideoConfig == null) {
            return;
        }
        reportPlatformClick(mDAUInsertVideoConfig);
    }

    @Override
    public void reportInsertVideoBack() {
        if (mDAUInsertVideoConfig == null) {
            return;
        }
        reportPlatformBack(mDAUInsertVideoConfig);
    }

    @Override
    public void reportInsertVideoRequest() {
        if (mDAUInsertVideoConfig == null) {
            return;
        }
        reportPlatformRequest(mDAUInsertVideoConfig);
    }

    /**
     * 上报插屏的关闭时间
     *
     * @param config    上报的实体
     * @param closeTime 关闭时间
     */
    public void reportIntersClose(AdzConfig2 config, int closeTime) {
        String param = SdkReporter.getInstance().getParam(getReportMap(config))
                + "&upType=13&itstCloseTime=" + closeTime;
        SdkReporter.getInstance().reportSever(param);
        /*
        上报事件服务器
         */
        HashMap<String, Object> params = getReportMap(config);
        params.put("itstCloseTime", closeTime);
        params.put("upType", 13);
        EventReporter.getInstance().reportEventSever(params);
    }

    /**
     * 上报广告展示价格
     *
     * @param config        上报的实体
     * @param priceValue    广告展示的价格
     * @param currencyUnits 价格类型
     */
    public void reportPrice(AdzConfig2 config, String priceValue, int currencyUnits) {
        String param = SdkReporter.getInstance().getParam(getReportMap(config))
                + "&showPrice=" + priceValue + "&priceType=" + currencyUnits + "&upType=22"
                + SdkReporter.getInstance().getGameValueParam(config.adzCode);
        SdkReporter.getInstance().reportSever(param);
        /*
        上报事件服务器
         */
        HashMap<String, Object> params = getReportMap(config);
        // The raw price string is added to the server parameters, while the event map gets the
        // parsed value.
        params.put("showPrice", PriceFormatter.parsePrice(priceValue));
        params.put("priceType", currencyUnits);
        params.put("upType", 22);
        params.putAll(EventReporter.getInstance().getGameValueParam(config.adzCode));
        EventReporter.getInstance().reportEventSever(params);
    }

    protected void reportRequestAd(AdzConfig2 config) {
        String param = SdkReporter.getInstance().getParam(getReportMap(config))
                + "&upType=1";
        SdkReporter.getInstance().reportSever(param);
        setAdmobNumCount(config.adzName, 1);
        /*
        上报事件服务器
         */
        HashMap<String, Object> params = getReportMap(config);
        params.put("upType", 1);
        EventReporter.getInstance().reportEventSever(params);
    }

    /**
     * 上报请求广告失败
     *
     * @param config    广告实体
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     * @param startTime 请求广告的开始时间
     */
    public void reportRequestAdError(AdzConfig2 config, int errorCode, String errorMsg, double startTime) {
        // The failure report is controlled by an online parameter that defaults to off. The
        // real-time error event below is checked separately and can still fire when this report is
        // off.
        boolean reportFail = PriceFormatter.toBoolean(BaseActivityHelper.getOnlineConfigParams("REPORT_REQUEST_AD_FAIL"), false);
        if (reportFail) {
            String param = SdkReporter.getInstance().getParam(getReportMap(config))
                    + "&upType=23";
            // Elapsed seconds: a start of 1000 ms and a current time of 4500 ms give 3.5, sent as
            // "3.5". Negative values become -1 and anything above 300 is capped at 300.
            double stopTime = (System.currentTimeMillis() - startTime) / 1000;
            if (stopTime < 0) {
                stopTime = -1;
            }
            if (stopTime > 300) {
                stopTime = 300;
            }
            String time = "&backTime=" + String.format(Locale.US, "%.1f", stopTime);
            param = param + time;
            SdkReporter.getInstance().reportSever(param);
            /*
            上报事件服务器
             */
            HashMap<String, Object> params = getReportMap(config);
            params.put("backTime", stopTime);
            params.put("upType", 23);
            EventReporter.getInstance().reportEventSever(params);
        }
        boolean realTime = StatisticConfig.getInstance().isRealTime();
        if (!realTime) {
            return;
        }
        adsOnNewEventError(6, config, errorCode, errorMsg);
    }

    protected  void reportRequestAdScucess(AdzConfig2 config, double startTime){
        long currentTime = System.currentTimeMillis();
        double fillTime = currentTime - startTime;
        String param = SdkReporter.getInstance().getParam(getReportMap(config))
                + "&upType=2";
        /*
        上报事件服务器
         */
        HashMap<String, Object> params = getReportMap(config);
        // When no time has elapsed, fillTime is left out of both reports. A negative elapsed time
        // becomes -1 and the value is capped at 300 seconds; for example, 1250 ms reports as
        // "1.3".
        if (fillTime != 0) {
            double stopTime = fillTime / 1000;
            if (stopTime < 0) {
                stopTime = -1;
            }
            if (stopTime > 300) {
                stopTime = 300;
            }
            String time = "&fillTime=" + String.format(Locale.US, "%.1f", stopTime);
            param = param + time;
            params.put("fillTime", stopTime);
        }
        SdkReporter.getInstance().reportSever(param);

        params.put("upType", 2);
        EventReporter.getInstance().reportEventSever(params);
        setAdmobNumCount(config.adzName, 2);
    }

    /**
     * 上报轮播的广告请求失败
     *
     * @param config       上报的广告
     * @param startRequest 请求广告的开始时间
     */
    public void reportRotaRequestAdFail(AdzConfig2 config, double startRequest) {
        // Only the 300 second upper bound is applied here, so a negative elapsed time is sent
        // unchanged.
        double backTime = (System.currentTimeMillis() - startRequest) / 1000;
        if (backTime > 300) {
            backTime = 300;
        }
        String backTimeStr = String.format(Locale.US, "%.1f", backTime);
        String param = SdkReporter.getInstance().getParam(getReportMap(config)) +
                "&upType=9&backTime=" + backTimeStr;
        SdkReporter.getInstance().reportSever(param);
        /*
        上报事件服务器
         */
        HashMap<String, Object> params = getReportMap(config);
        params.put("backTime", backTime);
        params.put("upType", 9);
        EventReporter.getInstance().reportEventSever(params);
    }

    /**
     * 上报轮播的广告请求成功
     *
     * @param config       上报的广告
     * @param startRequest 请求广告的开始时间
     */
    public void reportRotaRequestAdSuccess(AdzConfig2 config, double startRequest) {
        double fillTime = (System.currentTimeMillis() - startRequest) / 1000;
        // Same bounds as the other timing reports: negative becomes -1 and the cap is 300 seconds.
        fillTime = fillTime < 0 ? -1 : fillTime;
        fillTime = fillTime > 300 ? 300 : fillTime;
        String fillTimeStr = String.format(Locale.US, "%.1f", fillTime);
        String param = SdkReporter.getInstance().getParam(getReportMap(config))
                + "&upType=21&fillTime=" + fillTimeStr;
        SdkReporter.getInstance().reportSever(param);
        /*
        上报事件服务器
         */
        HashMap<String, Object> params = getReportMap(config);
        params.put("fillTime", fillTime);
        params.put("upType", 21);
        EventReporter.getInstance().reportEventSever(params);
    }

    protected void reportShowAd(AdzConfig2 config) {
        // Re-arms the click and completion reports, so each show gets one full click report and
        // one completion report.
        clickMap.put(config.adzName, false);
        canReportVideoCompleted = true;
        String param = SdkReporter.getInstance().getParam(getReportMap(config))
                + SdkReporter.getInstance().getGameValueParam(config.adzCode)
                + "&upType=3";
        SdkReporter.getInstance().reportSever(param);
        /*
        上报事件服务器
         */
        HashMap<String, Object> params = getReportMap(config);
        params.putAll(EventReporter.getInstance().getGameValueParam(config.adzCode));
        params.put("upType", 3);
        // The show event goes through the real-time path, while the other reports here use
        // reportEventSever.
        EventReporter.getInstance().reportEventSeverRealTime(params);

        if (config.adzType == 1) {
            handleAdsLevel(UserApp.curApp(), "inters_show_level");
        }
        if (config.adzType != AdConfigLoader.ADS_TYPE_BANNER) {
            // Interstitials, and splash placements whose code starts with "SPLASH2", count as
            // insert shows. Other non-banner types count as ad shows. Banners get neither event.
            if (config.adzType == AdConfigLoader.ADS_TYPE_INTERS ||
                    (!TextUtils.isEmpty(config.adzCode) && config.adzCode.startsWith("SPLASH2"))) {
                adsOnInsertShowNewEvent(config);
            } else {
                adsOnAdShowNewEvent(config);
            }
        }
        setAdmobNumCount(config.adzName, 3);
    }


    @Override
    public void reportVideoRequest() {
        AdzConfig2 config = this.mDAUVideoConfig;
        // Nothing is reported until the rewarded video config is set.
        if (config == null) {
            return;
        }
        reportPlatformRequest(this.mDAUVideoConfig);
    }

    @Override
    public void reportVideoClick() {
        if (this.mDAUVideoConfig == null) {
            return;
        }
        reportPlatformClick(this.mDAUVideoConfig);
    }

    @Override
    public void reportVideoBack() {
        if (this.mDAUVideoConfig == null) {
            return;
        }
        reportPlatformBack(this.mDAUVideoConfig);
    }

    /**
     * One completion report per show: reportShowAd sets the flag and this clears it, so a repeated
     * callback for the same show is ignored.
     */
    protected void reportVideoCompleted(AdzConfig2 config) {
        if (!canReportVideoCompleted) {
            return;
        }
        canReportVideoCompleted = false;
        String param = SdkReporter.getInstance().getParam(getReportMap(config))
                + SdkReporter.getInstance().getGameParam()
                + "&upType=16";
        SdkReporter.getInstance().reportSever(param);
        /*
        上报事件服务器
         */
        HashMap<String, Object> params = getReportMap(config);
        params.putAll(EventReporter.getInstance().getGameParam());
        params.put("upType", 16);
        EventReporter.getInstance().reportEventSever(params);
        if (config.adzType == 4) {
            handleAdsLevel(UserApp.curApp(), "video_click_level");
        }
        adsOnNewEvent(5, config);
    }

    @Override
    public void resume(Context context) {
        isBannerPausedOrDestroy = false;
        // The banner is resumed only if the game asked for it to be shown. A custom-refresh banner
        // also resumes its own refresh cycle.
        if (mGameShowBanner && mBanner != null) {
            if (isBannerCustomRefresh) {
                bannerResume();
            }
            mBanner.resume();
        }
    }

    private int mBannerDstY;

    @Override
    public void setBannerDstY(int dstY) {
        // Negative offsets are stored as 0.
        if (dstY > 0) {
            mBannerDstY = dstY;
        } else {
            mBannerDstY = 0;
        }
    }

    private boolean showBanner3 = false;

    /**
     * 展示Banner扩展接口
     */
    @Override
    public void showBanner(int adPos, boolean isHighmemorySdk, int dstY) {
        isHighMemorySDK = isHighmemorySdk;
        isBannerPausedOrDestroy = false;
        // Clears the current banner views before the normal banner flow runs.
        resetBannerAdView();
        showBanner(adPos);
    }

    @Override
    public void showBanner3(int adPos, boolean isHighmemorySdk, int dstY) {
        showBanner3 = true;
        isHighMemorySDK = isHighmemorySdk;
        mAdPos = adPos;
        // Showing banner3 or the collapsible banner marks the game banner as not shown, so
        // resume() leaves mBanner alone.
        mGameShowBanner = false;
        if (!mBanner3Loaded) {
            AdsLog.LogDByDebug(
                    "Admob Collasp banner"
                            + "没有loaded，展示banner");
            return;
        }
        if (mBanner3 == null) {
            AdsLog.LogE("No init Banner3");
            return;
        }
        //判断是否超过请求次数
        if (!PlayNumCounter.getInstance().canBaseConfigReqMaxNum(mDAUBanner3Config)) {
            return;
        }
        resetBannerAdView();
        showBanner3Layout();
    }

    @Override
    public void showCollaspBanner(int adPos, boolean isHighmemorySdk, int dstY) {
        showBanner3 = false;
        isHighMemorySDK = isHighmemorySdk;
        mAdPos = adPos;
        mGameShowBanner = false;
        // Every early return notifies collaspBannerShowListener so the caller can fall back to
        // another banner. showBanner3 returns without any notification.
        if (!mCollaspBannerLoaded) {
            AdsLog.LogDByDebug(
                    "Admob Collasp banner"
                            + "没有loaded，展示banner");
            if (collaspBannerShowListener != null) {
                collaspBannerShowListener.onCollaspBannerResult();
            }
            return;
        }
        if (mCollaspBanner == null) {
            AdsLog.LogE("No init CollaspBanner");
            if (collaspBannerShowListener != null) {
                collaspBannerShowListener.onCollaspBannerResult();
            }
            return;
        }
        //判断是否超过请求次数
        if (!PlayNumCounter.getInstance().canBaseConfigReqMaxNum(mDAUCollaspBannerConfig)) {
            if (collaspBannerShowListener != null) {
                collaspBannerShowListener.onCollaspBannerResult();
            }
            return;
        }
        resetBannerAdView();
        showCollaspBannerLayout();
    }

    private CollaspBannerListener collaspBannerShowListener;

    private boolean isInterGamePlayWaitLoad;
    private boolean mInterGamePlayload = false;

    @Override
    public void showGamePlayInterstitial(final String scene) {
        long currentTime = System.currentTimeMillis();
        // Ignores requests within 2000 ms of the last interstitial close.
        if ((currentTime - mIntersCloseTime) < 2000) {
            return;
        }
        if (mDAUInterstitialGamePlayConfig == null) {
            return;
        }
        // The request is reported before the load check, so it is counted even when no ad is
        // ready.
        reportPlatformRequest(mDAUInterstitialGamePlayConfig);
        if (mInterGamePlayload && mInterstitialAdGamePlay != null) {
            AdsLog.LogDByDebug("mGamePlayInterstitialAd show");
            FullScreenViewUtil fullScreenViewUtil = getFullScreenView();
            fullScreenViewUtil.addFullScreenView(new FullScreenViewUtil.OnTouchCloseAdListener() {
                @Override
                public void onTouchCloseAd() {
                    closeGamePlayInter();
                }
            });
            isGamePlayInterClose = false;
            postShowTimeout(10, mGamePlayIntersLoadName, mDAUInterstitialGamePlayConfig);
            // mContext must be an Activity, or this cast throws.
            mInterstitialAdGamePlay.show((Activity) mContext);
            // Clearing the flag after show() means the same loaded ad cannot be shown a second
            // time.
            mInterGamePlayload = false;
        } else {
            AdsLog.LogDByDebug(
                    "admob The Game Play interstitial wasn't loaded yet. isInterWaitLoad : " + isInterGamePlayWaitLoad);
            // removeCallbacks first, so at most one pending run of the wait runnable stays queued.
            if (isInterGamePlayWaitLoad) {
                mHandler.removeCallbacks(InterTimeDownRunnableGamePlay);
                mHandler.postDelayed(InterTimeDownRunnableGamePlay, 0);
            }
        }
    }


    private boolean isGamePlayInterClose = false;

    private Runnable InterTimeDownRunnableGamePlay;

    private boolean isCustomVideoClose = false;
    private boolean mCustomVideoLoaded = false;
    private boolean mCustomVideoComplete = false;
    private VideoAdListener mDAUCustomVideoListener;
    private RewardedAd mCustomVideoAd = null;
    private String mCustomVideoLoadName;

    @Override
    public void showCustomVideo() {
        if (mCustomVideoAd == null || !mCustomVideoLoaded) {
            if (mDAUCustomVideoListener != null) {
                mDAUCustomVideoListener.onVideoAdFailedToLoad("播放失败");
            }
        } else {
            if (mDAUCustomVideoListener != null) {
                mDAUCustomVideoListener.onVideoAdFailedToLoad("播放失败");
            }
            // The show has to run on the UI thread of a live Activity. A null or finishing context
            // ends the call here.
            if (mContext == null || ((Activity) mContext).isFinishing()) {
                return;
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCustomVideoComplete = false;
                    FullScreenViewUtil fullScreenViewUtil = getFullScreenView();
                    fullScreenViewUtil.addFullScreenView(new FullScreenViewUtil.OnTouchCloseAdListener() {
                        @Override
                        public void onTouchCloseAd() {
                            closeCustomVideo();
                        }
                    });
                    isCustomVideoClose = false;
                    postShowTimeout(3, mCustomVideoLoadName, mDAUCustomVideoConfig);
                    mCustomVideoAd.show((Activity) mContext, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            AdsLog.LogDByDebug("admob customVideo onUserEarnedReward");
                            mCustomVideoComplete = true;
                            mDAUCustomVideoListener.onVideoCompleted();
                            // Completion is reported only for ads loaded through the AdMob
                            // adapter. onVideoCompleted runs first and onVideoRewarded runs last.
                            if (mCustomVideoComplete && TextUtils.equals(mCustomVideoLoadName, ADMOB_ADAPTER_NAME)) {
                                reportVideoCompleted(mDAUCustomVideoConfig);
                            }
                            mDAUCustomVideoListener.onVideoRewarded(rewardItem.getType());
                        }
                    });
                    // Clears the loaded flag as soon as show() is called, so another
                    // showCustomVideo call cannot reuse this ad.
                    mCustomVideoLoaded = false;
                }
            });
        }
    }
}
