/*
 * Registers platform id 726, starts the myTarget SDK through MytargetInitManager, and forwards
 * privacy updates only after that SDK has been initialized.
 */
package com.jh.adapters;

import android.app.Application;

import androidx.annotation.Keep;

@Keep
public class MytargetApp extends DAUAdsApp {

    public final static int[] PLAT_IDS = {726};

    @Override
    public void updatePrivacyStates() {
        if (MytargetInitManager.getInstance().isInit()) {
            MytargetInitManager.getInstance()
                    .updatePrivacyStates();
        }
    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String s) {
        MytargetInitManager.getInstance(
        ).initSDK(application, "",null);
    }
}
