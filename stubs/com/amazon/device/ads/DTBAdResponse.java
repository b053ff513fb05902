/*
 * Stand-in for Amazon Publisher Services (APS): DTBAdResponse, a bid for one slot: its price point,
 * creative id and the bid info that fetches the ad.
 */
package com.amazon.device.ads;

public class DTBAdResponse {
    private final DTBAdSize size;
    private final String pricePoint;
    private final String crid;

    DTBAdResponse(DTBAdSize size, String pricePoint, String crid) {
        this.size = size;
        this.pricePoint = pricePoint;
        this.crid = crid;
    }

    public String getCrid() {
        return crid;
    }

    DTBAdSize getSize() {
        return size;
    }

    String getPricePoint() {
        return pricePoint;
    }
}
