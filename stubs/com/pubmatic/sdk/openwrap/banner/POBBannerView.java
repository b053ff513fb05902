// Stand-in for the PubMatic OpenWrap SDK: a banner view for an ad unit. loadAd answers on the main thread: an empty
// ad unit fails with INVALID_REQUEST, any other is received (and counted as an impression).
package com.pubmatic.sdk.openwrap.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.pubmatic.sdk.common.POBError;

public class POBBannerView extends FrameLayout {
    private final String adUnitId;
    private POBBannerViewListener listener;

    public POBBannerView(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(POBBannerViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                POBBannerViewListener l = listener;
                if (l == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    l.onAdFailed(POBBannerView.this, new POBError(POBError.INVALID_REQUEST, "Invalid ad unit"));
                } else {
                    l.onAdReceived(POBBannerView.this);
                    // This stub reports the impression together with the received ad, whether or
                    // not the view is attached, whereas the real SDK counts it once the banner is
                    // rendered.
                    l.onAdImpression(POBBannerView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public abstract static class POBBannerViewListener {
        public void onAdReceived(POBBannerView view) {
        }

        public void onAdFailed(POBBannerView view, POBError error) {
        }

        public void onAdImpression(POBBannerView view) {
        }

        public void onAdClicked(POBBannerView view) {
        }

        public void onAdOpened(POBBannerView view) {
        }

        public void onAdClosed(POBBannerView view) {
        }
    }
}
