// Stand-in for the AppLovin MAX SDK: a loaded MAX ad (the network that filled it and its revenue in USD).
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    double getRevenue();

    String getRevenuePrecision();

    String getCreativeId();

    MaxNativeAd getNativeAd();
}
