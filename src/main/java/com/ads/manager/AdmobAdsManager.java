package com.ads.manager;

import listener.BannerAdListener2;
import listener.CollaspBannerListener;
import listener.InterstitialAdListener2;
import listener.SplashListener;
import listener.VideoAdListener;

import config.AdzConfig;
import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.SplashAdzConfig;
import config.VideoAdzConfig;
import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.jh.adapters.AdmobAppOpenAdManager;
import com.ads.utils.FullScreenViewUtil;
import com.jh.view.BannerContainer;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// Manages AdMob ad loading, display and timing.
public class AdmobAdsManager extends BaseAdsManager {

    private Context mContext;

    private Timer mTimer;
    private TimerTask mTimerTask;

    private long mIntersCloseTime;

    private String mVideoIds;

    private String mBannerAdzId, mBanner3LoadName;

    private String mInterPid;

    private boolean isHighMemorySDK = false;

    private AdView mBanner = null, mCollaspBanner = null, mBanner3 = null;

    private boolean mBannerLoaded = false, mCollaspBannerLoaded = false, mBanner3Loaded = false,
            mGameShowBanner = false, isBannerHasResult = false, isBannerCustomRefresh = false,
            isTimeOut = false, mHasBannerClick = false, mHasCollaspBannerClick = false, mHasBanner3Click = false,
            mMobileAdsInit = false;

    /**
     * DELAY_TIME is 30 * 1000 = 30000, and downNumber starts at 5.
     */
    private int mBannerHeight, mBannerDstY, downNumber = 5, DELAY_TIME = 30 * 1000;
    private Handler mHandler;

    private boolean mInsertVideoComplete = false, mInsertVideoLoaded = false, mCustomVideoLoaded = false, mCustomVideoComplete = false;

    private boolean mVideoComplete = false;

    private boolean mVideoLoaded = false;

    private boolean isInsertVideoClose = false;

    private boolean isVideoClose = false;

    private boolean isCustomVideoClose = false;

    private boolean isInterClose = false;

    private boolean isGamePlayInterClose = false;

    private ShowTimeoutHandler mShowTimeoutHandler;

    private RelativeLayout bottomContainer, parentLayout;

    private BannerContainer mBannerCantiner;

    private CollaspBannerListener collaspBannerShowListener;

    protected boolean canReportVideoCompleted = false;

    private boolean stopLoadInter, stopLoadVideo, stopLoadGameInter, stopLoadCusVideo;

    private boolean isEnterGame;

    // constants
    private static volatile AdmobAdsManager instance;

    /**
     * These statics are not final, so any change is shared by every instance of the class.
     */
    private static String ADMOB_ADAPTER_NAME = "com.google.ads.mediation.admob.AdMobAdapter";
    private static int platformId = 108;
    private static int mAdPos;
    /**
     * 3 * 1000 gives 3000.
     */
    private static int TIME_OUT = 3 * 1000;
    /**
     * Left without an initializer, so it holds 0, which keeps the three rotation types at 0, 1 and
     * 2.
     */
    private static int BANNER_ROTATION_TYPE_NORMAL;
    private static int BANNER_ROTATION_TYPE_LOADING = 1;
    private static int BANNER_ROTATION_TYPE_OVER = 2;
    /**
     * 60 * 60 gives 3600, a count of seconds, whereas TIME_OUT and DELAY_TIME are built from a
     * factor of 1000.
     */
    private static long ONE_HOUR_TIME = 60 * 60;
    /**
     * Stays null until something assigns it.
     */
    public static String TestDevicesId;

    private boolean showBanner3;

    private BannerAdListener2 mDAUBannerListener, mDAUCollaspBannerListener, mDAUBanner3Listener;
    private InterstitialAdListener2 mDAUInterstitialListener, mDAUInterstitialGamePlayListener;
    private VideoAdListener mDAUVideoListener, mDAUInsertVideoListener, mDAUCustomVideoListener;

    private SplashListener mDAUSplashListener;
    private SplashAdzConfig mDAUSplashconfig;

    private BannerAdzConfig mDAUBannerConfig, mDAUCollaspBannerConfig, mDAUBanner3Config;
    private VideoAdzConfig mDAUVideoConfig, mDAUCustomVideoConfig, mDAUInsertVideoConfig;
    private InterstitialAdzConfig mDAUInterstitialConfig, mDAUInterstitialGamePlayConfig;

    /**
     * Both stay null until the first value is cached.
     */
    private String mCachedKey = null;
    private String mCachedValue = null;

    /**
     * get returns null for a key that is absent, so unboxing the result without a default throws
     * NullPointerException.
     */
    private Map<String, Boolean> clickMap = new HashMap<>();

    private FullScreenViewUtil fullScreenViewUtil = null;
    /**
     * Lookups go through AdzConfig's equals and hashCode, so a config that is equal but a
     * different object finds the same entry.
     */
    private HashMap<AdzConfig, String> creativeIdMap = new HashMap<>();

    // load start times per ad type, in milliseconds
    private double splashStartTime = System.currentTimeMillis();
    /**
     * Each initializer reads the clock separately, so these values can differ by a few
     * milliseconds at construction.
     */
    private double bannerStartTime = System.currentTimeMillis();
    private double collaspBannerStartTime = System.currentTimeMillis();
    private double banner3StartTime = System.currentTimeMillis();
    private double interStartTime = System.currentTimeMillis();
    private double interGamePlayStartTime = System.currentTimeMillis();
    private double videoStartTime = System.currentTimeMillis();
    private double videoInterStartTime = System.currentTimeMillis();
    private double customVideoStartTime = System.currentTimeMillis();
    /**
     * Being final, it must be assigned exactly once on every constructor path, and it cannot be
     * changed afterwards.
     */
    private final double limitTime;

    private long videoShowTime;
    private long bannerRefreshRateSec;

    private boolean isBannerPausedOrDestroy;
    private int bannerRotationType;
    private Runnable bannerLoadTask;
    private boolean needLoadBanner;
    private boolean needLoadCollaspBanner;
    private boolean needLoadBanner3;
    private boolean needLoadInters;
    private boolean needLoadGameInters;
    private boolean needLoadVideo;
    private boolean needLoadInterVideo;
    private boolean needLoadCustomVideo;

    AdmobAppOpenAdManager.AppOpenSplashListener appOpenSplashListener;
    private String[] collaspList;
    Runnable countDownRunnable;
    Runnable reloadRunnable;
    Runnable timeoutRunnable;

    private boolean isInterWaitLoad = false;
    private boolean isInterGamePlayWaitLoad = false;
    private InterstitialAdLoadCallback mInterAdLoadListener;
    private InterstitialAdLoadCallback mGamePlayInterAdLoadListener;

    private String mInterAdzId, mInterGamePlayAdzId;
    private boolean mInterload = false;
    private boolean mInterGamePlayload = false;
    private String mVideoAdzId, mInsertVideoAdzId, mCustomVideoAdzId;
    private String mBannerLoadName, mCollaspBannerLoadName, mIntersLoadName, mGamePlayIntersLoadName, mVideoLoadName, mInsertVideoLoadName, mCustomVideoLoadName;
    private String mGamePlayInterPid;
    /**
     * These start as empty strings, while mVideoIds starts as null, so a check written for one
     * case does not cover the other.
     */
    private String mInsertVideoIds = "";
    private String mCustomVideoIds = "";
    private InterstitialAd mInterstitialAd = null;
    private InterstitialAd mInterstitialAdGamePlay = null;
    private RewardedInterstitialAd mInsertVideoAd = null;
    private RewardedAd mVideoAd = null, mCustomVideoAd = null;

    RewardedAdLoadCallback mVideoAdLoadListener;
    RewardedInterstitialAdLoadCallback mInsertVideoAdLoadListener;
    RewardedAdLoadCallback mCustomVideoAdLoadListener;

    //定时相关
    private long intersShowTime = 0;
    private long gamePlayIntersShowTime = 0;

    private Runnable InterTimeDownRunnable;
    private Runnable InterTimeDownRunnableGamePlay;

    private int reloadCount;
    private int reloadInsertCount;
    private int reloadCustomCount;
    /**
     * Only the array references are final, so their elements can still be written.
     */
    private final int[] ads_clcik_nums;
    private final int[] ads_clcik_levels;


}
