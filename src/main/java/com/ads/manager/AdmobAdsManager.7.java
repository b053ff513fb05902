package com.ads.manager;
import adlistener.SplashListener;

import ads.config.model.AdzConfig2;
import ads.config.model.BannerAdzConfig;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.jh.adapters.AdmobAppOpenAdManager;
import com.jh.adapters.AdmobInitManager;
import com.jh.adapters.AppBaseInitManager;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsNetController;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class AdmobAdsManager extends BaseAdsManager {
    /**
     * This is read right after getAppIdPid returns true, in initVideo and initInterstitial. The
     * value left by that latest successful call is what gets copied into mVideoIds or mInterPid.
     */
    String adPid = null;
    
    
    //Interstitial
    private InterstitialAdLoadCallback mInterAdLoadListener;//广告请求监听类
    private String mInterPid;
    //Video
    private RewardedAd mVideoAd = null;
    private boolean mVideoLoaded = false;
    private String mVideoIds;
    //GamePlay自动弹出Inter
    private InterstitialAdLoadCallback mGamePlayInterAdLoadListener;//广告请求监听类
    private String mGamePlayInterPid;
    //InsertVideo
    private RewardedInterstitialAd mInsertVideoAd = null;
    private boolean mInsertVideoLoaded = false;
    private String mInsertVideoIds="";
    //CustomVideo
    private boolean mCustomVideoLoaded = false;
    private String mCustomVideoIds = "";
    private RewardedAd mCustomVideoAd = null;

    /**
     * These hold the time each load request was last issued, as a double of epoch milliseconds.
     * Before the first load they hold the construction time.
     */
    private double interStartTime = System.currentTimeMillis();
    private double interGamePlayStartTime = System.currentTimeMillis();
    private double videoStartTime = System.currentTimeMillis();
    private double videoInterStartTime = System.currentTimeMillis();
    private double customVideoStartTime = System.currentTimeMillis();

    /**
     * Each stop flag is set when reSet*Config finds that the placement no longer has adzUnionType
     * 1. The flag is checked before the load task is queued and again when it fires, so a task
     * queued before the switch never loads.
     */
    private boolean stopLoadInter, stopLoadVideo, stopLoadGameInter,stopLoadCusVideo;

    private boolean isEnterGame;//进入主场景
    /**
     * Each load method sets its flag first, before the readiness checks, so a request is recorded
     * even when it cannot run yet. The disabling branches of reSet*Config clear these flags.
     */
    private boolean needLoadInters, needLoadVideo, needLoadBanner, needLoadGameInters, needLoadInterVideo;
    private boolean needLoadCustomVideo;
    private boolean needLoadCollaspBanner, needLoadBanner3;

    //Collasp banner
    private AdView mCollaspBanner = null;
    private Runnable InterTimeDownRunnable;
    private Runnable InterTimeDownRunnableGamePlay;
    /**
     * This becomes true only inside an onInitSucceed callback and nothing here sets it back. Every
     * load method does nothing while it is false.
     */
    private boolean mMobileAdsInit = false;
    private InterstitialAdzConfig mDAUSplashconfig;
    private SplashAdzConfig mDAUInterstitialConfig;
    private adlistener.InterstitialAdListener2 mDAUInterstitialListener;
    private SplashAdzConfig mDAUInterstitialGamePlayConfig;
    private adlistener.InterstitialAdListener2 mDAUInterstitialGamePlayListener;
    private BannerAdzConfig mDAUVideoConfig;
    private adlistener.VideoAdListener mDAUVideoListener;
    private BannerAdzConfig mDAUInsertVideoConfig;
    private adlistener.VideoAdListener mDAUInsertVideoListener;
    private BannerAdzConfig mDAUCustomVideoConfig;
    private adlistener.VideoAdListener mDAUCustomVideoListener;
    private SplashListener mDAUSplashListener;
    RewardedAdLoadCallback videoLoadCallback;
    RewardedInterstitialAdLoadCallback insertVideoLoadCallback;
    RewardedAdLoadCallback customVideoLoadCallback;
    private Handler mHandler;
    private Context mContext;
    private RewardAdzConfig mDAUBannerConfig;
    private adlistener.BannerAdListener2 mDAUBannerListener;
    private AdView mBanner = null;
    private boolean mGameShowBanner = false;
    private adlistener.BannerAdListener2 mDAUCollaspBannerListener;
    private RewardAdzConfig mDAUCollaspBannerConfig;
    private RewardAdzConfig mDAUBanner3Config;
    private adlistener.BannerAdListener2 mDAUBanner3Listener;
    private AdView mBanner3 = null;
    private String mVideoAdzId;
    private String mInterAdzId;
    AdmobAppOpenAdManager.AppOpenSplashListener appOpenSplashListener;
    Runnable pendingTask;

    @Override
    public void initVideo(BannerAdzConfig config, Context activity, adlistener.VideoAdListener listener) {
        // The fields are assigned before the null checks, so a null config or listener still
        // overwrites the stored ones. If getAppIdPid fails, mVideoIds and mVideoAdzId keep their
        // previous values.
        mContext = activity;
        mDAUVideoConfig = config;
        mDAUVideoListener = listener;
        AdsLog.LogDByDebug("initVideo mMobileAdsInit : " + mMobileAdsInit);
        if (mDAUVideoConfig != null && mDAUVideoListener != null) {
            if(!getAppIdPid(mDAUVideoConfig.adIdVals)){
                return;
            }
            mVideoAdzId = mDAUVideoConfig.adzId;
            mVideoIds = adPid;


        }
    }
    @Override
    public boolean isCustomVideoReady() {

        // This returns false and logs when the ad object is null; otherwise it returns the loaded
        // flag, which can still be false.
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

        // Setting this first lets later init callbacks in reSet*Config start their loads right
        // away.
        isEnterGame = true;
        Collection<AdzConfig2> values = com.jh.sdk.AdsController.getInstance().adzConfigs.values();
        Iterator<AdzConfig2> iterable = values.iterator();
        while (iterable.hasNext()){
            AdzConfig2 next = iterable.next();
            // Only the first config with adzUnionType 1 is looked at, because of the break below.
            // If there is none, nothing is initialised here.
            if(next.adzUnionType==1){
                String s = BaseActivityHelper.getOnlineConfigParams("admob_initsdk_delay");
                // SDK init is only started from here when the online param is non-empty and not
                // "0". It returns early if AdmobInitManager already reports that init is done.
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
    public void initInterstitial(SplashAdzConfig adzConfig, Context activity, adlistener.InterstitialAdListener2 listener) {
        mContext = activity;
        mDAUInterstitialConfig = adzConfig;
        mDAUInterstitialListener = listener;
        if (mDAUInterstitialConfig != null && mDAUInterstitialListener != null) {
            // Only a config with sortIndex 0 updates the pid, adz id and load listener. Other
            // configs are stored but leave those fields as they were.
            if (mDAUInterstitialConfig.sortIndex == 0) {
                if(!getAppIdPid(mDAUInterstitialConfig.adIdVals)){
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
        // appSplashConfig must not be null, because it is dereferenced below.
        mDAUSplashListener = listener;
        mDAUSplashconfig = appSplashConfig;

        // A maxShows value other than 1 uses a plain request. Exactly 1 uses getRequest with an
        // empty id.
        if(appSplashConfig.maxShows!=1){
            AdmobAppOpenAdManager.getInstance().setRequest(new AdRequest.Builder().build());
        }else {
            AdmobAppOpenAdManager.getInstance().setRequest(getRequest(activity,""));
        }

        AdmobAppOpenAdManager.getInstance().initSplash(activity,appSplashConfig);

        // This registers the appOpenSplashListener field as it is at this moment, not the listener
        // argument.
        AdmobAppOpenAdManager.getInstance().setAdListener(appOpenSplashListener);
        // The cast truncates any fraction of requestOutTime.
        AdmobAppOpenAdManager.getInstance().setRequestOutTime((int) mDAUSplashconfig.requestOutTime);
    }

    @Override
    public void loadBanner() {
        needLoadBanner = true;
        if (mMobileAdsInit && mDAUBannerConfig != null && mDAUBannerListener != null) {
            AdsLog.LogDByDebug("Admob loadBanner");
            if (mBanner != null) {
                // mHandler is dereferenced without a null check, so it must be set before any
                // banner config reaches this point.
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
        if (mMobileAdsInit && mDAUCustomVideoConfig != null && mDAUCustomVideoListener != null && !stopLoadCusVideo) {
            AdsLog.LogDByDebug("Admob loadCustomVideo ");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdsNetController.getInstance().addTimeTask("admobCustomVideo", new AdsNetController.TimeDownTask() {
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
                    AdsNetController.getInstance().addTimeTask("admobInter5", new AdsNetController.TimeDownTask() {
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
        if (mMobileAdsInit && mDAUInsertVideoConfig != null && mDAUInsertVideoListener != null) {
            AdsLog.LogDByDebug("admob load start InsertVideo");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdsNetController.getInstance().addTimeTask("admobInterVideo", new AdsNetController.TimeDownTask() {
                        @Override
                        public void taskTimeDown() {
                            AdsLog.LogDByDebug("net controller time down : admobInterVideo");
                            // Unlike the other loads, no stop flag gates this one; only the stored
                            // config and listener do. The request is built from the ad id rather
                            // than from the config bundle.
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
                    AdsNetController.getInstance().addTimeTask("admobInter", new AdsNetController.TimeDownTask() {
                        @Override
                        public void taskTimeDown() {
                            AdsLog.LogDByDebug("net controller time down : admobInter");
                            // The checks are repeated here because the config can be reset or
                            // stopped between queuing and the timer firing. mContext is read at
                            // fire time, not queue time.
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
                    AdsNetController.getInstance().addTimeTask("admobVideo", new AdsNetController.TimeDownTask() {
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
        bannerPause();
        // bannerPause always runs. mBanner is paused only while mGameShowBanner is set.
        if (mGameShowBanner) {
            if (mBanner != null) {
                mBanner.pause();
            }
        }
    }

    @Override
    public void reSetConfig(Map<String, AdzConfig2> adzConfigs) {
        // Every reSet* call below is independent. Each enabling branch starts its own SDK init and
        // its own load on success.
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
        // Video slot 2 is the custom video; slot 0 is the regular video and slot 1 the insert
        // video.
        BannerAdzConfig bannerAdzConfig = com.jh.sdk.AdsController.getInstance().getVideoConfig(com.jh.configmanager.AdConfigLoader.ADS_TYPE_VIDEO, 2);
        if (bannerAdzConfig != null && bannerAdzConfig.adzUnionType == 1) {
            stopLoadCusVideo = false;
            mDAUCustomVideoConfig = bannerAdzConfig;
            // A failed init is ignored. mMobileAdsInit keeps its value and no retry is scheduled.
            // On success, a load starts only once loadAdsFirstinit has set isEnterGame.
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
            // The stored config is left as it is; from now on only the stop flag blocks loads.
            stopLoadCusVideo = true;

            needLoadCustomVideo = false;
        }
    }
    public void reSetGamePlayInterstitialConfig() {
        // Interstitial slot 3 is the game-play interstitial; slot 0 is the regular one.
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
            // This drops any pending posting of the game-play countdown runnable so it cannot fire
            // after the placement is turned off.
            if (mHandler != null) {
                mHandler.removeCallbacks(InterTimeDownRunnableGamePlay);
            }

            needLoadGameInters = false;
        }
    }

    public void reSetInsertVideoConfig() {
        // This only acts after the SDK has initialised and after initInsertVideo has stored a
        // config and a listener.
        if (mMobileAdsInit&&mDAUInsertVideoConfig != null && mDAUInsertVideoListener != null) {
            BannerAdzConfig bannerAdzConfig = com.jh.sdk.AdsController.getInstance().getVideoConfig(com.jh.configmanager.AdConfigLoader.ADS_TYPE_VIDEO, 1);
            if (bannerAdzConfig != null && bannerAdzConfig.adzUnionType == 1) {
                // This is a reference comparison, so a newly built config object re-runs
                // initInsertVideo even if its content is equal. When the placement stops being
                // adzUnionType 1, nothing is changed here.
                if (mDAUInsertVideoConfig != bannerAdzConfig) {
                    AdsLog.LogDByDebug("Admob reSetInsertVideoConfig ");
                    mDAUInsertVideoConfig = bannerAdzConfig;
                    initInsertVideo(mDAUInsertVideoConfig,mContext,mDAUInsertVideoListener);
                }
            }
        }
    }

    public void reSetInterstitialConfig() {
        SplashAdzConfig splashAdzConfig = com.jh.sdk.AdsController.getInstance().getIntersConfig(com.jh.configmanager.AdConfigLoader.ADS_TYPE_INTERS,0);
        if (splashAdzConfig != null&&splashAdzConfig.adzUnionType==1) {
            //打开显示Inter
            stopLoadInter = false;
            // Only the config is replaced here. mInterPid is set only by initInterstitial, so
            // later loads keep using the pid from that call.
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
            // This drops any pending posting of the interstitial countdown runnable after the
            // placement is turned off.
            if (mHandler != null) {
                mHandler.removeCallbacks(InterTimeDownRunnable);
            }

            needLoadInters = false;
        }
    }

    public void reSetVideoConfig() {
        BannerAdzConfig bannerAdzConfig = com.jh.sdk.AdsController.getInstance().getVideoConfig(com.jh.configmanager.AdConfigLoader.ADS_TYPE_VIDEO, 0);
        if (bannerAdzConfig != null&&bannerAdzConfig.adzUnionType==1) {
            //打开显示Video
            stopLoadVideo = false;
            // mVideoIds is not recomputed here; loads keep the id stored by initVideo.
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
}
