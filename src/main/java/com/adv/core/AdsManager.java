package com.adv.core;

import android.content.Context;

import com.ads.utils.AdsEcpmManager;
import com.jh.sdk.AdsController;

/**
 * The app-facing ad entry point (the members the project calls): eCPM feedback from the ad managers and the
 * calls of the ad-test panel, passed on to AdsController.
 */
public class AdsManager {
    private static volatile AdsManager instance;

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

    /**
     * The price of an ad that won its slot, kept for the eCPM level tracking.
     */
    public void ecpmCallBack(int adzType, double ecpm) {
        AdsEcpmManager.getInstance().saveEcpmValue(adzType, ecpm);
    }

    /**
     * Shows the normal banner at the top for location 2, else at the bottom.
     */
    public void showBanner(int location, boolean isReport) {
        AdsController.getInstance().showBanner(location, isReport, AdsController.getInstance().mBannerDstY);
    }

    public void hiddenBanner() {
        AdsController.getInstance().hiddenBanner();
    }

    /**
     * Shows an interstitial for the given place; type "1" is the gameplay interstitial.
     */
    public void showInterstitalView(Context context, String loca, String name, String type) {
        AdsController controller = AdsController.getInstance();
        if (!controller.canShowIntertitial(context, loca, type)) {
            return;
        }
        if ("1".equals(type)) {
            controller.showGamePlayInterstitial(loca);
        } else {
            controller.showInterstitial(loca);
        }
    }

    public void showVideo(Context context, int index) {
        AdsController.getInstance().showVideo(String.valueOf(index));
    }

    public void openTestMode(int platId) {
        AdsController.getInstance().openTestMode(platId);
    }
}
