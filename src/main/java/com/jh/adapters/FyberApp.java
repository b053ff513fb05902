/*
 * Registers the Fyber platform id with the ads app framework, starts the Fyber SDK through its
 * init manager, and forwards privacy updates only once the SDK reports it is initialized.
 */
package com.jh.adapters;

import android.app.Application;

public class FyberApp extends DAUAdsApp{

    public static final int[] PLAT_IDS = new int[]{678};
    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application app, String appId) {
        FyberInitManager.getInstance().initSDK(app,appId, null);
    }

    @Override
    public void updatePrivacyStates(){
        if (FyberInitManager.getInstance().isInit()){
            FyberInitManager.getInstance().updatePrivacyStates();
        }
    }
}
