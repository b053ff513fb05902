/*
 * Application-level hook for the AppLovin platform ids in PLAT_IDS, forwarding privacy updates, ad
 * unit ids and SDK start-up to the ApplovinInitManager singleton.
 */
package com.jh.adapters;

import android.app.Application;

public class ApplovinApp extends DAUAdsApp {

    public static final int[] PLAT_IDS = new int[]{
            657, 658, 659, 760, 805, 786, 859, 145, 243, 242
    };


    @Override
    public void updatePrivacyStates() {
        // Skipped until the SDK is initialized.
        if (ApplovinInitManager.getInstance().isInit()) {
            ApplovinInitManager.getInstance().updatePrivacyStates();
        }
    }

    @Override
    public void addUnitId(int platId, String unitId){
        ApplovinInitManager.getInstance().addAdUnitId(platId, unitId);
    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String config) {
        //直接进行初始化sdk
        ApplovinInitManager.getInstance().initSDK(application, "", null);
    }

    @Override
    public boolean splashInitAdvance() {
        //进行提前初始化SDK
        return true;
    }
}
