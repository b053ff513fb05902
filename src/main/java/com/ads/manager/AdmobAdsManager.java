/*
 * Drives AdMob loading, display and reporting for one app-wide singleton: an app-open splash
 * handled through AdmobAppOpenAdManager, three banner views, two interstitials and three rewarded
 * slots. startRquestAds creates the main-thread handler and the timeout handler that most paths
 * post to. The init* methods then store each slot's config, listener and unit id, and the load*
 * methods queue requests through AdsNetController once the SDK has reported success; a load asked
 * for earlier is replayed from its needLoad* flag. SDK callbacks set loaded flags, keep the
 * mediation adapter name and response id, and feed the report* helpers, most of which send each
 * event both as a query string and as a parameter map. show* methods put up a full-screen touch
 * overlay and arm a show timeout, the close paths queue the next load, and reSetConfig re-reads
 * slot configs and stops or restarts each slot depending on whether it still has union type 1.
 */
package com.ads.manager;

import static com.ads.utils.DebugLogUtil.LogDByDebug;

import AdCallbacks.BannerAdListener2;
import AdCallbacks.CollaspBannerListener;
import AdCallbacks.InterstitialAdListener2;
import AdCallbacks.SplashListener;
import AdCallbacks.VideoAdListener;

import ads.config.model.AdzConfig2;
import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;
import adevent.AdsEventType;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adv.core.AdsManager;
import com.common.common.BaseActivityHelper;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.net.NetUtil;
import com.common.common.statistic.AppsFlyerHelper;
import com.common.common.statistic.FirebaseHelper;
import com.common.common.statistic.StatisticConfig;
import com.common.common.statistic.StatisticReporter;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.StatisticUtils;
import com.common.route.WelcomeActRoute;
import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.jh.adapters.AdmobAppOpenAdManager;
import com.jh.adapters.AdmobInitManager;
import com.jh.adapters.AdmobManager;
import com.jh.adapters.AppBaseInitManager;
import com.jh.configmanager.AdConfigLoader;
import com.jh.sdk.AdsController;
import com.jh.sdk.EventReporter;
import com.jh.sdk.SdkReporter;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsNetController;
import com.ads.utils.AdsRevenueReporter;
import com.ads.utils.AdsRevenueReporter.AdsRevenueBean;
import com.ads.utils.AdsUtil2;
import com.ads.utils.AppUtil;
import com.ads.utils.ErrorMsgManager;
import com.ads.utils.ErrorMsgManager.ErrorInfo;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.LogUtil;
import com.ads.utils.PlayNumCounter;
import com.jh.view.BannerClickLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// Manages AdMob ad loading, display and timing.
/**
 * AdMob-backed manager for app-open splash, two interstitial slots and three rewarded formats. It
 * sends load, show, click and revenue reports for each.
 * <p>
 * Single shared manager for AdMob banner, interstitial and video slots. Each slot keeps its own
 * config, listener, loaded or closed flags and timing fields, so the slots never share state.
 * <p>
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
 * <p>
 * AdMob implementation of the ad manager. Each ad event is reported twice: once as a query string
 * through SdkReporter and once as a parameter map through EventReporter.
 * <p>
 * Built from ten pieces (AdmobAdsManager.java, .2 … .10); config types follow AdConfigLoader: banners
 * RewardAdzConfig, interstitials SplashAdzConfig, splashes InterstitialAdzConfig, videos BannerAdzConfig.
 */
public class AdmobAdsManager extends BaseAdsManager {

    // ---- from AdmobAdsManager.java ----

    private Context mContext;

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Epoch milliseconds of the latest close of either interstitial slot, written by both
     * closeInter and closeGamePlayInter. showInterstitial and showGamePlayInterstitial each return
     * early within 2000 ms of it, so closing one interstitial also holds back the other.
     */
    private long mIntersCloseTime;

    /**
     * mBanner3LoadName is the mediation adapter class of banner3's latest load or impression;
     * click, show and price reporting for banner3 go through this class only while it equals
     * ADMOB_ADAPTER_NAME.
     */
    private String mBannerAdzId, mBanner3LoadName;

    // interstitial
    private String mInterPid;

    private boolean isHighMemorySDK = false;

    // mCollaspBanner: 收缩Banner
    // mBanner3: 第三个Banner
    // mCollaspBanner: Collasp banner
    // mBanner: Admob Banner 广告
    private AdView mBanner = null, mCollaspBanner = null, mBanner3 = null;

    /**
     * mMobileAdsInit: This becomes true only inside an onInitSucceed callback and nothing here sets it back. Every
     * load method does nothing while it is false.
     *
     * mCollaspBannerLoaded: 塌陷广告
     */
    private boolean mBannerLoaded = false, mCollaspBannerLoaded = false, mBanner3Loaded = false,
            mGameShowBanner = false, isBannerHasResult = false, isBannerCustomRefresh = false,
            isTimeOut = false, mHasBannerClick = false, mHasCollaspBannerClick = false, mHasBanner3Click = false,
            mMobileAdsInit = false;

    /**
     * mBannerHeight is written by initBanner, initBanner3 and initCollaspBanner alike, so it holds
     * the pixel height of whichever banner view was built last, and getBannerHeight returns it.
     * DELAY_TIME is the 30 000 ms wait before a failed interstitial load is retried.
     */
    private int mBannerHeight, mBannerDstY, downNumber = 5, DELAY_TIME = 30 * 1000;
    /**
     * Main-looper handler created by startRquestAds, or lazily by initBanner3 and
     * initCollaspBanner. Delayed loads, rebuild tasks, banner rotation and retries are all posted
     * here, and most of those paths call it without a null check, so it has to exist before any
     * load is requested.
     */
    private Handler mHandler;

    // mCustomVideoLoaded: custom video
    // mCustomVideoLoaded: CustomVideo
    private boolean mInsertVideoComplete = false, mInsertVideoLoaded = false, mCustomVideoLoaded = false, mCustomVideoComplete = false;

    private boolean mVideoComplete = false;

    /**
     * True from a successful rewarded load until the ad is shown, closed or a later load fails.
     * isVideoReady returns it only once mVideoAd has been set, and showVideo shows nothing while
     * it is false.
     */
    private boolean mVideoLoaded = false;

    /**
     * Per-show close latches for the three rewarded slots, and, with isInterClose and
     * isGamePlayInterClose, for the interstitials: each show clears its flag, and the first of the
     * overlay touch or the SDK dismiss callback sets it, so the close method's body runs once per
     * show.
     */
    private boolean isInsertVideoClose = false;

    private boolean isVideoClose = false;

    private boolean isCustomVideoClose = false;

    //加载插页广告后是否用户就点击了关闭按钮
    private boolean isInterClose = false;

    private boolean isGamePlayInterClose = false;

    /**
     * Created in startRquestAds. postShowTimeout arms nothing while it is null, so show timeouts
     * only work after that call; each message type is cancelled by the matching open callback.
     */
    private TimeoutHandler mShowTimeoutHandler;

    /**
     * parentLayout is the root every banner goes under, set once by initBannerRootViewIfNeed.
     * bottomContainer is a single RelativeLayout reused for whichever banner is shown;
     * resetBannerAdView detaches it and puts it back as parentLayout's only child.
     */
    private RelativeLayout bottomContainer, parentLayout;

    /**
     * Created by the first banner layout call and kept inside bottomContainer from then on. Each
     * banner view is added to it, and its recorded touch point is what getBannerClickPos turns
     * into the reported click position.
     */
    private BannerClickLayout mBannerCantiner;

    /**
     * Told when a collapsible banner cannot be shown, and again when bannerRefreshRunnable ends a
     * timed display, so a caller can move on in both cases.
     */
    private CollaspBannerListener collaspBannerShowListener;

    /**
     * Armed by reportShowAd and consumed by reportVideoCompleted, so at most one completion report
     * follows each show report, whichever rewarded slot sends it.
     */
    protected boolean canReportVideoCompleted = false;

    /**
     * stopLoadInter: A true stopLoadInter makes the deferred interstitial load skip its request.
     *
     * stopLoadInter: Each stop flag is set when reSet*Config finds that the placement no longer has adzUnionType
     * 1. The flag is checked before the load task is queued and again when it fires, so a task
     * queued before the switch never loads.
     */
    private boolean stopLoadInter, stopLoadVideo, stopLoadGameInter, stopLoadCusVideo;

    // 进入主场景
    private boolean isEnterGame;

    // constants
    private static volatile AdmobAdsManager instance;

    /**
     * These statics are not final, so any change is shared by every instance of the class.
     *
     * Compared with the mediation adapter class name of each loaded ad. Load, click, show and
     * show-error reports, the creative id and reportPrice are sent only when they match; ads from
     * other adapters take the ReportManager price path instead.
     *
     * admob 主平台适配器类名
     *
     * The mediation adapter name that marks an ad as served by AdMob directly rather than a
     * mediated network.
     *
     * Loads whose mediation adapter class equals this name count as direct AdMob fills. Only those
     * get click, show, request and creative reporting through this class.
     */
    private static String ADMOB_ADAPTER_NAME = "com.google.ads.mediation.admob.AdMobAdapter";

    /**
     * The platform id attached to every revenue record built in this class.
     *
     * Passed as the platform id in every revenue record built here.
     */
    private static int platformId = 108;

    // 广告位数据, Banner, Video, Insterstitial
    private static int mAdPos;
    private static int TIME_OUT = 3 * 1000;

    // 默认情况
    /**
     * Left without an initializer, so it holds 0, which keeps the three rotation types at 0, 1 and
     * 2.
     *
     * Values written to bannerRotationType by bannerLoadTask.
     *
     * Left at the int default 0, the same default bannerRotationType starts with, so a new manager
     * begins in NORMAL.
     */
    private static int BANNER_ROTATION_TYPE_NORMAL;

    // 本次展示了，需要处理下次轮播
    private static int BANNER_ROTATION_TYPE_LOADING = 1;

    // 轮播完成，需要处理重新轮播的逻辑
    private static int BANNER_ROTATION_TYPE_OVER = 2;
    private static long ONE_HOUR_TIME = 60 * 60;
    public static String TestDevicesId;

    private boolean showBanner3;

    /**
     * Callers' listeners. The video and interstitial SDK callbacks call them without null checks;
     * the load methods only request an ad while the matching listener is set, and the banner
     * callbacks use the listener captured when the view was built.
     */
    private BannerAdListener2 mDAUBannerListener, mDAUCollaspBannerListener, mDAUBanner3Listener;
    private InterstitialAdListener2 mDAUInterstitialListener, mDAUInterstitialGamePlayListener;
    private VideoAdListener mDAUVideoListener, mDAUInsertVideoListener, mDAUCustomVideoListener;

    // splash
    private SplashListener mDAUSplashListener;
    /**
     * Set by initSplash. showSplash, showHotSplash and the splash timeout message read it, and
     * showSplash dereferences it directly, so initSplash must run before showSplash.
     */
    private InterstitialAdzConfig mDAUSplashconfig;

    /**
     * Current config for each slot. reSet*Config methods replace these fields, and the video and
     * interstitial callbacks read them when they fire, so a callback arriving after a swap reports
     * against the new config; banner callbacks keep the config captured when their view was built.
     */
    private RewardAdzConfig mDAUBannerConfig, mDAUCollaspBannerConfig, mDAUBanner3Config;
    private BannerAdzConfig mDAUVideoConfig, mDAUCustomVideoConfig, mDAUInsertVideoConfig;
    private SplashAdzConfig mDAUInterstitialConfig, mDAUInterstitialGamePlayConfig;

    private String mCachedKey = null;
    private String mCachedValue = null;

    /**
     * Keyed by adzName. No entry means no show has been reported, and reportClickAd then sends
     * nothing; false means shown and not yet clicked; true means a click was already reported, so
     * later clicks go out only as re-click events.
     */
    private Map<String, Boolean> clickMap = new HashMap<>();

    /**
     * Built once by getFullScreenView with the context current at that moment; later context
     * changes do not rebuild it.
     */
    private FullScreenViewUtil fullScreenViewUtil = null;

    //存储creativeId
    /**
     * Lookups go through AdzConfig2's equals and hashCode, so a config that is equal but a
     * different object finds the same entry.
     *
     * Response id of the latest load for each config, read through getCreative when the AdMob
     * adapter reports revenue.
     */
    private HashMap<AdzConfig2, String> creativeIdMap = new HashMap<>();

    // load start times per ad type, in milliseconds
    /**
     * Wall-clock milliseconds at the latest request of each format, passed to the success and
     * failure reports.
     *
     * The timers hold epoch milliseconds as doubles and are passed to the success and failure
     * reports.
     *
     * Millisecond timestamps kept as double. Set when the object is built, and the splash one is
     * reset in showSplash.
     */
    private double splashStartTime = System.currentTimeMillis();

    /**
     * Each initializer reads the clock separately, so these values can differ by a few
     * milliseconds at construction.
     *
     * Load start times default to construction time until a load actually starts.
     */
    private double bannerStartTime = System.currentTimeMillis();

    private double collaspBannerStartTime = System.currentTimeMillis();
    private double banner3StartTime = System.currentTimeMillis();

    private double interStartTime = System.currentTimeMillis();
    private double interGamePlayStartTime = System.currentTimeMillis();
    private double videoStartTime = System.currentTimeMillis();
    private double videoInterStartTime = System.currentTimeMillis();
    private double customVideoStartTime = System.currentTimeMillis();

    // 记录广告播放时间
    private long videoShowTime;

    /**
     * Set by pause through bannerPause, cleared by resume and the three-argument showBanner.
     * bannerLoadTask checks it so a rotation that comes due while paused parks in the OVER state
     * instead of loading.
     */
    private boolean isBannerPausedOrDestroy;

    // banner刷新类型： BANNER_ROTATION_TYPE_NORMAL：默认类型，  BANNER_ROTATION_TYPE_LOADING：正在轮播中 , BANNER_ROTATION_TYPE_OVER：轮播完成并展示了
    private int bannerRotationType;
    /**
     * Set by every load* call even when the SDK is not ready yet, so initAdmobSDK's success
     * callback can replay that load; most reSet*Config methods clear the flag when their slot is
     * dropped, so the replay skips it.
     */
    private boolean needLoadBanner;
    private boolean needLoadCollaspBanner;
    private boolean needLoadBanner3;

    private boolean needLoadInters;
    private boolean needLoadGameInters;
    private boolean needLoadVideo;
    private boolean needLoadInterVideo;
    private boolean needLoadCustomVideo;
    Runnable countDownRunnable;
    Runnable reloadRunnable;
    Runnable timeoutRunnable;

    /**
     * True while a failure retry is waiting its DELAY_TIME. showInterstitial reposts the retry
     * with no delay when it sees this, and the retry clears the flag when it fires;
     * isInterGamePlayWaitLoad does the same for the game-play slot.
     */
    private boolean isInterWaitLoad = false;
    private boolean isInterGamePlayWaitLoad = false;

    //Interstitial
    // 广告请求监听类
    private InterstitialAdLoadCallback mInterAdLoadListener;

    //GamePlay自动弹出Inter
    // 广告请求监听类
    private InterstitialAdLoadCallback mGamePlayInterAdLoadListener;

    private String mInterAdzId, mInterGamePlayAdzId;

    //  *  插屏
    private boolean mInterload = false;

    //  *  插屏(GamePlay)
    private boolean mInterGamePlayload = false;
    private String mVideoAdzId, mInsertVideoAdzId, mCustomVideoAdzId;

    // mVideoLoadName: ads revenue
    private String mBannerLoadName, mCollaspBannerLoadName, mIntersLoadName, mGamePlayIntersLoadName, mVideoLoadName, mInsertVideoLoadName, mCustomVideoLoadName;
    /**
     * Unit id for the game-play interstitial, copied from adPid only when initGamePlayInterstitial
     * gets a config with sortIndex 3. InterTimeDownRunnableGamePlay skips its load while this is
     * null.
     */
    private String mGamePlayInterPid;
    /**
     * These start as empty strings, like mVideoIds.
     */
    private String mInsertVideoIds = "";
    private String mCustomVideoIds = "";

    // Admob Interstitial 广告
    private InterstitialAd mInterstitialAd = null;
    /**
     * Replaced on every successful game-play load. showGamePlayInterstitial uses it only while
     * mInterGamePlayload is true and clears that flag after showing, so one loaded ad is shown at
     * most once.
     */
    private InterstitialAd mInterstitialAdGamePlay = null;

    // insert video
    //InsertVideo
    private RewardedInterstitialAd mInsertVideoAd = null;

    // mVideoAd: video
    // mVideoAd: Video
    // mVideoAd: Admob Rewarded Video Ad 广告
    private RewardedAd mVideoAd = null, mCustomVideoAd = null;

    RewardedAdLoadCallback mVideoAdLoadListener;
    RewardedInterstitialAdLoadCallback mInsertVideoAdLoadListener;
    RewardedAdLoadCallback mCustomVideoAdLoadListener;

    //定时相关
    private long intersShowTime = 0;
    /**
     * Epoch seconds when a direct AdMob game-play interstitial opened; closeGamePlayInter reports
     * the difference as the close time and sets it back to zero. intersShowTime plays the same
     * role for the other interstitial.
     */
    private long gamePlayIntersShowTime = 0;

    /**
     * Count of quick retries after consecutive rewarded video load failures; reloadInsertCount and
     * reloadCustomCount count the same for the other two rewarded slots. The reload*ForFailed
     * methods read and reset them.
     */
    private int reloadCount;
    private int reloadInsertCount;

    // 自定义视频加载失败的处理  重试机制
    private int reloadCustomCount;

    // ---- from AdmobAdsManager.2.java ----

    String adPid = null;

    private final double limitTime = 300.0;

    //banner rotation
    // banner定时刷新时间间隔
    private long bannerRefreshRateSec = 30;

    /**
     * Private so getInstance is the only way to get a manager. The splash, interstitial and video
     * start times are read again here, after their field initializers; the three banner start
     * times keep their initializer values until a banner load overwrites them.
     */
    private AdmobAdsManager() {

        splashStartTime = System.currentTimeMillis();
        interStartTime = System.currentTimeMillis();
        interGamePlayStartTime = System.currentTimeMillis();
        videoStartTime = System.currentTimeMillis();
        videoInterStartTime = System.currentTimeMillis();
        customVideoStartTime = System.currentTimeMillis();
    }

    // banner轮播任务
    private Runnable bannerLoadTask = new Runnable() {
        @Override
        public void run() {
            // A task that comes due while paused loads nothing and leaves the state at OVER, so
            // the startBannerRefresh run by a later resume posts it again at once instead of
            // waiting another full interval.
            if (!isBannerPausedOrDestroy) {
                // Set back to NORMAL before loading, so when the new banner is shown in
                // custom-refresh mode, startBannerRefresh schedules the next rotation one full
                // interval ahead.
                bannerRotationType = BANNER_ROTATION_TYPE_NORMAL;
                loadBannerAds();
            } else {
                bannerRotationType = BANNER_ROTATION_TYPE_OVER;
            }
        }
    };

    /**
     * Receives each app-open event from AdmobAppOpenAdManager and turns it into reports and calls
     * on the caller's SplashListener. The config's maxShows picks the mode: with any value but 1
     * the ad is shown as soon as it loads, while with 1 it waits, and only in that mode are
     * insert_close, the platform back report and the cancel of timeout message 14 handled here.
     */
    AdmobAppOpenAdManager.AppOpenSplashListener appOpenSplashListener = new AdmobAppOpenAdManager.AppOpenSplashListener() {
        @Override
        public void onAdLoad(InterstitialAdzConfig interstitialAdzConfig, AppOpenAd ad) {

            AdsLog.LogDByDebug("DAUAdsManagerAdmob splash onAdLoad  ");

            // The request and rotation-request reports go out when the app-open load starts, so
            // for this slot they do not depend on which adapter fills it.
            reportRequestAd(interstitialAdzConfig);
            reportRotaRequestAd(interstitialAdzConfig);
        }

        @Override
        public void onReceiveAdSuccess(@NonNull InterstitialAdzConfig interstitialAdzConfig, AppOpenAd ad) {

            AdsLog.LogDByDebug("DAUAdsManagerAdmob splash " + "onReceiveAdSuccess");

            // Fill time is measured from splashStartTime, which showSplash and
            // initAndLoadHotSplash reset just before their loads.
            reportRequestAdScucess(interstitialAdzConfig, splashStartTime);

            // Any maxShows other than 1 shows the ad straight from the load callback; with 1
            // nothing is shown here.
            if (interstitialAdzConfig.maxShows != 1) {
                AdmobAppOpenAdManager.getInstance().showSplash();
            }

            if (mDAUSplashListener != null) {
                mDAUSplashListener.onReceiveAdSuccess();
            }
            AdsLog.LogDByDebug("onAdLoad: " + ad.getResponseInfo());

            // The response id is stored per config so a later revenue event for the same config
            // can attach it as the creative id.
            if (ad.getResponseInfo() != null) {
                AdsLog.LogDByDebug("onAdLoad getResponseId: " + ad.getResponseInfo().getResponseId());
                creativeIdMap.put(interstitialAdzConfig, ad.getResponseInfo().getResponseId());
            }
        }

        @Override
        public void onReceiveAdFailed(@NonNull InterstitialAdzConfig interstitialAdzConfig, String error) {

            AdsLog.LogDByDebug("DAUAdsManagerAdmob splash onReceiveAdFailed error : " + error);

            // Only the exact error text "splash_time_out" adds the request time-out report, upType
            // 10, before the usual failure reports; every other error sends just those.
            if (TextUtils.equals(error, "splash_time_out")) {
                reportReqOutAdFail(interstitialAdzConfig);
            }

            reportRotaRequestAdFail(interstitialAdzConfig, splashStartTime);

            reportRequestAdError(interstitialAdzConfig, 0, error, splashStartTime);

            // WelcomeActRoute.notifySplashTaskSuccess is called on failure as well, but only once
            // mContext has been set by some init call.
            if (mContext != null) {
                WelcomeActRoute.getInstance().notifySplashTaskSuccess();
            }

            // The listener gets a fixed message rather than the SDK error, which has already gone
            // into the reports above.
            if (mDAUSplashListener != null) {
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

            // insert_close is sent only for maxShows 1; in the other mode the close only reaches
            // the listener.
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

            // For maxShows 1 the show also sends the platform back report, upType 6, and cancels
            // the timeout message 14 that showHotSplash armed.
            if (interstitialAdzConfig.maxShows == 1) {
                reportPlatformBack(interstitialAdzConfig);
                removeShowTimeout(14);
            }
        }
    };

    /**
     * Rebuilds and reloads the collapsible banner when its reload task runs.
     */
    Runnable banner3ReloadTask2 = new Runnable() {
        @Override
        public void run() {
            // Rebuilding runs only while a view and config still exist. reSetCollaspBannerConfig
            // nulls mCollaspBanner when the slot is dropped, so a rebuild queued before that does
            // nothing.
            if (mCollaspBanner != null && mDAUCollaspBannerConfig != null) {
                initCollaspBanner(mDAUCollaspBannerConfig, mContext, mDAUCollaspBannerListener, parentLayout);
            }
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
     * Rebuilds and reloads banner3 when its reload task runs.
     */
    Runnable banner3ReloadTask = new Runnable() {
        @Override
        public void run() {
            AdsLog.LogDByDebug("Banner3 close reload ");
            // Rebuilds the whole AdView through initBanner3, which destroys the old view and loads
            // a new one, 10 000 ms after hiddenBanner3 queued this task; it does nothing once
            // reSetBanner3Config has nulled mBanner3.
            if (mBanner3 != null && mDAUBanner3Config != null) {
                initBanner3(mDAUBanner3Config, mContext, mDAUBanner3Listener, parentLayout);
            }
        }
    };

    // Refreshes the collapsible banner after its configured display time
    Runnable bannerRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // hiddenCollaspBanner acts only while the view is visible and attached, but the
            // listener is told either way, so a caller waiting for the display to end always hears
            // back.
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

            // Hands the request to AdsNetController under "admobInter", the same key
            // loadInterstitial uses; the load is sent when the controller's callback fires, not
            // when this runnable runs.
            AdsNetController.getInstance().addTimeTask("admobInter", new AdsNetController.TimeDownCallback() {
                @Override
                public void taskTimeDown() {
                    AdsLog.LogDByDebug("net controller time down : admobInter");
                    // The wait flag is cleared before the guard, so even a skipped load ends the
                    // waiting state that showInterstitial checks.
                    isInterWaitLoad = false;
                    if (mInterPid != null && mInterAdLoadListener != null && !stopLoadInter) {
                        InterstitialAd.load(mContext, mInterPid, getRequestWithBundle(mContext, mDAUInterstitialConfig), mInterAdLoadListener);
                        // interStartTime restarts here so fill and failure times for this request
                        // are measured from the moment it was sent.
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

            // Uses the key "admobInter5", the same one loadGamePlayInterstitial uses, and clears
            // isInterGamePlayWaitLoad before its guard for the same reason as the regular slot.
            AdsNetController.getInstance().addTimeTask("admobInter5", new AdsNetController.TimeDownCallback() {
                @Override
                public void taskTimeDown() {
                    AdsLog.LogDByDebug("net controller time down : admobInter5");
                    isInterGamePlayWaitLoad = false;
                    // The load happens only if the pid and callback are set and stopLoadGameInter
                    // is false. interGamePlayStartTime restarts at this request.
                    if (mGamePlayInterPid != null && mGamePlayInterAdLoadListener != null && !stopLoadGameInter) {
                        InterstitialAd.load(mContext, mGamePlayInterPid, getRequestWithBundle(mContext, mDAUInterstitialGamePlayConfig), mGamePlayInterAdLoadListener);
                        interGamePlayStartTime = System.currentTimeMillis();
                    }
                }
            });
        }
    };

    /**
     * Unit id for the rewarded video, copied from adPid by initVideo; loadVideo sends it as the ad
     * unit.
     */
    private String mVideoIds = "";

    /**
     * Load callback shared by every rewarded video request. On success it wires fresh paid-event
     * and full-screen callbacks onto the new ad, so each loaded ad carries its own handlers, all
     * reading the current mDAUVideoConfig and mVideoLoadName.
     */
    RewardedAdLoadCallback videoLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {

            mVideoLoaded = true;
            mVideoAd = rewardedAd;

            // Reset before reading the response info, so an ad without it counts as mediated
            // instead of keeping the previous ad's adapter name.
            mVideoLoadName = "";
            if (mVideoAd.getResponseInfo() != null) {
                mVideoLoadName = mVideoAd.getResponseInfo().getMediationAdapterClassName();
                creativeIdMap.put(mDAUVideoConfig, mVideoAd.getResponseInfo().getResponseId());
            }

            AdsLog.LogDByDebug("Admob Video Loaded name : " + mVideoLoadName);

            // Called without a null check; loadVideo only sends a request while mDAUVideoListener
            // is set.
            mDAUVideoListener.onVideoAdLoaded();

            // Rotation success and rotation request go out for every fill, while the plain request
            // and success reports go out only when ADMOB_ADAPTER_NAME served the ad.
            reportRotaRequestAdSuccess(mDAUVideoConfig, videoStartTime);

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

                    // getValueMicros is in millionths of the currency unit, so 2 500 000 micros
                    // becomes 2.5 in the revenue record.
                    AdsRevenueReporter.AdsRevenueBean bean = new AdsRevenueReporter.AdsRevenueBean(adValue.getValueMicros() / 1000000d, platformId, mDAUVideoConfig.adzCode, mVideoLoadName);
                    bean.setPrecisionType(adValue.getPrecisionType());

                    if (TextUtils.equals(mVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        bean.setCreativeId(getCreative(mDAUVideoConfig));
                    }

                    // The reporter's gate runs before the zero check, so it is consulted for every
                    // paid event; only events it accepts with a positive value go on to the ecpm
                    // callback and price reporting.
                    if (!AdsRevenueReporter.getInstance().canReportAdmobPurchase(bean)) {
                        return;
                    }
                    if (adValue.getValueMicros() <= 0) {
                        return;
                    }

                    AdsManager.getInstance().ecpmCallBack(mDAUVideoConfig.adzType, PriceFormatter.toEcpm(adValue.getValueMicros(), 0.0) / 1E06);
                    String price = PriceFormatter.formatPrice(adValue.getValueMicros());

                    // Direct AdMob fills report the price here with priceType 1. Other fills go to
                    // ReportManager, which reports at once when a show id is already recorded for
                    // the adzName and otherwise stores the price against that name.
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

                    // Only direct fills send the click report, but the listener hears every click.
                    if (TextUtils.equals(mVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        reportClickAd(mDAUVideoConfig);
                    }
                    mDAUVideoListener.onVideoAdClick();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    AdsLog.LogDByDebug("admob onRewardedAdClosed");
                    // closeVideo runs its body once per show, so this call does nothing when the
                    // overlay touch has already closed it.
                    closeVideo();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

                    AdsLog.LogDByDebug("admob onRewardedAdFailedToShow error : " + adError.getCode());

                    // Show errors are reported only for direct fills; the listener is not told
                    // about a failed show.
                    if (TextUtils.equals(mVideoLoadName, ADMOB_ADAPTER_NAME)) {
                        reportShowAdAdError(mDAUVideoConfig, adError.getCode(), adError.getMessage());
                    }

                }

                @Override
                public void onAdShowedFullScreenContent() {

                    AdsLog.LogDByDebug("admob onRewardedAdOpened");

                    mDAUVideoListener.onVideoStarted();
                    // Show time, show report and the cancel of timeout message 1 are all limited
                    // to direct fills, matching postShowTimeout, which only arms the timeout for
                    // that adapter.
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

            // A failed load clears the ready flag and schedules its own retry through
            // reloadVideoForFailed before any report is sent.
            mVideoLoaded = false;
            AdsLog.LogDByDebug("onRewardedAdFailedToLoad = " + loadAdError.getCode());
            mDAUVideoListener.onVideoAdFailedToLoad("onRewardedAdFailedToLoad = " + loadAdError.getCode());
            reloadVideoForFailed();

            // Unlike success, a failure sends the request report, upType 1, without checking the
            // adapter name.
            reportRequestAd(mDAUVideoConfig);

            reportRotaRequestAd(mDAUVideoConfig);
            reportRotaRequestAdFail(mDAUVideoConfig, videoStartTime);
            reportRequestAdError(mDAUVideoConfig, loadAdError.getCode(), loadAdError.getMessage(), videoStartTime);

            // Errors recorded here reach later reports, because getReportMap adds
            // ErrorMsgManager's JSON under error_msg; a successful load calls reportAdSuccess
            // instead.
            ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(loadAdError.getCode(), loadAdError.getMessage()));
        }
    };

    /**
     * Same flow as videoLoadCallback for the rewarded interstitial slot: it times against
     * videoInterStartTime, cancels show timeout 2 and retries through reloadInsertVideoForFailed.
     */
    RewardedInterstitialAdLoadCallback insertVideoLoadCallback = new RewardedInterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {

            // The ready flag and the ad are set before the listener and reports run, so a listener
            // that calls isInsertVideoReady from onVideoAdLoaded already sees true.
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

            // The retry goes through reloadInsertVideoForFailed, whose counter gives five quick
            // retries before a longer wait.
            reloadInsertVideoForFailed();

            reportRequestAd(mDAUInsertVideoConfig);

            reportRotaRequestAd(mDAUInsertVideoConfig);
            reportRotaRequestAdFail(mDAUInsertVideoConfig, videoInterStartTime);
            reportRequestAdError(mDAUInsertVideoConfig, loadAdError.getCode(), loadAdError.getMessage(), videoInterStartTime);

            ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(loadAdError.getCode(), loadAdError.getMessage()));
        }
    };

    /**
     * Same flow as videoLoadCallback for the custom rewarded slot, timed against
     * customVideoStartTime and using show timeout 3.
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
            // The custom slot retries through its own counter, reloadCustomCount, independent of
            // the other rewarded slots.
            reloadCustomVideoForFailed();

            reportRequestAd(mDAUCustomVideoConfig);

            reportRotaRequestAd(mDAUCustomVideoConfig);
            reportRotaRequestAdFail(mDAUCustomVideoConfig, customVideoStartTime);
            reportRequestAdError(mDAUCustomVideoConfig, loadAdError.getCode(), loadAdError.getMessage(), customVideoStartTime);

            ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(loadAdError.getCode(), loadAdError.getMessage()));
        }
    };

    /**
     * Both arrays hold ten entries, so an index valid in one is valid in the other. Keep their
     * lengths equal.
     *
     * Only the array references are final, so their elements can still be written.
     *
     * Parallel arrays: a count at ads_clcik_nums[i] reports level ads_clcik_levels[i], so levels
     * must be at least as long as nums.
     */
    private final int ads_clcik_nums[] = {1, 3, 5, 10, 20, 50, 100, 200, 500, 1000};
    private final int ads_clcik_levels[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    // ---- from AdmobAdsManager.3.java ----

    String adAppId = null;


    /**
     * Double-checked locking: the volatile field makes a fully built manager visible to threads
     * that skip the lock, and the second check inside the lock stops two threads that both saw
     * null from building two managers. The base return type means callers cast to reach this
     * class's own public methods.
     */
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
    Runnable runnable;


    /**
     * Divides the container's recorded touch coordinates by its current width and height and joins
     * the two results with a comma. mBannerCantiner must already exist; reportClickAd calls this
     * only for banner configs, whose show layouts create it.
     */
    private String getBannerClickPos() {
        float w = mBannerCantiner.getWidth();
        float h = mBannerCantiner.getHeight();
        //获取屏幕密度值
        float desity = mContext.getResources().getDisplayMetrics().density;
        float rateTop = mBannerCantiner.getBanner_X() / (mBannerCantiner.getWidth());
        float rateBottom = mBannerCantiner.getBanner_Y() / (mBannerCantiner.getHeight());

        // The pattern "0.000" always prints three decimals, and the explicit symbols force a '.'
        // separator whatever the default locale, so one half becomes "0.500" everywhere.
        DecimalFormat df = new DecimalFormat("0.000");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(otherSymbols);

        return df.format(rateTop) + "," + df.format(rateBottom);
    }


    /**
     * True only for an exact, case-sensitive match with one of the collaspList entries.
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
     * Builds a new map on each call, so callers add upType and other keys without touching other
     * reports. Config fields go out under different keys: adzName as adzId, spaceTime as adIdVals,
     * version as setId, status as flowGroupId, enabled as rotaId, and so on.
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

        // Device memory, weekday, new-user flag and the error JSON are read at call time, so the
        // two maps reportRequestAd builds for one report, one per channel, can differ.
        params.put("device_memory_size", AppUtil.getDevMemory());
        params.put("day_of_week", AppUtil.getDayOfWeek());
        params.put("life_first", AppUtil.isNewUser());
        params.put("error_msg", ErrorMsgManager.getInstance().getErrorMsgJson());

        return params;
    }

    private FullScreenViewUtil getFullScreenView() {
        if (fullScreenViewUtil == null) {
            fullScreenViewUtil = new FullScreenViewUtil(mContext);
        }
        return fullScreenViewUtil;
    }


    /**
     * Removes every child of parentLayout, not only banner views, so anything else the caller
     * placed in that group is removed too.
     */
    private void clearBannerRootView() {
        if (parentLayout != null) {
            parentLayout.removeAllViews();
        }
    }

    /**
     * A view with a parent cannot be added to another ViewGroup, so this detaches it first; a null
     * view or one with no parent is left alone.
     */
    private void clearBannerAdView(View adView) {
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }
    }

    /**
     * Runs its body once: after parentLayout is set, later calls ignore their argument. A supplied
     * group must be a RelativeLayout or the cast throws; without one, a MATCH_PARENT
     * RelativeLayout is added to the main activity, which must then be an Activity.
     */
    private void initBannerRootViewIfNeed(ViewGroup rootView) {
        if (parentLayout == null) {
            if (rootView != null) {
                parentLayout = (RelativeLayout) rootView;
            } else {
                // 没有传入容器时，在主界面上添加全屏布局承载 banner
                parentLayout = new RelativeLayout(UserAppHelper.getInstance().getMainAct());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                ((Activity) UserAppHelper.getInstance().getMainAct()).addContentView(parentLayout, layoutParams);
            }
        }
    }

    /**
     * Converts a pixel width to dp for an anchored adaptive banner, clamping widths above 1536 px
     * first. Example: 1600 px at density 3.0 clamps to 1536 and gives 512 dp; 1080 px at density
     * 2.75 gives 392 dp after the int cast drops the fraction.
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
     * Adds the collapsible extra set to bottom and passes spaceTime as the placement;
     * loadBanner3Ads builds its requests here too, so banner3 asks with the same collapsible
     * extra.
     */
    private AdRequest getCollaspBannerRequest(Context context, String adId) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("collapsible", "bottom");
        return AdmobManager.getInstance().getRequest(context, extras, adId);
    }

    /**
     * Splits a config's comma-separated spaceTime and stores the pid in adPid, the shared field
     * each init method copies right after this returns true. With one part that part is the pid;
     * with two or more the second part is, and anything after it is ignored. Example: "a,b,c"
     * gives adPid "b". Returns false for null, and for a string made only of commas, which
     * String.split turns into no parts.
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
     * Adds one to a per-key counter kept in shared preferences and reports a level only when the
     * new count equals an entry of ads_clcik_nums. Example: the third call for a key stores 3,
     * matches index 1 and reports level 2; the fourth stores 4 and reports nothing. Past 1000 the
     * count keeps growing but never reports again.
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
     * Checks view and config before queueing and again when AdsNetController fires, because
     * reSetBannerConfig can null mBanner in between.
     */
    private void loadBannerAds() {
        LogUtil.LogDByDebug("admob load start banner");
        if (mBanner != null && mDAUBannerConfig != null) {
            // 由网络控制器定时触发加载
            AdsNetController.getInstance().addTimeTask("admobBanner", new AdsNetController.TimeDownCallback() {
                @Override
                public void taskTimeDown() {
                    LogUtil.LogDByDebug("net controller time down : admobBanner");
                    if (mBanner != null && mDAUBannerConfig != null) {
                        // Cleared before each request so the failure handler in initBanner may
                        // schedule a retry for it.
                        isBannerHasResult = false;
                        mBanner.loadAd(getRequestWithBundle(mContext, mDAUBannerConfig));
                        // Set right after loadAd so success and failure times for this request are
                        // measured from here.
                        bannerStartTime = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    /**
     * Same two-stage check as loadBannerAds; the request comes from getCollaspBannerRequest with
     * the config's spaceTime.
     */
    private void loadCollaspBannerAds() {
        LogUtil.LogDByDebug("admob load start collasp banner");
        if (mCollaspBanner != null && mDAUCollaspBannerConfig != null) {
            AdsNetController.getInstance().addTimeTask("admobCollaspBanner", new AdsNetController.TimeDownCallback() {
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

    /**
     * Banner3 follows the collapsible banner's request path, including its collapsible extra,
     * under the controller key "admobBanner3".
     */
    private void loadBanner3Ads() {
        LogUtil.LogDByDebug("admob load start banner3");
        if (mBanner3 != null && mDAUBanner3Config != null) {
            AdsNetController.getInstance().addTimeTask("admobBanner3", new AdsNetController.TimeDownCallback() {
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
     * Runs once per show: both the overlay touch and the SDK dismiss callback call it, and the
     * flag stops the second. The close time goes into mIntersCloseTime for the 2000 ms show guard,
     * and the next load is queued 3000 ms out.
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
            // closeTime is whole seconds since the open. Example: intersShowTime 5000 and a close
            // at 5012 s give 12. A zero show time means the direct open callback never ran, so
            // nothing is sent, and the reset stops a second report for the same show.
            int closeTime = (int) ((System.currentTimeMillis() / 1000) - intersShowTime);
            LogUtil.LogDByDebug("Admob Interstitial Closed closeTime : " + closeTime + " intersShowTime:" + intersShowTime);
            if (intersShowTime != 0 && closeTime >= 0) {
                intersShowTime = 0;
                reportIntersClose(mDAUInterstitialConfig, closeTime);

                adsOnInsertCloseNewEvent(mDAUInterstitialConfig);
            }
        }

        // The overlay is removed for every fill, not just direct ones.
        removeFullScreenView();
    }

    /**
     * Marks the slot unloaded and calls loadCustomVideo at once, so the next ad starts loading as
     * soon as this one closes; the close time is reported for direct fills only.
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
        if (TextUtils.equals(mCustomVideoLoadName, ADMOB_ADAPTER_NAME)) {
            LogUtil.LogDByDebug("Admob CustomVideo 主平台关闭时长上报");
            reportVideoCloseTime(mDAUCustomVideoConfig);
        }
    }

    /**
     * Same steps as closeCustomVideo for the rewarded interstitial, except that the overlay is
     * removed last.
     */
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

    /**
     * Same as closeInsertVideo for the rewarded video slot; the immediate loadVideo still respects
     * stopLoadVideo.
     */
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
     * Same as closeInter for the game-play slot; it writes the shared mIntersCloseTime, so the
     * regular interstitial is also held back for 2000 ms.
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
     * Starts the SDK through AdmobInitManager and, on success, marks it ready and replays each
     * load that was asked for earlier.
     */
    private void initAdmobSDK(Context context) {
        LogUtil.LogDByDebug("DAUAdsManagerAdmob initAdmobSDK  ");


        AdmobInitManager.getInstance().initSDK(context, "", new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // Only an InitializationStatus result has its adapter list logged; any other
                // result still counts as success below.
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
                mMobileAdsInit = true;
                // Each replay needs config, listener and the needLoad flag left by an earlier load
                // call, so slots nobody asked to load stay idle.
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

            // A failed init leaves mMobileAdsInit false, so every later load returns without a
            // request, while the needLoad flags stay set for a later success.
            @Override
            public void onInitFail(Object o) {

            }
        });
    }

    /**
     * When the config has no entry the result is null, because HashMap.get replaces the initial
     * value.
     */
    private String getCreative(AdzConfig2 adzConfig) {
        String creativeId = "";
        if (creativeIdMap != null) {
            creativeId = creativeIdMap.get(adzConfig);
        }
        return creativeId;
    }

    /**
     * platId is the literal 108, equal to platformId, so changing platformId leaves these events
     * unchanged. The appId is read from AdsController at call time.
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

    /**
     * mode_difficulty is added only when StatisticConfig gives something other than -1, and
     * inter_name only when AdsController holds one. The game value params for the adzCode are
     * merged last and overwrite any key with the same name.
     */
    private void adsOnInsertShowNewEvent(AdzConfig2 adzConfig) {
        HashMap<String, Object> params = createBaseNewEvent(adzConfig);
        params.put("creative_id", getCreative(adzConfig));
        if (StatisticConfig.getInstance().getModeDifficulty() != -1) {
            params.put("mode_difficulty", StatisticConfig.getInstance().getModeDifficulty());
        }
        LogUtil.LogDByDebug("DAUAdsManagerAdmob insert_show creativeId: " +getCreative(adzConfig));
        if (!TextUtils.isEmpty(com.jh.sdk.AdsController.getInstance()
                .mInterName)) {
            params.put("inter_name", com.jh.sdk.AdsController.getInstance()
                    .mInterName);
        }
        params.putAll(EventReporter.getInstance().getGameValueParam(adzConfig.adzCode));
        StatisticUtils.onNewEvent("insert_show",
                params, new int[]{1, 4});
    }

    /**
     * Close events merge getGameParam rather than getGameValueParam and carry no creative id.
     */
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

    /**
     * Used by reportShowAd for shows that are neither interstitials nor SPLASH2 codes; it goes out
     * under AdsEventType.eventNames[2] with the creative id.
     */
    private void adsOnAdShowNewEvent(AdzConfig2 adzConfig) {
        HashMap<String, Object> params = createBaseNewEvent(adzConfig);
        params.put("jhsdk", "admob");
        params.put("adz_type", adzConfig.adzType);
        params.put("creative_id", getCreative(adzConfig));
        LogUtil.LogDByDebug("DAUAdsManagerAdmob dbt_ad_show creativeId: " +getCreative(adzConfig));
        params.putAll(EventReporter.getInstance().getGameValueParam(adzConfig.adzCode));
        StatisticUtils.onNewEvent(AdsEventType.eventNames[2],
                params, new int[]{1, 4});
    }

    // ---- from AdmobAdsManager.4.java ----

    private void onEventByAdsClickNum(Context mContext, String adsType, int height) {
        // Sends the level as a map event named after the counter key, then a joined name such as
        // "inters_click_level_2" to AppsFlyer and Firebase. The third argument carries the level
        // from ads_clcik_levels.
        HashMap<String, Object> map = new HashMap<>();
        map.put("level", height);
        StatisticReporter.onEvent(adsType, map, 1);
        String jsonStr = String.format("%s_%s", adsType, height);
        AppsFlyerHelper.reportEvent(jsonStr);
        FirebaseHelper.logEvent(jsonStr);
    }

    /**
     * Arms a show-timeout message only for direct AdMob fills and only once mShowTimeoutHandler
     * exists. The wait comes from AdsUtil2 by the config's unionType, or 2000 ms with no config.
     * The matching open callback removes the message; if it never runs, TimeoutHandler reports a
     * show timeout.
     */
    private void postShowTimeout(int type, String adapterName, AdzConfig2 config) {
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
        RewardAdzConfig DAUBannerConfig = AdsController.getInstance().getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER, 2);
        // Only union type 1 (AdMob) enables this slot, here slot 2. Otherwise the existing view is destroyed
        // and any pending load is dropped.
        if (DAUBannerConfig != null && DAUBannerConfig.adzUnionType == 1) {
            AdsLog.LogDByDebug("Admob reSetBanner3Config");
            mDAUBanner3Config = DAUBannerConfig;
            // initSDK is called each time, and its callback marks the SDK ready but loads banner3
            // only after loadAdsFirstinit has set isEnterGame.
            AdmobInitManager.getInstance().initSDK(mContext, "", new AppBaseInitManager.OnInitListener() {
                @Override
                public void onInitSucceed(Object o) {
                    mMobileAdsInit = true;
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

    /**
     * Slot 0 of the banner configs. When it leaves union type 1 the view is destroyed and detached
     * and needLoadBanner is cleared, so a later SDK init does not load it again.
     */
    private void reSetBannerConfig() {
        RewardAdzConfig DAUBannerConfig = AdsController.getInstance().getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER, 0);
        if (DAUBannerConfig != null && DAUBannerConfig.adzUnionType == 1) {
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
                if (mBanner.getParent() != null) {
                    ((ViewGroup) mBanner.getParent()).removeView(mBanner);
                }
                mBanner = null;
            }
            needLoadBanner = false;
        }
    }

    /**
     * Slot 1 of the banner configs, handled like reSetBannerConfig for the collapsible banner.
     */
    private void reSetCollaspBannerConfig() {
        RewardAdzConfig DAUBannerConfig = AdsController.getInstance().getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER, 1);
        if (DAUBannerConfig != null && DAUBannerConfig.adzUnionType == 1) {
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

    /**
     * Removing first keeps at most one rebuild pending, 10 000 ms after the latest hide.
     */
    private void reloadCloseBanner3() {
        mHandler.removeCallbacks(banner3ReloadTask);
        mHandler.postDelayed(banner3ReloadTask, 10 * 1000);
    }

    // Same task as banner3ReloadTask2 (reloads the collapsible banner).
    Runnable collaspBannerReloadTask = banner3ReloadTask2;

    /**
     * collaspBannerReloadTask and banner3ReloadTask2 are the same object, so this removal also
     * cancels any pending post of banner3ReloadTask2; at most one collapsible rebuild is queued.
     */
    private void reloadCloseCollaspBanner() {
        mHandler.removeCallbacks(collaspBannerReloadTask);
        mHandler.postDelayed(collaspBannerReloadTask, 10 * 1000);
    }

    /**
     * After a close the next interstitial is requested 3000 ms later without setting
     * isInterWaitLoad, so showInterstitial does not pull this one forward.
     */
    private void reloadCloseInters() {
        if (stopLoadInter) {
            return;
        }
        mHandler.postDelayed(InterTimeDownRunnable, 3000);
    }

    /**
     * Same as reloadCloseInters for the game-play slot, checking stopLoadGameInter.
     */
    private void reloadCloseIntersGamePlay() {
        if (stopLoadGameInter) {
            return;
        }
        mHandler.postDelayed(InterTimeDownRunnableGamePlay, 3000);
    }

    /**
     * After a failed load the retry waits DELAY_TIME, 30 000 ms, and isInterWaitLoad lets
     * showInterstitial run it sooner.
     */
    private void reloadInters() {
        if (stopLoadInter) {
            return;
        }
        isInterWaitLoad = true;
        mHandler.postDelayed(InterTimeDownRunnable, DELAY_TIME);
    }

    /**
     * Same as reloadInters for the game-play slot and its own wait flag.
     */
    private void reloadIntersGamePlay() {
        if (stopLoadGameInter) {
            return;
        }
        isInterGamePlayWaitLoad = true;
        mHandler.postDelayed(InterTimeDownRunnableGamePlay, DELAY_TIME);
    }

    /**
     * 视频加载失败的处理 重试机制
     */
    private void reloadVideoForFailed() {
        // Up to five quick retries while the network is up, then one long wait that resets the
        // count. Trace: failures one to five raise the count to 5 and wait 5000 ms each; the sixth
        // finds 5, waits 60 000 ms and resets to 0. With no network each failure waits 60 000 ms.
        // A successful load leaves the count as it is.
        long time = 60 * 1000;
        if (NetUtil.getInstance().isNetAvailable(mContext) && reloadCount < 5) {
            reloadCount++;
            time = 5 * 1000;
        } else {
            reloadCount = 0;
        }

        reloadVideoDelay(time);
    }

    /**
     * 插屏视频加载失败的处理 重试机制
     */
    private void reloadInsertVideoForFailed() {
        // Same retry schedule as reloadVideoForFailed, counted in reloadInsertCount.
        long time = 60 * 1000;
        if (NetUtil.getInstance().isNetAvailable(mContext) && reloadInsertCount < 5) {
            reloadInsertCount++;
            time = 5 * 1000;
        } else {
            reloadInsertCount = 0;
        }

        reloadInsertVideoDelay(time);
    }

    private void reloadCustomVideoForFailed() {
        long time = 60 * 1000;
        // Same schedule again, counted in reloadCustomCount.
        if (NetUtil.getInstance().isNetAvailable(mContext) && reloadCustomCount < 5) {
            reloadCustomCount++;
            time = 5 * 1000;
        } else {
            reloadCustomCount = 0;
        }

        reloadCustomVideoDelay(time);
    }

    /**
     * Does nothing if no overlay was ever created.
     */
    private void removeFullScreenView() {
        if (fullScreenViewUtil != null) {
            fullScreenViewUtil.removeFullScreenView();
        }
    }

    /**
     * The event name is AdsEventType.eventNames at the given index; this class passes 6 for load
     * errors and 7 for show errors. Common params are merged last and overwrite any key they share
     * with the error fields.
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
        // With no pending message of that type, removeMessages has no effect.
        if (mShowTimeoutHandler != null) {
            mShowTimeoutHandler.removeMessages(type);
        }
    }

    /**
     * The same map goes out twice: flattened by SdkReporter with upType appended as text, then
     * with upType added as an int key for EventReporter. The key is added only after the query
     * string is built, so it does not appear twice there.
     */
    private void reportAdsUpEvent(AdzConfig2 config, int type) {
        HashMap<String, Object> newdata = getReportMap(config);
        String param = SdkReporter.getInstance().getParam(newdata);
        param += "&upType=" + type;
        SdkReporter.getInstance().reportSever(param);
        newdata.put("upType", type);
        EventReporter.getInstance().reportEventSever(newdata);
    }

    //上报激励视频展示时间长度
    private void reportVideoCloseTime(AdzConfig2 mAdzConfig) {
        // Seconds since setVideoShowTime, capped at 3600 and sent through reportIntersClose as
        // itstCloseTime. It reports only while videoShowTime is nonzero and then zeroes it, so a
        // second close path for the same show sends nothing. Example: opened at 2000 s and closed
        // at 2045 s gives 45.
        int closeTime = PriceFormatter.clampSeconds((System
                .currentTimeMillis() / 1000) - videoShowTime, 0);
        if (closeTime > 3600) {
            closeTime = 3600;
        }
        AdsLog.LogDByDebug("激励视频展示时间：" + videoShowTime + " 展示时长 (秒) ：" + closeTime);
        if (videoShowTime != 0 && closeTime >= 0) {
            videoShowTime = 0;
            reportIntersClose(mAdzConfig, closeTime);
        }
    }

    /**
     * Needs parentLayout, set by a banner init call. Clears the root, detaches bottomContainer
     * from wherever it was and adds it back, so it is the root's only child whichever banner is
     * shown next.
     */
    private void resetBannerAdView() {
        if (bottomContainer == null) {
            bottomContainer = new RelativeLayout(mContext);
        }
        clearBannerRootView();
        clearBannerAdView(bottomContainer);
        parentLayout.addView(bottomContainer);
    }

    //根据广告id获取广告配置
    private void setAdmobNumCount(String adsId, int count) {
        // Finds the config whose adzName matches, checking slots in the order below, so if two
        // slots share a name the first one wins. The splash configs are read from
        // AdmobAppOpenAdManager.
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
            // Counting is skipped for a config with no spaceTimeRange or with one equal to
            // "0,0,0,0".
            String adsType = String.valueOf(adzConfig2.adzType);
            String adsName = adzConfig2.adzName;
            // Records one count under type_name_all_index. Callers pass 1 to 4 for request,
            // success, show and click, so with adzType 3 and name x a show (3) counts under
            // "3_x_all_2".
            PlayNumCounter.getInstance().setNumCount(adsType + "_" + adsName + "_all_" + (count - 1));
        }
    }

    /**
     * mAdPos 302 puts the container at the top (rule 10, RelativeLayout.ALIGN_PARENT_TOP); 301 or
     * any other value keeps rule 12, ALIGN_PARENT_BOTTOM.
     */
    private void showBanner3Layout() {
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

        // The click layout is created once and stays in bottomContainer; later calls only reset
        // its layout params.
        if (mBannerCantiner == null) {
            mBannerCantiner = new com.jh.view.BannerClickLayout(mContext);
            bottomContainer.addView(mBannerCantiner);
        }
        RelativeLayout.LayoutParams pN1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pN1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mBannerCantiner.setLayoutParams(pN1);

        ViewGroup parent = (ViewGroup) mBanner3.getParent();
        AdsLog.LogD("showBanner3 parent : " + parent);
        // Only a view with no parent is added, which avoids adding the same view twice when
        // banner3 is shown again while attached.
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

    /**
     * Always anchors the container to the bottom, whatever mAdPos holds.
     */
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

    /**
     * mAdPos 2 puts the container at the top (rule 10); 1 or any other value keeps the bottom
     * (rule 12). The container is mBannerHeight tall with a bottom margin from AdsUtil2.
     */
    private void showNormalBannerLayout() {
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

        // In portrait the click layout spans the width; otherwise it is 360 dp wide and centred,
        // matching the 360 dp ad size initBanner picks outside portrait.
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
        if (parent == null) {
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mBannerHeight);
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mBanner.setLayoutParams(rlParams);
            mBannerCantiner.addView(mBanner);
        }

        // In custom-refresh mode showing marks the current request as having a result, so a later
        // failure schedules no extra retry, and starts the rotation timer through bannerResume.
        if (isBannerCustomRefresh) {
            isBannerHasResult = true;
            bannerResume();
        }

        mBanner.resume();
        mBanner.setVisibility(View.VISIBLE);
    }

    /**
     * Falls back to the base class value until some banner has been built and set mBannerHeight.
     */
    @Override
    public int getBannerHeight() {
        if (mBannerHeight > 0) {
            return mBannerHeight;
        }
        return super.getBannerHeight();
    }

    // 开启轮播任务
    private void startBannerRefresh() {
        // Does nothing while mHandler is null, leaving the rotation state unchanged.
        if (mHandler == null) {
            return;
        }

        // Only NORMAL and OVER post the task: NORMAL waits bannerRefreshRateSec, for example 20
        // 000 ms at 20, while OVER posts at once. Both move to LOADING, and while LOADING nothing
        // is posted, so repeated calls never queue a second task.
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
        // Returning to NORMAL means the next startBannerRefresh waits a full interval rather than
        // posting at once.
        if (mHandler != null) {
            mHandler.removeCallbacks(bannerLoadTask);
        }
        bannerRotationType = BANNER_ROTATION_TYPE_NORMAL;
    }

    /**
     * Sends reClick 0; only click events, index 3, put that value into the event.
     */
    public void adsOnNewEvent(int adsEventType, AdzConfig2 adzCfg) {
        adsOnNewEvent(adsEventType,adzCfg, 0);
    }

    // ---- from AdmobAdsManager.5.java ----
    // Same task as bannerRefreshRunnable (hides the collapsible banner when its time is up).
    Runnable collaspBannerRunnable = bannerRefreshRunnable;

    /**
     * Detaches but does not destroy mBanner, so a later showBanner re-adds the same loaded view.
     * mGameShowBanner is cleared first, so a banner finishing its load later stays hidden.
     */
    @Override
    public void hiddenBanner() {
        mGameShowBanner = false;
        if (this.mBanner != null && this.mBanner.getVisibility() == View.VISIBLE && this.mBanner.getParent() != null) {
            LogUtil.LogDByDebug("hiddenBanner");
            // In custom-refresh mode the pending rotation task, when it runs, parks at OVER
            // instead of loading.
            if (isBannerCustomRefresh) {
                bannerPause();
            }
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
        // Acts only while banner3 is visible and attached; otherwise nothing happens and no
        // rebuild is queued.
        if (this.mBanner3 != null && this.mBanner3.getVisibility() == View.VISIBLE && this.mBanner3.getParent() != null
                && this.mBanner3.getParent() instanceof ViewGroup) {
            LogUtil.LogD("hiddenBanner3 ");
            this.mBanner3.setVisibility(View.GONE);
            // The view is destroyed, marked unloaded and a rebuild queued for 10 000 ms later
            // before it is detached; showBanner3 refuses to show until that rebuild has loaded.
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
            // Also cancels the timed hide that onAdImpression posted, since the banner is already
            // gone.
            mHandler.removeCallbacks(collaspBannerRunnable);
            ((ViewGroup) this.mCollaspBanner.getParent()).removeView(this.mCollaspBanner);
            if (this.mDAUCollaspBannerListener != null) {
                this.mDAUCollaspBannerListener.onCloseAd();
            }
        }
    }

    /**
     * Looks at the first config with union type 1. An online admob_initsdk_delay that is set and
     * not "0" defers init to loadAdsFirstinit; otherwise the SDK starts here. Without any such
     * config the SDK is not started by this method.
     */
    @Override
    public void initAdsSdk(Application application) {
        LogUtil.LogDByDebug("DAUAdsManagerAdmob initAdsSdk");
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

    /**
     * Reuses initSplash, restarts splashStartTime, installs a revenue listener following the same
     * price path as the other slots, then loads with spaceTime as the unit id.
     */
    @Override
    public void initAndLoadHotSplash(final ViewGroup rootView, final InterstitialAdzConfig splashConfig, Context activity, SplashListener splashListener) {
        LogUtil.LogDByDebug("Admob initAndLoadHotSplash");
        initSplash(rootView, splashConfig, activity, splashListener);
        splashStartTime = System.currentTimeMillis();
        AdmobAppOpenAdManager.getInstance().setRevenueListener(new AdmobAppOpenAdManager.RevenueListener() {
            @Override
            public void onPaidEvent(AdValue adValue, String loadName) {
                LogUtil.LogE(" hotSplash onPaidEvent adValue.getValueMicros() : " + adValue.getValueMicros() + " loadName " + loadName);
                AdsRevenueBean p = new AdsRevenueBean(
                        ((double) adValue.getValueMicros()) / 1000000.0d, AdmobAdsManager.platformId, splashConfig.adzCode,
                        loadName);
                p.setPrecisionType(adValue.getPrecisionType());
                if (TextUtils.equals(loadName, AdmobAdsManager.ADMOB_ADAPTER_NAME)) {
                    p.setCreativeId(getCreative(splashConfig));
                }
                // Here ecpmCallBack runs for any value the gate accepts, zero included; only the
                // price report needs a positive value.
                if (AdsRevenueReporter.getInstance().canReportAdmobPurchase(p)) {
                    AdsManager.getInstance().ecpmCallBack(splashConfig.adzType, PriceFormatter.add((double) adValue.getValueMicros(), 0.0d) / 1000000.0d);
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

    /**
     * Rebuilds the normal banner from scratch: it stores config and listener, derives the refresh
     * interval, drops any rotation in progress, destroys the old AdView, and builds, sizes and
     * loads a new one.
     */
    @Override
    public void initBanner(final RewardAdzConfig adzConfig, Context activity, final BannerAdListener2 bannerAdListener, ViewGroup rootView) {
        AdSize adSize;
        this.mContext = activity;
        this.mDAUBannerConfig = adzConfig;
        this.mDAUBannerListener = bannerAdListener;
        LogUtil.LogDByDebug("初始化AdmobBanner mMobileAdsInit : " + this.mMobileAdsInit);
        // rewardAmount is the refresh interval in seconds; zero or less means 30. The cast
        // truncates, so 20.7 gives 20. Intervals below 30 turn on custom refresh: 20 does, while
        // 30 and 45 do not.
        double refreshTime = adzConfig.rewardAmount;
        long refreshRateSec;
        if (refreshTime > 0.0d) {
            refreshRateSec = (long) refreshTime;
        } else {
            refreshRateSec = 30L;
        }
        this.bannerRefreshRateSec = refreshRateSec;
        this.isBannerCustomRefresh = refreshRateSec < 30;
        // Cancels any pending rotation and resets the state to NORMAL before the new view is
        // built.
        stopBannerRefresh();
        initBannerRootViewIfNeed(rootView);
        // With an unusable id string it returns before touching the old view, so config and
        // listener are already replaced but the previous AdView stays.
        if (!getAppIdPid(adzConfig.spaceTime)) {
            return;
        }
        // The old view is destroyed and detached; the new listener reads mBanner, which points to
        // the new view once it is built below.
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
                // If the game already asked for a banner, it is shown straight away.
                if (mGameShowBanner) {
                    LogUtil.LogDByDebug("admob banner loaded显示Banner");
                    showBanner(AdmobAdsManager.mAdPos);
                }
                AdmobAdsManager.this.mBannerLoadName = "";
                if (AdmobAdsManager.this.mBanner.getResponseInfo() != null) {
                    AdmobAdsManager.this.mBannerLoadName = AdmobAdsManager.this.mBanner.getResponseInfo().getMediationAdapterClassName();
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
                // Restarting the timer here measures the next fill from this one.
                bannerStartTime = System.currentTimeMillis();
                // Each new fill allows one more click report.
                mHasBannerClick = false;
                ErrorMsgManager.getInstance().reportAdSuccess();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                mBannerLoaded = false;
                LogUtil.LogDByDebug("Admob Banner FailedToLoad = " + adError.getCode());
                // A retry is scheduled unless custom refresh is on and this request already had a
                // result. The delay is the refresh interval in custom mode, else 15 000 ms, and
                // the rotation is stopped so only the retry reloads.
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
                // onAdOpened and onAdClicked share mHasBannerClick, so a click that fires both is
                // reported once until the next fill clears the flag.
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
                    AdsRevenueBean p = new AdsRevenueBean(((double) adValue.getValueMicros()) / 1000000.0d, AdmobAdsManager.platformId, adzConfig.adzCode, AdmobAdsManager.this.mBannerLoadName);
                    p.setPrecisionType(adValue.getPrecisionType());
                    if (TextUtils.equals(AdmobAdsManager.this.mBannerLoadName, AdmobAdsManager.ADMOB_ADAPTER_NAME)) {
                        p.setCreativeId(getCreative(adzConfig));
                    }
                    // The empty branches fall through: a rejected event or a value of zero or less
                    // sends nothing.
                    if (!AdsRevenueReporter.getInstance().canReportAdmobPurchase(p)) {
                    } else if (adValue.getValueMicros() <= 0) {
                    } else {
                        AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, PriceFormatter.add((double) adValue.getValueMicros(), 0.0d) / 1000000.0d);
                        String rev = PriceFormatter.formatMicros((double) adValue.getValueMicros());
                        if (TextUtils.equals(AdmobAdsManager.this.mBannerLoadName, AdmobAdsManager.ADMOB_ADAPTER_NAME)) {
                            reportPrice(adzConfig, rev, 1);
                            return;
                        }
                        String pid = ReportManager.getInstance().getShowIdValue(adzConfig.adzName);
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
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. Portrait uses the screen width,
        // capped at 1536 px.
        if (activity.getResources().getConfiguration().orientation == 1) { // 屏幕方向：纵向
            int width = Math.min(CommonUtil.getScreenWidth(this.mContext), 1536);
            double bannerScale = AdsUtil2.getAdmobBannerScale();
            // A scale of exactly 100.0 selects the fixed AdSize.BANNER; any other value multiplies
            // the dp width. Example: if px2dip returns 360 and the scale is 0.8, the adaptive
            // width is 288 dp.
            if (bannerScale == 100.0d) {
                adSize = AdSize.BANNER;
            } else {
                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.mContext, (int) (bannerScale * ((double) CommonUtil.px2dip(this.mContext, width))));
            }
        } else {
            // Outside portrait the adaptive width is a fixed 360 dp.
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.mContext, 360);
        }
        // The pixel height becomes the container height used by showNormalBannerLayout.
        this.mBannerHeight = adSize.getHeightInPixels(activity);
        this.mBanner.setAdSize(adSize);
        this.mBanner.setAdListener(admobListener);
        loadBanner();
    }

    // ---- from AdmobAdsManager.6.java ----

    //======================================CustomVideo===================================================================//
    Runnable delayRunnable;

    //========================================BANNER=====================================================================//
    @Override
    public void initBanner3(RewardAdzConfig adzConfig, Context context, BannerAdListener2 listener, ViewGroup rootView) {
        mContext = context;
        // Lazily creates the main-looper handler, since the failure retry below posts to it.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        mDAUBanner3Config = adzConfig;
        mDAUBanner3Listener = listener;
        LogDByDebug("初始化AdmobBanner3 mMobileAdsInit : " + mMobileAdsInit);

        initBannerRootViewIfNeed(rootView);

        final RewardAdzConfig config = adzConfig;
        final BannerAdListener2 bannerAdListener = listener;
        // This local shadows the field; the new AdView is built with the argument, which the field
        // was set to above.
        final Context mContext = context;

        AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                LogDByDebug("Admob Banner3 onAdClicked mHasBanner3Click : " + mHasBanner3Click);
                // One click report per impression: onAdImpression clears the flag.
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
                // The adapter name is refreshed on each impression, so show, click and price
                // decisions follow the ad actually on screen.
                if (mBanner3.getResponseInfo() != null) {
                    mBanner3LoadName = mBanner3.getResponseInfo().getMediationAdapterClassName();
                    LogDByDebug("Admob Banner3 onAdImpression " + mBanner3LoadName);
                }

                if (TextUtils.equals(mBanner3LoadName, ADMOB_ADAPTER_NAME)){
                    reportShowAd(config);
                }

                mHasBanner3Click = false;
                bannerAdListener.onShowAd();

                // Every impression also sends the platform back report, upType 6, using the
                // current mDAUBanner3Config.
                reportPlatformBack(mDAUBanner3Config);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                mBanner3Loaded = false;

                LogDByDebug("Admob Banner3 FailedToLoad = " + errorCode.getCode());
                // Every failure retries after 15 000 ms through loadBanner3Ads, which again checks
                // that the view and config exist.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner3Ads();
                    }
                }, 15 * 1000);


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

        // Banners, videos and interstitials all take the "appId,pid" string from spaceTime.
        String mPid = config.spaceTime;
        // Returns before any view is built when the id string is unusable; config and listener are
        // already stored.
        if (!getAppIdPid(mPid)) return;

        if (mBanner3 != null) {
            mBanner3.destroy();
        }

        mBanner3 = new AdView(mContext);
        mBanner3.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                if (adValue != null) {
                    // Revenue for banner3 goes through AdRevenueReporter rather than
                    // AdsRevenueReporter, and mediated prices are keyed in ReportManager by
                    // config.adzId.
                    AdRevenueReporter.RevenueRecord record = new AdRevenueReporter.RevenueRecord(adValue.getValueMicros() / 1E06,
                            platformId, config.adzCode, mBanner3LoadName);
                    record.setPrecisionType(adValue.getPrecisionType());
                    if (TextUtils.equals(mBanner3LoadName, ADMOB_ADAPTER_NAME)) {
                        record.setCreativeId(getCreative(config));
                    }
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
        // Portrait passes the full screen width to getAdSize; landscape uses a fixed 360 dp.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adSize = getAdSize(CommonUtil.getScreenWidth(mContext));
        } else {
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    mContext, 360);
        }

        // Overwrites the shared mBannerHeight, which showNormalBannerLayout and getBannerHeight
        // also read.
        mBannerHeight = adSize.getHeightInPixels(mContext);
        mBanner3.setAdSize(adSize);
        mBanner3.setAdListener(adListener);
        loadBanner3();
    }

    @Override
    public void initCollaspBanner(RewardAdzConfig adzConfig, Context context, BannerAdListener2 listener, ViewGroup rootView) {
        mContext = context;
        // Same lazy handler creation as initBanner3.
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

                // Each impression allows one more click report.
                mHasCollaspBannerClick = false;
                bannerAdListener.onShowAd();

                reportPlatformBack(mDAUCollaspBannerConfig);

                // rewardAmount seconds become the display time in milliseconds; intValue
                // truncates, so 12.5 gives 12 500 ms and 20 gives 20 000. Removing first keeps
                // only one hide pending, timed from the latest impression.
                double sec = mDAUCollaspBannerConfig.rewardAmount * 1000;
                int recentFill = new Double(sec).intValue();
                mHandler.removeCallbacks(bannerRefreshRunnable);
                mHandler.postDelayed(bannerRefreshRunnable, recentFill);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                mCollaspBannerLoaded = false;

                LogDByDebug("Admob CollaspBanner FailedToLoad = " + errorCode.getCode());
                // Every failure retries after 15 000 ms through loadCollaspBannerAds.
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
                // The collapsible banner stores its response id here so getCreative can attach it
                // to revenue for direct fills.
                if (mCollaspBanner.getResponseInfo() != null) {
                    mCollaspBannerLoadName = mCollaspBanner.getResponseInfo().getMediationAdapterClassName();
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
        // Sizing matches initBanner3.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adSize = getAdSize(CommonUtil.getScreenWidth(mContext));
        } else {
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    mContext, 360);
        }
        mBannerHeight = adSize.getHeightInPixels(mContext);
        mCollaspBanner.setAdSize(adSize);
        mCollaspBanner.setAdListener(adListener);
        loadCollaspBanner();
    }

    //=========================================CustomVideo==========================================================//
    @Override
    public void initCustomVideo(BannerAdzConfig config, Context context, VideoAdListener listener) {
        // Stores config and listener even when the id string turns out unusable; mCustomVideoIds
        // is only updated when getAppIdPid succeeds.
        mContext = context;
        mDAUCustomVideoConfig = config;
        mDAUCustomVideoListener = listener;
        LogDByDebug("initCustomVideo mMobileAdsInit : " + mMobileAdsInit);
        if (mDAUCustomVideoConfig != null && mDAUCustomVideoListener != null) {
            String mPid = mDAUCustomVideoConfig.spaceTime;
            if (!getAppIdPid(mPid)) return;
            mCustomVideoAdzId = mDAUCustomVideoConfig.adzId;
            LogDByDebug("initCustomVideo");
            mCustomVideoIds = adPid;
        }
    }
    //=========================================GamePlayInterstitial==========================================================//
    //---------------------------插屏---------------------------------------------//
    @Override
    public void initGamePlayInterstitial(SplashAdzConfig config, Context context, InterstitialAdListener2 listener) {
        mContext = context;
        mDAUInterstitialGamePlayConfig = config;
        mDAUInterstitialGamePlayListener = listener;
        if (mDAUInterstitialGamePlayConfig != null && mDAUInterstitialGamePlayListener != null) {
            // Only sortIndex 3 is taken as the game-play slot; any other value returns before the
            // pid and load callback are set.
            if(mDAUInterstitialGamePlayConfig.sortIndex != 3){
                return;
            }
            String mPid = mDAUInterstitialGamePlayConfig.spaceTime;
            if (!getAppIdPid(mPid)) return;

            mGamePlayInterPid = adPid;
            mInterGamePlayAdzId = mDAUInterstitialGamePlayConfig.adzId;
            mGamePlayInterAdLoadListener = addGamePlayInterAdLoadListener(listener);
        }
    }

    //======================================GamePlayVideo===================================================================//
    @Override
    public void initInsertVideo(BannerAdzConfig config, Context context, VideoAdListener listener) {
        mContext = context;
        mDAUInsertVideoConfig = config;
        mDAUInsertVideoListener = listener;
        LogDByDebug("initInsertVideo mMobileAdsInit : " + mMobileAdsInit);
        if (mDAUInsertVideoConfig != null && mDAUInsertVideoListener != null) {
            String mPid = mDAUInsertVideoConfig.spaceTime;
            if (!getAppIdPid(mPid)) return;
            mInsertVideoAdzId = mDAUInsertVideoConfig.adzId;
            mInsertVideoIds = adPid;
            // Clears the ready flag so the slot reports not ready until the next load with the new
            // id succeeds.
            mInsertVideoLoaded = false;
        }
    }

    // ---- from AdmobAdsManager.7.java ----
    Runnable pendingTask;

    @Override
    public void initVideo(BannerAdzConfig config, Context activity, VideoAdListener listener) {
        mContext = activity;
        mDAUVideoConfig = config;
        mDAUVideoListener = listener;
        AdsLog.LogDByDebug("initVideo mMobileAdsInit : " + mMobileAdsInit);
        if (mDAUVideoConfig != null && mDAUVideoListener != null) {
            if(!getAppIdPid(mDAUVideoConfig.spaceTime)){
                return;
            }
            // mVideoAdzId is kept alongside the pid; loadVideo uses only mVideoIds.
            mVideoAdzId = mDAUVideoConfig.adzId;
            mVideoIds = adPid;


        }
    }
    @Override
    public boolean isCustomVideoReady() {

        // Reports ready only after some load has set mCustomVideoAd; mCustomVideoLoaded then
        // decides.
        if(mCustomVideoAd!=null){
            return mCustomVideoLoaded;
        }else{
            AdsLog.LogE("No init CustomVideo");
        }
        return false;
    }
    @Override
    public boolean isInsertVideoReady() {
        if(mInsertVideoAd!=null){
            return mInsertVideoLoaded;
        }else{
            AdsLog.LogE("No init InsertVideo");
        }
        return false;
    }

    @Override
    public boolean isVideoReady() {
        if(mVideoAd!=null){
            return mVideoLoaded;
        }else{
            AdsLog.LogE("No init Video");
        }
        return false;
    }

    @Override
    public void loadAdsFirstinit() {

        // Marks that the game is entered, which the reSet*Config init callbacks check before
        // loading. For the first AdMob config, a set, nonzero admob_initsdk_delay means initAdsSdk
        // deferred init, so the SDK is started now unless it already runs.
        isEnterGame = true;
        Collection<AdzConfig2> values = com.jh.sdk.AdsController.getInstance().adzConfigs.values();
        Iterator<AdzConfig2> iterable = values.iterator();
        while (iterable.hasNext()){
            AdzConfig2 next = iterable.next();
            if(next.adzUnionType==1){
                String s = BaseActivityHelper.getOnlineConfigParams("admob_initsdk_delay");
                if (!TextUtils.isEmpty(s) && !"0".equals(s)) {
                    if (AdmobInitManager.getInstance().isInit()) {
                        return;
                    }
                    initAdmobSDK(UserAppHelper.curApp());
                }
                break;
            }
        }
    }

    //初始化Interstitial
    @Override
    public void initInterstitial(SplashAdzConfig adzConfig, Context activity, InterstitialAdListener2 listener) {
        mContext = activity;
        mDAUInterstitialConfig = adzConfig;
        mDAUInterstitialListener = listener;
        if (mDAUInterstitialConfig != null && mDAUInterstitialListener != null) {
            // Only sortIndex 0 is taken as the regular interstitial; other values leave pid and
            // load callback unset.
            if (mDAUInterstitialConfig.sortIndex == 0) {
                if(!getAppIdPid(mDAUInterstitialConfig.spaceTime)){
                    return;
                }
                mInterPid = adPid;
                mInterAdzId = mDAUInterstitialConfig.adzId;
                mInterAdLoadListener = addInterAdLoadListener(listener);
            }
        }
    }

    @Override
    public void initSplash(ViewGroup adsContainer, InterstitialAdzConfig appSplashConfig, Context activity, final SplashListener listener) {
        AdsLog.LogDByDebug("Admob initSplash");
        mDAUSplashListener = listener;
        mDAUSplashconfig = appSplashConfig;

        // maxShows other than 1 uses a plain AdRequest built here; 1 uses the shared request from
        // AdmobManager.
        if(appSplashConfig.maxShows!=1){
            AdmobAppOpenAdManager.getInstance().setRequest(new AdRequest.Builder().build());
        }else {
            AdmobAppOpenAdManager.getInstance().setRequest(getRequest(activity,""));
        }

        AdmobAppOpenAdManager.getInstance().initSplash(activity,appSplashConfig);

        // appOpenSplashListener is attached after initSplash has run on AdmobAppOpenAdManager.
        AdmobAppOpenAdManager.getInstance().setAdListener(appOpenSplashListener);
        // The splash request time-out is the config's timeout in seconds; the cast truncates any fraction.
        AdmobAppOpenAdManager.getInstance().setRequestOutTime((int) mDAUSplashconfig.timeout);
    }

    @Override
    public void loadBanner() {
        // needLoadBanner is set before the readiness check, so a call made before init is replayed
        // once the SDK starts. The load itself is posted to mHandler and then queued through
        // AdsNetController.
        needLoadBanner = true;
        if (mMobileAdsInit && mDAUBannerConfig != null && mDAUBannerListener != null) {
            AdsLog.LogDByDebug("Admob loadBanner");
            if (mBanner != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadBannerAds();
                    }
                });
            } else {
                AdsLog.LogE("No init Banner");
            }
        }
    }

    @Override
    public void loadBanner3() {
        needLoadBanner3 = true;
        if (mMobileAdsInit && mDAUBanner3Config != null && mDAUBanner3Listener != null) {
            AdsLog.LogDByDebug("Admob loadBanner3");
            if (mBanner3 != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner3Ads();
                    }
                });
            } else {
                AdsLog.LogE("No init Banner3");
            }
        }
    }

    @Override
    public void loadCollaspBanner() {
        needLoadCollaspBanner = true;
        if (mMobileAdsInit && mDAUCollaspBannerConfig != null && mDAUCollaspBannerListener != null) {
            AdsLog.LogDByDebug("Admob loadCollaspBanner");
            if (mCollaspBanner != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadCollaspBannerAds();
                    }
                });
            } else {
                AdsLog.LogE("No init CollaspBanner");
            }
        }
    }

    @Override
    public void loadCustomVideo() {
        needLoadCustomVideo = true;
        // Checks stopLoadCusVideo before queueing and again when the controller fires, so a
        // reSetCustomVideoConfig that drops the slot in between stops the request.
        if (mMobileAdsInit && mDAUCustomVideoConfig != null && mDAUCustomVideoListener != null && !stopLoadCusVideo) {
            AdsLog.LogDByDebug("Admob loadCustomVideo ");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdsNetController.getInstance().addTimeTask("admobCustomVideo", new AdsNetController.TimeDownCallback() {
                        @Override
                        public void taskTimeDown() {
                            AdsLog.LogDByDebug("net controller time down : admobCustomVideo");
                            if (mDAUCustomVideoConfig != null && mDAUCustomVideoListener != null && !stopLoadCusVideo) {
                                RewardedAd.load(mContext, mCustomVideoIds, getRequestWithBundle(mContext, mDAUCustomVideoConfig), customVideoLoadCallback);
                                customVideoStartTime = System.currentTimeMillis();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void loadGamePlayInterstitial() {
        needLoadGameInters = true;
        if (mMobileAdsInit && mDAUInterstitialGamePlayConfig != null && mDAUInterstitialGamePlayListener != null && !stopLoadGameInter) {
            AdsLog.LogDByDebug("admob load start inter5");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdsNetController.getInstance().addTimeTask("admobInter5", new AdsNetController.TimeDownCallback() {
                        @Override
                        public void taskTimeDown() {
                            AdsLog.LogDByDebug("net controller time down : admobInter5");
                            if (mDAUInterstitialGamePlayConfig != null && mDAUInterstitialGamePlayListener != null && !stopLoadGameInter) {
                                InterstitialAd.load(mContext, mGamePlayInterPid, getRequestWithBundle(mContext, mDAUInterstitialGamePlayConfig), mGamePlayInterAdLoadListener);
                                interGamePlayStartTime = System.currentTimeMillis();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void loadInsertVideo() {
        needLoadInterVideo = true;
        // This slot checks no stop flag, and its request is built with getRequest from the unit id
        // rather than from the config.
        if (mMobileAdsInit && mDAUInsertVideoConfig != null && mDAUInsertVideoListener != null) {
            AdsLog.LogDByDebug("admob load start InsertVideo");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdsNetController.getInstance().addTimeTask("admobInterVideo", new AdsNetController.TimeDownCallback() {
                        @Override
                        public void taskTimeDown() {
                            AdsLog.LogDByDebug("net controller time down : admobInterVideo");
                            if (mDAUInsertVideoConfig != null && mDAUInsertVideoListener != null) {
                                RewardedInterstitialAd.load(mContext, mInsertVideoIds, getRequest(mContext, mInsertVideoIds), insertVideoLoadCallback);
                                videoInterStartTime = System.currentTimeMillis();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void loadInterstitial() {
        needLoadInters = true;
        if (mMobileAdsInit && mDAUInterstitialConfig != null && mDAUInterstitialListener != null && !stopLoadInter) {
            AdsLog.LogDByDebug("admob load start inter");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdsNetController.getInstance().addTimeTask("admobInter", new AdsNetController.TimeDownCallback() {
                        @Override
                        public void taskTimeDown() {
                            AdsLog.LogDByDebug("net controller time down : admobInter");
                            if (mDAUInterstitialConfig != null && mDAUInterstitialListener != null && !stopLoadInter) {
                                InterstitialAd.load(mContext, mInterPid, getRequestWithBundle(mContext, mDAUInterstitialConfig), mInterAdLoadListener);
                                interStartTime = System.currentTimeMillis();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void loadVideo() {
        needLoadVideo = true;
        if (mMobileAdsInit && mDAUVideoConfig != null && mDAUVideoListener != null && !stopLoadVideo) {
            AdsLog.LogDByDebug("admob load start video");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdsNetController.getInstance().addTimeTask("admobVideo", new AdsNetController.TimeDownCallback() {
                        @Override
                        public void taskTimeDown() {
                            AdsLog.LogDByDebug("net controller time down : admobVideo");
                            if (mDAUVideoConfig != null && mDAUVideoListener != null && !stopLoadVideo) {
                                RewardedAd.load(mContext, mVideoIds, getRequestWithBundle(mContext, mDAUVideoConfig), videoLoadCallback);
                                videoStartTime = System.currentTimeMillis();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void pause(Context activity) {
        // bannerPause only sets the paused flag; the AdView itself is paused only while the game
        // is showing a banner.
        bannerPause();
        if (mGameShowBanner) {
            if (mBanner != null) {
                mBanner.pause();
            }
        }
    }

    @Override
    public void reSetConfig(Map<String, AdzConfig2> adzConfigs) {
        // Runs the base reset first, then each slot in a fixed order: the three banners, the two
        // interstitials, then the three rewarded slots.
        super.reSetConfig(adzConfigs);
        reSetBannerConfig();
        reSetCollaspBannerConfig();
        reSetBanner3Config();
        reSetInterstitialConfig();
        reSetGamePlayInterstitialConfig();
        reSetVideoConfig();
        reSetInsertVideoConfig();
        reSetCustomVideoConfig();
    }
    //自定义视频
    public void reSetCustomVideoConfig() {
        // Slot 2 of the video configs. Staying on union type 1 clears the stop flag and replaces
        // the config; leaving it sets the flag and clears needLoadCustomVideo, while an already
        // loaded ad stays showable.
        BannerAdzConfig bannerAdzConfig = com.jh.sdk.AdsController.getInstance().getVideoConfig(com.jh.configmanager.AdConfigLoader.ADS_TYPE_VIDEO, 2);
        if (bannerAdzConfig != null && bannerAdzConfig.adzUnionType == 1) {
            stopLoadCusVideo = false;
            mDAUCustomVideoConfig = bannerAdzConfig;
            AdmobInitManager.getInstance().initSDK(mContext, "", new AppBaseInitManager.OnInitListener() {
                @Override
                public void onInitSucceed(Object data) {
                    mMobileAdsInit = true;
                    if (isEnterGame) {
                        loadCustomVideo();
                    }
                }
                @Override
                public void onInitFail(Object data) {

                }
            });
        } else {
            stopLoadCusVideo = true;

            needLoadCustomVideo = false;
        }
    }
    public void reSetGamePlayInterstitialConfig() {
        // Slot 3 of the interstitial configs. Dropping it also removes any pending failure retry
        // from mHandler.
        SplashAdzConfig intersAdzConfig = com.jh.sdk.AdsController.getInstance().getIntersConfig(com.jh.configmanager.AdConfigLoader.ADS_TYPE_INTERS, 3);
        if (intersAdzConfig != null && intersAdzConfig.adzUnionType == 1) {
            stopLoadGameInter = false;
            mDAUInterstitialGamePlayConfig = intersAdzConfig;
            AdmobInitManager.getInstance().initSDK(mContext, "", new AppBaseInitManager.OnInitListener() {
                @Override
                public void onInitSucceed(Object data) {
                    mMobileAdsInit = true;
                    if (isEnterGame) {
                        loadGamePlayInterstitial();
                    }
                }
                @Override
                public void onInitFail(Object data) {
                }
            });

        } else {
            stopLoadGameInter = true;
            if (mHandler != null) {
                mHandler.removeCallbacks(InterTimeDownRunnableGamePlay);
            }

            needLoadGameInters = false;
        }
    }

    public void reSetInsertVideoConfig() {
        // Acts only after init and with a listener. Configs are compared by reference, so a new
        // object with equal content still triggers initInsertVideo, which refreshes the pid and
        // clears the ready flag.
        if (mMobileAdsInit&&mDAUInsertVideoConfig != null && mDAUInsertVideoListener != null) {
            BannerAdzConfig bannerAdzConfig = com.jh.sdk.AdsController.getInstance().getVideoConfig(com.jh.configmanager.AdConfigLoader.ADS_TYPE_VIDEO, 1);
            if (bannerAdzConfig != null && bannerAdzConfig.adzUnionType == 1) {
                if (mDAUInsertVideoConfig != bannerAdzConfig) {
                    AdsLog.LogDByDebug("Admob reSetInsertVideoConfig ");
                    mDAUInsertVideoConfig = bannerAdzConfig;
                    initInsertVideo(mDAUInsertVideoConfig,mContext,mDAUInsertVideoListener);
                }
            }
        }
    }

    public void reSetInterstitialConfig() {
        // Slot 0 of the interstitial configs, handled the same way as
        // reSetGamePlayInterstitialConfig.
        SplashAdzConfig splashAdzConfig = com.jh.sdk.AdsController.getInstance().getIntersConfig(com.jh.configmanager.AdConfigLoader.ADS_TYPE_INTERS,0);
        if (splashAdzConfig != null&&splashAdzConfig.adzUnionType==1) {
            //打开显示Inter
            stopLoadInter = false;
            mDAUInterstitialConfig = splashAdzConfig;
            AdmobInitManager.getInstance().initSDK(mContext,"", new AppBaseInitManager.OnInitListener() {
                @Override
                public void onInitSucceed(Object data) {
                    mMobileAdsInit = true;
                    if(isEnterGame){
                        loadInterstitial();
                    }
                }
                @Override
                public void onInitFail(Object data) {

                }
            });
        } else {
            //关闭显示Inter
            stopLoadInter = true;
            if (mHandler != null) {
                mHandler.removeCallbacks(InterTimeDownRunnable);
            }

            needLoadInters = false;
        }
    }

    public void reSetVideoConfig() {
        // Slot 0 of the video configs. After a drop, pending retries still run loadVideo, which
        // finds the stop flag and sends nothing.
        BannerAdzConfig bannerAdzConfig = com.jh.sdk.AdsController.getInstance().getVideoConfig(com.jh.configmanager.AdConfigLoader.ADS_TYPE_VIDEO, 0);
        if (bannerAdzConfig != null&&bannerAdzConfig.adzUnionType==1) {
            //打开显示Video
            stopLoadVideo = false;
            mDAUVideoConfig = bannerAdzConfig;
            AdmobInitManager.getInstance().initSDK(mContext,"", new AppBaseInitManager.OnInitListener() {
                @Override
                public void onInitSucceed(Object data) {
                    mMobileAdsInit = true;
                    if(isEnterGame){

                        loadVideo();
                    }
                }
                @Override
                public void onInitFail(Object data) {
                }

            });
        } else {
            //关闭显示Video
            stopLoadVideo = true;

            needLoadVideo = false;
        }
    }

    // ---- from AdmobAdsManager.8.java ----

    protected void reportClickAd(AdzConfig2 config) {
        // No entry means no show report has been sent for this adzName, so the click is not
        // reported at all.
        if (!clickMap.containsKey(config.adzName)) {
            return;
        }

        // A repeated click after the first only sends the click event with reClick 1.
        if (clickMap.get(config.adzName)) {
            adsOnNewEvent(3, config, 1);
            return;
        }

        // The first click after a show sends the full report, upType 4, to both channels, marks
        // the name as clicked and calls UserApp.setAllowShowInter(false).
        clickMap.put(config.adzName, true);
        HashMap<String, Object> params = getReportMap(config);
        String bannerPosStr = "";
        // Banner clicks add the touch position from getBannerClickPos to both the query string and
        // the map.
        if (config.adzType == AdConfigLoader.ADS_TYPE_BANNER) {
            bannerPosStr = "&pos=" + getBannerClickPos();
            params.put("pos", getBannerClickPos());
        }
        // The query string is built from a second fresh map, so the pos key put into params above
        // reaches it only through bannerPosStr.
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
        if (config.adzType == AdConfigLoader.ADS_TYPE_INTERS) {
            handleAdsLevel(UserApp.curApp(), "inters_click_level");
        }
        // Then the click event and the click counter, index 3 in setAdmobNumCount's key.
        adsOnNewEvent(3, config);
        setAdmobNumCount(config.adzName, 4);
    }

    @Override
    public void reportCustomVideoClick() {
        // These rewarded-slot hooks do nothing until the slot has a config; click, back and
        // request go out as upType 12, 6 and 5.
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
        // Sent as upType 13 with the duration in seconds; the rewarded close paths use it too,
        // through reportVideoCloseTime.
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
        // The query string carries the price text as given, while the map gets
        // PriceFormatter.parsePrice of it; priceType is whatever the caller passes, 1 from every
        // caller in this class.
        String param = SdkReporter.getInstance().getParam(getReportMap(config))
                + "&showPrice=" + priceValue + "&priceType=" + currencyUnits + "&upType=22"
                + SdkReporter.getInstance().getGameValueParam(config.adzCode);
        SdkReporter.getInstance().reportSever(param);
        /*
        上报事件服务器
         */
        HashMap<String, Object> params = getReportMap(config);
        params.put("showPrice", PriceFormatter.parsePrice(priceValue));
        params.put("priceType", currencyUnits);
        params.put("upType", 22);
        params.putAll(EventReporter.getInstance().getGameValueParam(config.adzCode));
        EventReporter.getInstance().reportEventSever(params);
    }

    protected void reportRequestAd(AdzConfig2 config) {
        // Sends upType 1 and counts a request under index 0.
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
        // The upType 23 report stays off unless the online switch REPORT_REQUEST_AD_FAIL reads as
        // true; the error event below depends only on real-time mode.
        boolean reportFail = PriceFormatter.toBoolean(BaseActivityHelper.getOnlineConfigParams("REPORT_REQUEST_AD_FAIL"), false);
        if (reportFail) {
            String param = SdkReporter.getInstance().getParam(getReportMap(config))
                    + "&upType=23";
            // Elapsed seconds, with a start in the future reported as -1 and anything above 300
            // capped. Example: a start 12 400 ms ago gives "12.4".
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
        // Fill time is sent only when it is nonzero, clamped like the failure time. Example: 2 500
        // ms gives "2.5". The count goes under index 1.
        long currentTime = System.currentTimeMillis();
        double fillTime = currentTime - startTime;
        String param = SdkReporter.getInstance().getParam(getReportMap(config))
                + "&upType=2";
        /*
        上报事件服务器
         */
        HashMap<String, Object> params = getReportMap(config);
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
        // Only the 300 s cap applies here; a start time in the future gives a negative backTime.
        // Example: a start 400 000 ms ago gives "300.0".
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
        // Clamped to -1 below zero and 300 above. Example: 1 200 ms gives "1.2".
        double fillTime = (System.currentTimeMillis() - startRequest) / 1000;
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
        // Marks the name as shown and not yet clicked, which enables one full click report, and
        // arms the completion report.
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
        // Show reports use EventReporter's real-time method, unlike the other reports here.
        EventReporter.getInstance().reportEventSeverRealTime(params);

        // Interstitials bump inters_show_level. Banners send no extra event; interstitials and
        // adzCodes starting with SPLASH2 send insert_show, and all other types the ad show event.
        if (config.adzType == AdConfigLoader.ADS_TYPE_INTERS) {
            handleAdsLevel(UserApp.curApp(), "inters_show_level");
        }
        if (config.adzType != AdConfigLoader.ADS_TYPE_BANNER) {
            if (config.adzType == AdConfigLoader.ADS_TYPE_INTERS ||
                    (!TextUtils.isEmpty(config.adzCode) && config.adzCode.startsWith("SPLASH2"))) {
                adsOnInsertShowNewEvent(config);
            } else {
                adsOnAdShowNewEvent(config);
            }
        }
        // Counted under index 2.
        setAdmobNumCount(config.adzName, 3);
    }


    @Override
    public void reportVideoRequest() {
        AdzConfig2 config = this.mDAUVideoConfig;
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

    protected void reportVideoCompleted(AdzConfig2 config) {
        // Reports once per show: the flag from reportShowAd is consumed here. Completed rewarded
        // videos of ADS_TYPE_VIDEO also bump video_click_level, and the event goes out as index 5.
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
        if (config.adzType == AdConfigLoader.ADS_TYPE_VIDEO) {
            handleAdsLevel(UserApp.curApp(), "video_click_level");
        }
        adsOnNewEvent(5, config);
    }

    @Override
    public void resume(Context context) {
        // Clears the paused flag and, when the game is showing a banner, restarts rotation in
        // custom-refresh mode and resumes the AdView.
        isBannerPausedOrDestroy = false;
        if (mGameShowBanner && mBanner != null) {
            if (isBannerCustomRefresh) {
                bannerResume();
            }
            mBanner.resume();
        }
    }

    @Override
    public void setBannerDstY(int dstY) {
        // Zero and negative values store 0.
        if (dstY > 0) {
            mBannerDstY = dstY;
        } else {
            mBannerDstY = 0;
        }
    }

    /**
     * 展示Banner扩展接口
     */
    @Override
    public void showBanner(int adPos, boolean isHighmemorySdk, int dstY) {
        // Re-attaches the container before delegating, so it is placed even if the banner is not
        // loaded yet.
        isHighMemorySDK = isHighmemorySdk;
        isBannerPausedOrDestroy = false;
        resetBannerAdView();
        showBanner(adPos);
    }

    @Override
    public void showBanner3(int adPos, boolean isHighmemorySdk, int dstY) {
        // Clears mGameShowBanner so a normal banner finishing its load does not show itself over
        // banner3.
        showBanner3 = true;
        isHighMemorySDK = isHighmemorySdk;
        mAdPos = adPos;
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
        // Only after the loaded, view and PlayNumCounter checks pass is the shared container reset
        // and banner3 laid out.
        resetBannerAdView();
        showBanner3Layout();
    }

    @Override
    public void showCollaspBanner(int adPos, boolean isHighmemorySdk, int dstY) {
        // Every early return below tells collaspBannerShowListener, so a caller waiting for a
        // result always hears back.
        showBanner3 = false;
        isHighMemorySDK = isHighmemorySdk;
        mAdPos = adPos;
        mGameShowBanner = false;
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

    @Override
    public void showGamePlayInterstitial(final String scene) {
        // Returns silently within 2000 ms of either interstitial's close.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mIntersCloseTime) < 2000) {
            return;
        }
        if (mDAUInterstitialGamePlayConfig == null) {
            return;
        }
        // The platform request, upType 5, is reported on every call that passes the guards, loaded
        // or not.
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
            // The latch is cleared before show, so this show's close runs once.
            isGamePlayInterClose = false;
            // Timeout message 10 is armed before show and removed by onAdShowedFullScreenContent
            // for direct fills.
            postShowTimeout(10, mGamePlayIntersLoadName, mDAUInterstitialGamePlayConfig);
            mInterstitialAdGamePlay.show((Activity) mContext);
            // Cleared after show so the same ad is not shown twice; the next one comes from the
            // reload after close.
            mInterGamePlayload = false;
        } else {
            AdsLog.LogDByDebug(
                    "admob The Game Play interstitial wasn't loaded yet. isInterWaitLoad : " + isInterGamePlayWaitLoad);
            // Without a loaded ad, a waiting failure retry is run at once.
            if (isInterGamePlayWaitLoad) {
                mHandler.removeCallbacks(InterTimeDownRunnableGamePlay);
                mHandler.postDelayed(InterTimeDownRunnableGamePlay, 0);
            }
        }
    }

    @Override
    public void showCustomVideo() {
        // Without a loaded ad the listener gets a failed-load call instead of a show.
        if (mCustomVideoAd == null || !mCustomVideoLoaded) {
            if (mDAUCustomVideoListener != null) {
                mDAUCustomVideoListener.onVideoAdFailedToLoad("播放失败");
            }
        } else {
            // The context must be an Activity that is not finishing; otherwise nothing happens and
            // the listener is not told.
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
                            // The completion report needs a direct fill; the listener hears
                            // completion and reward either way, with the reward type from the
                            // RewardItem.
                            if (mCustomVideoComplete && TextUtils.equals(mCustomVideoLoadName, ADMOB_ADAPTER_NAME)) {
                                reportVideoCompleted(mDAUCustomVideoConfig);
                            }
                            mDAUCustomVideoListener.onVideoRewarded(rewardItem.getType());
                        }
                    });
                    // Cleared right after show is requested, so isCustomVideoReady turns false
                    // while the ad is up.
                    mCustomVideoLoaded = false;
                }
            });
        }
    }

    // ---- from AdmobAdsManager.9.java ----
    Runnable pendingRunnable;
    Runnable scheduledRunnable;

    @Override
    public boolean showHotSplash() {
        // Reports the platform request first, then shows; timeout message 14 is armed only when
        // AdmobAppOpenAdManager reports a show.
        reportPlatformRequest(mDAUSplashconfig);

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
        // Reported on every call that passes the guards, loaded or not.
        reportPlatformRequest(mDAUInterstitialConfig);
        if (mInterload && mInterstitialAd != null) {
            AdsLog.LogDByDebug("mInterstitialAd show");
            getFullScreenView().addFullScreenView(new FullScreenViewUtil.OnTouchCloseAdListener() {
                @Override
                public void onTouchCloseAd() {
                    closeInter();
                }
            });
            isInterClose = false;
            // Timeout message 6 is armed only for direct fills and is removed by the open
            // callback.
            postShowTimeout(6, mIntersLoadName, mDAUInterstitialConfig);
            mInterstitialAd.show((Activity) mContext);
            mInterload = false;
        } else {
            AdsLog.LogDByDebug("admob The interstitial wasn't loaded yet. isInterWaitLoad : " + isInterWaitLoad);
            // A waiting failure retry is moved up to run at once.
            if (isInterWaitLoad) {
                mHandler.removeCallbacks(InterTimeDownRunnable);
                mHandler.postDelayed(InterTimeDownRunnable, 0);
            }
        }
    }

    @Override
    public void startRquestAds(Context c) {
        // Replaces the main handler and timeout handler on each call; anything already posted
        // through the old handlers still runs, but removeCallbacks on the new ones cannot cancel
        // it.
        AdsLog.LogDByDebug("DAUAdsManagerAdmob startRquestAds");
        mContext = c;
        mHandler = new Handler(Looper.getMainLooper());
        mShowTimeoutHandler = new TimeoutHandler();
        ErrorMsgManager.getInstance().init();
    }

    public void adsOnNewEvent(int i, AdzConfig2 adzConfig, int reClick) {
        HashMap<String, Object> params = createBaseNewEvent(adzConfig);
        params.put("jhsdk", "admob");

        // Click events, index 3, get reClick, the creative id and game value params; every other
        // event gets the common params instead.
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
        mAdPos = adPos;
        // Set before the loaded check, so a banner still loading shows itself from onAdLoaded when
        // it arrives.
        mGameShowBanner = true;

        if (!mBannerLoaded) {
            AdsLog.LogDByDebug("Admob banner没有loaded，延迟显示");
            return;
        }

        if (mBanner == null) {
            AdsLog.LogE("No init Banner");
            return;
        }
        // PlayNumCounter can refuse the show when the config's request limit is reached.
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
        // Builds the game-play interstitial's load callback, capturing the given listener for all
        // later events of each loaded ad.
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                if (mHandler != null) {
                    // Any result cancels a pending failure retry, so a load that returns early
                    // does not leave a second request waiting.
                    mHandler.removeCallbacks(InterTimeDownRunnableGamePlay);
                }
                mInterstitialAdGamePlay = interstitialAd;
                mGamePlayIntersLoadName = "";
                if (mInterstitialAdGamePlay.getResponseInfo() != null) {
                    mGamePlayIntersLoadName = mInterstitialAdGamePlay.getResponseInfo().getMediationAdapterClassName();
                    creativeIdMap.put(mDAUInterstitialGamePlayConfig, mInterstitialAdGamePlay.getResponseInfo().getResponseId());
                }
                AdsLog.LogDByDebug("Admob GamePlayInterstitial Loaded name : " + mGamePlayIntersLoadName);
                // The ready flag is set before the listener runs, so isGamePlayInterstitialReady
                // is true inside onReceiveAdSuccess.
                mInterGamePlayload = true;

                listener.onReceiveAdSuccess();

                reportRotaRequestAdSuccess(mDAUInterstitialGamePlayConfig,interGamePlayStartTime);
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
                            double revenue = adValue.getValueMicros() / 1000000.0;
                            AdsRevenueReporter.AdsRevenueBean revenueBean = new AdsRevenueReporter.AdsRevenueBean(revenue, platformId, mDAUInterstitialGamePlayConfig.adzCode, mGamePlayIntersLoadName);
                            revenueBean.setPrecisionType(adValue.getPrecisionType());
                            if (TextUtils.equals(mGamePlayIntersLoadName, ADMOB_ADAPTER_NAME)) {
                                revenueBean.setCreativeId(getCreative(mDAUInterstitialGamePlayConfig));
                            }
                            boolean revenuePriceSwitch = AdsRevenueReporter.getInstance().canReportAdmobPurchase(revenueBean);
                            if (!revenuePriceSwitch) {
                                return;
                            }
                            if (adValue.getValueMicros() <= 0) {
                                return;
                            }
                            AdsManager.getInstance().ecpmCallBack(mDAUInterstitialGamePlayConfig.adzType,
                                    PriceFormatter.toValue(adValue.getValueMicros(), 0.0) / 1000000.0);
                            String price = PriceFormatter.formatPrice(adValue.getValueMicros());

                            if (TextUtils.equals(mGamePlayIntersLoadName, ADMOB_ADAPTER_NAME)) {
                                reportPrice(mDAUInterstitialGamePlayConfig, price, 1);
                            } else {
                                String pkShowId = ReportManager.getInstance().getShowIdValue(mDAUInterstitialGamePlayConfig.adzName);
                                if (!TextUtils.isEmpty(pkShowId)) {
                                    ReportManager.getInstance().reportPrice(pkShowId, price, mDAUInterstitialGamePlayConfig.spaceTime);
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
                            // Open time is kept in epoch seconds for the close report.
                            gamePlayIntersShowTime = System.currentTimeMillis()/1000;
                            reportShowAd(mDAUInterstitialGamePlayConfig);
                            removeShowTimeout(10);
                        }
                        // Platform back, upType 6, is sent for every fill.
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

                // Queues a retry DELAY_TIME out unless stopLoadGameInter is set.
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
        // The splash fill timer restarts before the load.
        splashStartTime = System.currentTimeMillis();
        // A false return from loadSplash goes straight to the listener as a failure; otherwise
        // results come through appOpenSplashListener.
        boolean load = AdmobAppOpenAdManager.getInstance().loadSplash(mDAUSplashconfig.spaceTime);
        if (!load) {
            if (mDAUSplashListener != null) {
                mDAUSplashListener.onReceiveAdFailed("show splash error");
            }
        }
    }

    // 激励视频广告
    @Override
    public void showVideo(String hostActivity) {
        // Without a loaded ad the listener gets a failed-load call; with one, a missing or
        // finishing Activity returns without telling it.
        if (mVideoAd != null && mVideoLoaded) {
            if (mContext == null) {
                return;
            }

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
                    // Close latch cleared and timeout message 1 armed before show.
                    isVideoClose = false;
                    postShowTimeout(1, mVideoLoadName, mDAUVideoConfig);

                    mVideoAd.show((Activity) mContext, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            AdsLog.LogDByDebug("admob onUserEarnedReward");
                            mVideoComplete = true;
                            mDAUVideoListener.onVideoCompleted();
                            if (mVideoComplete && TextUtils.equals(mVideoLoadName, ADMOB_ADAPTER_NAME)) {
                                reportVideoCompleted(mDAUVideoConfig);
                            }

                            mDAUVideoListener.onVideoRewarded(rewardItem.getType());
                        }
                    });
                    // Cleared right after show is requested, so isVideoReady turns false while the
                    // ad plays; closeVideo starts the next load.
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
        // Same flow as showVideo for the rewarded interstitial, using timeout message 2 and
        // closeInsertVideo.
        if (mInsertVideoAd != null && mInsertVideoLoaded) {
            if (mContext == null) {
                return;
            }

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
                    postShowTimeout(2, mInsertVideoLoadName, mDAUInsertVideoConfig);
                    mInsertVideoAd.show((Activity) mContext, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            AdsLog.LogDByDebug("admob InsertVideo onUserEarnedReward");
                            mInsertVideoComplete = true;
                            mDAUInsertVideoListener.onVideoCompleted();
                            if (mInsertVideoComplete && TextUtils.equals(mInsertVideoLoadName, ADMOB_ADAPTER_NAME)) {
                                reportVideoCompleted(mDAUInsertVideoConfig);
                            }
                            mDAUInsertVideoListener.onVideoRewarded(rewardItem.getType());
                        }
                    });
                    mInsertVideoLoaded = false;
                }
            });
        } else {
            if (mDAUInsertVideoListener != null) {
                mDAUInsertVideoListener.onVideoAdFailedToLoad("播放失败");
            }
        }
    }

    // ---- from AdmobAdsManager.10.java ----


    private InterstitialAdLoadCallback addInterAdLoadListener(InterstitialAdListener2 listener) {

        // Builds the regular interstitial's load callback, with the same reporting and revenue
        // pattern as the game-play one but timed against interStartTime and using timeout message
        // 6.
        InterstitialAdLoadCallback interAdLoadCallBack = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // A result of either kind cancels a pending failure retry.
                if (mHandler != null) {
                    mHandler.removeCallbacks(InterTimeDownRunnable);
                }

                mInterstitialAd = interstitialAd;
                mIntersLoadName = "";
                if (mInterstitialAd.getResponseInfo() != null) {
                    mIntersLoadName = mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
                    creativeIdMap.put(mDAUInterstitialConfig, mInterstitialAd.getResponseInfo().getResponseId());
                }
                AdsLog.LogDByDebug("Admob Interstitial Loaded name : " + mIntersLoadName);
                mInterload = true;
                listener.onReceiveAdSuccess();

                reportRotaRequestAdSuccess(mDAUInterstitialConfig, interStartTime);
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
                            AdsRevenueReporter.AdsRevenueBean adsRevenueBean = new AdsRevenueReporter.AdsRevenueBean(adValue.getValueMicros() / 1000000.0, platformId, mDAUInterstitialConfig.adzCode, mIntersLoadName);
                            adsRevenueBean.setPrecisionType(adValue.getPrecisionType());
                            if (TextUtils.equals(mIntersLoadName, ADMOB_ADAPTER_NAME)) {
                                adsRevenueBean.setCreativeId(getCreative(mDAUInterstitialConfig));
                            }
                            if (!AdsRevenueReporter.getInstance().canReportAdmobPurchase(adsRevenueBean)) {
                                return;
                            }

                            if (adValue.getValueMicros() <= 0) {
                                return;
                            }
                            AdsManager.getInstance().ecpmCallBack(mDAUInterstitialConfig.adzType, PriceFormatter.toDouble(adValue.getValueMicros(), 0.0) / 1000000.0);
                            String mPriceValue = PriceFormatter.formatPrice(adValue.getValueMicros());
                            if (TextUtils.equals(mIntersLoadName, ADMOB_ADAPTER_NAME)) {
                                reportPrice(mDAUInterstitialConfig, mPriceValue, 1);
                            } else {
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
                            // Open time in epoch seconds for closeInter's duration report.
                            intersShowTime = System.currentTimeMillis() / 1000;
                            reportShowAd(mDAUInterstitialConfig);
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

                reportRequestAd(mDAUInterstitialConfig);
                reportRotaRequestAd(mDAUInterstitialConfig);

                reportRotaRequestAdFail(mDAUInterstitialConfig, interStartTime);
                reportRequestAdError(mDAUInterstitialConfig, loadAdError.getCode(), loadAdError.getMessage(), interStartTime);

                // Queues a retry DELAY_TIME out and sets isInterWaitLoad, unless stopLoadInter is
                // set.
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

    @Override
    public boolean isInterstitialReady(String showPage) {
        // The page argument is ignored; readiness is the slot's single loaded flag.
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
        // Opens the AdMob ad inspector on the application context; a closing error is only logged.
        MobileAds.openAdInspector(UserAppHelper.curApp(), new OnAdInspectorClosedListener() {
            @Override
            public void onAdInspectorClosed(@Nullable AdInspectorError adInspectorError) {
                AdsLog.LogDByDebug("AdmobManager onAdInspectorClosed  error  " + adInspectorError);
            }
        });
    }

    private void reloadInsertVideoDelay(long delay) {
        // Goes back through loadInsertVideo, so the init, config and listener checks apply again
        // when the delay ends.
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
        // Passes no extras and the caller's placement string.
        return AdmobManager.getInstance().getRequest(context, null, placement);
    }

    private AdRequest getRequestWithBundle(Context context, AdzConfig2 adzConfig) {
        // Passes the config's full spaceTime string as placement, not the pid parsed from it.
        return AdmobManager.getInstance().getRequestWithBundle(context, null, adzConfig, adzConfig.spaceTime);
    }


    public void reportPlatformRequest(AdzConfig2 adzCode) {
        // Each of these wrappers sends one upType through reportAdsUpEvent: platform request 5,
        // rotation request 7, request time-out 10, platform click 12, platform back 6, show
        // time-out 24.
        reportAdsUpEvent(adzCode, 5);
    }

    public void reportRotaRequestAd(AdzConfig2 adzCode) {
        reportAdsUpEvent(adzCode, 7);
    }

    public void reportReqOutAdFail(AdzConfig2 adzConfig) {
        reportAdsUpEvent(adzConfig, 10);
    }

    public void reportPlatformClick(AdzConfig2 adzCode) {
        reportAdsUpEvent(adzCode, 12);
    }

    public void reportPlatformBack(AdzConfig2 adzCode) {
        reportAdsUpEvent(adzCode, 6);
    }

    public void reportShowAdAdError(AdzConfig2 adzCode, int errorCode, String errorMessage) {
        // Show errors only go out as new event index 7, not through the two report channels.
        adsOnNewEventError(7, adzCode, errorCode, errorMessage);
    }


    private void reportShowTimeOut(AdzConfig2 adzCode) {
        reportAdsUpEvent(adzCode, 24);
    }

    /**
     * Only sets the flag; the AdView is paused separately by the callers.
     */
    private void bannerPause() {
        isBannerPausedOrDestroy = true;
    }

    private void bannerResume() {
        // Does not clear isBannerPausedOrDestroy; resume and the three-argument showBanner do
        // that.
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

    @Override
    public void setCollaspBannerShowListener(CollaspBannerListener listener) {
        this.collaspBannerShowListener = listener;
    }

    private void setVideoShowTime() {
        // Epoch seconds, matching the seconds used by reportVideoCloseTime.
        videoShowTime = System.currentTimeMillis() / 1000;

    }

    /**
     * Delivers show-timeout messages on the main looper. The message what is the slot: 1 video, 2
     * rewarded interstitial, 3 custom video, 6 interstitial, 10 game-play interstitial, 14 splash.
     */
    class TimeoutHandler extends Handler {
        public TimeoutHandler() {
            super(Looper.getMainLooper());
        }

        private void notifyShowTimeout(AdzConfig2 config) {
            // A slot without a config is skipped; otherwise both the timeout event and the upType
            // 24 report go out.
            if (config != null) {
                adsOnNewEvent(AdsEventType.showTimeout, config);
                reportShowTimeOut(config);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other what value is ignored.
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
