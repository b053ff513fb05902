// Stand-in for the AppLovin MAX SDK: base of mediated network adapters.
package com.applovin.mediation.adapters;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    private final AppLovinSdk sdk;
    private final String tag;

    public MediationAdapterBase(AppLovinSdk sdk) {
        this.sdk = sdk;
        this.tag = getClass().getSimpleName();
    }

    protected AppLovinSdk getWrappingSdk() {
        return sdk;
    }

    protected Context getApplicationContext() {
        return sdk.getApplicationContext();
    }

    protected void d(String message) {
        Log.d(tag, message);
    }

    protected void log(String message) {
        Log.i(tag, message);
    }

    protected void e(String message) {
        Log.e(tag, message);
    }
}
