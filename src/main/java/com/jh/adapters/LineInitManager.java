package com.jh.adapters;

import android.content.Context;

import com.ads.utils.AgeRestrictionUtils;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;

/**
 * Starts the FIVE (LINE Ads) SDK once with the app id (FIRSTID) of the first caller; age-restricted users get
 * child-directed treatment. An empty app id leaves the SDK unstarted, and init fails.
 */
public class LineInitManager extends AppBaseInitManager {
    private static volatile LineInitManager instance;

    private LineInitManager() {
        TAG = "LineInitManager ";
    }

    public static LineInitManager getInstance() {
        if (instance == null) {
            synchronized (LineInitManager.class) {
                if (instance == null) {
                    instance = new LineInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        if (FiveAd.isInitialized()) {
            OnInitSuccess("");
            return;
        }
        FiveAdConfig config = new FiveAdConfig(FIRSTID);
        config.needChildDirectedTreatment = AgeRestrictionUtils.isAgeRestrictedUser();
        FiveAd.initialize(context, config);
        if (FiveAd.isInitialized()) {
            OnInitSuccess("");
        } else {
            OnInitFaile("FiveAd init failed, app id: " + FIRSTID);
        }
    }
}
