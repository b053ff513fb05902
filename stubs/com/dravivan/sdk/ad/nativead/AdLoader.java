// Stand-in for the Dravivan ads SDK: loads a native ad for a placement; answers on the main thread by LoadCheck (an
// options request id makes it an S2S load).
package com.dravivan.sdk.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravivan.sdk.ad.LoadCheck;
import com.dravivan.sdk.ad.utils.error.Error;
import com.dravivan.sdk.ad.video.VideoOptions;

public class AdLoader {
    private final String placementId;
    private final NativeAdOptions options;

    private AdLoader(Builder b) {
        placementId = b.placementId;
        options = b.options;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NativeAdListener l = options == null ? null : options.getLoadListener();
                if (l == null) {
                    return;
                }
                boolean s2s = options.getRequestId() != null;
                Error error = LoadCheck.check(placementId, s2s, options.getRequestId());
                if (error != null) {
                    l.onAdLoadFailed(placementId, error);
                } else {
                    l.onAdLoadSuccess(placementId, new NativeAd(placementId, l));
                }
            }
        });
    }

    public static class Builder {
        private final String placementId;
        private NativeAdOptions options;

        public Builder(Context context, String placementId) {
            this.placementId = placementId;
        }

        public Builder setNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public Builder setVideoOptions(VideoOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
