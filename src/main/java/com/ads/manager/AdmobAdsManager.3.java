package com.ads.manager;

import ads.config.model.AdzConfig2;
import ads.config.model.BannerAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.statistic.StatisticConfig;
import com.common.common.utils.StatisticUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.jh.adapters.AdmobInitManager;
import com.jh.adapters.AdmobManager;
import com.jh.adapters.AppBaseInitManager;
import com.jh.sdk.EventReporter;
import com.ads.utils.AdsNetController;
import com.ads.utils.AppUtil;
import com.ads.utils.ErrorMsgManager;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.LogUtil;
import com.jh.view.BannerClickLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

/**
 * Single shared manager for AdMob banner, interstitial and video slots. Each slot keeps its own
 * config, listener, loaded or closed flags and timing fields, so the slots never share state.
 */
public class AdmobAdsManager extends BaseAdsManager {


    private BannerClickLayout mBannerCantiner;
    private RelativeLayout parentLayout;

    private BannerAdzConfig mDAUVideoConfig;
    private adlistener.VideoAdListener mDAUVideoListener;
    private String mVideoLoadName;

    private BannerAdzConfig mDAUCustomVideoConfig;
    private adlistener.VideoAdListener mDAUCustomVideoListener;
    private String mCustomVideoLoadName;

    private BannerAdzConfig mDAUInsertVideoConfig;
    private adlistener.VideoAdListener mDAUInsertVideoListener;
    private String mInsertVideoLoadName;


    private SplashAdzConfig mDAUInterstitialConfig;
    private adlistener.InterstitialAdListener2 mDAUInterstitialListener;
    private String mIntersLoadName;

    private SplashAdzConfig mDAUInterstitialGamePlayConfig;
    private adlistener.InterstitialAdListener2 mDAUInterstitialGamePlayListener;
    private String mGamePlayIntersLoadName;

    private RewardAdzConfig mDAUBannerConfig;
    private adlistener.BannerAdListener2 mDAUBannerListener;

    private RewardAdzConfig mDAUCollaspBannerConfig;
    private adlistener.BannerAdListener2 mDAUCollaspBannerListener;

    private RewardAdzConfig mDAUBanner3Config;
    private adlistener.BannerAdListener2 mDAUBanner3Listener;

    private Context mContext;

    String adAppId = null;
    String adPid = null;
    private AdView mBanner = null;
    private AdView mCollaspBanner = null;
    private AdView mBanner3 = null;
    private boolean isInterClose = false;
    private boolean isGamePlayInterClose = false;
    private boolean isVideoClose = false;
    private boolean isCustomVideoClose = false;
    private boolean mVideoLoaded = false;
    private boolean mMobileAdsInit = false;
    private long intersShowTime = 0;
    private long gamePlayIntersShowTime = 0;
    private boolean isBannerHasResult;

    private boolean isInsertVideoClose = false;
    private boolean mInsertVideoLoaded = false;

    private boolean mCustomVideoLoaded = false;

    private FullScreenViewUtil fullScreenViewUtil = null;
    private static int platformId = 108;
    private long mIntersCloseTime;


    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AdmobAdsManager instance = null;

    /**
     * admob 主平台适配器类名
     */
    private static String ADMOB_ADAPTER_NAME = "com.google.ads.mediation.admob.AdMobAdapter";
    private HashMap<AdzConfig2, String> creativeIdMap = new HashMap<>();
    /**
     * Load start times default to construction time until a load actually starts.
     */
    private double bannerStartTime = System.currentTimeMillis();
    private double collaspBannerStartTime = System.currentTimeMillis();
    private double banner3StartTime = System.currentTimeMillis();


    public static BaseAdsManager getInstance() {

        if (instance == null) {
            synchronized (AdmobAdsManager.class) {
                if (instance == null) {
                    instance = new AdmobAdsManager();

                }
            }
        }
        return instance;
    }


    private String[] collaspList;

    private boolean needLoadBanner;
    private boolean needLoadCollaspBanner;
    private boolean needLoadBanner3;
    private boolean needLoadInters;
    private boolean needLoadGameInters;
    private boolean needLoadVideo;
    private boolean needLoadInterVideo;
    private boolean needLoadCustomVideo;
    Runnable runnable;
    /**
     * Parallel arrays: a count at ads_clcik_nums[i] reports level ads_clcik_levels[i], so levels
     * must be at least as long as nums.
     */
    private final int[] ads_clcik_nums;
    private final int[] ads_clcik_levels;


    /**
     * Returns the tap position as fractions of the container size, always with '.' as separator
     * whatever the locale. Example: a tap at x=270, y=45 in a 1080x90 container gives
     * "0.250,0.500".
     */
    private String getBannerClickPos() {
        float w = mBannerCantiner.getWidth();
        float h = mBannerCantiner.getHeight();
        //获取屏幕密度值
        float desity = mContext.getResources().getDisplayMetrics().density;
        float rateTop = (float) (mBannerCantiner.getBanner_X() / (mBannerCantiner.getWidth()));
        float rateBottom = (float) (mBannerCantiner.getBanner_Y() / (mBannerCantiner.getHeight()));

        DecimalFormat df = new DecimalFormat("0.000");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(otherSymbols);

        return df.format(rateTop) + "," + df.format(rateBottom);
    }


    /**
     * Exact, case-sensitive match against collaspList, which must be set before this is called.
     */
    private boolean isCustomCollasp(String pid) {
        for (String reqId : collaspList) {
            if (reqId.equals(pid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The report keys differ from the field names; this pairing is the contract with the report
     * consumer, so keep keys and fields matched as they are.
     */
    private HashMap<String, Object> getReportMap(AdzConfig2 entity) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("adzType", entity.adzType);
        params.put("platformId", platformId);
        params.put("adzId", entity.adzName);
        params.put("adIdVals", entity.spaceTime);
        params.put("setId", entity.version);
        params.put("flowGroupId", entity.status);
        params.put("rotaId", entity.enabled);
        params.put("adzReserved", entity.revenue);
        params.put("setReserved", entity.exchangeRate);
        params.put("flowGroupReserved", entity.currency);
        params.put("rotaReserved", entity.virId);

        params.put("sdkVer", 1.99);

        params.put("device_memory_size", AppUtil.getDevMemory());
        params.put("day_of_week", AppUtil.getDayOfWeek());
        params.put("life_first", AppUtil.isNewUser());
        params.put("error_msg", ErrorMsgManager.getInstance().getErrorMsgJson());

        return params;
    }

    /**
     * Created lazily on first use and reused afterwards.
     */
    private FullScreenViewUtil getFullScreenView() {
        if (fullScreenViewUtil == null) {
            fullScreenViewUtil = new FullScreenViewUtil(mContext);
        }
        return fullScreenViewUtil;
    }


    private void clearBannerRootView() {
        if (parentLayout != null) {
            parentLayout.removeAllViews();
        }
    }

    /**
     * A view that still has a parent cannot be added to another ViewGroup, so it is detached
     * first.
     */
    private void clearBannerAdView(View adView) {
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }
    }

    /**
     * Runs only once: after parentLayout is set, later rootView arguments are ignored. A passed
     * rootView must be a RelativeLayout or the cast throws.
     */
    private void initBannerRootViewIfNeed(ViewGroup rootView) {
        if (parentLayout == null) {
            if (rootView != null) {
                parentLayout = (RelativeLayout) rootView;
            } else {
                // 没有传入容器时，在主界面上添加全屏布局承载 banner
                parentLayout = new RelativeLayout(UserAppHelper.getInstance().getMainAct());
                // -1, -1 is MATCH_PARENT, so the layout covers the whole main activity.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                ((Activity) UserAppHelper.getInstance().getMainAct()).addContentView(parentLayout, layoutParams);
            }
        }
    }

    /**
     * Converts pixels to dp for the adaptive banner, with the width capped at 1536 px first.
     * Example: 1080 px at density 2.75 gives 392 dp; the cast drops the fraction.
     */
    private AdSize getAdSize(int bannerWidth) {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        if (bannerWidth > 1536) {
            bannerWidth = 1536;
        }
        int widthPixels = bannerWidth;

        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }

    /**
     * The "collapsible"="bottom" extra asks for a collapsible banner. Banner3 uses this request as
     * well.
     */
    private AdRequest getCollaspBannerRequest(Context context, String adId) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("collapsible", "bottom");
        return AdmobManager.getInstance().getRequest(context, extras, adId);
    }

    /**
     * Expects "appId,pid" or just "pid". Parts past the second are ignored. split drops trailing
     * empty strings, so only input like "," or ",," reaches the length-0 branch; an empty string
     * gives one empty pid.
     */
    private boolean getAppIdPid(String ids) {
        if (ids == null)
            return false;
        //ads_id 以逗号分割
        String s[] = ids.split(",");
        if (s.length == 0) {
            LogUtil.LogE("服务器配置Admob ID 异常");
            return false;
        }
        if (1 == s.length) {
            adAppId = "";
            adPid = s[0];
        } else {
            adAppId = s[0];
            adPid = s[1];
        }
        adAppId = "ca-app-pub-0000000000000000~0000000000";
        LogUtil.LogDByDebug("初始化 Admob pid : " + adPid);
        return true;
    }

    /**
     * Keeps a per-key click count in shared preferences. A level is reported only when the new
     * count equals a threshold exactly, so each level fires once, and the loop stops at the first
     * match.
     */
    private void handleAdsLevel(Context context, String key) {
        UserApp app = UserApp.curApp();
        int clickNum = app.getSharePrefParamIntValue(key, 0) + 1;
        UserApp.curApp().setSharePrefParamIntValue(key, clickNum);
        // 点击次数达到档位时上报对应等级
        for (int i = 0; i < ads_clcik_nums.length; i++) {
            if (clickNum == ads_clcik_nums[i]) {
                onEventByAdsClickNum(context, key, ads_clcik_levels[i]);
                return;
            }
        }
    }

    /**
     * Loading is queued as a timed task of the net controller instead of running right away.
     */
    private void loadBannerAds() {
        LogUtil.LogDByDebug("admob load start banner");
        if (mBanner != null && mDAUBannerConfig != null) {
            // 由网络控制器定时触发加载
            AdsNetController.getInstance().addTimeTask("admobBanner", new AdsNetController.TimeTaskListener() {
                @Override
                public void taskTimeDown() {
                    LogUtil.LogDByDebug("net controller time down : admobBanner");
                    // Checked again because the banner or its config may be cleared before the
                    // task fires.
                    if (mBanner != null && mDAUBannerConfig != null) {
                        // Cleared before each request so only this load's result counts.
                        isBannerHasResult = false;
                        mBanner.loadAd(getRequestWithBundle(mContext, mDAUBannerConfig));
                        bannerStartTime = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    private void loadCollaspBannerAds() {
        LogUtil.LogDByDebug("admob load start collasp banner");
        if (mCollaspBanner != null && mDAUCollaspBannerConfig != null) {
            AdsNetController.getInstance().addTimeTask("admobCollaspBanner", new AdsNetController.TimeTaskListener() {
                @Override
                public void taskTimeDown() {
                    if (mCollaspBanner != null && mDAUCollaspBannerConfig != null) {
                        mCollaspBanner.loadAd(getCollaspBannerRequest(mContext, mDAUCollaspBannerConfig.spaceTime));
                        collaspBannerStartTime = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    private void loadBanner3Ads() {
        LogUtil.LogDByDebug("admob load start banner3");
        if (mBanner3 != null && mDAUBanner3Config != null) {
            AdsNetController.getInstance().addTimeTask("admobBanner3", new AdsNetController.TimeTaskListener() {
                @Override
                public void taskTimeDown() {
                    if (mBanner3 != null && mDAUBanner3Config != null) {
                        mBanner3.loadAd(getCollaspBannerRequest(mContext, mDAUBanner3Config.spaceTime));
                        banner3StartTime = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    /**
     * The flag makes close idempotent; repeated close callbacks are ignored after the first one.
     */
    private void closeInter() {
        if (isInterClose) {
            return;
        }
        isInterClose = true;
        mIntersCloseTime = System.currentTimeMillis();
        mDAUInterstitialListener.onCloseAd();
        reloadCloseInters();
        if (TextUtils.equals(mIntersLoadName, ADMOB_ADAPTER_NAME)) {
            // intersShowTime is in seconds, so the current time is cut to seconds too. Example:
            // shown at 1000 s, closed at 1015 s gives 15.
            int closeTime = (int) ((System.currentTimeMillis() / 1000) - intersShowTime);
            LogUtil.LogDByDebug("Admob Interstitial Closed closeTime : " + closeTime + " intersShowTime:" + intersShowTime);
            // Zero means no show was recorded. Resetting it to 0 stops a second report for the
            // same show, and a negative time, such as after a clock change, is skipped.
            if (intersShowTime != 0 && closeTime >= 0) {
                intersShowTime = 0;
                reportIntersClose(mDAUInterstitialConfig, closeTime);

                adsOnInsertCloseNewEvent(mDAUInterstitialConfig);
            }
        }

        removeFullScreenView();
    }

    /**
     * The loaded flag is cleared before the reload starts, so the old ad is not treated as ready
     * while the new one loads.
     */
    private void closeCustomVideo() {
        if (isCustomVideoClose) {
            return;
        }
        isCustomVideoClose = true;
        mCustomVideoLoaded = false;
        mDAUCustomVideoListener.onVideoAdClosed();
        loadCustomVideo();
        removeFullScreenView();
        // Close time is reported only when the main AdMob adapter served the ad.
        if (TextUtils.equals(mCustomVideoLoadName, ADMOB_ADAPTER_NAME)) {
            LogUtil.LogDByDebug("Admob CustomVideo 主平台关闭时长上报");
            reportVideoCloseTime(mDAUCustomVideoConfig);
        }
    }

    private void closeInsertVideo() {
        if (isInsertVideoClose) {
            return;
        }
        isInsertVideoClose = true;
        mInsertVideoLoaded = false;
        mDAUInsertVideoListener.onVideoAdClosed();
        loadInsertVideo();
        if (TextUtils.equals(mInsertVideoLoadName, ADMOB_ADAPTER_NAME)) {
            LogUtil.LogDByDebug("Admob close insertVideo 主平台关闭时长上报");
            reportVideoCloseTime(mDAUInsertVideoConfig);
        }
        removeFullScreenView();
    }

    private void closeVideo() {
        if (isVideoClose) {
            return;
        }
        isVideoClose = true;
        mVideoLoaded = false;
        mDAUVideoListener.onVideoAdClosed();
        loadVideo();
        if (TextUtils.equals(mVideoLoadName, ADMOB_ADAPTER_NAME)) {
            LogUtil.LogDByDebug("Admob video 主平台关闭时长上报");
            reportVideoCloseTime(mDAUVideoConfig);
        }
        removeFullScreenView();
    }

    /**
     * Same flow as closeInter, using the game-play slot's own flag, show time and config.
     */
    private void closeGamePlayInter() {
        if (isGamePlayInterClose) {
            return;
        }
        isGamePlayInterClose = true;
        mIntersCloseTime = System.currentTimeMillis();
        mDAUInterstitialGamePlayListener.onCloseAd();
        reloadCloseIntersGamePlay();
        if (TextUtils.equals(mGamePlayIntersLoadName, ADMOB_ADAPTER_NAME)) {
            int closeTime = (int) ((System.currentTimeMillis() / 1000) - gamePlayIntersShowTime);
            LogUtil.LogDByDebug("Admob GamePlayInterstitial Closed closeTime : " + closeTime + " intersShowTime:" + gamePlayIntersShowTime);
            if (gamePlayIntersShowTime != 0 && closeTime >= 0) {
                gamePlayIntersShowTime = 0;
                reportIntersClose(mDAUInterstitialGamePlayConfig, closeTime);

                adsOnInsertCloseNewEvent(mDAUInterstitialGamePlayConfig);
            }
        }
        removeFullScreenView();
    }

    /**
     * Loads requested before init finishes are remembered through the needLoad flags and replayed
     * here once init succeeds.
     */
    private void initAdmobSDK(Context context) {
        LogUtil.LogDByDebug("DAUAdsManagerAdmob initAdmobSDK  ");


        AdmobInitManager.getInstance().initSDK(context, "", new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // Adapter statuses are only logged; the pending loads below run even when no
                // status object is passed.
                if (o != null && o instanceof InitializationStatus) {
                    InitializationStatus initializationStatus = (InitializationStatus) o;
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        LogUtil.LogDByDebug("Admob MobileAds.initialize"
                                + String.format(
                                "Adapter name: %s, Description: %s, Latency: %d",
                                adapterClass, status.getDescription(), status.getLatency()));
                    }
                }
                // Set before the pending loads are replayed so those load calls see the SDK as
                // ready.
                mMobileAdsInit = true;
                if (mDAUBannerConfig != null && mDAUBannerListener != null && needLoadBanner) {
                    loadBanner();
                }
                if (mDAUCollaspBannerConfig != null && mDAUCollaspBannerListener != null && needLoadCollaspBanner) {
                    loadCollaspBanner();
                }

                if (mDAUBanner3Config != null && mDAUBanner3Listener != null && needLoadBanner3) {
                    loadBanner3();
                }

                if (mDAUInterstitialConfig != null && mDAUInterstitialListener != null && needLoadInters) {
                    loadInterstitial();
                }
                if (mDAUInterstitialGamePlayConfig != null && mDAUInterstitialGamePlayListener != null && needLoadGameInters) {
                    loadGamePlayInterstitial();
                }
                if (mDAUVideoConfig != null && mDAUVideoListener != null && needLoadVideo) {
                    loadVideo();
                }
                if (mDAUInsertVideoConfig != null && mDAUInsertVideoListener != null && needLoadInterVideo) {
                    loadInsertVideo();
                }
                if (mDAUCustomVideoConfig != null && mDAUCustomVideoListener != null && needLoadCustomVideo) {
                    loadCustomVideo();
                }
            }

            @Override
            public void onInitFail(Object o) {

            }
        });
    }

    /**
     * Returns null when no creative id has been recorded for this config; "" only when the map
     * itself is null.
     */
    private String getCreative(AdzConfig2 adzConfig) {
        String creativeId = "";
        if (creativeIdMap != null) {
            creativeId = creativeIdMap.get(adzConfig);
        }
        return creativeId;
    }

    /**
     * Shared fields for every new-style event. platId is the same value as platformId.
     */
    private HashMap<String, Object> createBaseNewEvent(AdzConfig2 adzConfig) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", com.jh.sdk.AdsController.getInstance().appId);
        params.put("adzId", adzConfig.adzName);
        params.put("platId", 108);
        params.put("pplatid", 0);
        params.put("adzCode", adzConfig.adzCode);
        params.put("setId", adzConfig.version);
        params.put("flowGroupId", adzConfig.status);
        params.put("rotaId", adzConfig.enabled);
        return params;
    }

    private void adsOnInsertShowNewEvent(AdzConfig2 adzConfig) {
        HashMap<String, Object> params = createBaseNewEvent(adzConfig);
        params.put("creative_id", getCreative(adzConfig));
        // -1 means no difficulty is set, so the key is left out.
        if (StatisticConfig.getInstance().getModeDifficulty() != -1) {
            params.put("mode_difficulty", StatisticConfig.getInstance().getModeDifficulty());
        }
        LogUtil.LogDByDebug("DAUAdsManagerAdmob insert_show creativeId: " +getCreative(adzConfig));
        if (!TextUtils.isEmpty(com.jh.sdk.AdsController.getInstance()
                .mInterName)) {
            params.put("inter_name", com.jh.sdk.AdsController.getInstance()
                    .mInterName);
        }
        // Show events take the game value params; the close event takes getGameParam instead.
        params.putAll(EventReporter.getInstance().getGameValueParam(adzConfig.adzCode));
        StatisticUtils.onNewEvent("insert_show",
                params, new int[]{1, 4});
    }

    private void adsOnInsertCloseNewEvent(AdzConfig2 adzConfig) {
        HashMap<String, Object> params = createBaseNewEvent(adzConfig);
        if (!TextUtils.isEmpty(com.jh.sdk.AdsController.getInstance()
                .mInterName)) {
            params.put("inter_name", com.jh.sdk.AdsController.getInstance()
                    .mInterName);
        }
        if (StatisticConfig.getInstance().getModeDifficulty() != -1) {
            params.put("mode_difficulty", StatisticConfig.getInstance().getModeDifficulty());
        }
        params.putAll(EventReporter.getInstance().getGameParam(adzConfig.adzCode));
        StatisticUtils.onNewEvent("insert_close",
                params, new int[]{1, 4});
    }

    private void adsOnAdShowNewEvent(AdzConfig2 adzConfig) {
        HashMap<String, Object> params = createBaseNewEvent(adzConfig);
        params.put("jhsdk", "admob");
        params.put("adz_type", adzConfig.adzType);
        params.put("creative_id", getCreative(adzConfig));
        LogUtil.LogDByDebug("DAUAdsManagerAdmob dbt_ad_show creativeId: " +getCreative(adzConfig));
        params.putAll(EventReporter.getInstance().getGameValueParam(adzConfig.adzCode));
        StatisticUtils.onNewEvent(adsevent.AdsEventType.eventNames[2],
                params, new int[]{1, 4});
    }

}
