package com.common.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ads.utils.AdsRulesControllerUtils;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.BaseAdaptAct;

/**
 * The game screen's face of the ad core. The ad core is not joined to it in this build: the rules
 * (AdsRulesControllerUtils) answer whether the home interstitial is suppressed, no ad is requested
 * or shown, and the exit interstitial, having no ad to show, goes straight on to closing the game.
 */
public class AdsManagerHelper {

    private static final String TAG = "COM-AdsManagerHelper";
    private static final AdsManagerHelper INSTANCE = new AdsManagerHelper();

    public static AdsManagerHelper getInstance() {
        return INSTANCE;
    }

    private AdsManagerHelper() {
    }

    public void initAds(Activity act) {
        UserAppHelper.LogD(TAG, "initAds");
    }

    public void startRquestAds(Activity act) {
        UserAppHelper.LogD(TAG, "startRquestAds");
    }

    /** Whether the interstitial shown when the player leaves with HOME is suppressed (purchase, channel). */
    public boolean isNoPlayInterstitial() {
        return AdsRulesControllerUtils.isNoPlayInterstitial();
    }

    /** Shows the interstitial for coming back from HOME; none is available in this build. */
    public void willShowInterstitial() {
        UserAppHelper.LogD(TAG, "willShowInterstitial: no interstitial available");
    }

    /** The interstitial shown on exit, after which the game closes; with no ad it closes at once. */
    public void exitInterstitial() {
        Context main = UserAppHelper.getInstance().getMainAct();
        if (main instanceof BaseAdaptAct) {
            ((BaseAdaptAct) main).finishAct();
        } else if (main instanceof Activity) {
            ((Activity) main).finish();
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
    }

    public void onGameActDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Activity act, Configuration newConfig) {
    }

    public void onTrimMemory(int level) {
    }
}
