// Stand-in for the AppLovin MAX SDK: an adapter that loads banner (ad view) ads.
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

public interface MaxAdViewAdapter extends MaxAdapter {
    void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat format, Activity activity, MaxAdViewAdapterListener listener);
}
