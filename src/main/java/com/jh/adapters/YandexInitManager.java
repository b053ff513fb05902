/*
 * Hands out one shared manager, created lazily under a class lock, whose initPlatforSDK sends EEA
 * consent to the SDK before starting it and reports success once the SDK's completion callback
 * fires; updatePrivacyStates passes the current age restriction.
 */
package com.jh.adapters;

import android.content.Context;

import com.ads.utils.AgeRestrictionUtils;
import com.ads.utils.GdprHelper;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

/**
 * Starts the Yandex Mobile Ads SDK once (it needs no app id) for YandexApp and the Yandex adapters, passing the
 * consent and age-restriction states first.
 */
public class YandexInitManager extends AppBaseInitManager {
    /**
     * Volatile, so a thread that skips the lock still sees a fully built instance.
     */
    private static volatile YandexInitManager instance;

    private YandexInitManager() {
        TAG = "YandexInitManager ";
    }

    public static YandexInitManager getInstance() {
        if (instance == null) {
            synchronized (YandexInitManager.class) {
                // Second check under the lock stops two racing threads from each creating a
                // manager.
                if (instance == null) {
                    instance = new YandexInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context ctx) {
        GdprHelper gdpr = GdprHelper.getInstance();
        // Outside the EEA no consent call is made.
        if (gdpr.isLocationEea(ctx)) {
            MobileAds.setUserConsent(gdpr.isAllowPersonalAds(ctx));
        }
        MobileAds.initialize(ctx.getApplicationContext(), new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                log("onInitializationCompleted");
                // Only success is reported from here.
                OnInitSuccess("");
            }
        });
    }

    @Override
    public void updatePrivacyStates() {
        MobileAds.setAgeRestrictedUser(AgeRestrictionUtils.isAgeRestrictedUser());
    }
}
