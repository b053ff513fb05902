package com.ads.manager;

import ads.config.model.AdzConfig2;
import ads.config.model.BannerAdzConfig;
import adzconfig.InterstitialAdzConfig;
import ads.config.model.RewardAdzConfig;
import adevent.AdsEventType;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.common.common.BaseActivityHelper;
import com.common.common.net.NetUtil;
import com.common.common.statistic.AppsFlyerHelper;
import com.common.common.statistic.FirebaseHelper;
import com.common.common.statistic.StatisticConfig;
import com.common.common.statistic.StatisticReporter;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.google.android.gms.ads.AdView;
import com.jh.adapters.AdmobAppOpenAdManager;
import com.jh.adapters.AdmobInitManager;
import com.jh.adapters.AppBaseInitManager;
import com.jh.configmanager.ConfigConstants;
import com.jh.sdk.AdsController;
import com.jh.sdk.EventReporter;
import com.jh.sdk.SdkReporter;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsUtil2;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.PlayNumCounter;
import java.util.HashMap;

public class AdmobAdsManager extends BaseAdsManager {

    /**
     * Left at the int default 0, the same default bannerRotationType starts with, so a new manager
     * begins in NORMAL.
     */
    private static int BANNER_ROTATION_TYPE_NORMAL; //默认情况
    private static int BANNER_ROTATION_TYPE_LOADING = 1;//本次展示了，需要处理下次轮播
    private static int BANNER_ROTATION_TYPE_OVER = 2; //轮播完成，需要处理重新轮播的逻辑

    private static int mAdPos;

    private boolean needLoadBanner;
    private boolean needLoadCollaspBanner;
    private boolean needLoadBanner3;

    // banner定时刷新时间间隔
    private long bannerRefreshRateSec;
    // banner刷新类型： BANNER_ROTATION_TYPE_NORMAL：默认类型，  BANNER_ROTATION_TYPE_LOADING：正在轮播中 , BANNER_ROTATION_TYPE_OVER：轮播完成并展示了
    private int bannerRotationType;

    String adPid = null;
    private AdView mBanner = null;
    private AdView mCollaspBanner = null;
    private AdView mBanner3 = null;
    private boolean mMobileAdsInit = false;

    private Context mContext;

    private RelativeLayout parentLayout;
    private RelativeLayout bottomContainer = null;
    private com.jh.view.BannerClickLayout mBannerCantiner = null;
    private int mBannerHeight;

    private Handler mHandler;

    private int DELAY_TIME = 30000;

    private boolean isInterWaitLoad = false;

    private FullScreenViewUtil fullScreenViewUtil = null;

    private static String ADMOB_ADAPTER_NAME = "com.google.ads.mediation.admob.AdMobAdapter";

    private ShowTimeoutHandler mShowTimeoutHandler;
    private InterstitialAdzConfig mDAUInterstitialConfig;
    private BannerAdzConfig mDAUBannerConfig;
    private BannerAdzConfig mDAUCollaspBannerConfig;
    private BannerAdzConfig mDAUBanner3Config;

    private RewardAdzConfig mDAUVideoConfig;
    private RewardAdzConfig mDAUInsertVideoConfig;
    private RewardAdzConfig mDAUCustomVideoConfig;

    private boolean stopLoadInter;

    private boolean stopLoadGameInter;

    private InterstitialAdzConfig mDAUInterstitialGamePlayConfig;
    private boolean isInterGamePlayWaitLoad;


    private boolean isEnterGame;
    private boolean isBannerCustomRefresh;
    private boolean isBannerHasResult;


    // 记录广告播放时间
    private long videoShowTime;

    private void onEventByAdsClickNum(Context mContext, String adsType, int height) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("level", height);
        StatisticReporter.onEvent(adsType, map, 1);
        // The tracker event name joins type and height, for example "x" and 50 give "x_50".
        String jsonStr = String.format("%s_%s", adsType, height);
        AppsFlyerHelper.reportEvent(jsonStr);
        FirebaseHelper.logEvent(jsonStr);
    }

    private void postShowTimeout(int type, String adapterName, AdzConfig2 config) {
        // Only the AdMob adapter gets a show timeout. The delay comes from the config's union
        // type, or 2000 ms with no config. The message code is the ad type, so
        // removeShowTimeout(type) cancels exactly this one.
        if (ADMOB_ADAPTER_NAME.equals(adapterName) && mShowTimeoutHandler != null) {
            int delayTime;
            if (config != null) {
                delayTime = AdsUtil2.getInstance().getShowOutTime(config.unionType);
            } else {
                delayTime = 2000;
            }
            mShowTimeoutHandler.sendEmptyMessageDelayed(type, delayTime);
        }
    }

    private void reSetBanner3Config() {
        BannerAdzConfig DAUBannerConfig = AdsController.getInstance().getBannerConfig(ConfigConstants.ADS_TYPE_BANNER, 2);
        // Only state 1 enables this slot, here slot 2. Otherwise the existing view is destroyed
        // and any pending load is dropped.
        if (DAUBannerConfig != null && DAUBannerConfig.state == 1) {
            AdsLog.LogDByDebug("Admob reSetBanner3Config");
            mDAUBanner3Config = DAUBannerConfig;
            AdmobInitManager.getInstance().initSDK(mContext, "", new AppBaseInitManager.OnInitListener() {
                @Override
                public void onInitSucceed(Object o) {
                    mMobileAdsInit = true;
                    // Init can finish before the game starts; the banner then loads later, when
                    // needed.
                    if (isEnterGame) {
                        loadBanner3();
                    }
                }

                @Override
                public void onInitFail(Object o) {
                }
            });
        } else {
            if (mBanner3 != null) {
                mBanner3.destroy();
                mBanner3 = null;
            }
            needLoadBanner3 = false;
        }
    }

    private void reSetBannerConfig() {
        BannerAdzConfig DAUBannerConfig = AdsController.getInstance().getBannerConfig(ConfigConstants.ADS_TYPE_BANNER, 0);
        // Slot 0 is the normal banner. It loads right after init only once the game has been
        // entered.
        if (DAUBannerConfig != null && DAUBannerConfig.state == 1) {
            AdsLog.LogDByDebug("Admob reSetBannerConfig");
            mDAUBannerConfig = DAUBannerConfig;
            AdmobInitManager.getInstance().initSDK(mContext, "", new AppBaseInitManager.OnInitListener() {
                @Override
                public void onInitSucceed(Object o) {
                    mMobileAdsInit = true;
                    if (isEnterGame) {
                        loadBanner();
                    }
                }

                @Override
                public void onInitFail(Object o) {
                }
            });
        } else {
            if (mBanner != null) {
                mBanner.destroy();
                // The view is removed from its parent as well, so a destroyed banner does not stay
                // in the layout.
                if (mBanner.getParent() != null) {
                    ((ViewGroup) mBanner.getParent()).removeView(mBanner);
                }
                mBanner = null;
            }
            needLoadBanner = false;
        }
    }

    private void reSetCollaspBannerConfig() {
        BannerAdzConfig DAUBannerConfig = AdsController.getInstance().getBannerConfig(ConfigConstants.ADS_TYPE_BANNER, 1);
        // Slot 1 is the collapsible banner. A disabled config destroys the current view and clears
        // the pending flag.
        if (DAUBannerConfig != null && DAUBannerConfig.state == 1) {
            AdsLog.LogDByDebug("Admob reSetCollaspBannerConfig");
            mDAUCollaspBannerConfig = DAUBannerConfig;
            AdmobInitManager.getInstance().initSDK(mContext, "", new AppBaseInitManager.OnInitListener() {
                @Override
                public void onInitSucceed(Object o) {
                    mMobileAdsInit = true;
                    if (isEnterGame) {
                        loadCollaspBanner();
                    }
                }

                @Override
                public void onInitFail(Object o) {
                }
            });
        } else {
            if (mCollaspBanner != null) {
                mCollaspBanner.destroy();
                mCollaspBanner = null;
            }
            needLoadCollaspBanner = false;
        }
    }

    Runnable banner3ReloadTask;

    private void reloadCloseBanner3() {
        // Removing first keeps a single pending reload, so repeated closes run it once, 10 s after
        // the latest close.
        mHandler.removeCallbacks(banner3ReloadTask);
        mHandler.postDelayed(banner3ReloadTask, 10 * 1000);
    }

    Runnable collaspBannerReloadTask;

    private void reloadCloseCollaspBanner() {
        // Same single pending reload, 10 s after the latest close.
        mHandler.removeCallbacks(collaspBannerReloadTask);
        mHandler.postDelayed(collaspBannerReloadTask, 10 * 1000);
    }

    private void reloadCloseInters() {
        if (stopLoadInter) {
            return;
        }
        // After a close the interstitial reloads in 3 s. After a failure, reloadInters waits
        // DELAY_TIME (30 s). Both are skipped once stopLoadInter is set.
        mHandler.postDelayed(InterTimeDownRunnable, 3000);
    }

    private Runnable InterTimeDownRunnable;

    private void reloadCloseIntersGamePlay() {
        if (stopLoadGameInter) {
            return;
        }
        mHandler.postDelayed(InterTimeDownRunnableGamePlay, 3000);
    }

    private Runnable InterTimeDownRunnableGamePlay;

    private void reloadInters() {
        if (stopLoadInter) {
            return;
        }
        // Marks a delayed load as pending until InterTimeDownRunnable runs.
        isInterWaitLoad = true;
        mHandler.postDelayed(InterTimeDownRunnable, DELAY_TIME);
    }

    private void reloadIntersGamePlay() {
        if (stopLoadGameInter) {
            return;
        }
        // Marks a delayed game-play load as pending until its runnable runs.
        isInterGamePlayWaitLoad = true;
        mHandler.postDelayed(InterTimeDownRunnableGamePlay, DELAY_TIME);
    }

    private int reloadCount;

    /**
     * 视频加载失败的处理 重试机制
     */
    private void reloadVideoForFailed() {
        long time = 60 * 1000;
        // Retry policy: while the network is up, the first five failures retry after 5 s each. The
        // sixth failure, or any failure with no network, waits 60 s and resets the counter, so the
        // next failure starts the 5 s run again.
        if (NetUtil.getInstance().isNetAvailable(mContext) && reloadCount < 5) {
            reloadCount++;
            time = 5 * 1000;
        } else {
            reloadCount = 0;
        }

        reloadVideoDelay(time);
    }

    private int reloadInsertCount;

    /**
     * 插屏视频加载失败的处理 重试机制
     */
    private void reloadInsertVideoForFailed() {
        // Same 5 s / 60 s retry policy as reloadVideoForFailed, with its own counter.
        long time = 60 * 1000;
        if (NetUtil.getInstance().isNetAvailable(mContext) && reloadInsertCount < 5) {
            reloadInsertCount++;
            time = 5 * 1000;
        } else {
            reloadInsertCount = 0;
        }

        reloadInsertVideoDelay(time);
    }

    // 自定义视频加载失败的处理  重试机制
    private int reloadCustomCount;

    private void reloadCustomVideoForFailed() {
        // Same 5 s / 60 s retry policy, with its own counter.
        long time = 60 * 1000;
        if (NetUtil.getInstance().isNetAvailable(mContext) && reloadCustomCount < 5) {
            reloadCustomCount++;
            time = 5 * 1000;
        } else {
            reloadCustomCount = 0;
        }

        reloadCustomVideoDelay(time);
    }

    private void removeFullScreenView() {
        if (fullScreenViewUtil != null) {
            fullScreenViewUtil.removeFullScreenView();
        }
    }

    /**
     * Error events carry the SDK name, error code and message, plus the common statistic params.
     */
    public void adsOnNewEventError(int adsEventType, AdzConfig2 adzCfg, int ECode, String EMsg) {
        HashMap<String, Object> newdata = createBaseNewEvent(adzCfg);
        newdata.put("jhsdk", "admob");
        //增加 adzErrorCode 错误code
        // 错误信息
        newdata.put("adzErrorCode", ECode);
        newdata.put("adzErrorMsg", EMsg);

        newdata.putAll(StatisticConfig.getInstance().getCommonParams());

        BaseActivityHelper.onNewEvent(AdsEventType.eventNames[adsEventType], newdata, new int[]{1, 4});
    }

    // 移除对应定时器
    private void removeShowTimeout(int type) {
        if (mShowTimeoutHandler != null) {
            // Cancels only pending messages of this ad type; other types keep their timers.
            mShowTimeoutHandler.removeMessages(type);
        }
    }

    private void reportAdsUpEvent(AdzConfig2 config, int type) {
        HashMap<String, Object> newdata = getReportMap(config);
        String param = SdkReporter.getInstance().getParam(newdata);
        // upType goes into both the server query string and the event map, so both reports carry
        // it.
        param += "&upType=" + type;
        SdkReporter.getInstance().reportSever(param);
        newdata.put("upType", type);
        EventReporter.getInstance().reportEventSever(newdata);
    }

    //上报激励视频展示时间长度
    private void reportVideoCloseTime(AdzConfig2 mAdzConfig) {
        // Elapsed seconds since videoShowTime, which is kept in seconds, then capped at 3600. For
        // example, a video shown at 1000 s and closed at 1045 s gives 45.
        int closeTime = PriceFormatter.clampSeconds((System
                .currentTimeMillis() / 1000) - videoShowTime, 0);
        if (closeTime > 3600) {
            closeTime = 3600;
        }
        AdsLog.LogDByDebug("激励视频展示时间：" + videoShowTime + " 展示时长 (秒) ：" + closeTime);
        // This reports only while a show time is recorded. Clearing it to 0 makes a second close
        // for the same show report nothing.
        if (videoShowTime != 0 && closeTime >= 0) {
            videoShowTime = 0;
            reportIntersClose(mAdzConfig, closeTime);
        }
    }

    private void resetBannerAdView() {
        // The bottom container is created once and reused; each reset clears it and adds it to
        // parentLayout again, so parentLayout must be set.
        if (bottomContainer == null) {
            bottomContainer = new RelativeLayout(mContext);
        }
        clearBannerRootView();
        clearBannerAdView(bottomContainer);
        parentLayout.addView(bottomContainer);
    }

    //根据广告id获取广告配置
    private void setAdmobNumCount(String adsId, int count) {
        // The first config whose adzName equals adsId wins, in this order. If two slots share a
        // name, the earlier one is counted.
        AdzConfig2 adzConfig2 = null;
        if (mDAUBannerConfig != null && TextUtils.equals(mDAUBannerConfig.adzName, adsId)) {
            adzConfig2 = mDAUBannerConfig;
        } else if (mDAUCollaspBannerConfig != null && TextUtils.equals(mDAUCollaspBannerConfig.adzName, adsId)) {
            adzConfig2 = mDAUCollaspBannerConfig;
        } else if (mDAUBanner3Config != null && TextUtils.equals(mDAUBanner3Config.adzName, adsId)) {
            adzConfig2 = mDAUBanner3Config;
        } else if (mDAUInterstitialConfig != null && TextUtils.equals(mDAUInterstitialConfig.adzName, adsId)) {
            adzConfig2 = mDAUInterstitialConfig;
        } else if (mDAUInterstitialGamePlayConfig != null && TextUtils.equals(mDAUInterstitialGamePlayConfig.adzName, adsId)) {
            adzConfig2 = mDAUInterstitialGamePlayConfig;
        } else if ((AdmobAppOpenAdManager.getInstance().mSplashConfig != null) && TextUtils.equals(AdmobAppOpenAdManager.getInstance().mSplashConfig.adzName, adsId)) {
            adzConfig2 = AdmobAppOpenAdManager.getInstance().mSplashConfig;
        } else if ((AdmobAppOpenAdManager.getInstance().mHotSplashConfig != null) && TextUtils.equals(AdmobAppOpenAdManager.getInstance().mHotSplashConfig.adzName, adsId)) {
            adzConfig2 = AdmobAppOpenAdManager.getInstance().mHotSplashConfig;
        } else if ((mDAUVideoConfig != null) && TextUtils.equals(mDAUVideoConfig.adzName, adsId)) {
            adzConfig2 = mDAUVideoConfig;
        } else if ((mDAUInsertVideoConfig != null) && TextUtils.equals(mDAUInsertVideoConfig.adzName, adsId)) {
            adzConfig2 = mDAUInsertVideoConfig;
        } else if ((mDAUCustomVideoConfig != null) && TextUtils.equals(mDAUCustomVideoConfig.adzName, adsId)) {
            adzConfig2 = mDAUCustomVideoConfig;
        }
        //存储播放次数
        if (adzConfig2 != null && adzConfig2.spaceTimeRange != null && !TextUtils.equals(adzConfig2.spaceTimeRange, "0,0,0,0")) {
            String adsType = adzConfig2.adzType;
            String adsName = adzConfig2.adzName;
            PlayNumCounter.getInstance().setNumCount(adsType + "_" + adsName + "_all_" + (count - 1));
        }
    }

    private void showBanner3Layout() {
        // 12 is ALIGN_PARENT_BOTTOM and 10 is ALIGN_PARENT_TOP. Position 302 puts this banner at
        // the top; 301 and any other value put it at the bottom.
        int layoutInt = 12;
        if (mAdPos == 301) {
            layoutInt = 12;
        } else if (mAdPos == 302) {
            layoutInt = 10;
        }
        RelativeLayout.LayoutParams pN = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, -2);
        pN.addRule(layoutInt, RelativeLayout.TRUE);
        pN.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bottomContainer.setLayoutParams(pN);

        if (mBannerCantiner == null) {
            mBannerCantiner = new com.jh.view.BannerClickLayout(mContext);
            bottomContainer.addView(mBannerCantiner);
        }
        RelativeLayout.LayoutParams pN1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pN1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mBannerCantiner.setLayoutParams(pN1);

        ViewGroup parent = (ViewGroup) mBanner3.getParent();
        AdsLog.LogD("showBanner3 parent : " + parent);
        // Attach only when detached, since a view cannot have two parents.
        if (parent == null) {
            RelativeLayout.LayoutParams rlParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlParams3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mBanner3.setLayoutParams(rlParams3);
            mBannerCantiner.addView(mBanner3);
        }
        mBanner3.resume();
        mBanner3.setVisibility(View.VISIBLE);
    }

    private void showCollaspBannerLayout() {
        RelativeLayout.LayoutParams cL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, -2);
        cL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        cL.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bottomContainer.setLayoutParams(cL);

        if (mBannerCantiner == null) {
            mBannerCantiner = new com.jh.view.BannerClickLayout(mContext);
            bottomContainer.addView(mBannerCantiner);
        }
        RelativeLayout.LayoutParams pN = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pN.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mBannerCantiner.setLayoutParams(pN);

        ViewGroup parent = (ViewGroup) mCollaspBanner.getParent();
        AdsLog.LogD("showCollaspBanner parent : " + parent);
        // Attach only when detached, since a view cannot have two parents.
        if (parent == null) {
            RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mCollaspBanner.setLayoutParams(rlParams2);
            mBannerCantiner.addView(mCollaspBanner);
        }
        mCollaspBanner.resume();
        mCollaspBanner.setVisibility(View.VISIBLE);
    }

    private void showNormalBannerLayout() {
        // Position 2 puts the banner at the top; 1 and any other value put it at the bottom.
        int layoutInt = 12;
        if (mAdPos == 2) {
            layoutInt = 10;
        } else if (mAdPos == 1) {
            layoutInt = 12;
        }
        RelativeLayout.LayoutParams cL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mBannerHeight);
        cL.addRule(layoutInt);
        cL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cL.bottomMargin = AdsUtil2.getAdmobBannerBottomMargin();
        bottomContainer.setLayoutParams(cL);

        if (mBannerCantiner == null) {
            mBannerCantiner = new com.jh.view.BannerClickLayout(mContext);
            bottomContainer.addView(mBannerCantiner);
        }

        // In portrait the container spans the full width. In landscape it is 360 dp wide and
        // centred.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams pN = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mBannerHeight);
            pN.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            mBannerCantiner.setLayoutParams(pN);
        } else {
            RelativeLayout.LayoutParams pN = new RelativeLayout.LayoutParams(CommonUtil.dip2px(mContext, 360.0F), mBannerHeight);
            pN.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            pN.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            mBannerCantiner.setLayoutParams(pN);
        }

        ViewGroup parent = (ViewGroup) mBanner.getParent();
        AdsLog.LogD("showBanner parent : " + parent);
        // The banner is attached only when it has no parent yet; adding a view that already has a
        // parent throws.
        if (parent == null) {
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mBannerHeight);
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mBanner.setLayoutParams(rlParams);
            mBannerCantiner.addView(mBanner);
        }

        // With custom refresh, a shown banner counts as a result, so the rotation can resume.
        if (isBannerCustomRefresh) {
            isBannerHasResult = true;
            bannerResume();
        }

        mBanner.resume();
        mBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public int getBannerHeight() {
        // Until a positive height is known, the base class height is used.
        if (mBannerHeight > 0) {
            return mBannerHeight;
        }
        return super.getBannerHeight();
    }

    // banner轮播任务
    private Runnable bannerLoadTask;

    // 开启轮播任务
    private void startBannerRefresh() {
        if (mHandler == null) {
            return;
        }

        // NORMAL schedules the first rotation after the full interval, for example 30 s becomes
        // 30000 ms. OVER posts it at once. LOADING does nothing, so repeated calls never stack a
        // second pending task.
        if (bannerRotationType == BANNER_ROTATION_TYPE_NORMAL) {
            mHandler.postDelayed(bannerLoadTask, bannerRefreshRateSec * 1000);
            bannerRotationType = BANNER_ROTATION_TYPE_LOADING;
        } else if (bannerRotationType == BANNER_ROTATION_TYPE_OVER) {
            bannerRotationType = BANNER_ROTATION_TYPE_LOADING;
            mHandler.post(bannerLoadTask);
        }
    }

    // 停止轮播任务
    private void stopBannerRefresh() {
        if (mHandler != null) {
            mHandler.removeCallbacks(bannerLoadTask);
        }
        // Going back to NORMAL makes the next start wait a full interval instead of posting at
        // once.
        bannerRotationType = BANNER_ROTATION_TYPE_NORMAL;
    }

    public void adsOnNewEvent(int adsEventType, AdzConfig2 adzCfg) {
        // Events without an extra value report 0.
        adsOnNewEvent(adsEventType,adzCfg, 0);
    }
}
