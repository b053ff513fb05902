package com.jh.adapters;

import android.content.Context;

import com.ads.utils.AgeRestrictionUtils;
import com.ads.utils.GdprHelper;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;

/**
 * Starts the Vungle SDK once for all Vungle adapters (the app id is FIRSTID, the first of "appId,placementId")
 * and passes the consent and child-directed states to it. Vungle has no App class: the adapters start it on demand.
 */
public class VungleInitManager extends AppBaseInitManager {
    private static volatile VungleInitManager instance;

    private VungleInitManager() {
        TAG = "VungleInitManager ";
    }

    public static VungleInitManager getInstance() {
        if (instance == null) {
            synchronized (VungleInitManager.class) {
                if (instance == null) {
                    instance = new VungleInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context ctx) {
        GdprHelper gdpr = GdprHelper.getInstance();
        if (gdpr.isLocationEea(ctx)) {
            VunglePrivacySettings.setGDPRStatus(gdpr.isAllowPersonalAds(ctx), "");
        }
        log("init appId " + FIRSTID);
        VungleAds.init(ctx.getApplicationContext(), FIRSTID, new InitializationListener() {
            @Override
            public void onSuccess() {
                log("onSuccess");
                OnInitSuccess("");
            }

            @Override
            public void onError(VungleError vungleError) {
                initErrorMsg = vungleError.getErrorMessage();
                log("onError " + initErrorMsg);
                OnInitFaile(initErrorMsg);
            }
        });
    }

    @Override
    public void updatePrivacyStates() {
        VunglePrivacySettings.setCOPPAStatus(AgeRestrictionUtils.isAgeRestrictedUser());
    }
}
