/*
 * Acts as the single front between the game and several ad-network managers. It loads the ad-slot
 * configuration, picks a BaseAdsManager for each slot from the config's adzUnionType, and forwards
 * load, show, readiness and report calls to that manager. initConfig must run first, because it
 * installs the manager map that every lookup goes through. The init methods store their listener
 * so that initAdsManager can run them again when the remote config changes. Interstitial, video
 * and custom-video slots keep a list of managers with the newest at index 0, and showing falls
 * back to index 1 when the newest is not ready; lifecycle calls go to every installed manager, and
 * rule checks are handed to AdsUtil2 and PlayNumCounter.
 */
package com.jh.sdk;

import AdCallbacks.BannerAdListener2;
import AdCallbacks.CollaspBannerListener;
import AdCallbacks.IconListener;
import AdCallbacks.InterstitialAdListener2;
import AdCallbacks.SplashListener;
import AdCallbacks.VideoAdListener;

import ads.config.model.AdzConfig2;
import ads.config.model.AdzInfo;
import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.NativeAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adv.core.AdsClassLoader;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.common.route.privacy.UmpResultListener;
import com.jh.adapters.DAUAdsApp;
import com.jh.configmanager.AdConfigLoader;
import com.jh.configmanager.RemoteConfigManager;
import com.ads.manager.BaseAdsManager;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsRulesControllerUtils;
import com.ads.utils.AdsUtil2;
import com.ads.utils.PlayNumCounter;
import com.ads.utils.TimeCountUtil;

import gson.config.bean.local.AdzTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ump.UmpHelper;

public class AdsController {
    /**
     * Manager picked by initBanner for the normal banner slot. It stays null until a banner config
     * maps to an installed manager, and every normal-banner call below does nothing while it is
     * null.
     */
    BaseAdsManager bannerManager = null;
    /**
     * Interstitial managers, newest at index 0. initInterstitial inserts at the head only when the
     * manager differs from the current head, so a config switch from A to B gives [B, A], and a
     * switch back to A gives [A, B, A]. Show and readiness code looks at indexes 0 and 1 only.
     */
    List<BaseAdsManager> interstitialManagers = new ArrayList<>();
    /**
     * Set both by loadAndShowSplash (cold splash, config maxShows 0) and by initAndLoadHotSplash
     * (hot splash, maxShows 1), so it holds whichever of the two ran last.
     */
    BaseAdsManager splashManager = null;

    /**
     * Rewarded-video managers, filled and read the same way as interstitialManagers: head
     * insertion, with index 1 as the fallback.
     */
    List<BaseAdsManager> videoManagers = new ArrayList<>();

    /**
     * Managers for the interstitial config at sortIndex 3. They are reached through
     * isInterstitialReady with type "1" and through showGamePlayInterstitial, and are filled the
     * same way as interstitialManagers.
     */
    List<BaseAdsManager> gamePlayInterstitialManagers = new ArrayList<>();

    /**
     * Single manager for the video config at showCount 1. Each initInsertVideo overwrites it, so
     * there is no older manager to fall back on.
     */
    BaseAdsManager insertVideoManager = null;
    List<BaseAdsManager> customVideoManagers = new ArrayList<>();

    /**
     * The collapsible banner, banner3 and icon slots each hold a single manager, replaced on every
     * init of that slot.
     */
    BaseAdsManager collaspBannerManager = null;
    BaseAdsManager banner3Manager = null;
    BaseAdsManager iconManager = null;

    /**
     * Keys into mManagerMap. getAdsManager maps each config adzUnionType to one of these keys, and
     * openTestMode uses the Admob and MAX keys directly.
     */
    static final String ADV_MANAGER = "DAUAdsManagerADV";
    static final String ADMOB_MANAGER = "DAUAdsManagerAdmob";
    static final String MAX_MANAGER = "DAUAdsManagerMAX";
    static final String GDT_MANAGER = "DAUAdsManagerGDT";
    static final String IRONSOURCE_MANAGER = "DAUAdsManagerIronsource";
    static final String TRADPLUS_MANAGER = "DAUAdsManagerTradplus";
    public String appId = "";

    public String adsUpMoreDtl = "0";
    public String cfgVer = "";
    public String chanl_TestAB = "";
    public String storeUrl = "";
    public String category = "";
    public String mInterName = "";

    public List<AdzTag> adzTag = null;
    public HashMap<Integer, AdzTag> adzMap = new HashMap<Integer, AdzTag>();

    /**
     * Slot configs from AdConfigLoader. Every get*Config lookup scans its values. loadLocalConfig
     * and onConfigChange replace a null result with an empty map so those scans never iterate
     * null; onDestroy only clears it.
     */
    public Map<String, AdzConfig2> adzConfigs = new HashMap<String, AdzConfig2>();

    /**
     * Two-level lookup filled by putVirIds and read by getVirIds and getChildConfig. The outer key
     * is whatever string was passed first to putVirIds, and the inner map is stored as the caller
     * gave it.
     */
    private Map<String, Map<String, AdzInfo>> virIdConfigs = new HashMap<>();

    public Map<String, AdzInfo> admobChildConfigs = new HashMap<>();
    public Map<String, AdzInfo> maxChildConfigs = new HashMap<>();
    public Map<String, AdzInfo> ironsourceChildConfigs = new HashMap<>();

    public boolean fbBannerRota = true;

    /**
     * Installed by initManagerClass from AdsClassLoader. Until then it is empty, so getAdsManager
     * returns null and no slot gets a manager.
     */
    private HashMap<String, BaseAdsManager> mManagerMap = new HashMap<>();
    private HashMap<String, List<Class<?>>> mAdapterMap = new HashMap<>();

    /**
     * Created by startSynNetConfig and set back to null by onDestroy, so every use checks for null
     * first.
     */
    RemoteConfigManager netConfigManager;
    /**
     * Full-screen container for the hot splash. addHosSplashContainer creates and attaches it, and
     * removeHotSplash empties, detaches and drops it.
     */
    private RelativeLayout hotSplashRootView;

    /**
     * Stored by the init methods before any config check. initAdsManager runs init again only for
     * slots whose listener is non-null, so a slot that was never initialised stays that way after
     * a config change.
     */
    private BannerAdListener2 bannerListener;
    private BannerAdListener2 collaspBannerListener;
    private BannerAdListener2 banner3Listener;
    private InterstitialAdListener2 interstitialListener;
    private VideoAdListener videoListener;
    private VideoAdListener insertVideoListener;
    private VideoAdListener customVideoListener;
    private SplashListener splashListener;
    private IconListener iconListener;

    /**
     * Each flag is set to true by the matching load call (isRequestBanner by initCollaspBanner and
     * initBanner3) and is never reset here. isRequestAds reports the flags to the managers.
     * volatile makes a write on one thread visible to readers on other threads.
     */
    private volatile boolean isRequestVideo = false;
    private volatile boolean isRequestVideo2 = false;
    private volatile boolean isReqeustVideo3 = false;
    private volatile boolean isRequestINTERSTITAL = false;
    private volatile boolean isRequestBanner = false;
    private volatile boolean isRequestIcon = false;

    /**
     * Interstitial type string that sends isInterstitialReady to the game-play list instead of the
     * regular one.
     */
    private static final String GAME_TIME_INTERS_TYPE = "1";
    /**
     * Shared banner container. initBannerRootViewIfNeed creates it once, and it is handed to the
     * normal, collapsible and banner3 managers alike.
     */
    private volatile RelativeLayout mBannerRootView;

    void loadLocalConfig(Context context) {
        // A null result is swapped for an empty map, so that scans of adzConfigs.values() before
        // remote config arrives do not throw.
        adzConfigs = AdConfigLoader.getInstance().loadConfig(context);
        AdsLog.LogDForConfig("loadLocalConfig adzConfigs : " + adzConfigs);
        if (adzConfigs == null) {
            adzConfigs = new HashMap<>();
        }
    }

    private void startSynNumUtil(Application context) {
        // Starts the play counter that the canBaseConfigReqMaxNum checks in the init methods read.
        PlayNumCounter.getInstance().initUtil(context);
    }

    public void stopSynNetConfig() {

    }

    public HashMap<String, List<Class<?>>> getAdapterClass() {
        // Returns the map reference installed by initConfig itself, not a copy; before that it is
        // an empty map.
        return mAdapterMap;
    }

    private BaseAdsManager getAdsManager(int adzType) {
        // Maps a config's adzUnionType to an installed manager: 0 to ADV_MANAGER, 1 to
        // ADMOB_MANAGER, 2 to GDT_MANAGER, 3 to MAX_MANAGER, 5 to IRONSOURCE_MANAGER and 6 to
        // TRADPLUS_MANAGER. Any other value, 4 included, returns null, as does a key absent from
        // mManagerMap; callers treat null as the slot not being served.
        BaseAdsManager adsManager = null;
        switch (adzType) {
            case 0:
                adsManager = getAdsManagerAdapter(ADV_MANAGER);
                break;
            case 1:
                adsManager = getAdsManagerAdapter(ADMOB_MANAGER);
                break;
            case 2:
                adsManager = getAdsManagerAdapter(GDT_MANAGER);
                break;
            case 3:
                adsManager = getAdsManagerAdapter(MAX_MANAGER);
                break;
            case 5:
                adsManager = getAdsManagerAdapter(IRONSOURCE_MANAGER);
                break;
            case 6:
                adsManager = getAdsManagerAdapter(TRADPLUS_MANAGER);
                break;
        }
        return adsManager;
    }

    /**
     * Re-initializes every ad type whose listener was already registered.
     */
    private void initAdsManager() {
        // Every slot is initialised again against the main activity from UserAppHelper, not
        // against the contexts first passed to the init methods. The banner container is kept,
        // because initBannerRootViewIfNeed creates it only once.
        Context mainAct = UserAppHelper.getInstance().getMainAct();
        if (bannerListener != null) {
            initBanner(mainAct, bannerListener);
        }
        if (collaspBannerListener != null) {
            initCollaspBanner(mainAct, collaspBannerListener);
        }
        if (banner3Listener != null) {
            initBanner3(mainAct, banner3Listener);
        }
        if (interstitialListener != null) {
            initInterstitial(mainAct, interstitialListener);
        }
        if (videoListener != null) {
            initVideo(mainAct, videoListener);
        }
        if (insertVideoListener != null) {
            initInsertVideo(mainAct, insertVideoListener);
        }
        if (customVideoListener != null) {
            initCustomVideo(mainAct, customVideoListener);
        }
        if (splashListener != null) {
            initAndLoadHotSplash(mainAct, splashListener);
        }
        if (iconListener != null) {
            initIconAds(mainAct, iconListener);
        }
    }

    public void initAdsSdk(Application attachBaseContext) {
        // Passes the application to every installed manager. Before initConfig the map is empty
        // and the loop does nothing; initSplashSdk below works the same way.
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.initAdsSdk(attachBaseContext);
        }
    }

    public void initSplashSdk(Application attachBaseContext) {
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.initSplashSdk(attachBaseContext);
        }
    }

    public void initConfig(Application context) {
        // Managers and adapters are installed first because getAdsManager reads mManagerMap.
        // loadLocalConfig then fills adzConfigs so that init calls made before the remote config
        // arrives still find slot configs.
        HashMap<String, BaseAdsManager> managerClass = AdsClassLoader.getManagerClass();
        initManagerClass(managerClass);
        HashMap<String, List<Class<?>>> adapterClass = AdsClassLoader.getAdapterClass();
        initAdapterClass(adapterClass);
        DAUAdsApp.getInstance().getAllAppPlatId();
        loadLocalConfig(context);
        startSynNumUtil(context);
    }

    public void startRquestAds(Context context) {
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.startRquestAds(context);
        }
    }

    public void startSynNetConfig(final Context context) {
        // The Volley queue and the remote manager both use the application context, so they are
        // not tied to the activity that called this.
        RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        netConfigManager = new RemoteConfigManager(context.getApplicationContext(), queue);
        netConfigManager.ReqRotaConfig();
        netConfigManager.setConfigChangeListener(new RemoteConfigManager.ConfigChangeListener() {
            // Chooses the slot managers again through initAdsManager before each manager receives
            // the new config map through reSetConfig.
            private void reSetConfig() {
                initAdsManager();
                for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
                    mBaseAdsManager.reSetConfig(adzConfigs);
                }
            }

            @Override
            public void onConfigChange() {
                // Reloads the whole map from AdConfigLoader rather than reading the change itself.
                // It applies the same null-to-empty rule as loadLocalConfig, refreshes the report
                // parameters, then runs init again and resets the space time held by
                // netConfigManager.
                adzConfigs = AdConfigLoader.getInstance().loadConfig(context);
                AdsReportHelper.getInstance().setReportParams(context);
                AdsLog.LogDForConfig("onConfigChange adzConfigs : " + adzConfigs);
                if (adzConfigs == null) {
                    adzConfigs = new HashMap<>();
                }
                reSetConfig();
                resetSpaceTime();
            }
        });
        UmpHelper.addUmpResultListener(new UmpResultListener() {
            @Override
            public void onResult() {
                // Once the UMP consent result arrives, the time-count update is switched off and
                // the config request starts. The field is copied to a local so that the null check
                // and the call see the same object even if onDestroy clears the field in between.
                TimeCountUtil.getInstance().setUpdateTimeCount(false);
                RemoteConfigManager manager = netConfigManager;
                if (manager != null) {
                    manager.startReqCfg();
                }
            }
        });
    }

    //Banner
    public void initBanner(final Context context, BannerAdListener2 listener) {
        // The listener is stored before the config check, so a later config change can still set
        // up the banner through initAdsManager even when no banner config exists now.
        this.bannerListener = listener;
        // Banner configs are told apart by retryCount2 (see getBannerConfig): 0 is read as the
        // normal banner here, 1 by initCollaspBanner and 2 by initBanner3.
        RewardAdzConfig adzConfig = getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER, 0);
        AdsLog.LogDByDebug("initBanner adzConfig : " + adzConfig);
        if (adzConfig == null) {
            return;
        }
        // The shared root view is attached to the activity before the manager receives it, so
        // context must be an Activity on this path.
        initBannerRootViewIfNeed(context);
        AdsLog.LogDByDebug("initBanner adzUnionType: " + adzConfig.adzUnionType);
        bannerManager = getAdsManager(adzConfig.adzUnionType);
        if (bannerManager != null) {
            AdsLog.LogDByDebug("服务器配置了 banner");
            bannerManager.initBanner(adzConfig, context, listener, mBannerRootView);
        }
    }

    //折叠Banner
    public void initCollaspBanner(final Context context, BannerAdListener2 listener) {
        // The collapsible banner and banner3 have no load call: they are requested with their slot, so the managers
        // load them at init (isRequestAds).
        isRequestBanner = true;
        // Same flow as initBanner but with banner position 1. isRequestBanner is already true even
        // when no config is found and the method returns.
        this.collaspBannerListener = listener;
        RewardAdzConfig adzConfig = getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER, 1);
        AdsLog.LogDByDebug("initBanner collaspBannerConfig : " + adzConfig);
        if (adzConfig == null) {
            return;
        }

        initBannerRootViewIfNeed(context);
        collaspBannerManager = getAdsManager(adzConfig.adzUnionType);
        AdsLog.LogDByDebug("initcollaspBanner adzUnionType: " + adzConfig.adzUnionType);
        if (collaspBannerManager != null) {
            AdsLog.LogDByDebug("服务器配置了 折叠banner");
            collaspBannerManager.initCollaspBanner(adzConfig, context, listener, mBannerRootView);
        }
    }

    public void initBanner3(final Context context, BannerAdListener2 listener) {
        // Banner position 2. Like the collapsible banner, it marks isRequestBanner before the
        // config check, and it shares the same root view.
        isRequestBanner = true;
        this.banner3Listener = listener;
        RewardAdzConfig adzConfig = getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER, 2);
        AdsLog.LogDByDebug("initBanner banner3Config : " + adzConfig);
        if (adzConfig == null) {
            return;
        }
        initBannerRootViewIfNeed(context);
        banner3Manager = getAdsManager(adzConfig.adzUnionType);
        if (banner3Manager != null) {
            AdsLog.LogDByDebug("服务器配置了 banner3");
            banner3Manager.initBanner3(adzConfig, context, listener, mBannerRootView);
        }
    }

    public void initInterstitial(Context context, InterstitialAdListener2 listener) {
        // Sets up the regular interstitial (sortIndex 0) and the game-play interstitial (sortIndex
        // 3) in one call, each gated by PlayNumCounter.canBaseConfigReqMaxNum.
        this.interstitialListener = listener;
        SplashAdzConfig config = getIntersConfig(AdConfigLoader.ADS_TYPE_INTERS, 0);
        AdsLog.LogDByDebug("initInterstitial adzConfig : " + config);
        if (config != null) {
            boolean canInit = PlayNumCounter.getInstance().canBaseConfigReqMaxNum(config);
            if (canInit) {
                BaseAdsManager base = getAdsManager(config.adzUnionType);
                AdsLog.LogDByDebug("initInterstitial adzUnionType : " + config.adzUnionType);
                if (base != null) {
                    // Head insertion keeps the previous manager at index 1 as a fallback. Running
                    // init again with the same manager leaves the list unchanged: [A] stays [A],
                    // while B turns it into [B, A].
                    if (interstitialManagers.isEmpty() || interstitialManagers.get(0) != base) {
                        interstitialManagers.add(0, base);
                    }
                    AdsLog.LogDByDebug("服务器配置了 inters");
                    base.initInterstitial(config, context, listener);
                }
            }
        }

        SplashAdzConfig gameInterAdzConfig = getIntersConfig(AdConfigLoader.ADS_TYPE_INTERS, 3);
        AdsLog.LogDByDebug("initInterstitial gameInterAdzConfig : " + gameInterAdzConfig);

        if (gameInterAdzConfig != null) {
            boolean canInit2 = PlayNumCounter.getInstance().canBaseConfigReqMaxNum(gameInterAdzConfig);
            // Returning here skips only the game-play part; the regular interstitial above has
            // already been set up by this point.
            if (!canInit2) {
                return;
            }
            BaseAdsManager manager = getAdsManager(gameInterAdzConfig.adzUnionType);
            AdsLog.LogDByDebug("gameInterAdzConfig adzUnionType : " + gameInterAdzConfig.adzUnionType);
            if (manager != null) {
                if (gamePlayInterstitialManagers.isEmpty() || gamePlayInterstitialManagers.get(0) != manager) {
                    gamePlayInterstitialManagers.add(0, manager);
                }
                AdsLog.LogDByDebug("服务器配置了 游戏插屏");
                manager.initGamePlayInterstitial(gameInterAdzConfig, context, listener);
            }
        }
    }

    public void initVideo(Context context, VideoAdListener listener) {
        // Video at showCount 0. When the play-count check fails, the listener stays stored but no
        // manager is added or initialised.
        this.videoListener = listener;
        BannerAdzConfig config = getVideoConfig(AdConfigLoader.ADS_TYPE_VIDEO, 0);
        AdsLog.LogDByDebug("initVideo adzConfig : " + config);
        if (config != null) {
            boolean canInit = PlayNumCounter.getInstance().canBaseConfigReqMaxNum(config);
            if (!canInit) {
                return;
            }
            BaseAdsManager base = getAdsManager(config.adzUnionType);
            if (base != null) {
                if (videoManagers.isEmpty() || videoManagers.get(0) != base) {
                    videoManagers.add(0, base);
                }
                base.initVideo(config, context, listener);
            }
        }
    }

    public boolean isCollaspBannerReady() {
        if (collaspBannerManager != null) {
            return collaspBannerManager.isCollaspBannerReady();
        }
        return false;
    }

    public boolean isBanner3Ready() {
        if (banner3Manager != null) {
            return banner3Manager.isBanner3Ready();
        }
        return false;
    }

    public void reportCollaspBannerRequest() {
        if (collaspBannerManager != null) {
            collaspBannerManager.reportCollaspBannerRequest();
        }
    }

    public void reportBanner3Request() {
        if (banner3Manager != null) {
            banner3Manager.reportBanner3Request();
        }
    }


    public void initInsertVideo(Context context, VideoAdListener listener) {
        // Video at showCount 1. The field is overwritten rather than pushed onto a list, so
        // showing and reporting always use the latest manager.
        this.insertVideoListener = listener;
        BannerAdzConfig config = getVideoConfig(AdConfigLoader.ADS_TYPE_VIDEO, 1);
        AdsLog.LogDByDebug("initInsertVideo adzConfig : " + config);
        if (config != null) {
            boolean canInit = PlayNumCounter.getInstance().canBaseConfigReqMaxNum(config);
            if (!canInit) {
                return;
            }
            insertVideoManager = getAdsManager(config.adzUnionType);
            if (insertVideoManager != null) {
                insertVideoManager.initInsertVideo(config, context, listener);
            }
        }
    }

    public void initCustomVideo(Context context, VideoAdListener listener) {
        // Video at showCount 2. The else branch logs both a missing config and a failed play-count
        // check.
        this.customVideoListener = listener;
        BannerAdzConfig config = getVideoConfig(AdConfigLoader.ADS_TYPE_VIDEO, 2);
        AdsLog.LogDByDebug("initCustomVideo adzConfig : " + config);
        boolean canInit = config != null && PlayNumCounter.getInstance().canBaseConfigReqMaxNum(config);
        if (canInit) {
            BaseAdsManager base = getAdsManager(config.adzUnionType);
            AdsLog.LogDByDebug("customVideoManger ： " + base);
            if (base != null) {
                if (customVideoManagers.isEmpty() || customVideoManagers.get(0) != base) {
                    customVideoManagers.add(0, base);
                }
                base.initCustomVideo(config, context, listener);
            }
        } else {
            AdsLog.LogDByDebug("服务器没有配置 customVideo");
        }
    }

    public void initIconAds(final Context context, IconListener listener) {
        // Uses the first NativeAdzConfig of the icon type that getIconConfig finds; icon configs
        // carry no position.
        this.iconListener = listener;
        NativeAdzConfig adzConfig = getIconConfig(AdConfigLoader.ADS_TYPE_ICON);
        AdsLog.LogDByDebug("initIconAds adzConfig : " + adzConfig);
        if (adzConfig != null) {
            boolean canInit = PlayNumCounter.getInstance().canBaseConfigReqMaxNum(adzConfig);
            if (!canInit) {
                return;
            }
            iconManager = getAdsManager(adzConfig.adzUnionType);
            AdsLog.LogDByDebug("initIconAds adzUnionType : " + adzConfig.adzUnionType);
            if (iconManager != null) {
                AdsLog.LogDByDebug("服务器配置了 icon");
                iconManager.initIcon(adzConfig, context, listener);
            }
        }
    }

    /**
     * When no manager exists, the rules allow no splash or showing fails, onCloseAd fires at once so the caller
     * can carry on.
     */
    public void ShowHotSplash(Context activity, SplashListener listener) {
        // The container is attached to this activity before the manager is asked to show.
        // AdsRulesControllerUtils.isNoSplash blocks showing even when a manager exists.
        AdsLog.LogDByDebug("showHotSplash ");
        addHosSplashContainer(activity);
        boolean show = false;
        if (splashManager != null && !AdsRulesControllerUtils.isNoSplash()) {
            show = splashManager.showHotSplash();
        }
        if (!show && listener != null) {
            listener.onCloseAd();
        }
    }

    private void addHosSplashContainer(Context activity) {
        // One container is reused across calls. Its touch listener returns true, so touches
        // landing on it are consumed instead of reaching views beneath it.
        if (hotSplashRootView == null) {
            hotSplashRootView = new RelativeLayout(activity);
        }
        hotSplashRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The container is detached from any earlier parent before addContentView, because Android
        // throws IllegalStateException when adding a view that already has a parent. The context
        // must be an Activity for the cast.
        ViewGroup group = (ViewGroup) hotSplashRootView.getParent();
        if (group != null) {
            group.removeView(hotSplashRootView);
        }
        ((Activity) activity).addContentView(hotSplashRootView, layoutParams);
    }

    public void removeSplash(Context context) {
        // The manager removes its splash first; then the hot-splash container and the extra decor
        // children are removed.
        if (splashManager != null) {
            splashManager.removeSplash(context);
        }
        removeHotSplash(context);

    }

    public void removeHotSplash(Context context) {
        // Empties, detaches and drops the container, so the next ShowHotSplash creates a new one.
        // onDestroySplash runs even when no container exists.
        if (hotSplashRootView != null) {
            hotSplashRootView.removeAllViews();
            ViewGroup group = (ViewGroup) hotSplashRootView.getParent();
            if (group != null) {
                group.removeView(hotSplashRootView);
            }
            hotSplashRootView = null;
        }
        onDestroySplash(context);
    }

    public boolean hasHotSplash() {
        // True when any splash config with maxShows 1 exists. It does not check the play count or
        // whether a manager is installed.
        InterstitialAdzConfig splashAdzConfig = getSplashConfig(AdConfigLoader.ADS_TYPE_SPLASH, 1);
        AdsLog.LogDByDebug("hasHotSplash splashConfig : " + splashAdzConfig);
        return splashAdzConfig != null;
    }

    public void initAndLoadHotSplash(final Context context, SplashListener listener) {
        AdsLog.LogDByDebug("loadHotSplash ");
        // Returns before storing anything when listener is null, so initAdsManager will not retry
        // a hot splash that never got a listener.
        if (listener == null) {
            return;
        }
        this.splashListener = listener;
        InterstitialAdzConfig splashAdzConfig = getSplashConfig(AdConfigLoader.ADS_TYPE_SPLASH, 1);
        if (splashAdzConfig != null) {
            boolean canInit = PlayNumCounter.getInstance().canBaseConfigReqMaxNum(splashAdzConfig);
            if (!canInit) {
                return;
            }
            splashManager = getAdsManager(splashAdzConfig.adzUnionType);
            if (splashManager != null) {
                // Passes the current hotSplashRootView, which is whatever addHosSplashContainer
                // last created, or null if none exists now.
                splashManager.initAndLoadHotSplash(hotSplashRootView, splashAdzConfig, context, listener);
            }
        }
    }

    public void onDestroySplash(Context context) {
        // Keeps the first child of the activity's decor view and removes the rest. With 3
        // children, removeViews(1, 2) removes indexes 1 and 2. A context that is not an Activity
        // throws ClassCastException, which is caught and printed.
        try {
            ViewGroup group = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            if (group != null && group.getChildCount() > 1) {
                group.removeViews(1, group.getChildCount() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetSpaceTime() {
        // Does nothing until startSynNetConfig has created the remote config manager, or after
        // onDestroy has cleared it.
        if (netConfigManager != null) {
            netConfigManager.resetSpaceTime();
        }
    }

    public boolean canShowBanner() {
        // The canShow checks below all pass straight to AdsUtil2 and keep no state here.
        return AdsUtil2.getInstance().canShowNormalBanner();
    }

    public boolean canShowCollaspBanner() {
        return AdsUtil2.getInstance().canShowCollaspBanner();
    }

    public boolean canShowBanner3() {
        return AdsUtil2.getInstance().canShowBanner3();
    }

    public boolean canShowIntertitial(Context context, String loca, String type) {
        return AdsUtil2.getInstance().canShowIntertitial(context, loca, type);
    }

    public boolean canShowSplash(String loca) {
        return AdsUtil2.getInstance().canShowSplash(loca);
    }

    public boolean canShowInsertVideo(Context context) {
        return AdsUtil2.getInstance().canShowInsertVideo(context);
    }

    public boolean canShowCustomVideo(Context context) {
        return AdsUtil2.getInstance().canShowCustomVideo(context);
    }

    public boolean canShowVideo(Context context) {
        return AdsUtil2.getInstance().canShowVideo(context);
    }

    public boolean isInsertVideoReady() {
        // Insert video has a single manager, so readiness reflects that manager alone; with no
        // manager it is false.
        if (insertVideoManager != null) {
            return insertVideoManager.isInsertVideoReady();
        }
        return false;
    }

    public boolean isCustomVideoReady() {
        // Ready when either of the two newest custom-video managers is ready. Entries beyond index
        // 1 are not checked.
        if (customVideoManagers.isEmpty()) {
            return false;
        }
        BaseAdsManager insert1 = customVideoManagers.get(0);
        BaseAdsManager insert2 = null;
        if (customVideoManagers.size() > 1) {
            insert2 = customVideoManagers.get(1);
        }
        if ((insert1 != null && insert1.isCustomVideoReady()) ||
                (insert2 != null && insert2.isCustomVideoReady())) {
            return true;
        }
        return false;
    }

    public boolean isGameReqCustomVideo() {
        AdzConfig2 videoConfig = getVideoConfig(AdConfigLoader.ADS_TYPE_VIDEO, 2);
        AdsLog.LogDByDebug("isCustomReqVideoTiming adzConfig : " + videoConfig);
        // True only when the showCount 2 video config exists and its sampleCount is exactly 1.
        return videoConfig != null && videoConfig.sampleCount == 1;
    }

    public boolean isVideoReady() {
        // Same two-manager check as isCustomVideoReady. For example, with [B, A] where only A is
        // loaded, it returns true, and showVideo would then use A.
        if (videoManagers.isEmpty()) {
            return false;
        }
        BaseAdsManager video1 = videoManagers.get(0);
        BaseAdsManager video2 = null;
        if (videoManagers.size() > 1) {
            video2 = videoManagers.get(1);
        }
        if ((video1 != null && video1.isVideoReady()) || (video2 != null && video2.isVideoReady())) {
            return true;
        }
        return false;
    }

    public boolean isIconReady() {
        AdsLog.LogDByDebug("isIconReady");
        // With no icon manager it returns false rather than asking any other manager.
        if (iconManager != null) {
            return iconManager.isIconReady();
        }
        return false;
    }

    public void hiddenBanner() {
        // Hides all three banner kinds; each call is skipped when its manager is null.
        if (bannerManager != null) {
            bannerManager.hiddenBanner();
        }

        if (collaspBannerManager != null) {
            collaspBannerManager.hiddenCollaspBanner();
        }

        if (banner3Manager != null) {
            banner3Manager.hiddenBanner3();
        }
    }

    public void hiddenBanner3() {
        if (banner3Manager != null) {
            banner3Manager.hiddenBanner3();
        }
    }

    public void showBanner(int bannerType, boolean isReport, int y) {
        // Shows the normal banner only and asks AdsUtil2 for no rule check; callers use
        // canShowBanner for that.
        if (bannerManager != null) {
            bannerManager.showBanner(bannerType, isReport, y);
        }
    }

    public void showBanner3(int bannerType, boolean isReport, int y) {
        if (banner3Manager != null) {
            banner3Manager.showBanner3(bannerType, isReport, y);
        }
    }

    public void showCollaspBanner(final int bannerType, final boolean isReport, final int y) {
        // When a collapsible manager exists and AdsUtil2 allows it, a listener is registered that
        // shows the normal banner once the collapsible banner reports its result. Otherwise the
        // normal banner is shown straight away with the same arguments.
        if (collaspBannerManager != null && canShowCollaspBanner()) {
            collaspBannerManager.setCollaspBannerShowListener(new CollaspBannerListener() {
                @Override
                public void onCollaspBannerResult() {
                    if (bannerManager != null) {
                        bannerManager.showBanner(bannerType, isReport, y);
                    }
                }
            });
            collaspBannerManager.showCollaspBanner(bannerType, isReport, y);
        } else {
            if (bannerManager != null) {
                bannerManager.showBanner(bannerType, isReport, y);
            }
        }
    }

    public int getBannerHeight() {
        // Without a banner manager it falls back to 50dp converted to pixels for the main
        // activity.
        if (bannerManager != null) {
            return bannerManager.getBannerHeight();
        } else {
            return CommonUtil.dip2px(UserAppHelper.getInstance().getMainAct(), 50.0F);
        }
    }

    public void loadVideo() {
        // The flag is set before the empty check, so isRequestAds reports a video request even
        // when no manager exists yet. Only the head manager loads, not the fallback at index 1.
        isRequestVideo = true;
        if (videoManagers.isEmpty()) {
            return;
        }
        BaseAdsManager base = videoManagers.get(0);
        if (base != null) {
            base.loadVideo();
        }
    }

    public void loadInsertVideo() {
        // Sets isRequestVideo2 even with no manager, as loadVideo does for its flag.
        isRequestVideo2 = true;
        if (insertVideoManager != null) {
            insertVideoManager.loadInsertVideo();
        }
    }

    public void loadCustomVideo() {
        isReqeustVideo3 = true;
        if (customVideoManagers.isEmpty()) {
            return;
        }
        BaseAdsManager base = customVideoManagers.get(0);
        if (base != null) {
            base.loadCustomVideo();
        }
    }

    public void loadIconAds() {
        // The icon request flag is set before the null check, matching the other load calls.
        isRequestIcon = true;
        if (iconManager != null) {
            iconManager.loadIconAds();
        }
    }

    public void showIconAds() {
        AdsLog.LogDByDebug("showIconAds");
        if (iconManager != null) {
            iconManager.showIconAds();
        }
    }

    public void setIconAdsClick() {
        // Icon clicks are reported through the manager; with no manager only an error is logged.
        if (iconManager != null) {
            iconManager.reportIconClick();
        } else {
            AdsLog.LogE("setIconAdsClick icon not init");
        }
    }

    public void loadInterstitial() {
        // Game-play interstitials load only when a regular interstitial manager exists, because
        // the empty check above returns first.
        isRequestINTERSTITAL = true;
        if (interstitialManagers.isEmpty()) {
            return;
        }
        BaseAdsManager base = interstitialManagers.get(0);
        if (base != null) {
            base.loadInterstitial();
        }

        if (gamePlayInterstitialManagers.isEmpty()) {
            return;
        }
        BaseAdsManager gameBase = gamePlayInterstitialManagers.get(0);
        if (gameBase != null) {
            gameBase.loadGamePlayInterstitial();
        }
    }

    public boolean isOpenCustomVideo() {
        // Checks only that a showCount 2 video config exists, with no play-count check, unlike
        // initCustomVideo.
        BannerAdzConfig videoStreaming2 = getVideoConfig(AdConfigLoader.ADS_TYPE_VIDEO, 2);
        if (videoStreaming2 != null) {
            return true;
        }
        return false;
    }

    public void showCustomVideo(String loca) {
        if (customVideoManagers.isEmpty()) {
            return;
        }
        BaseAdsManager base = customVideoManagers.get(0);
        // The head is preferred. Only when the head is not ready and index 1 is ready does the
        // older manager show. Otherwise the head is asked to show even when it is not ready, and
        // the outcome is left to it.
        if (base != null && !base.isCustomVideoReady()) {
            if (customVideoManagers.size() > 1) {
                BaseAdsManager base2 = customVideoManagers.get(1);
                if (base2 != null && base2.isCustomVideoReady()) {
                    AdsLog.LogDByDebug("showCustomVideo old ");
                    base2.showCustomVideo();
                    return;
                }
            }
        }
        if (base != null) {
            base.showCustomVideo();
        }
    }

    public void setCustomVideoClose() {
        // Close events are recorded in AdsUtil2, the same helper the canShow methods query, not in
        // a manager.
        AdsUtil2.getInstance().setCustomVideoClose();
    }

    public void setCustomVideoRequest(String loca) {
        // Request, click and back reports always go to the head manager, even when showCustomVideo
        // used the fallback at index 1.
        if (customVideoManagers.isEmpty()) {
            return;
        }
        BaseAdsManager base = customVideoManagers.get(0);
        if (base != null) {
            base.reportCustomVideoRequest();
        }
    }

    public void setCustomVideoClick(String loca) {
        if (customVideoManagers.isEmpty()) {
            return;
        }
        BaseAdsManager base = customVideoManagers.get(0);
        if (base != null) {
            base.reportCustomVideoClick();
        }
    }

    public void setCustomVideoBack(String loca) {
        if (customVideoManagers.isEmpty()) {
            return;
        }
        BaseAdsManager base = customVideoManagers.get(0);
        if (base != null) {
            base.reportCustomVideoBack();
        }
    }

    public void showVideo(String loca) {
        if (videoManagers.isEmpty()) {
            return;
        }
        BaseAdsManager base = videoManagers.get(0);
        // Same fallback rule as showCustomVideo, but the location is passed on to the manager that
        // shows.
        if (base != null && !base.isVideoReady()) {
            if (videoManagers.size() > 1) {
                BaseAdsManager base2 = videoManagers.get(1);
                if (base2 != null && base2.isVideoReady()) {
                    AdsLog.LogDByDebug("showVideo old ");
                    base2.showVideo(loca);
                    return;
                }
            }
        }
        if (base != null) {
            base.showVideo(loca);
        }
    }


    public void setVideoClose() {
        AdsUtil2.getInstance().setVideoClose();
    }

    public void setVideoRequest(String loca) {
        // Like the custom-video reports, video request, click and back reports go only to the head
        // manager.
        if (videoManagers.isEmpty()) {
            return;
        }
        BaseAdsManager base = videoManagers.get(0);
        if (base != null) {
            base.reportVideoRequest();
        }
    }

    public void setVideoClick(String loca) {
        if (videoManagers.isEmpty()) {
            return;
        }
        BaseAdsManager base = videoManagers.get(0);
        if (base != null) {
            base.reportVideoClick();
        }
    }

    public void setVideoBack(String loca) {
        if (videoManagers.isEmpty()) {
            return;
        }
        BaseAdsManager base = videoManagers.get(0);
        if (base != null) {
            base.reportVideoBack();
        }
    }

    public void showInsertVideo(String loca) {
        // Insert video has no fallback; with no manager the call does nothing.
        if (insertVideoManager != null) {
            insertVideoManager.showInsertVideo();
        }
    }

    public void setInsertVideoClose() {
        AdsUtil2.getInstance().setInsertVideoClose();
    }

    public void setInsertVideoRequest(String loca) {
        if (insertVideoManager != null) {
            insertVideoManager.reportInsertVideoRequest();
        }
    }

    public void setInsertVideoClick(String loca) {
        if (insertVideoManager != null) {
            insertVideoManager.reportInsertVideoClick();
        }
    }

    public void setInsertVideoBack(String loca) {
        if (insertVideoManager != null) {
            insertVideoManager.reportInsertVideoBack();
        }
    }

    public void setCollaspBannerClose() {
        AdsUtil2.getInstance().setCollaspBannerClose();
    }

    public void setBanner3Close() {
        AdsUtil2.getInstance().setBanner3Close();
    }

    public void setIntersClose(String loca, String adstype) {
        AdsUtil2.getInstance().setIntersClose(loca, adstype);
    }

    public boolean isInterstitialReady(String loca, String type) {
        AdsLog.LogDByDebug("isInterstitialReady location ： " + loca + " type :" + type);
        // Type "1" checks the two newest game-play interstitial managers. Any other type, null
        // included, checks the two newest regular ones. Each manager is asked with the same
        // location.
        if (GAME_TIME_INTERS_TYPE.equals(type)) {
            if (gamePlayInterstitialManagers.isEmpty()) {
                return false;
            }
            BaseAdsManager inters = gamePlayInterstitialManagers.get(0);
            BaseAdsManager inter2 = null;
            if (gamePlayInterstitialManagers.size() > 1) {
                inter2 = gamePlayInterstitialManagers.get(1);
            }
            if ((inters != null && inters.isGamePlayInterstitialReady(loca)) ||
                    (inter2 != null && inter2.isGamePlayInterstitialReady(loca))) {
                return true;
            }
            return false;
        }
        if (interstitialManagers.isEmpty()) {
            return false;
        }
        BaseAdsManager inters = interstitialManagers.get(0);
        BaseAdsManager inter2 = null;
        if (interstitialManagers.size() > 1) {
            inter2 = interstitialManagers.get(1);
        }
        if ((inters != null && inters.isInterstitialReady(loca)) ||
                (inter2 != null && inter2.isInterstitialReady(loca))) {
            return true;
        }
        return false;
    }

    public boolean isRequestAds(String key) {
        // Both interstitial codes share one flag, as do BANNER2 and BANNER3. Any key not listed
        // returns true, so slots without a flag always count as requested.
        if (TextUtils.equals(key, AdConfigLoader.ADS_CODE_INTERSTITAL)
                || TextUtils.equals(key, AdConfigLoader.ADS_CODE_INTERSTITAL5)) {
            return isRequestINTERSTITAL;
        } else if (TextUtils.equals(key, AdConfigLoader.ADS_CODE_VIDEO)) {
            return isRequestVideo;
        } else if (TextUtils.equals(key, AdConfigLoader.ADS_CODE_VIDEO2)) {
            return isRequestVideo2;
        } else if (TextUtils.equals(key, AdConfigLoader.ADS_CODE_VIDEO3)) {
            return isReqeustVideo3;
        } else if (TextUtils.equals(key, AdConfigLoader.ADS_CODE_BANNER2)
                || TextUtils.equals(key, AdConfigLoader.ADS_CODE_BANNER3)) {
            return isRequestBanner;
        } else if (TextUtils.equals(key, AdConfigLoader.ADS_CODE_ICON)) {
            return isRequestIcon;
        }
        return true;
    }

    public void StarActPause() {
        // Lifecycle calls fan out to every installed manager, whether or not any slot uses it.
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.StarActPause();
        }
    }

    public void StarActResume() {
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.StarActResume();
        }
    }

    public void initManagerClass(HashMap<String, BaseAdsManager> mManagerMap) {
        // Stores the reference without copying. The map must not be null, because the fan-out
        // loops read mManagerMap.values() directly.
        this.mManagerMap = mManagerMap;
    }

    public void initAdapterClass(HashMap<String, List<Class<?>>> mAdapterMap) {
        this.mAdapterMap = mAdapterMap;
    }

    public void loadAndShowSplash(ViewGroup splashLayout, Context splash, SplashListener listener) {
        // Cold splash: the config with maxShows 0. When a config exists but no manager matches,
        // neither showSplash nor the listener is called; the failure callback fires only when no
        // config exists or isNoSplash is set.
        InterstitialAdzConfig mSplashAdzConfig = getSplashConfig(AdConfigLoader.ADS_TYPE_SPLASH, 0);
        AdsLog.LogDByDebug("showSplashDelay adzConfig : " + mSplashAdzConfig);
        if (mSplashAdzConfig != null && !AdsRulesControllerUtils.isNoSplash()) {
            splashManager = getAdsManager(mSplashAdzConfig.adzUnionType);
            if (splashManager != null) {
                splashManager.initSplash(splashLayout, mSplashAdzConfig, splash, listener);
                splashManager.showSplash();
            }
        } else {
            if (listener != null) {
                listener.onReceiveAdFailed("服务器没有配置 splash");
            }
        }
    }

    public void onDestroy() {
        // Every manager is destroyed and the shared counters and configs are cleared. Setting
        // instance to null makes the next getInstance build a new controller with empty lists and
        // fields.
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.onDestroy();
        }
        PlayNumCounter.getInstance().clear();
        if (adzConfigs != null) {
            adzConfigs.clear();
        }
        if (netConfigManager != null) {
            netConfigManager.onDestroy();
            netConfigManager = null;
        }
        instance = null;
    }

    public void openTestMode(int platId) {
        // Only platform ids 1 and 3 map to a manager here; any other id does nothing.
        BaseAdsManager manager = null;
        if (platId == 1) {
            manager = getAdsManagerAdapter(ADMOB_MANAGER);
        } else if (platId == 3) {
            manager = getAdsManagerAdapter(MAX_MANAGER);
        }
        if (manager != null) {
            manager.openTestMode();
        }
    }

    public void pause(Context context) {
        // Besides the managers, PlayNumCounter and AdsUtil2 are paused too, and resume below
        // mirrors this.
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.pause(context);
        }
        PlayNumCounter.getInstance().pause();
        AdsUtil2.getInstance().pause();
    }

    public void resume(Context context) {
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.resume(context);
        }
        PlayNumCounter.getInstance().resume();
        AdsUtil2.getInstance().resume();
    }


    public void initInGameFirstSceneLoadEnd(Context context) {
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.initInGameFirstSceneLoadEnd(context);
        }
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.onConfigurationChanged(context, newConfig);
        }
    }

    public boolean onBackPressed() {
        // Every manager is notified, and false is always returned so the system back handling
        // still runs.
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.onBackPressed();
        }
        //系统的back
        return false;
    }

    public void loadAdsFirstinit() {
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.loadAdsFirstinit();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void stop(Context context) {
        // Calls stopSynNetConfig before stopping each manager.
        stopSynNetConfig();
        for (BaseAdsManager mBaseAdsManager : mManagerMap.values()) {
            mBaseAdsManager.stop(context);
        }
    }

    public void clearVirIds() {
        // Clears the virtual-id map and the three child maps together.
        virIdConfigs.clear();
        maxChildConfigs.clear();
        admobChildConfigs.clear();
        ironsourceChildConfigs.clear();
    }

    public void putVirIds(String appId, Map<String, AdzInfo> adzInfo) {
        virIdConfigs.put(appId, adzInfo);
    }

    /**
     * 初始化BannderRootView
     *
     * @param activity
     */
    private void initBannerRootViewIfNeed(Context activity) {
        // Created and attached only on the first call, to that call's activity; later calls, even
        // with another activity, reuse it. The context must be an Activity.
        if (mBannerRootView == null) {
            mBannerRootView = new RelativeLayout(activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((Activity) activity).addContentView(mBannerRootView, layoutParams);
        }
    }

    public Map<String, AdzInfo> getVirIds(String appId) {
        return virIdConfigs.get(appId);
    }

    public AdzInfo getChildConfig(String adsCodeKeyName, String appId) {
        // Looks up the outer map by adsCodeKeyName and the inner map by appId, and returns null
        // when the outer entry is absent.
        return virIdConfigs.get(adsCodeKeyName) != null ? virIdConfigs.get(adsCodeKeyName).get(appId) : null;
    }

    /**
     * volatile together with the second null check inside the lock keeps two threads from each
     * creating an instance.
     */
    private static volatile AdsController instance;

    public static AdsController getInstance() {
        if (instance == null) {
            synchronized (AdsController.class) {
                if (instance == null) {
                    instance = new AdsController();
                }
            }
        }
        return instance;
    }

    private AdsController() {
    }

    public BaseAdsManager getAdsManagerAdapter(String adzType) {
        // Returns null for an unknown key, or when the map itself is null, rather than throwing.
        if (mManagerMap != null && mManagerMap.containsKey(adzType)) {
            return mManagerMap.get(adzType);
        } else {
            return null;
        }
    }

    public InterstitialAdzConfig getSplashConfig(int adzType, int splashType) {
        // Returns the first InterstitialAdzConfig of the given type whose maxShows equals
        // splashType. HashMap iteration order is unspecified, so if several match, which one is
        // returned is not fixed.
        for (AdzConfig2 adzConfig : getInstance().adzConfigs.values()) {
            if (adzType == adzConfig.adzType && adzConfig instanceof InterstitialAdzConfig) {
                if (((InterstitialAdzConfig) adzConfig).maxShows == splashType) {
                    return ((InterstitialAdzConfig) adzConfig);
                }
            }
        }
        return null;
    }

    public int getCalculationTimes(int adzType) {
        // maxCount of the first config found for the type, or 0 when none exists.
        int times = 0;
        AdzConfig2 adzConfig2 = getInstance().getConfig(adzType);
        if (adzConfig2 != null) {
            times = adzConfig2.maxCount;
        }
        return times;
    }

    public int getCalculationDays(int adzType) {
        // delaySeconds of the first config for the type, turned into an int by
        // PriceFormatter.toInt; 0 when no config exists.
        int calculationDays = 0;
        AdzConfig2 adzConfig2 = getInstance().getConfig(adzType);
        if (adzConfig2 != null) {
            double delaySeconds = adzConfig2.delaySeconds;
            calculationDays = PriceFormatter.toInt(delaySeconds);
        }
        return calculationDays;
    }

    public SplashAdzConfig getIntersConfig(int adzType, int admobAdsId) {
        // Interstitial configs are SplashAdzConfig instances chosen by sortIndex; 0 is the regular
        // slot and 3 the game-play slot in initInterstitial.
        for (AdzConfig2 adzConfig : getInstance().adzConfigs.values()) {
            if (adzType == adzConfig.adzType && adzConfig instanceof SplashAdzConfig) {
                if (((SplashAdzConfig) adzConfig).sortIndex == admobAdsId) {
                    return ((SplashAdzConfig) adzConfig);
                }
            }
        }
        return null;
    }

    public RewardAdzConfig getBannerConfig(int adzType, int typePosition) {
        // Banner configs are RewardAdzConfig instances chosen by retryCount2, with positions 0, 1
        // and 2 as used by the three banner init methods.
        for (AdzConfig2 adzConfig : getInstance().adzConfigs.values()) {
            if (adzType == adzConfig.adzType && adzConfig instanceof RewardAdzConfig) {
                if (((RewardAdzConfig) adzConfig).retryCount2 == typePosition) {
                    return ((RewardAdzConfig) adzConfig);
                }
            }
        }
        return null;
    }

    public NativeAdzConfig getIconConfig(int adzType) {
        // Returns the first NativeAdzConfig of the type, with no position filter.
        for (AdzConfig2 adzConfig : getInstance().adzConfigs.values()) {
            if (adzType == adzConfig.adzType && adzConfig instanceof NativeAdzConfig) {
                return ((NativeAdzConfig) adzConfig);
            }
        }
        return null;
    }

    public BannerAdzConfig getVideoConfig(int adzType, int typePosition) {
        // Video configs are BannerAdzConfig instances chosen by showCount: 0 rewarded, 1 insert
        // video, 2 custom video, as used above.
        for (AdzConfig2 adzConfig : getInstance().adzConfigs.values()) {
            if (adzType == adzConfig.adzType && adzConfig instanceof BannerAdzConfig) {
                if (((BannerAdzConfig) adzConfig).showCount == typePosition) {
                    return ((BannerAdzConfig) adzConfig);
                }
            }
        }
        return null;
    }

    public AdzConfig2 getConfig(int adId) {
        // Matches on type alone, whatever the config's class, so with several configs of one type
        // any of them may be returned.
        for (AdzConfig2 adzConfig : getInstance().adzConfigs.values()) {
            if (adId == adzConfig.adzType) {
                return adzConfig;
            }
        }
        return null;
    }

    public List<String> getEcpmLevels(int adzType) {
        // Returns the config's own adIds list, or a new empty list when no config of that type
        // exists.
        AdzConfig2 adzConfig = getInstance().getConfig(adzType);
        if (adzConfig != null) {
            return adzConfig.adIds;

        }
        return new ArrayList<>();
    }

    public RemoteConfigManager getDAUNetConfig() {
        return netConfigManager;
    }

    public int getConfigRateSpaceTime() {
        // Seconds between config refreshes, taken from the interstitial and video ratios; 1200 is
        // the default.
        int defValue = 1200;
        if (adzConfigs == null) {
            return defValue;
        }
        int spaceSInter = 0;
        AdzConfig2 adzConfig2Inter = getInstance().getConfig(AdConfigLoader.ADS_TYPE_INTERS);
        if (adzConfig2Inter != null) {
            double ratio = adzConfig2Inter.ratio;
            // A ratio of 4 or less counts as not set; a larger ratio is treated as minutes. For
            // example, 10 gives 600 seconds.
            if (ratio > 4) {
                spaceSInter = PriceFormatter.toInt(ratio) * 60;
            }
        }

        int spaceSVideo = 0;
        AdzConfig2 adzConfig2Video = getInstance().getConfig(AdConfigLoader.ADS_TYPE_VIDEO);
        if (adzConfig2Video != null) {
            double ratio = adzConfig2Video.ratio;
            if (ratio > 4) {
                spaceSVideo = PriceFormatter.toInt(ratio) * 60;
            }
        }
        // Worked cases: inters 10 and video 20 give min(600, 1200) = 600; inters 10 and video 3
        // give max(600, 0) = 600; neither above 4 gives 1200.
        if (spaceSInter == 0 && spaceSVideo == 0) {
            return defValue;
        }
        if (spaceSInter != 0 && spaceSVideo != 0) {
            return Math.min(spaceSInter, spaceSVideo);
        } else {
            return Math.max(spaceSInter, spaceSVideo);
        }
    }

    public void showInterstitial(String loca) {
        AdsLog.LogDByDebug("showInterstitial location ： " + loca);
        if (interstitialManagers.isEmpty()) {
            return;
        }
        BaseAdsManager base = interstitialManagers.get(0);
        // The head is preferred; the manager at index 1 shows only when the head is not ready for
        // this location and it is.
        if (base != null && !base.isInterstitialReady(loca)) {
            if (interstitialManagers.size() > 1) {
                BaseAdsManager base2 = interstitialManagers.get(1);
                if (base2 != null && base2.isInterstitialReady(loca)) {
                    AdsLog.LogDByDebug("showInterstitial old location ： " + loca);
                    base2.showInterstitial(loca);
                    return;
                }
            }
        }
        if (base != null) {
            base.showInterstitial(loca);
        }
    }

    public void showGamePlayInterstitial(String loca) {
        AdsLog.LogDByDebug("showGameTimeInterstitial location ： " + loca);
        if (gamePlayInterstitialManagers.isEmpty()) {
            return;
        }
        BaseAdsManager base = gamePlayInterstitialManagers.get(0);
        // Same fallback rule as showInterstitial, applied to the game-play list and its own
        // readiness check.
        if (base != null && !base.isGamePlayInterstitialReady(loca)) {
            if (gamePlayInterstitialManagers.size() > 1) {
                BaseAdsManager base2 = gamePlayInterstitialManagers.get(1);
                if (base2 != null && base2.isGamePlayInterstitialReady(loca)) {
                    AdsLog.LogDByDebug("showGameTimeInterstitial old location ： " + loca);
                    base2.showGamePlayInterstitial(loca);
                    return;
                }
            }
        }
        if (base != null) {
            base.showGamePlayInterstitial(loca);
        }
    }

    public int mBannerDstY;

    public void setBannerDstY(int dstY) {
        // Zero or negative values are stored as 0: -20 becomes 0, while 120 stays 120.
        if (dstY > 0) {
            mBannerDstY = dstY;
        } else {
            mBannerDstY = 0;
        }
    }

}
