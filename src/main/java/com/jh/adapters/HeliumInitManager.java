/*
 * Starts the Helium SDK through one lazily created instance and applies the consent settings once
 * the start succeeds. The base class supplies FIRSTID, SECONDID and the success and failure
 * notices, which adapters reach through initSDK and isInit.
 */
package com.jh.adapters;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chartboost.heliumsdk.HeliumSdk;
import com.ads.utils.GdprHelper;

public class HeliumInitManager extends AppBaseInitManager {
    private volatile static HeliumInitManager heliumInitManager;

    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to other
     * threads.
     */
    public static HeliumInitManager getInstance() {
        if (heliumInitManager == null) {
            synchronized (HeliumInitManager.class) {
                if (heliumInitManager == null) {
                    heliumInitManager = new HeliumInitManager();
                }
            }
        }
        return heliumInitManager;
    }

    /**
     * Outside the EEA, the SDK is told that GDPR does not apply and consent is set to true. Inside
     * the EEA, consent follows isAllowPersonalAds.
     */
    private void setConfig(Context context) {
        boolean locationEea = GdprHelper.getInstance().isLocationEea(context);
        boolean allowPersonalAds = GdprHelper.getInstance().isAllowPersonalAds(context);
        if (locationEea) {
            HeliumSdk.setSubjectToGDPR(true);
            HeliumSdk.setUserHasGivenConsent(allowPersonalAds);
        } else {
            HeliumSdk.setSubjectToGDPR(false);
            HeliumSdk.setUserHasGivenConsent(true);
        }
    }

    @Override
    public void initPlatforSDK(Context context) {
        // Without both ids the SDK is not started, and neither init notice is sent.
        if (TextUtils.isEmpty(FIRSTID) || TextUtils.isEmpty(SECONDID)) {
            return;
        }

        HeliumSdk.start(context, FIRSTID, SECONDID, null, new HeliumSdk.HeliumSdkListener() {
            @Override
            public void didInitialize(@Nullable Error error) {
                if (error != null) {
                    OnInitFaile(error);
                    log("Helium SDK failed to initialize. Reason: " + error.getMessage());
                } else {
                    //set config
                    setConfig(context);

                    // Consent is applied before the success notice, so adapters that load on that
                    // notice find the settings already in place.
                    OnInitSuccess("");
                    log("Helium SDK initialized successfully");
                }
            }
        });
    }
}
