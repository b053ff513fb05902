package com.common.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.adv.core.AdsManager;
import com.ads.utils.AdsRulesControllerUtils;
import com.ads.utils.AdsTestUtils;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.BaseAdaptAct;
import com.jh.sdk.AdsController;

/**
 * The game screen's face of the ad core (com.jh.sdk.AdsController, through com.adv.core.AdsManager): initAds
 * loads the ad config and starts the network SDKs and the remote config, startRquestAds builds the slots on the
 * game screen and starts loading, and the screen's lifecycle is passed on. The rules (AdsRulesControllerUtils)
 * answer whether the home interstitial is suppressed; AdsManager asks them before each show.
 */
public class AdsManagerHelper {

    private static final String TAG = "COM-AdsManagerHelper";
    private static final AdsManagerHelper INSTANCE = new AdsManagerHelper();
    /** Place name of the interstitial shown when the player comes back from HOME. */
    private static final String LOCA_HOME = "home";
    /** Place name of the interstitial shown on exit. */
    private static final String LOCA_EXIT = "exit";

    /** initAds has run (until the ads are torn down with the game screen). */
    private volatile boolean adsInited = false;
    /** The player left with HOME: the hot splash or the interstitial is due when the screen resumes. */
    private volatile boolean homeInterstitialDue = false;

    public static AdsManagerHelper getInstance() {
        return INSTANCE;
    }

    private AdsManagerHelper() {
    }

    /**
     * Records the first-init time, opens the ad test panel (when AdsTestUtils allows it), loads the ad config and
     * starts the network SDKs and the remote config (once until onDestory).
     */
    public synchronized void initAds(Activity act) {
        if (adsInited || act == null) {
            return;
        }
        UserAppHelper.LogD(TAG, "initAds");
        adsInited = true;
        // the first-init time every new-user free-day window counts from (written once)
        AdsRulesControllerUtils.saveInitTime(act);
        // the panel's platform filter applies to the ad config loaded below
        AdsTestUtils.getInstance().initTestPlat(act);
        AdsTestUtils.getInstance().setLogView(act);
        AdsTestUtils.getInstance().registerActivityLifecycleCallbacks(act.getApplication());
        AdsManager.getInstance().initAds(act);
    }

    /** Builds the banner, interstitial and video slots on the game screen and starts loading. */
    public void startRquestAds(Activity act) {
        if (act == null) {
            return;
        }
        UserAppHelper.LogD(TAG, "startRquestAds");
        initAds(act);
        AdsManager.getInstance().startRquestAds(act);
    }

    /** Whether the interstitial shown when the player leaves with HOME is suppressed (purchase, channel). */
    public boolean isNoPlayInterstitial() {
        return AdsRulesControllerUtils.isNoPlayInterstitial();
    }

    /**
     * The ad for coming back from HOME, shown when the game screen resumes: the hot splash where there is one and
     * its show rules allow it, else the interstitial.
     */
    public void willShowInterstitial() {
        UserAppHelper.LogD(TAG, "willShowInterstitial");
        homeInterstitialDue = true;
    }

    /** The interstitial shown on exit, after which the game closes; with no ad it closes at once. */
    public void exitInterstitial() {
        final Context main = UserAppHelper.getInstance().getMainAct();
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (main instanceof BaseAdaptAct) {
                    ((BaseAdaptAct) main).finishAct();
                } else if (main instanceof Activity) {
                    ((Activity) main).finish();
                }
            }
        };
        if (!adsInited || main == null) {
            finish.run();
            return;
        }
        AdsManager.getInstance().showInterstitalThen(main, LOCA_EXIT, finish);
    }

    public void onResume() {
        if (!adsInited) {
            return;
        }
        Context main = UserAppHelper.getInstance().getMainAct();
        AdsController.getInstance().resume(main);
        if (homeInterstitialDue) {
            homeInterstitialDue = false;
            AdsController controller = AdsController.getInstance();
            if (main != null && controller.hasHotSplash() && controller.canShowSplash(LOCA_HOME)) {
                AdsManager.getInstance().showHotSplash(main);
            } else if (main != null && !isNoPlayInterstitial()) {
                AdsManager.getInstance().showInterstitalView(main, LOCA_HOME, "", "0");
            }
        }
    }

    public void onPause() {
        if (adsInited) {
            AdsController.getInstance().pause(UserAppHelper.getInstance().getMainAct());
        }
    }

    /** The game is being closed (finishAct): every ad manager is torn down. */
    public synchronized void onDestory() {
        if (!adsInited) {
            return;
        }
        adsInited = false;
        homeInterstitialDue = false;
        AdsController.getInstance().onDestroy();
    }

    /** The game screen is destroyed: its slots go with it (a new screen builds its own in startRquestAds). */
    public void onGameActDestroy() {
        if (adsInited) {
            AdsController.getInstance().stop(UserAppHelper.getInstance().getMainAct());
            onDestory();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (adsInited) {
            AdsController.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Activity act, Configuration newConfig) {
        if (adsInited) {
            AdsController.getInstance().onConfigurationChanged(act, newConfig);
        }
    }

    public void onTrimMemory(int level) {
    }
}
