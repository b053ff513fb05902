/*
 * Stand-in for Google Mobile Ads: AppOpenAd (app-open / splash ad); load and show as described in
 * FullScreenAd.
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class AppOpenAd extends FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * This stub ignores the context and orientation, though the SDK's load does use the context.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback callback) {
        load(adUnitId, request, callback, new Factory<AppOpenAd>() {
            @Override
            public AppOpenAd create(String id) {
                return new AppOpenAd(id);
            }
        });
    }

    public void show(Activity activity) {
        showAd(activity, null, null);
    }
}
