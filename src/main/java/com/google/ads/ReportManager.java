package com.google.ads;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports of the child networks that fill inside AdMob mediation (custom events such as the Mintegral
 * banner). A child's request, fill, error, show and click are reported under the child's config of the
 * parent AdMob unit (the "admobUnionId" extra, here sourceId); the report itself is the one MAX children
 * get (MaxReportManager), keyed by child placement and parent unit.
 * The show id of a slot is the child placement that showed last under that key: a paid event that comes
 * before it is kept with saveShowPrice and reported when the show arrives.
 */
public class ReportManager {
    private static volatile ReportManager instance;

    /** key (slot name or parent unit id) → child placement that showed last. */
    private final Map<String, String> showIds = new ConcurrentHashMap<>();
    /** key → price (micros string) waiting for its show. */
    private final Map<String, String> pendingPrices = new ConcurrentHashMap<>();

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /** The child placement that showed last under key, or "". */
    public String getShowIdValue(String key) {
        String id = key == null ? null : showIds.get(key);
        return id == null ? "" : id;
    }

    /** Keeps the price of a paid event whose show id is not known yet. */
    public void saveShowPrice(String key, String price) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(price)) {
            pendingPrices.put(key, price);
        }
    }

    public void reportPrice(String showId, String price, String sourceId) {
        MaxReportManager.getInstance().reportPrice(showId, price, sourceId);
    }

    public void reportRequestAdScucess(String unitId, String sourceId) {
        MaxReportManager.getInstance().reportRequestAdScucess(unitId, sourceId);
    }

    public void reportRequestAdError(String unitId, int errCode, String errMsg, String sourceId) {
        MaxReportManager.getInstance().reportRequestAdError(unitId, errCode, errMsg, sourceId);
    }

    /** Reports the child's show, makes it the show id of its parent unit and reports a price kept for it. */
    public void reportShowAd(String unitId, String creativeId, String sourceId) {
        MaxReportManager.getInstance().reportShowAd(unitId, creativeId, sourceId);
        if (TextUtils.isEmpty(sourceId) || TextUtils.isEmpty(unitId)) {
            return;
        }
        showIds.put(sourceId, unitId);
        String price = pendingPrices.remove(sourceId);
        if (price != null) {
            reportPrice(unitId, price, sourceId);
        }
    }

    public void reportClickAd(String unitId, String creativeId, String sourceId) {
        MaxReportManager.getInstance().reportClickAd(unitId, creativeId, sourceId);
    }
}
