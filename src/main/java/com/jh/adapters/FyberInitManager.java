/*
 * Lazily creates one shared manager that starts the Fyber SDK with the base class's FIRSTID. When
 * the SDK reports back, users located in the EEA get a GDPR consent flag set from their
 * personal-ads choice, and init success is reported with the status passed through.
 * updatePrivacyStates marks the audience as a child when the user is age restricted.
 */
package com.jh.adapters;

import android.content.Context;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.ads.utils.AgeRestrictionUtils;
import com.ads.utils.GdprHelper;

/**
 * @description: Fyber SDK 初始化管理类
 */
public class FyberInitManager extends AppBaseInitManager{

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    static volatile FyberInitManager instance;

    private FyberInitManager() {
        TAG = "FyberInitManager ";
    }

    public static FyberInitManager getInstance() {
        if (instance == null) {
            synchronized (FyberInitManager.class) {
                if (instance == null) {
                    instance = new FyberInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(final Context ctx) {
        InneractiveAdManager.initialize(ctx, FIRSTID, new OnFyberMarketplaceInitializedListener() {
            @Override
            public void onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus fyberInitStatus) {
                boolean isLocationEea = GdprHelper.getInstance().isLocationEea(ctx);
                boolean isAllowPersonalAds = GdprHelper.getInstance().isAllowPersonalAds(ctx);
                // Consent is set only for EEA users; for others this code makes no consent call.
                if (isLocationEea) {
                    if (isAllowPersonalAds) {
                        InneractiveAdManager.setGdprConsent(true);
                    } else {
                        InneractiveAdManager.setGdprConsent(false);
                    }
                }

                OnInitSuccess(fyberInitStatus);
            }
        });
    }

    public void setChildDirected(boolean isChildDirected) {
        // Only a true flag is passed on; false makes no SDK call.
        if (isChildDirected) {
            InneractiveAdManager.currentAudienceIsAChild();
        }
    }

    @Override
    public void updatePrivacyStates() {
        boolean isAgeRestrictedUser = AgeRestrictionUtils.isAgeRestrictedUser();
        setChildDirected(isAgeRestrictedUser);
    }
}
