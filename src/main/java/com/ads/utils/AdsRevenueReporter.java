package com.ads.utils;

import android.text.TextUtils;

import com.common.common.statistic.FirebaseHelper;
import com.common.common.statistic.StatisticReporter;

import java.util.HashMap;

/**
 * Ad revenue of shown ads (paid events of AdMob, MAX and ironSource), reported as event "ad_revenue" with the
 * value in USD, the network that served it and the slot, to the app's statistics and to Firebase.
 */
public class AdsRevenueReporter {
    static final String EVENT_NAME = "ad_revenue";
    private static final AdsRevenueReporter instance = new AdsRevenueReporter();

    public static AdsRevenueReporter getInstance() {
        return instance;
    }

    private AdsRevenueReporter() {
    }

    /**
     * One paid event of a shown ad.
     */
    public static class AdsRevenueBean {
        public final double revenue;
        public final int platformId;
        public final String adzCode;
        public final String networkName;
        public int precisionType;
        public String precisionTypeStr = "";
        public String creativeId = "";
        public String creativeIdPrimary = "";

        public AdsRevenueBean(double revenue, int platformId, String adzCode, String networkName) {
            this.revenue = revenue;
            this.platformId = platformId;
            this.adzCode = adzCode == null ? "" : adzCode;
            this.networkName = networkName == null ? "" : networkName;
        }

        /** With the slot type in place of the slot code. */
        public AdsRevenueBean(double revenue, int platformId, int adzType, String networkName) {
            this(revenue, platformId, String.valueOf(adzType), networkName);
        }

        public void setPrecisionType(int precisionType) {
            this.precisionType = precisionType;
        }

        public void setPrecisionTypeStr(String precisionTypeStr) {
            this.precisionTypeStr = precisionTypeStr == null ? "" : precisionTypeStr;
        }

        public void setCreativeId(String creativeId) {
            this.creativeId = creativeId == null ? "" : creativeId;
        }

        public void setCreativeIdPrimary(String creativeIdPrimary) {
            this.creativeIdPrimary = creativeIdPrimary == null ? "" : creativeIdPrimary;
        }
    }

    /**
     * Reports an AdMob paid event; true when the caller should go on with its price handling (any bean).
     */
    public boolean canReportAdmobPurchase(AdsRevenueBean bean) {
        if (bean == null) {
            return false;
        }
        report(bean, "admob");
        return true;
    }

    public void reportMaxAppPurchase(AdsRevenueBean bean) {
        report(bean, "max");
    }

    public void reportIrsAppPurchase(AdsRevenueBean bean) {
        report(bean, "ironsource");
    }

    private void report(AdsRevenueBean bean, String mediation) {
        if (bean == null || bean.revenue <= 0) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("revenue", bean.revenue);
        params.put("currency", "USD");
        params.put("mediation", mediation);
        params.put("platformId", bean.platformId);
        params.put("adzCode", bean.adzCode);
        params.put("network", bean.networkName);
        params.put("precision", TextUtils.isEmpty(bean.precisionTypeStr) ? String.valueOf(bean.precisionType) : bean.precisionTypeStr);
        if (!TextUtils.isEmpty(bean.creativeId)) {
            params.put("creativeId", bean.creativeId);
        }
        if (!TextUtils.isEmpty(bean.creativeIdPrimary)) {
            params.put("creativeIdPrimary", bean.creativeIdPrimary);
        }
        AdsLog.LogDByAdsDebug("ad revenue " + params);
        StatisticReporter.reportEvent(EVENT_NAME, params, StatisticReporter.TYPE_EVENT);
        FirebaseHelper.logAdRevenue((float) bean.revenue, bean.platformId, bean.adzCode, bean.networkName, bean.precisionType);
    }
}
