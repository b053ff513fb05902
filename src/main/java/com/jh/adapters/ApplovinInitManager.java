package com.jh.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.ads.utils.AgeRestrictionUtils;
import com.ads.utils.GdprHelper;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the AppLovin SDK with MAX as mediation provider, once, for ApplovinApp and the AppLovin/MAX adapters.
 * The MAX ad unit ids the config names (addAdUnitId) are handed to the SDK at start so it can prepare them.
 * Privacy: in the EEA the consent follows the user's choice for personalised ads; an age-restricted user gives
 * no consent and opts out of sale.
 */
public class ApplovinInitManager extends AppBaseInitManager {
    private static volatile ApplovinInitManager instance;
    /** Platform ids of AppLovin's own (non-MAX) banner zones; their ids are zones, not MAX ad units. */
    private static final int[] ZONE_PLAT_IDS = {657, 658, 659};

    private final List<String> adUnitIds = new ArrayList<>();

    private ApplovinInitManager() {
        TAG = "ApplovinInitManager ";
    }

    public static ApplovinInitManager getInstance() {
        if (instance == null) {
            synchronized (ApplovinInitManager.class) {
                if (instance == null) {
                    instance = new ApplovinInitManager();
                }
            }
        }
        return instance;
    }

    public AppLovinSdk getApplovinSdk(Context context) {
        return AppLovinSdk.getInstance(context);
    }

    /** Keeps the MAX ad unit id (first part of "unitId,...") of a config entry. */
    public synchronized void addAdUnitId(int platId, String unitIds) {
        int id = platId > 10000 ? platId / 100 : platId;
        for (int zone : ZONE_PLAT_IDS) {
            if (zone == id) {
                return;
            }
        }
        if (TextUtils.isEmpty(unitIds)) {
            return;
        }
        String unitId = unitIds.split(",")[0].trim();
        if (!TextUtils.isEmpty(unitId) && !adUnitIds.contains(unitId)) {
            adUnitIds.add(unitId);
        }
    }

    @Override
    public void initPlatforSDK(Context context) {
        log("initPlatforSDK units " + adUnitIds);
        updatePrivacyStates(context);
        AppLovinSdk sdk = getApplovinSdk(context);
        AppLovinSdkInitializationConfiguration config;
        synchronized (this) {
            config = AppLovinSdkInitializationConfiguration.builder(FIRSTID, context)
                    .setMediationProvider(AppLovinMediationProvider.MAX)
                    .setAdUnitIds(new ArrayList<>(adUnitIds))
                    .build();
        }
        sdk.initialize(config, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                log("onSdkInitialized");
                OnInitSuccess(configuration);
            }
        });
    }

    @Override
    public void updatePrivacyStates() {
        Context context = com.common.common.UserAppHelper.curApp();
        if (context != null) {
            updatePrivacyStates(context);
        }
    }

    private void updatePrivacyStates(Context context) {
        boolean restricted = AgeRestrictionUtils.isAgeRestrictedUser();
        if (GdprHelper.getInstance().isLocationEea(context)) {
            AppLovinPrivacySettings.setHasUserConsent(!restricted && GdprHelper.getInstance().isAllowPersonalAds(context), context);
        }
        AppLovinPrivacySettings.setDoNotSell(restricted, context);
    }
}
