/*
 * Lazily created singleton that initializes the Google Mobile Ads SDK and sets the child-directed
 * request flag. Adapters call initSDK and start loading from onInitSucceed. initPlatforSDK may
 * disable mediation adapter initialization, and reports success from the SDK completion callback.
 * updatePrivacyStates applies the user's age restriction to every later request.
 */
package com.jh.adapters;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import ads.config.model.AdzConfig2;
import com.jh.sdk.AdsController;
import com.ads.utils.AgeRestrictionUtils;

public class AdmobInitManager extends AppBaseInitManager {
    static volatile AdmobInitManager instance;

    private AdmobInitManager() {
        TAG = "AdmobInitManager ";
    }

    /**
     * Created on first use; the lock is taken only while the instance is still null.
     */
    public static AdmobInitManager getInstance() {
        if (instance == null) {
            synchronized (AdmobInitManager.class) {
                if (instance == null) {
                    instance = new AdmobInitManager();
                }
            }
        }
        return instance;
    }
    @Override
    public void initPlatforSDK(Context context) {
        // AppBaseInitManager runs this once per process, so MobileAds.initialize runs on every launch.
        // Mediation adapter initialization is switched off when any configured slot has adzIndex
        // 0.
        boolean adMobMediationAutoInit = admobMediationAutoInit();
        if (!adMobMediationAutoInit){
            MobileAds.disableMediationAdapterInitialization(context);
        }

        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                OnInitSuccess(initializationStatus);
            }
        });
    }

    // 任一广告位的 adzIndex 为 0 时不自动初始化聚合适配器
    private boolean admobMediationAutoInit(){
        // Scans every configured slot; an empty config map returns true, so adapters initialize.
        for (AdzConfig2 adzConfig : AdsController.getInstance().adzConfigs.values()
        ) {
            if (adzConfig.adzIndex == 0){
                return false;
            }
        }
        return true;
    }


    public void setChildDirected(boolean threadState){
        // Starts from the current configuration so only the child-directed tag changes.
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        int threadStateInt = threadState? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE: RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
        builder.setTagForChildDirectedTreatment(threadStateInt);
        RequestConfiguration requestConfiguration = builder.build();
        MobileAds.setRequestConfiguration(requestConfiguration);
    }

    @Override
    public void updatePrivacyStates() {
        // Age-restricted users get the child-directed tag TRUE, all others FALSE.
        setChildDirected(AgeRestrictionUtils.isAgeRestrictedUser());
    }
}
