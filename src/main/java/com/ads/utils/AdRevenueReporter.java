/*
 * A singleton that passes AdMob paid events on to the AdsRevenueReporter singleton, plus a bean
 * subclass that adds nothing to the base bean.
 */
package com.ads.utils;

/**
 * The ad revenue report under another name; AdsRevenueReporter does it.
 */
public class AdRevenueReporter {
    private static final AdRevenueReporter instance = new AdRevenueReporter();

    public static AdRevenueReporter getInstance() {
        return instance;
    }

    private AdRevenueReporter() {
    }

    /** A paid event, as AdsRevenueReporter.AdsRevenueBean. */
    public static class RevenueRecord extends AdsRevenueReporter.AdsRevenueBean {
        /**
         * The base constructor turns a null slot code or network name into an empty string.
         */
        public RevenueRecord(double revenue, int platformId, String adzCode, String networkName) {
            super(revenue, platformId, adzCode, networkName);
        }
    }

    /**
     * Gives false only for a null bean; for any other bean AdsRevenueReporter reports it and gives
     * true, though it skips the report when revenue is zero or less.
     */
    public boolean canReportAdmobPurchase(AdsRevenueReporter.AdsRevenueBean bean) {
        return AdsRevenueReporter.getInstance().canReportAdmobPurchase(bean);
    }
}
