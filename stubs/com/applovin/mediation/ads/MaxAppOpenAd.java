// Stand-in for the AppLovin MAX SDK: an app open ad, loaded and shown through the stand-in mediation (see
// StandInFullscreenAd).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd extends StandInFullscreenAd {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.APP_OPEN, context instanceof Activity ? (Activity) context : null, context);
    }

    public void setListener(MaxAdListener listener) {
        ad.setListener(listener);
    }
}
