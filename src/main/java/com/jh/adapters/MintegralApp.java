/*
 * Connects the MBridge SDK to the app-level ad setup: it reports the platform ids this app object
 * serves, starts SDK init and forwards privacy updates once init is done.
 */
package com.jh.adapters;

import android.app.Application;

public class MintegralApp extends DAUAdsApp {
    public static final int[] PLAT_IDS = new int[]{661,804,789,821,136,240,241};
    private static final String MTG_DELAY_INIT_KEY = "mtg_initsdk_delay";
    @Override
    public void initAdsSdk(Application application, String s4) {

        // When this returns true, no init is started from here.
        if (specialDelayInit(MTG_DELAY_INIT_KEY)){

        }else {
            MintegralInitManager.getInstance().initSDK(application,s4,null);
        }
    }

    @Override
    public void updatePrivacyStates() {
        if (MintegralInitManager.getInstance().isInit())
        MintegralInitManager.getInstance().updatePrivacyStates();
    }


    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }
}
