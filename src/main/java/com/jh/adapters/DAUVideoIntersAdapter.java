/*
 * A base for video interstitial adapters that only passes its context, splash zone config,
 * platform weight and callback config to DAUInterstitialAdapter, adding no behavior.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.content.Context;

public abstract class DAUVideoIntersAdapter extends DAUInterstitialAdapter {
    public DAUVideoIntersAdapter(Context ctx, final SplashAdzConfig adzConfig, PlatformWeight adPlatConfig,
                                 AdsCallbackConfig coreListener2) {
        super(ctx, adzConfig, adPlatConfig, coreListener2);
    }
}
