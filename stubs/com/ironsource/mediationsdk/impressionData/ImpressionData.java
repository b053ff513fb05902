/* Stand-in for ironSource's impression-level revenue data. */
package com.ironsource.mediationsdk.impressionData;

/**
 * Keeps only four fields; ironSource's ImpressionData also has others, such as country and
 * placement.
 */
public class ImpressionData {
    private final String adUnit;
    private final String adNetwork;
    private final double revenue;
    private final String precision;

    public ImpressionData(String adUnit, String adNetwork, double revenue, String precision) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
        this.precision = precision;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getPrecision() {
        return precision;
    }

    @Override
    public String toString() {
        return "adUnit:" + adUnit + ", adNetwork:" + adNetwork + ", revenue:" + revenue + ", precision:" + precision;
    }
}
