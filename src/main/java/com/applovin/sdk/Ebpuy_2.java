package com.applovin.sdk;

import android.content.Context;

import com.applovin.impl.sdk.AppLovinSdkInitializationConfigurationImpl;

public final class Ebpuy_2 {

    /**
     * Convenience method of creating a new SDK Initialization Configuration builder.
     *
     * @param sdkKey SDK key passed to the builder.
     * @param context     Android context passed to the builder.
     */
    public static AppLovinSdkInitializationConfiguration.Builder Ebpuy(String sdkKey, Context context)
    {
        // Each call returns a new builder; both arguments go straight to the implementation's
        // constructor.
        return new AppLovinSdkInitializationConfigurationImpl.BuilderImpl( sdkKey, context );
    }
}
