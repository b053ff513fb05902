package com.adv.core;

import AdCallbacks.BannerAdListener2;
import AdCallbacks.IconListener;
import AdCallbacks.InterstitialAdListener2;
import AdCallbacks.SplashListener;
import AdCallbacks.VideoAdListener;

import WELTEVEX.CallbackDispatcher;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.ads.utils.AdsEcpmManager;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsRulesControllerUtils;
import com.common.common.UserAppHelper;
import com.jh.configmanager.AdConfigLoader;
import com.jh.sdk.AdsController;

/**
 * The app-facing ad entry point: the launch shows its splash here (showSplashThen), the game screen starts the
 * mediation here (initAds, startRquestAds), the game shows and hides its ads through it (and the other kinds through
 * AdsController), and the ad managers feed eCPMs back to it. The game's own listeners (setBannerListener,
 * setInterstitialListener, setVideoListener) hear every slot callback, and the engine hears the ad results through
 * CallbackDispatcher; the relays in between also keep the show intervals (close times) and a pending close action.
 * Each show first asks the ad rules (AdsRulesControllerUtils: remove-ads purchase, config switches, new-user free
 * days).
 */
public class AdsManager {
    private static volatile AdsManager instance;

    private volatile BannerAdListener2 bannerListener;
    private volatile InterstitialAdListener2 interstitialListener;
    private volatile VideoAdListener videoListener;

    /** The interstitial place and type being shown, for the close time of that kind. */
    private String showingInterLoca = "";
    private String showingInterType = "0";
    /** Run once when the interstitial now showing closes (or at once when none can show): the exit. */
    private Runnable afterInterstitial;
    /** The videoFlag the game passed to showVideo, handed back to the engine with the video's results. */
    private volatile int videoFlag;
    /** The video now showing gave its reward (afterVideo result 1, else 0). */
    private volatile boolean videoRewarded;

    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    private AdsManager() {
    }

    public void setBannerListener(BannerAdListener2 listener) {
        bannerListener = listener;
    }

    public void setInterstitialListener(InterstitialAdListener2 listener) {
        interstitialListener = listener;
    }

    public void setVideoListener(VideoAdListener listener) {
        videoListener = listener;
    }

    /**
     * Loads the ad config (assets or the stored copy), starts the network SDKs it names and the remote config
     * schedule.
     */
    public void initAds(Activity act) {
        AdsController controller = AdsController.getInstance();
        controller.initConfig(act.getApplication());
        controller.initAdsSdk(act.getApplication());
        controller.startSynNetConfig(act.getApplication());
    }

    /**
     * The launch's cold splash: loads the ad config, starts the networks the splash needs and shows the splash over
     * the launch screen; next runs once when the splash closes or fails.
     */
    public void showSplashThen(final Activity act, final Runnable next) {
        final AdsController controller = AdsController.getInstance();
        controller.initConfig(act.getApplication());
        controller.initSplashSdk(act.getApplication());
        controller.loadAndShowSplash((ViewGroup) act.findViewById(android.R.id.content), act, new SplashListener() {
            private boolean done;

            @Override
            public void onReceiveAdSuccess() {
            }

            @Override
            public void onReceiveAdFailed(String error) {
                onCloseAd();
            }

            @Override
            public void onShowAd() {
            }

            @Override
            public void onClickAd() {
            }

            @Override
            public void onCloseAd() {
                if (!done) {
                    done = true;
                    controller.removeSplash(act);
                    next.run();
                }
            }
        });
    }

    /**
     * Builds the slots on the game screen (banners, interstitials, videos, icon, hot splash) and starts loading the
     * interstitials and the rewarded video; the game loads and shows the other kinds through AdsController.
     */
    public void startRquestAds(Activity act) {
        AdsController controller = AdsController.getInstance();
        controller.startRquestAds(act);
        controller.initBanner(act, bannerRelay);
        controller.initCollaspBanner(act, bannerRelay);
        controller.initBanner3(act, bannerRelay);
        controller.initInterstitial(act, interstitialRelay);
        controller.initVideo(act, videoRelay);
        controller.initInsertVideo(act, insertVideoRelay);
        controller.initCustomVideo(act, customVideoRelay);
        controller.initIconAds(act, iconRelay);
        controller.initAndLoadHotSplash(act, hotSplashRelay);
        controller.loadAdsFirstinit();
        controller.loadInterstitial();
        controller.loadVideo();
    }

    /**
     * The price of an ad that won its slot, kept for the eCPM level tracking.
     */
    public void ecpmCallBack(int adzType, double ecpm) {
        AdsEcpmManager.getInstance().saveEcpmValue(adzType, ecpm);
        CallbackDispatcher.getInstance2().setRatio(adzType, ecpm);
    }

    /**
     * Shows the normal banner at the top for location 2, else at the bottom; nothing when the rules allow no banner.
     */
    public void showBanner(int location, boolean isReport) {
        if (AdsRulesControllerUtils.isNoBanner()) {
            return;
        }
        AdsController.getInstance().showBanner(location, isReport, AdsController.getInstance().mBannerDstY);
    }

    public void hiddenBanner() {
        AdsController.getInstance().hiddenBanner();
    }

    public boolean isInterstitialReady(String loca, String type) {
        return AdsController.getInstance().isInterstitialReady(loca, type);
    }

    /**
     * Shows an interstitial for the given place; type "1" is the gameplay interstitial. When none is loaded the
     * interstitial listener is told it failed (and a load is asked for); the show rules (intervals, purchase) may
     * also hold it back, silently.
     */
    public void showInterstitalView(Context context, String loca, String name, String type) {
        AdsController controller = AdsController.getInstance();
        if (AdsRulesControllerUtils.isNoInterstitial() || !controller.canShowIntertitial(context, loca, type)) {
            AdsLog.LogDByDebug("showInterstitalView held back by the show rules : " + loca);
            runAfterInterstitial();
            return;
        }
        if (!controller.isInterstitialReady(loca, type)) {
            controller.loadInterstitial();
            interstitialRelay.onReceiveAdFailed("interstitial not ready");
            runAfterInterstitial();
            return;
        }
        showingInterLoca = loca == null ? "" : loca;
        showingInterType = type == null ? "0" : type;
        if ("1".equals(type)) {
            controller.showGamePlayInterstitial(loca);
        } else {
            controller.showInterstitial(loca);
        }
    }

    /**
     * Shows an interstitial and then runs action when it closes; with no interstitial to show the action runs at
     * once.
     */
    public void showInterstitalThen(Context context, String loca, Runnable action) {
        afterInterstitial = action;
        showInterstitalView(context, loca, "", "0");
    }

    /**
     * The hot splash, when the player comes back to the game screen from the background (AdsManagerHelper asks the
     * show rules first).
     */
    public void showHotSplash(Context context) {
        AdsController.getInstance().ShowHotSplash(context, hotSplashRelay);
    }

    public boolean isVideoReady() {
        return AdsController.getInstance().isVideoReady();
    }

    public void loadVideo() {
        AdsController.getInstance().loadVideo();
    }

    /**
     * Shows the rewarded video for the game's videoFlag index; when the rules allow none the video listener is told it
     * failed (not allowed); when none is loaded it is told it failed (not ready) and a load is asked for. Either way
     * the engine hears afterVideo with result 0.
     */
    public void showVideo(Context context, int index) {
        videoFlag = index;
        if (!AdsRulesControllerUtils.isAllowShowVideo()) {
            videoRelay.onVideoAdFailedToLoad("video not allowed");
            CallbackDispatcher.getInstance2().notifyAfterVideo(index, 0);
            return;
        }
        AdsController controller = AdsController.getInstance();
        if (!controller.isVideoReady()) {
            controller.loadVideo();
            videoRelay.onVideoAdFailedToLoad("video not ready");
            CallbackDispatcher.getInstance2().notifyAfterVideo(index, 0);
            return;
        }
        controller.setVideoRequest(String.valueOf(index));
        controller.showVideo(String.valueOf(index));
    }

    public void openTestMode(int platId) {
        AdsController.getInstance().openTestMode(platId);
    }

    private void runAfterInterstitial() {
        Runnable action = afterInterstitial;
        afterInterstitial = null;
        if (action != null) {
            action.run();
        }
    }

    /** The relay of the three banner slots (normal, collapsible, banner3). */
    private final BannerAdListener2 bannerRelay = new BannerAdListener2() {
        @Override
        public void onReceiveAdSuccess() {
            BannerAdListener2 l = bannerListener;
            if (l != null) {
                l.onReceiveAdSuccess();
            }
        }

        @Override
        public void onReceiveAdFailed(String error) {
            BannerAdListener2 l = bannerListener;
            if (l != null) {
                l.onReceiveAdFailed(error);
            }
        }

        @Override
        public void onShowAd() {
            CallbackDispatcher.getInstance2().release();
            BannerAdListener2 l = bannerListener;
            if (l != null) {
                l.onShowAd();
            }
        }

        @Override
        public void onClickAd() {
            CallbackDispatcher.getInstance2().onAdsClick(AdConfigLoader.ADS_TYPE_BANNER);
            BannerAdListener2 l = bannerListener;
            if (l != null) {
                l.onClickAd();
            }
        }

        @Override
        public void onCloseAd() {
            BannerAdListener2 l = bannerListener;
            if (l != null) {
                l.onCloseAd();
            }
        }
    };

    private final InterstitialAdListener2 interstitialRelay = new InterstitialAdListener2() {
        @Override
        public void onReceiveAdSuccess() {
            InterstitialAdListener2 l = interstitialListener;
            if (l != null) {
                l.onReceiveAdSuccess();
            }
        }

        @Override
        public void onReceiveAdFailed(String error) {
            InterstitialAdListener2 l = interstitialListener;
            if (l != null) {
                l.onReceiveAdFailed(error);
            }
        }

        @Override
        public void onShowAd() {
            CallbackDispatcher.getInstance2().setCount(1);
            InterstitialAdListener2 l = interstitialListener;
            if (l != null) {
                l.onShowAd();
            }
        }

        @Override
        public void onClickAd() {
            CallbackDispatcher.getInstance2().onAdsClick(AdConfigLoader.ADS_TYPE_INTERS);
            InterstitialAdListener2 l = interstitialListener;
            if (l != null) {
                l.onClickAd();
            }
        }

        @Override
        public void onCloseAd() {
            AdsController.getInstance().setIntersClose(showingInterLoca, showingInterType);
            CallbackDispatcher.getInstance2().pause();
            InterstitialAdListener2 l = interstitialListener;
            if (l != null) {
                l.onCloseAd();
            }
            runAfterInterstitial();
        }
    };

    private final VideoAdListener videoRelay = new VideoRelay(0);
    private final VideoAdListener insertVideoRelay = new VideoRelay(1);
    private final VideoAdListener customVideoRelay = new VideoRelay(2);

    /**
     * The relay of a video slot: 0 the rewarded video, whose events the game's video listener hears too, 1 the insert
     * video, 2 the custom video (AdsController.getVideoConfig's typePosition). The engine hears the rewarded video's
     * show, reward and close with the videoFlag the game passed to showVideo, and every slot's clicks.
     */
    private class VideoRelay implements VideoAdListener {
        private final int kind;

        VideoRelay(int kind) {
            this.kind = kind;
        }

        private VideoAdListener listener() {
            return kind == 0 ? videoListener : null;
        }

        @Override
        public void onVideoAdLoaded() {
            VideoAdListener l = listener();
            if (l != null) {
                l.onVideoAdLoaded();
            }
        }

        @Override
        public void onVideoAdFailedToLoad(String error) {
            VideoAdListener l = listener();
            if (l != null) {
                l.onVideoAdFailedToLoad(error);
            }
        }

        @Override
        public void onVideoAdClick() {
            CallbackDispatcher.getInstance2().onAdsClick(AdConfigLoader.ADS_TYPE_VIDEO);
            VideoAdListener l = listener();
            if (l != null) {
                l.onVideoAdClick();
            }
        }

        @Override
        public void onVideoStarted() {
            if (kind == 0) {
                videoRewarded = false;
                CallbackDispatcher.getInstance2().setLegacyLevel(videoFlag);
            }
            VideoAdListener l = listener();
            if (l != null) {
                l.onVideoStarted();
            }
        }

        @Override
        public void onVideoAdClosed() {
            AdsController controller = AdsController.getInstance();
            if (kind == 0) {
                controller.setVideoClose();
                CallbackDispatcher.getInstance2().notifyAfterVideo(videoFlag, videoRewarded ? 1 : 0);
            } else if (kind == 1) {
                controller.setInsertVideoClose();
            } else {
                controller.setCustomVideoClose();
            }
            VideoAdListener l = listener();
            if (l != null) {
                l.onVideoAdClosed();
            }
        }

        @Override
        public void onVideoCompleted() {
            VideoAdListener l = listener();
            if (l != null) {
                l.onVideoCompleted();
            }
        }

        @Override
        public void onVideoRewarded(String reward) {
            if (kind == 0) {
                videoRewarded = true;
                CallbackDispatcher.getInstance2().onVideoRewarded(videoFlag, 0, System.currentTimeMillis());
            }
            VideoAdListener l = listener();
            if (l != null) {
                l.onVideoRewarded(reward);
            }
        }
    }

    /** The icon slot's relay: the engine hears its clicks. */
    private final IconListener iconRelay = new IconListener() {
        @Override
        public void onReceiveAdSuccess() {
        }

        @Override
        public void onReceiveAdFailed(String error) {
        }

        @Override
        public void onShowAd() {
        }

        @Override
        public void onClickAd() {
            CallbackDispatcher.getInstance2().onAdsClick(AdConfigLoader.ADS_TYPE_ICON);
        }

        @Override
        public void onCloseAd() {
        }

        @Override
        public void onShowAdError(String error) {
        }
    };

    /** The hot splash's relay: the engine hears its clicks, and its screen cover goes when it closes or cannot show. */
    private final SplashListener hotSplashRelay = new SplashListener() {
        @Override
        public void onReceiveAdSuccess() {
        }

        @Override
        public void onReceiveAdFailed(String error) {
        }

        @Override
        public void onShowAd() {
        }

        @Override
        public void onClickAd() {
            CallbackDispatcher.getInstance2().onAdsClick(AdConfigLoader.ADS_TYPE_SPLASH);
        }

        @Override
        public void onCloseAd() {
            AdsController.getInstance().removeHotSplash(UserAppHelper.getInstance().getMainAct());
        }
    };
}
