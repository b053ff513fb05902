// Stand-in for the AppLovin MAX SDK: the result of a started SDK.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
    String getCountryCode();
}
