/*
 * Stand-in for the ironSource SDK (LevelPlay mediation and demand-only modes). It answers on the main thread:
 * init completes for a non-empty app key; a load fails before init or for an empty instance id, else it fills
 * from ironSource's own network at STAND_IN_REVENUE (USD per impression); a show of a loaded ad plays through at
 * once (opened, impression data, reward for video, closed) and a show of nothing fails. Consent and meta data
 * are kept.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every load in this stub fills from one fixed ironSource bid without any network request, whereas
 * a real load can come back with no fill.
 */
public class IronSource {
    public enum AD_UNIT {REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER, NATIVE_AD}

    /** The price every stand-in fill carries (USD per impression, i.e. a 1.00 eCPM). */
    public static final double STAND_IN_REVENUE = 0.001;
    private static final String NETWORK = "ironsource";
    private static final String PRECISION = "BID";

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static String appKey;
    private static boolean mediationInit = false;
    private static boolean demandInit = false;
    private static Boolean consent;
    private static final Map<String, String> META_DATA = new HashMap<>();
    private static final List<ImpressionDataListener> IMPRESSION_LISTENERS = new CopyOnWriteArrayList<>();

    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoManualListener rewardedListener;
    private static AdInfo interstitialAd;
    private static AdInfo rewardedAd;

    private static ISDemandOnlyInterstitialListener demandInterstitialListener;
    private static ISDemandOnlyRewardedVideoListener demandRewardedListener;
    private static final Set<String> DEMAND_INTERSTITIALS = new HashSet<>();
    private static final Set<String> DEMAND_REWARDED = new HashSet<>();

    // ------------------------------------------------------------------ start-up and settings

    public static void init(Activity activity, final String key, final InitializationListener listener, AD_UNIT... adUnits) {
        // The activity and the ad units are ignored by this stub; the real SDK initializes only
        // the units listed.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                appKey = key;
                mediationInit = true;
                if (listener != null) listener.onInitializationComplete();
            }
        });
    }

    public static void initISDemandOnly(Context context, String key, AD_UNIT... adUnits) {
        if (!TextUtils.isEmpty(key)) {
            appKey = key;
            demandInit = true;
        }
    }

    public static void setConsent(boolean consentGiven) {
        // Consent and meta data are stored only; no code of this stub reads them, whereas the real
        // SDK forwards them to its networks.
        consent = consentGiven;
    }

    public static void setMetaData(String key, String value) {
        META_DATA.put(key, value);
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        IMPRESSION_LISTENERS.add(listener);
    }

    static void impression(AdInfo ad) {
        ImpressionData data = new ImpressionData(ad.getAdUnit(), ad.getAdNetwork(), ad.getRevenue(), PRECISION);
        for (ImpressionDataListener l : IMPRESSION_LISTENERS) {
            l.onImpressionSuccess(data);
        }
    }

    private static AdInfo fill(String adUnit, String instanceId) {
        return new AdInfo(adUnit, NETWORK, "Bidding", instanceId, STAND_IN_REVENUE);
    }

    private static IronSourceError notInit() {
        return new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "SDK not initialized");
    }

    private static IronSourceError noAds() {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
    }

    // ------------------------------------------------------------------ LevelPlay interstitial

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener == null) return;
                if (!mediationInit) {
                    interstitialListener.onAdLoadFailed(notInit());
                    return;
                }
                // Always fills at STAND_IN_REVENUE once init is done; a real load can fail with no
                // fill.
                interstitialAd = fill("interstitial", "0");
                interstitialListener.onAdReady(interstitialAd);
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    public static void showInterstitial() {
        final AdInfo ad = interstitialAd;
        interstitialAd = null;
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                LevelPlayInterstitialListener l = interstitialListener;
                if (l == null) return;
                if (ad == null) {
                    l.onAdShowFailed(noAds(), null);
                    return;
                }
                // The whole show runs in one posted task, with no screen shown and no wait for the
                // user to close it, unlike the real SDK.
                l.onAdOpened(ad);
                l.onAdShowSucceeded(ad);
                impression(ad);
                l.onAdClosed(ad);
            }
        });
    }

    // ------------------------------------------------------------------ LevelPlay rewarded video (manual load)

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    public static void loadRewardedVideo() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (rewardedListener == null) return;
                if (!mediationInit) {
                    rewardedListener.onAdLoadFailed(notInit());
                    return;
                }
                rewardedAd = fill("rewarded_video", "0");
                rewardedListener.onAdReady(rewardedAd);
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAd != null;
    }

    public static void showRewardedVideo() {
        final AdInfo ad = rewardedAd;
        rewardedAd = null;
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                LevelPlayRewardedVideoManualListener l = rewardedListener;
                if (l == null) return;
                if (ad == null) {
                    l.onAdShowFailed(noAds(), null);
                    return;
                }
                l.onAdOpened(ad);
                impression(ad);
                // The reward comes at once with a fixed placement, not after the video plays and
                // from the configured placement as in the real SDK.
                l.onAdRewarded(new Placement("DefaultRewardedVideo", "Virtual Item", 1), ad);
                l.onAdClosed(ad);
            }
        });
    }

    // ------------------------------------------------------------------ LevelPlay banner

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner, final String placementName) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (banner.destroyed || banner.getLevelPlayBannerListener() == null) return;
                if (!mediationInit) {
                    banner.getLevelPlayBannerListener().onAdLoadFailed(notInit());
                    return;
                }
                // Any banner that is not destroyed gets the fixed bid here; a real banner load can
                // fail with no fill.
                banner.loadedAd = fill("banner", "0");
                banner.getLevelPlayBannerListener().onAdLoaded(banner.loadedAd);
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
        banner.setLevelPlayBannerListener(null);
    }

    // ------------------------------------------------------------------ demand-only

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        demandInterstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        demandRewardedListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, final String instanceId) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener l = demandInterstitialListener;
                if (l == null) return;
                if (!demandInit) {
                    l.onInterstitialAdLoadFailed(instanceId, notInit());
                } else if (TextUtils.isEmpty(instanceId)) {
                    l.onInterstitialAdLoadFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_CONFIGURATIONS_FOUND, "empty instance id"));
                } else {
                    // Any non-empty instance id fills here; the real SDK loads only instances
                    // configured for the app.
                    DEMAND_INTERSTITIALS.add(instanceId);
                    l.onInterstitialAdReady(instanceId);
                }
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return instanceId != null && DEMAND_INTERSTITIALS.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        final boolean ready = DEMAND_INTERSTITIALS.remove(instanceId);
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener l = demandInterstitialListener;
                if (l == null) return;
                if (!ready) {
                    l.onInterstitialAdShowFailed(instanceId, noAds());
                    return;
                }
                l.onInterstitialAdOpened(instanceId);
                l.onInterstitialAdClosed(instanceId);
            }
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, final String instanceId) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener l = demandRewardedListener;
                if (l == null) return;
                if (!demandInit) {
                    l.onRewardedVideoAdLoadFailed(instanceId, notInit());
                } else if (TextUtils.isEmpty(instanceId)) {
                    l.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_CONFIGURATIONS_FOUND, "empty instance id"));
                } else {
                    DEMAND_REWARDED.add(instanceId);
                    l.onRewardedVideoAdLoadSuccess(instanceId);
                }
            }
        });
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        final boolean ready = DEMAND_REWARDED.remove(instanceId);
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener l = demandRewardedListener;
                if (l == null) return;
                if (!ready) {
                    l.onRewardedVideoAdShowFailed(instanceId, noAds());
                    return;
                }
                l.onRewardedVideoAdOpened(instanceId);
                // Rewards at once, without the video playing as the real SDK requires.
                l.onRewardedVideoAdRewarded(instanceId);
                l.onRewardedVideoAdClosed(instanceId);
            }
        });
    }
}
