/*
 * Turns the lifecycle callbacks of child placements inside MAX into report calls. Most public
 * methods pick an upType code and go through reportSever, which looks up the child's AdzInfo,
 * builds the base map with IronsourceReportManager.getReportMap, adds fields for that type, and
 * sends it both as a parameter string through SdkReporter and as a map through EventReporter.
 * Shared state links the calls: request times give fill and error durations, a saved bidding
 * result and the show time are used up by the next show and close, and two flags let one click and
 * one completion through after each show. Errors go separately to BaseActivityHelper.onNewEvent.
 */
package com.google.ads;

import adevent.AdsEventType;

import ads.config.model.AdzInfo;

import android.text.TextUtils;

import com.ads.utils.AdsLog;
import com.common.common.BaseActivityHelper;
import com.common.common.statistic.AppConfig;
import com.common.common.utils.PriceFormatter;
import com.jh.configmanager.AdConfigLoader;
import com.jh.sdk.AdsController;
import com.jh.sdk.EventReporter;
import com.jh.sdk.SdkReporter;
import com.jh.view.BannerClickLayout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports of the child networks that fill inside AppLovin MAX (the MAX counterpart of IronsourceReportManager):
 * each event of a child placement (request, fill, error, show, click, close, video completed, price) is sent
 * under the child's config (AdsController virIds of the MAX unit, else maxChildConfigs) with isSubPlat 3 and the
 * MAX platform as parent. Keys are the child placement id and the MAX ad unit id.
 */
public class MaxReportManager {
    private static final String TAG = "MaxReportManager--";
    /**
     * Cap in seconds for fillTime and backTime; a fill after 420 s is reported as 300.0.
     */
    private static final double LIMIT_TIME = 300d;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile MaxReportManager instance;

    /**
     * Keyed by the child key alone; a new request for the same child overwrites the earlier start
     * time.
     */
    private final Map<String, Long> requestTimes = new ConcurrentHashMap<>();
    /**
     * Keyed by the MAX unit id followed by the child key with its spaces removed.
     */
    private final Map<String, AdzInfo> localChildConfig = new ConcurrentHashMap<>();
    /**
     * Removed by the next show report, so each saved auction result goes into at most one show.
     */
    private final Map<String, Map<String, String>> childWinPriceMaps = new ConcurrentHashMap<>();
    private final Map<String, String> creativeIdMap = new ConcurrentHashMap<>();
    /**
     * Written by each show report and removed by the close report of that child.
     */
    private final Map<String, Long> showTimes = new ConcurrentHashMap<>();
    /**
     * Shared by all child placements; a show on any child opens both flags again.
     */
    private boolean canReportClick = false;
    private boolean canReportVideoCompleted = false;

    private MaxReportManager() {
    }

    public static MaxReportManager getInstance() {
        if (instance == null) {
            synchronized (MaxReportManager.class) {
                if (instance == null) {
                    instance = new MaxReportManager();
                }
            }
        }
        return instance;
    }

    public void reportRequestAd(String childKey, String maxUnitId) {
        if (TextUtils.isEmpty(childKey)) {
            return;
        }
        // Recorded even when no config is found, so a later fill or error still gets a duration.
        requestTimes.put(childKey, System.currentTimeMillis());
        // upType 1 is the only type that refreshes the cached config from AdsController.
        reportSever(childKey, 1, 0, null, "", maxUnitId);
    }

    public void reportRequestAdScucess(String childKey, String maxUnitId) {
        // elapsed gives 0 when no request was seen, and then no fillTime is added.
        reportSever(childKey, 2, elapsed(childKey), null, "", maxUnitId);
    }

    public void reportRequestAdError(String childKey, int errCode, String errMsg, String maxUnitId) {
        // upType 23 is always sent; the extra error event only when error reporting is enabled in
        // AppConfig.
        reportSever(childKey, 23, elapsed(childKey), null, "", maxUnitId);
        if (AppConfig.getInstance().isAdsErrorReportEnabled()) {
            adsOnNewEventError(childKey, 6, errCode, errMsg, maxUnitId);
        }
    }

    public void reportShowAd(String childKey, String creativeId, String maxUnitId) {
        // Both flags are opened before the show is reported, which lets one click and one
        // completion through.
        canReportClick = true;
        canReportVideoCompleted = true;
        saveCreativeId(childKey, creativeId);
        reportSever(childKey, 3, 0, null, creativeId, maxUnitId);
    }

    public void reportShowAdAdError(String childKey, int errCode, String errMsg, String maxUnitId) {
        // Event type 7 for show errors against 6 for load errors; both index
        // AdsEventType.EVENT_NAMES.
        adsOnNewEventError(childKey, 7, errCode, errMsg, maxUnitId);
    }

    /** Only the first click after a show is reported. */
    public void reportClickAd(String childKey, String creativeId, String maxUnitId) {
        if (!canReportClick) {
            return;
        }
        canReportClick = false;
        saveCreativeId(childKey, creativeId);
        reportSever(childKey, 4, 0, null, creativeId, maxUnitId);
    }

    /** Only one completion per show is reported. */
    public void reportVideoCompleted(String childKey, String maxUnitId) {
        if (!canReportVideoCompleted) {
            return;
        }
        canReportVideoCompleted = false;
        reportSever(childKey, 16, 0, null, "", maxUnitId);
    }

    /** The time an interstitial or video stayed open (upType 13), from its show report. */
    public void reportCloseAd(String childKey, String maxUnitId) {
        AdzInfo adzInfo = getChildConfig(maxUnitId, childKey, false);
        // Removed here so a second close of the same show reports nothing.
        Long shown = childKey == null ? null : showTimes.remove(childKey);
        if (adzInfo == null || shown == null || adzInfo.adzType == AdConfigLoader.ADS_TYPE_BANNER) {
            return;
        }
        // A show 75,400 ms ago gives 75 s; anything over an hour is reported as 3600.
        long closeTime = Math.min((System.currentTimeMillis() - shown) / 1000, 3600);
        HashMap<String, Object> reportMap = IronsourceReportManager.getReportMap(adzInfo, 13, 3);
        SdkReporter.getInstance().reportSever(IronsourceReportManager.getReportParam(reportMap) + "&itstCloseTime=" + closeTime);
        reportMap.put("itstCloseTime", closeTime);
        EventReporter.getInstance().reportEventSever(reportMap);
    }

    /** The price (micros string) of a child network's paid impression (upType 22, priceType 1). */
    public void reportPrice(String childKey, String price, String maxUnitId) {
        reportSever(childKey, 22, 0, price, "", maxUnitId);
    }

    /** Keeps the auction result of a child placement for its next show report. */
    public void saveBiddingPrice(String childKey, double fillPrice, double losePrice, int losePlat) {
        if (TextUtils.isEmpty(childKey)) {
            return;
        }
        Map<String, String> winMap = new HashMap<>(3);
        // Locale.US keeps a dot as separator; 0.0123 is stored as "0.01230000".
        winMap.put("winPrice", String.format(Locale.US, "%.8f", fillPrice));
        winMap.put("losePrice", String.format(Locale.US, "%.8f", losePrice));
        winMap.put("losePlat", String.valueOf(losePlat));
        // Replaces any earlier result for this child that no show has used yet.
        childWinPriceMaps.put(childKey, winMap);
    }

    /** The creative id last reported for the child placement, or "". */
    public String getCreativeId(String childKey) {
        if (TextUtils.isEmpty(childKey)) {
            return "";
        }
        String id = creativeIdMap.get(childKey);
        return id == null ? "" : id;
    }

    private void saveCreativeId(String childKey, String creativeId) {
        if (!TextUtils.isEmpty(childKey) && !TextUtils.isEmpty(creativeId)) {
            creativeIdMap.put(childKey, creativeId);
        }
    }

    private long elapsed(String childKey) {
        Long start = childKey == null ? null : requestTimes.get(childKey);
        return start == null ? 0 : System.currentTimeMillis() - start;
    }

    /** The child's config; a request refreshes it from AdsController, the other events use the cached one. */
    private AdzInfo getChildConfig(String maxUnitId, String childKey, boolean refresh) {
        if (TextUtils.isEmpty(childKey)) {
            return null;
        }
        // Only the config lookup strips spaces; the time, price and creative maps use the key as
        // given.
        childKey = childKey.replaceAll(" ", "");
        String key = maxUnitId + childKey;
        // Only a request refreshes; other events reuse the cached config and only query
        // AdsController on a cache miss.
        if (refresh || !localChildConfig.containsKey(key)) {
            AdzInfo config = AdsController.getInstance().getChildConfig(maxUnitId, childKey);
            if (config == null) {
                config = AdsController.getInstance().maxChildConfigs.get(childKey);
            }
            if (config == null) {
                // Drops a cached config that is no longer found, so the next event looks it up
                // again.
                localChildConfig.remove(key);
                return null;
            }
            localChildConfig.put(key, config);
        }
        return localChildConfig.get(key);
    }

    private void reportSever(String childKey, int reportType, long timeMs, String showPrice, String creativeId, String maxUnitId) {
        AdzInfo adzInfo = getChildConfig(maxUnitId, childKey, reportType == 1);
        if (adzInfo == null) {
            return;
        }
        HashMap<String, Object> reportMap = IronsourceReportManager.getReportMap(adzInfo, reportType, 3);
        // The string is built before the click position and show fields are added to the map, so
        // those go only in the map, while showPrice and the durations below are appended to both.
        String params = IronsourceReportManager.getReportParam(reportMap);
        if (reportType == 4 && adzInfo.adzType == AdConfigLoader.ADS_TYPE_BANNER) {
            reportMap.put("pos", BannerClickLayout.lastClickPosition);
        }
        if (reportType == 22) {
            // A price report without a price is dropped entirely.
            if (TextUtils.isEmpty(showPrice)) {
                return;
            }
            params = params + "&showPrice=" + showPrice + "&priceType=1";
            reportMap.put("showPrice", PriceFormatter.formatPrice(showPrice));
            reportMap.put("priceType", 1);
        }
        // A time of 0 means no request time was known, so the field is left out; 2,500 ms is sent
        // as "2.5".
        if (timeMs != 0 && (reportType == 2 || reportType == 23)) {
            double time = Math.min(timeMs / 1000.0, LIMIT_TIME);
            String name = reportType == 2 ? "fillTime" : "backTime";
            params = params + "&" + name + "=" + String.format(Locale.US, "%.1f", time);
            reportMap.put(name, time);
        }
        if (reportType == 3) {
            // The show time is recorded even when no close follows.
            showTimes.put(childKey, System.currentTimeMillis());
            // Removing it uses up the auction result saved by saveBiddingPrice for this show.
            Map<String, String> winPriceMap = childWinPriceMaps.remove(childKey);
            if (winPriceMap != null) {
                reportMap.putAll(winPriceMap);
            }
            if (!TextUtils.isEmpty(creativeId)) {
                reportMap.put("creative_id", creativeId);
            }
        }
        log("upType " + reportType + " adzType " + adzInfo.adzType + " child " + childKey + " platformId " + adzInfo.platformId
                + " pPlatId " + adzInfo.pPlatId);
        SdkReporter.getInstance().reportSever(params);
        EventReporter.getInstance().reportEventSever(reportMap);
    }

    /**
     * Builds its own map from the config and the common params instead of getReportMap; with no
     * config nothing is sent.
     */
    private void adsOnNewEventError(String childKey, int eventType, int errCode, String errMsg, String maxUnitId) {
        AdzInfo adzInfo = getChildConfig(maxUnitId, childKey, false);
        if (adzInfo == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", AdsController.getInstance().appId);
        params.put("adzId", adzInfo.adzId);
        params.put("platId", adzInfo.platformId);
        params.put("pplatid", adzInfo.pPlatId);
        params.put("adzCode", adzInfo.adzCode);
        params.put("jhsdk", "max");
        params.put("adzErrorCode", errCode);
        params.put("adzErrorMsg", errMsg == null ? "" : errMsg);
        params.putAll(AppConfig.getInstance().getCommonParams());
        BaseActivityHelper.onNewEvent(AdsEventType.EVENT_NAMES[eventType], params, new int[]{1, 4});
    }

    private void log(String text) {
        AdsLog.LogD(TAG + text);
    }
}
