/* Stand-in for Yandex's native loader: answers on the main thread (fails before init or for an empty ad unit id). */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.StandInAds;

public class NativeAdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAdLoadListener listener;

    public NativeAdLoader(Context context) {
    }

    public void setNativeAdLoadListener(NativeAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(final NativeAdRequestConfiguration configuration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                AdRequestError error = StandInAds.checkLoad(configuration.getAdUnitId());
                if (error != null) {
                    listener.onAdFailedToLoad(error);
                } else {
                    // Any load passing the checks succeeds here; the SDK requests an ad from its
                    // server, which may have none.
                    listener.onAdLoaded(new NativeAd(configuration.getAdUnitId()));
                }
            }
        });
    }
}
