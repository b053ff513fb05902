// Stand-in for the AppLovin MAX SDK: a loaded AppLovin (non-mediated) ad.
package com.applovin.sdk;

public interface AppLovinAd {
    String getZoneId();

    AppLovinAdSize getSize();
}
