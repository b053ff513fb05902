/*
 * Stand-in for Amazon Publisher Services (APS): SDKUtilities, reads a bid's price point and the bid
 * info that fetches its ad.
 */
package com.amazon.device.ads;

public class SDKUtilities {
    public static String getPricePoint(DTBAdResponse response) {
        return response == null ? "" : response.getPricePoint();
    }

    public static String getBidInfo(DTBAdResponse response) {
        return response == null ? "" : "aps:" + response.getSize().getSlotUUID() + ":" + response.getCrid();
    }
}
