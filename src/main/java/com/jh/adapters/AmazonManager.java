/*
 * Attaches Amazon bid data to other networks' ad requests. An AdMob request builder gets an Amazon
 * bundle synchronously, while the MAX banner, interstitial and rewarded objects each get an
 * asynchronous Amazon bid whose outcome is written into their local extra parameters. Every method
 * reads adzGroup as "sdkId,slotId", returns early when the group is empty or has no slot, and
 * initializes the Amazon SDK with the first id before using the second. The MAX paths also switch
 * the shared init manager to MAX mediation before that init. A single lazily created instance
 * serves all callers.
 */
package com.jh.adapters;

import ads.config.model.AdzConfig2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amazon.admob_adapter.APSAdMobCustomBannerEvent;
import com.amazon.admob_adapter.APSAdMobCustomInterstitialEvent;
import com.amazon.admob_adapter.APSAdMobCustomVideoEvent;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.jh.configmanager.AdConfigLoader;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdRequest;
import com.ads.utils.AdsLog;

public class AmazonManager {

    private static final String TAG = "AmazonManager  ";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AmazonManager instance;

    public static AmazonManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (AmazonManager.class) {
                if (instance == null) {
                    instance = new AmazonManager();
                }
            }
        }
        return instance;
    }

    private AmazonManager() {
    }

    private void log(String msg) {
        AdsLog.LogDByDebug(TAG + "---" + msg);
    }


    /**
     * adzGroup is "first,second": ids[0] initializes the Amazon SDK and ids[1] is the Amazon slot.
     * An empty adzGroup, or one without a slot, does nothing. adzType 0 is banner, 1 interstitial, 4 video. Any other type
     * only initializes the SDK.
     */
    public void addAmazonBundle(Context context, AdzConfig2 adzConfig, AdRequest.Builder builder, String adUnionId) {
        if (TextUtils.isEmpty(adzConfig.adzGroup))
            return;

        String[] ids = adzConfig.adzGroup.split(",");
        if (ids.length < 2) return;
        AmazonInitManager.getInstance().initSDK(context, ids[0], null);
        //0代表Banner
        if (adzConfig.adzType == AdConfigLoader.ADS_TYPE_BANNER) {
            //amazonId
            log(" addAmazonBundle amazonIds: " + ids[1]);
            // Fixed 320 by 50 banner size; the AdMob union id rides along in the same bundle.
            Bundle bundle = DTBAdUtil.createAdMobBannerRequestBundle(ids[1], 320, 50);
            bundle.putString("admobUnionId", adUnionId);
            builder.addCustomEventExtrasBundle(APSAdMobCustomBannerEvent.class, bundle);
        } else if (adzConfig.adzType == AdConfigLoader.ADS_TYPE_INTERS) {
            //amazonId
            log(" addAmazonBundle amazonIds: " + ids[1]);
            Bundle bundle = DTBAdUtil.createAdMobInterstitialRequestBundle(ids[1]);
            bundle.putString("admobUnionId", adUnionId);
            builder.addCustomEventExtrasBundle(APSAdMobCustomInterstitialEvent.class, bundle);
        } else if (adzConfig.adzType == AdConfigLoader.ADS_TYPE_VIDEO) {
            //amazonId
            log(" addAmazonBundle amazonIds: " + ids[1]);
            // Video reuses the interstitial request bundle but registers it as network extras
            // rather than custom event extras.
            Bundle bundle = DTBAdUtil.createAdMobInterstitialRequestBundle(ids[1]);
            bundle.putString("admobUnionId", adUnionId);
            builder.addNetworkExtrasBundle(APSAdMobCustomVideoEvent.class, bundle);
        }
    }


    public void addMaxAmazonBanner(Context context, AdzConfig2 adzConfig, MaxAdView bannerAdView) {
        if (TextUtils.isEmpty(adzConfig.adzGroup))
            return;

        // split drops trailing empty strings, so "abc," yields one part and returns on the next
        // line.
        String[] ids = adzConfig.adzGroup.split(",");
        if (ids.length < 2) return;
        // Called before initSDK so the SDK is set up for MAX mediation.
        AmazonInitManager.getInstance().setMaxMediation();
        AmazonInitManager.getInstance().initSDK(context, ids[0], null);

        // The Amazon request uses MAX's own banner dimensions, so the bid matches the slot size
        // MAX will fill.
        AppLovinSdkUtils.Size rawSize = MaxAdFormat.BANNER.getSize();
        log(" Banner passAmazonExtraParameterIntoBanner rawSize: " + rawSize.toString());
        DTBAdSize dtbAdSize = new DTBAdSize(rawSize.getWidth(), rawSize.getHeight(), ids[1]);
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(dtbAdSize);
        // Returns at once; the extras are set later from the callback, so they are present only
        // after the Amazon response or error has arrived.
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (adError != null) {
                    log(" Banner passAmazonExtraParameterIntoBanner onFailure: " + adError.getMessage());
                    // On failure the error object is passed on in place of a response.
                    bannerAdView.setLocalExtraParameter("amazon_ad_error", adError);
                }
                // The slot id is set in both outcomes, so the MAX side learns which slot was tried
                // whether the bid succeeded or not.
                bannerAdView.setLocalExtraParameter("amazon_ad_banner_slotid", ids[1]);
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse adResponse) {
                log(" Banner passAmazonExtraParameterIntoBanner onSuccess: ");
                if (adResponse != null) {
                    bannerAdView.setLocalExtraParameter("amazon_ad_response", adResponse);
                }
                bannerAdView.setLocalExtraParameter("amazon_ad_banner_slotid", ids[1]);
            }
        });
    }

    public void addMaxAmazonInterstitial(Context context, AdzConfig2 adzConfig, MaxInterstitialAd interstitialAd) {
        if (TextUtils.isEmpty(adzConfig.adzGroup))
            return;

        String[] ids = adzConfig.adzGroup.split(",");
        if (ids.length < 2) return;
        AmazonInitManager.getInstance().setMaxMediation();
        AmazonInitManager.getInstance().initSDK(context, ids[0], null);

        DTBAdRequest adLoader = new DTBAdRequest();
        // The interstitial size takes only the slot id, with no dimensions.
        DTBAdSize.DTBInterstitialAdSize dtbAdSize = new DTBAdSize.DTBInterstitialAdSize(ids[1]);
        adLoader.setSizes(dtbAdSize);
        // Same pattern as the banner: the response or error, plus the slot id, is stored on the
        // interstitial when the callback fires.
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (adError != null) {
                    log(" Inter passAmazonExtraParameterIntoInter onFailure: " + adError.getMessage());
                    interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                }
                interstitialAd.setLocalExtraParameter("amazon_ad_inter_slotid", ids[1]);
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse adResponse) {
                log(" Inter passAmazonExtraParameterIntoInter onSuccess: ");
                if (adResponse != null) {
                    interstitialAd.setLocalExtraParameter("amazon_ad_response", adResponse);
                }
                interstitialAd.setLocalExtraParameter("amazon_ad_inter_slotid", ids[1]);
            }
        });
    }

    public void addMaxAmazonVideo(Context context, AdzConfig2 adzConfig, MaxRewardedAd rewardedAd) {
        if (TextUtils.isEmpty(adzConfig.adzGroup))
            return;

        String[] ids = adzConfig.adzGroup.split(",");
        if (ids.length < 2) return;
        AmazonInitManager.getInstance().setMaxMediation();
        AmazonInitManager.getInstance().initSDK(context, ids[0], null);

        DTBAdRequest adLoader = new DTBAdRequest();
        // Rewarded uses a fixed 320 by 480 video size rather than the interstitial size.
        DTBAdSize.DTBVideo dtbAdSize = new DTBAdSize.DTBVideo(320, 480, ids[1]);
        adLoader.setSizes(dtbAdSize);
        // Results are stored under the same response and error keys as the other formats, with a
        // video-specific slot key.
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (adError != null) {
                    log(" Video passAmazonExtraParameterIntoVideo onFailure: " + adError.getMessage());
                    rewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                }
                rewardedAd.setLocalExtraParameter("amazon_ad_video_slotid", ids[1]);
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse adResponse) {
                log(" Video passAmazonExtraParameterIntoVideo onSuccess: ");
                if (adResponse != null) {
                    rewardedAd.setLocalExtraParameter("amazon_ad_response", adResponse);
                }
                rewardedAd.setLocalExtraParameter("amazon_ad_video_slotid", ids[1]);
            }
        });
    }
}
