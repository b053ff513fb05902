// Stand-in for the AppLovin MAX SDK: the init configuration and its builder.
package com.applovin.impl.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

public class AppLovinSdkInitializationConfigurationImpl implements AppLovinSdkInitializationConfiguration {
    private final String sdkKey;
    private final String mediationProvider;
    private final List<String> adUnitIds;

    private AppLovinSdkInitializationConfigurationImpl(String sdkKey, String mediationProvider, List<String> adUnitIds) {
        this.sdkKey = sdkKey;
        this.mediationProvider = mediationProvider;
        this.adUnitIds = adUnitIds;
    }

    @Override
    public List<String> getAdUnitIds() {
        return adUnitIds;
    }

    @Override
    public String getSdkKey() {
        return sdkKey;
    }

    @Override
    public String getMediationProvider() {
        return mediationProvider;
    }

    public static class BuilderImpl implements Builder {
        private final String sdkKey;
        private String mediationProvider;
        private List<String> adUnitIds = new ArrayList<>();

        public BuilderImpl(String sdkKey, Context context) {
            this.sdkKey = sdkKey;
        }

        @Override
        public Builder setMediationProvider(String provider) {
            mediationProvider = provider;
            return this;
        }

        @Override
        public Builder setAdUnitIds(List<String> ids) {
            adUnitIds = ids == null ? new ArrayList<String>() : ids;
            return this;
        }

        @Override
        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfigurationImpl(sdkKey, mediationProvider, adUnitIds);
        }
    }
}
