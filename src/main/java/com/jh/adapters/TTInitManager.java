package com.jh.adapters;

import android.content.Context;

import com.ads.utils.AgeRestrictionUtils;
import com.ads.utils.GdprHelper;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

/**
 * Starts the Pangle (PAG) SDK once for the TTAd adapters, with the app id (FIRSTID) of the first caller. In the EEA
 * the consent follows the user's choice for personalised ads; age-restricted users are marked child-directed.
 */
public class TTInitManager extends AppBaseInitManager {
    private static volatile TTInitManager instance;

    private TTInitManager() {
        TAG = "TTInitManager ";
    }

    public static TTInitManager getInstance() {
        if (instance == null) {
            synchronized (TTInitManager.class) {
                if (instance == null) {
                    instance = new TTInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        PAGConfig.Builder builder = new PAGConfig.Builder().appId(FIRSTID)
                .setChildDirected(AgeRestrictionUtils.isAgeRestrictedUser() ? 1 : 0);
        if (GdprHelper.getInstance().isLocationEea(context)) {
            builder.setGDPRConsent(GdprHelper.getInstance().isAllowPersonalAds(context) ? 1 : 0);
        }
        PAGSdk.init(context, builder.build(), new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                log("init success");
                OnInitSuccess("");
            }

            @Override
            public void fail(int code, String message) {
                log("init fail " + code + " " + message);
                OnInitFaile(message);
            }
        });
    }

    @Override
    public void updatePrivacyStates() {
        PAGConfig.setChildDirected(AgeRestrictionUtils.isAgeRestrictedUser() ? 1 : 0);
    }
}
