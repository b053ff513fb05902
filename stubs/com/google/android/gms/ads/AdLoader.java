/*
 * Stand-in for Google Mobile Ads: AdLoader for native ads. loadAd answers on the main Looper: an empty
 * unit id fails through the AdListener, any other hands a NativeAd (headline, body, call to action and
 * one image made from the unit id, no video) to the OnNativeAdLoadedListener.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Builder b) {
        this.context = b.context;
        this.adUnitId = b.adUnitId;
        this.nativeListener = b.nativeListener;
        this.adListener = b.adListener;
    }

    /**
     * Of the request, only null is checked. Its extras and targeting are never read, unlike the
     * SDK, which sends them with the ad request.
     */
    public void loadAd(final AdRequest request) {
        loading = true;
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                LoadAdError error = StandInAds.checkUnit(adUnitId);
                if (error == null && (request == null || nativeListener == null)) {
                    error = new LoadAdError(StandInAds.ERROR_CODE_INVALID_REQUEST, "Invalid request: no AdRequest or native listener", StandInAds.DOMAIN, null);
                }
                if (error != null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(error);
                    }
                    return;
                }
                nativeListener.onNativeAdLoaded(new NativeAd(context, adUnitId, StandInAds.newResponse(adUnitId), adListener));
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The options are dropped here, while the SDK's builder applies them to the native ads it
         * loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
