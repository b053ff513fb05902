/*
 * Lazily creates one shared manager that starts the Facebook Audience Network SDK and serves its
 * bidder token. initPlatforSDK applies an optional mediation service name and the placement id
 * list, both set beforehand through their setters, then reports the init result to the base class.
 * getFaceBookToken fetches the token on a background pool and caches it. updatePrivacyStates maps
 * the age-restriction flag onto the SDK mixed-audience setting.
 */
package com.jh.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.jh.biddingkit.utils.LogUtil;
import com.ads.utils.AgeRestrictionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: Facebook SDK初始化管理者
 */

public class FacebookInitManager extends AppBaseInitManager{
    public static final String IMPRESSION_ID = "FB Ad Impression";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    static volatile FacebookInitManager instance;

    private FacebookInitManager() {
        TAG = "FacebookInitManager ";
    }

    public static FacebookInitManager getInstance() {
        if (instance == null) {
            synchronized (FacebookInitManager.class) {
                if (instance == null) {
                    instance = new FacebookInitManager();
                }
            }
        }
        return instance;
    }

    String mediationService = null;
    public void setMediationService(String service) {
        mediationService = service;
    }

    @Override
    public void initPlatforSDK(Context ctx) {
        // Applied only when a name was set before initialization; null or empty keeps the SDK
        // default.
        if (!TextUtils.isEmpty(mediationService)) {
            AdSettings.setMediationService(mediationService);
        }

        // idList must be set through setidList before this runs, or the SDK receives the empty
        // default list.
        AudienceNetworkAds
                .buildInitSettings(ctx)
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult result) {
                        if (result.isSuccess()) {
                            OnInitSuccess("");
                        }else{
                            OnInitFaile("");
                        }
                    }
                })
                .withPlacementIds(idList)
                .initialize();
    }

    public void setChildDirected(boolean isChildDirected) {
        AdSettings.setMixedAudience(isChildDirected);
    }

    List<String> idList = new ArrayList<>();
    public void setidList(List<String> platformIds) {
        idList = platformIds;
    }

    private String bidToken = "";
    private boolean isGetToken = false;

    /**
     * Returns the cached token at once. On the first call, or after an empty fetch, it starts a
     * background fetch and returns the value cached now, so callers see the new token only on a
     * later call.
     */
    public String getFaceBookToken(final Context ctx){
        if (isGetToken){
            return bidToken;
        }
        isGetToken = true;
        LogUtil.runOnThreadPool(new Runnable() {
            @Override
            public void run() {

                bidToken = BidderTokenProvider.getBidderToken(ctx);
                log(" getFaceBookToken:" + bidToken);
                if (TextUtils.isEmpty(bidToken)) {
                    // Clears the flag so the next call retries the fetch instead of returning the
                    // empty token forever.
                    isGetToken = false;
                }
            }
        });
        return bidToken;
    }

    @Override
    public void updatePrivacyStates() {
        boolean isAgeRestrictedUser = AgeRestrictionUtils.isAgeRestrictedUser();
        setChildDirected(isAgeRestrictedUser);
    }
}
