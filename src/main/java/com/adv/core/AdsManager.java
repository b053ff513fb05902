package com.adv.core;

import AdCallbacks.BannerAdListener2;
import AdCallbacks.InterstitialAdListener2;
import AdCallbacks.VideoAdListener;

import android.app.Activity;
import android.content.Context;

import com.ads.utils.AdsEcpmManager;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsRulesControllerUtils;
import com.jh.sdk.AdsController;

/**
 * The app-facing ad entry point: the game screen starts the mediation here (initAds, startRquestAds), the game
 * shows and hides its ads through it, and the ad managers feed eCPMs back to it. The game's own listeners
 * (setBannerListener, setInterstitialListener, setVideoListener) hear every slot callback; the relays in
 * between also keep the show intervals (close times) and a pending close action. Each show first asks the ad rules
 * (AdsRulesControllerUtils: remove-ads purchase, config switches, new-user free days).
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
     * Builds the slots on the game screen (banner, interstitials, rewarded video) and starts loading the
     * full-screen ones.
     */
    public void startRquestAds(Activity act) {
        AdsController controller = AdsController.getInstance();
        controller.startRquestAds(act);
        controller.initBanner(act, bannerRelay);
        controller.initInterstitial(act, interstitialRelay);
        controller.initVideo(act, videoRelay);
        controller.loadAdsFirstinit();
        controller.loadInterstitial();
        controller.loadVideo();
    }

    /**
     * The price of an ad that won its slot, kept for the eCPM level tracking.
     */
    public void ecpmCallBack(int adzType, double ecpm) {
        AdsEcpmManager.getInstance().saveEcpmValue(adzType, ecpm);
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

    public boolean isVideoReady() {
        return AdsController.getInstance().isVideoReady();
    }

    public void loadVideo() {
        AdsController.getInstance().loadVideo();
    }

    /**
     * Shows the rewarded video; when the rules allow none the video listener is told it failed (not allowed); when
     * none is loaded it is told it failed (not ready) and a load is asked for.
     */
    public void showVideo(Context context, int index) {
        if (!AdsRulesControllerUtils.isAllowShowVideo()) {
            videoRelay.onVideoAdFailedToLoad("video not allowed");
            return;
        }
        AdsController controller = AdsController.getInstance();
        if (!controller.isVideoReady()) {
            controller.loadVideo();
            videoRelay.onVideoAdFailedToLoad("video not ready");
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
            BannerAdListener2 l = bannerListener;
            if (l != null) {
                l.onShowAd();
            }
        }

        @Override
        public void onClickAd() {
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
            InterstitialAdListener2 l = interstitialListener;
            if (l != null) {
                l.onShowAd();
            }
        }

        @Override
        public void onClickAd() {
            InterstitialAdListener2 l = interstitialListener;
            if (l != null) {
                l.onClickAd();
            }
        }

        @Override
        public void onCloseAd() {
            AdsController.getInstance().setIntersClose(showingInterLoca, showingInterType);
            InterstitialAdListener2 l = interstitialListener;
            if (l != null) {
                l.onCloseAd();
            }
            runAfterInterstitial();
        }
    };

    private final VideoAdListener videoRelay = new VideoAdListener() {
        @Override
        public void onVideoAdLoaded() {
            VideoAdListener l = videoListener;
            if (l != null) {
                l.onVideoAdLoaded();
            }
        }

        @Override
        public void onVideoAdFailedToLoad(String error) {
            VideoAdListener l = videoListener;
            if (l != null) {
                l.onVideoAdFailedToLoad(error);
            }
        }

        @Override
        public void onVideoAdClick() {
            VideoAdListener l = videoListener;
            if (l != null) {
                l.onVideoAdClick();
            }
        }

        @Override
        public void onVideoStarted() {
            VideoAdListener l = videoListener;
            if (l != null) {
                l.onVideoStarted();
            }
        }

        @Override
        public void onVideoAdClosed() {
            AdsController.getInstance().setVideoClose();
            VideoAdListener l = videoListener;
            if (l != null) {
                l.onVideoAdClosed();
            }
        }

        @Override
        public void onVideoCompleted() {
            VideoAdListener l = videoListener;
            if (l != null) {
                l.onVideoCompleted();
            }
        }

        @Override
        public void onVideoRewarded(String reward) {
            VideoAdListener l = videoListener;
            if (l != null) {
                l.onVideoRewarded(reward);
            }
        }
    };
}
