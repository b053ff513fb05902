/*
 * Derives the report id and revenue flags for an ad served through AppLovin MAX, based on its
 * network name and revenue precision. getReportPid chooses by network. BidMachine and Amazon ads
 * are matched against child ad-zone configs taken from AdsController. Four other named networks
 * get the zone type appended to their placement. Any other network returns its placement
 * unchanged. The is* checks test name and precision, and needUpRevenue combines them.
 */
package com.jh.adapters;

import ads.config.model.AdzConfig2;
import ads.config.model.AdzInfo;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;

import java.util.Map;

public class MaxAdRevenueUtil {
    private static final String TYPE_EXACT = "exact";
    private static final String TYPE_DEFINED = "publisher_defined";
    private static final String TYPE_ESTIMATED = "estimated";
    private static final String TYPE_UNDEFINED = "undefined";

    /**
     * Searches the ad unit's child configs, or the shared maxChildConfigs when that lookup gives
     * null. It wants an entry with platformId 870 or 869, an adzId equal to the zone name, and a
     * parent id of 760, or 859 when isGoogleBidding is true. An id also matches when integer
     * division by 100 gives the target, so 87012 counts as 870 but 8701 does not. The first match
     * is returned, and no match gives an empty string.
     */
    private static String getBidMachineReportPid(MaxAd currentAd, AdzConfig2 adzConfig2, boolean isGoogleBidding, String adUnitId) {
        Map<String, AdzInfo> virIds = com.jh.sdk.AdsController.getInstance().getVirIds(adUnitId);
        if(virIds == null){
            virIds = com.jh.sdk.AdsController.getInstance().maxChildConfigs;
        }
        int targetPlatId = 760;
        if (isGoogleBidding) {
            targetPlatId = 859;
        }
        for (Map.Entry<String, AdzInfo> entry : virIds.entrySet()) {
            AdzInfo value = entry.getValue();
            //聚合的第一级父类
            int platformId = value.platformId;
            if (platformId == 870 || platformId / 100 == 870 || platformId == 869 || platformId / 100 == 869) {
                if (value.adzId.equals(adzConfig2.adzName)) {
                    //第二级父类
                    int pPlatId = value.pPlatId;
                    if (pPlatId == targetPlatId || pPlatId / 100 == targetPlatId) {
                        String virId = value.virId;
                        if (virId.contains(",")) {
                            String pid = virId.split(",")[0];
                            // The part before the first comma must end with "0" plus the zone
                            // type. With type 3, "abc103,x" returns "abc103", while "abc13,x" is
                            // skipped.
                            if (pid.endsWith("0"+adzConfig2.adzType)) {
                                return pid;
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Same lookup as the BidMachine case, but for platformId 820 or ids dividing by 100 to 820. It
     * returns the text after the first comma of virId.
     */
    private static String getAmazonReportPid(MaxAd currentAd, AdzConfig2 adzConfig2, boolean isGoogleBidding, String adUnitId) {
        Map<String, AdzInfo> virIds = com.jh.sdk.AdsController.getInstance().getVirIds(adUnitId);
        if(virIds == null){
            virIds = com.jh.sdk.AdsController.getInstance().maxChildConfigs;
        }
        int targetPlatId = 760;
        if (isGoogleBidding) {
            targetPlatId = 859;
        }
        for (Map.Entry<String, AdzInfo> entry : virIds.entrySet()) {
            AdzInfo value = entry.getValue();
            //聚合的第一级父类
            int platformId = value.platformId;
            if (platformId == 820 || platformId / 100 == 820) {
                if (value.adzId.equals(adzConfig2.adzName)) {
                    //第二级父类
                    int pPlatId = value.pPlatId;
                    if (pPlatId == targetPlatId || pPlatId / 100 == targetPlatId) {
                        String virId = value.virId;
                        if (virId.contains(",")) {
                            // The -1 limit keeps trailing empty parts, so "key," gives an empty
                            // string at index 1 rather than a one-element array.
                            String amazonAppKey = virId.split(",", -1)[1];
                            return amazonAppKey;
                        }
                    }
                }
            }
        }
        return "";
    }

    public static String getReportPid(MaxAd currentAd, AdzConfig2 adzConfig2, boolean isGoogleBidding) {
        String networkName = currentAd.getNetworkName();
        String networkPlacement = currentAd.getNetworkPlacement();
        String adUnitId = currentAd.getAdUnitId();
        // Names are compared in lower case by substring, so any name containing "amazon" takes the
        // Amazon branch.
        if (networkName.toLowerCase().contains("bidmachine")) {
            return getBidMachineReportPid(currentAd, adzConfig2, isGoogleBidding, adUnitId);
        } else if (networkName.toLowerCase().contains("amazon")) {
            return getAmazonReportPid(currentAd, adzConfig2, isGoogleBidding, adUnitId);
        } else if (networkName.toLowerCase().contains("chartboost") || networkName.toLowerCase().contains("ironsource") ||
                networkName.toLowerCase().contains("verve") || networkName.toLowerCase().contains("hybid")) {
            // A non-empty placement "p1" with zone type 2 becomes "p12". An empty or null
            // placement is returned as is.
            if (!TextUtils.isEmpty(networkPlacement)) {
                networkPlacement = networkPlacement + adzConfig2.adzType;
            }
        }
        return networkPlacement;
    }

    public static boolean isAmazon(MaxAd currentAd) {
        if (currentAd == null) {
            return false;
        }
        String revenuePrecision = currentAd.getRevenuePrecision();
        String networkName = currentAd.getNetworkName();
        return revenuePrecision.equals(TYPE_DEFINED) && networkName.toLowerCase().contains("amazon");
    }

    public static boolean isFacebook(MaxAd currentAd) {
        if (currentAd == null) {
            return false;
        }
        String revenuePrecision = currentAd.getRevenuePrecision();
        String networkName = currentAd.getNetworkName();
        return revenuePrecision.equals(TYPE_ESTIMATED) && networkName.toLowerCase().contains("facebook");
    }

    public static boolean needUpRevenue(MaxAd currentAd) {
        if (currentAd == null) {
            return false;
        }
        String revenuePrecision = currentAd.getRevenuePrecision();
        // True for any exact-precision ad, for Facebook only with estimated precision, and for
        // Amazon only with publisher_defined precision. It is also true for any name containing
        // "google", whatever the precision.
        return revenuePrecision.equals(TYPE_EXACT) || isFacebook(currentAd) || isAmazon(currentAd) || isAdmob(currentAd);
    }

    public static boolean isAdmob(MaxAd currentAd) {
        if (currentAd == null) {
            return false;
        }
        String networkName = currentAd.getNetworkName();
        return networkName.toLowerCase().contains("google");
    }

}
