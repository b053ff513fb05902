// Stand-in for the AppLovin MAX SDK: what the SDK starts with (SDK key, mediation provider).
package com.applovin.sdk;

import android.content.Context;

import java.util.List;

import com.applovin.impl.sdk.AppLovinSdkInitializationConfigurationImpl;

public interface AppLovinSdkInitializationConfiguration {
    String getSdkKey();

    String getMediationProvider();

    List<String> getAdUnitIds();

    static Builder builder(String sdkKey, Context context) {
        return new AppLovinSdkInitializationConfigurationImpl.BuilderImpl(sdkKey, context);
    }

    interface Builder {
        Builder setMediationProvider(String provider);

        Builder setAdUnitIds(List<String> adUnitIds);

        AppLovinSdkInitializationConfiguration build();
    }
}
