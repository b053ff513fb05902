/*
 * Lazily created singleton that applies myTarget privacy flags from the app's GDPR and
 * age-restriction helpers and starts the myTarget SDK through the AppBaseInitManager hook.
 */
package com.jh.adapters;

import android.content.Context;

import com.ads.utils.AgeRestrictionUtils;
import com.ads.utils.GdprHelper;
import com.my.target.common.MyTargetManager;
import com.my.target.common.MyTargetPrivacy;

public class MytargetInitManager extends AppBaseInitManager {
    static volatile MytargetInitManager instance = null;

    private MytargetInitManager() {
        TAG = "MytargetInitManager ";
    }


    /**
     * Double-checked locking builds a single instance on first use.
     */
    public static MytargetInitManager getInstance() {
        if (instance == null) {
            synchronized (MytargetInitManager.class) {
                if (instance == null) {
                    instance = new MytargetInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {


        //GDPR Consent
        boolean isUserLocationEea =
                GdprHelper.getInstance().isLocationEea(context);
        boolean isPer =
                GdprHelper.getInstance().isAllowPersonalAds(context);
        // Consent is set only for EEA users; outside the EEA the SDK's default is left untouched.
        if (isUserLocationEea) { //欧盟区域
            if (isPer) { //User allows personalized ads
                MyTargetPrivacy.setUserConsent(true);
            } else {
                MyTargetPrivacy.setUserConsent(false);
            }
        }

        MyTargetManager.initSdk(context);
        // Success is reported right after initSdk returns, without waiting for any SDK callback.
        OnInitSuccess("");
    }

    public void setChildDirected(boolean isChild) {
        MyTargetPrivacy.setUserAgeRestricted(isChild);
    }

    @Override
    public void updatePrivacyStates() {
        // The age restriction is reapplied from AgeRestrictionUtils each time privacy states
        // change.
        setChildDirected(AgeRestrictionUtils.isAgeRestrictedUser());
    }

}
