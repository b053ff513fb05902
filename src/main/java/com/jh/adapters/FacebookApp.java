/*
 * Registers the Facebook platform under three platform ids and routes SDK setup and privacy-state
 * updates through FacebookInitManager's shared instance, always reporting itself as a fast app.
 */
package com.jh.adapters;

import android.app.Application;

/**
 * Facebook
 */
public class FacebookApp extends DAUAdsApp {
    public static final int[] PLAT_IDS = new int[]{664, 737, 854};

    @Override
    public int[] getPLAT_IDS() {
        // Returns the shared static array itself, so callers see the same instance.
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application context, String adsId) {
        FacebookInitManager.getInstance().initSDK(context,adsId,null);
    }

    @Override
    public void updatePrivacyStates() {
        // Privacy states are pushed only after the SDK has been initialised.
        if (FacebookInitManager.getInstance().isInit()){
            FacebookInitManager.getInstance().updatePrivacyStates();
        }
    }

    @Override
    public boolean isFastApp() {
        return true;
    }

}
