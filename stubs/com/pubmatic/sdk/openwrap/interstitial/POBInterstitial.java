// Stand-in for the PubMatic OpenWrap SDK: a full-screen (Interstitial) ad for an ad unit. loadAd answers on the main
// thread (an empty ad unit fails with INVALID_REQUEST, any other is received); show opens the ad, which closes
// itself after SHOW_TIME_MS.
package com.pubmatic.sdk.openwrap.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pubmatic.sdk.common.POBError;

public class POBInterstitial {
    public static final long SHOW_TIME_MS = 5000;
    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private POBInterstitialListener listener;
    private boolean ready;

    public POBInterstitial(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(POBInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                POBInterstitialListener l = listener;
                if (l == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    l.onAdFailedToLoad(POBInterstitial.this, new POBError(POBError.INVALID_REQUEST, "Invalid ad unit"));
                } else {
                    ready = true;
                    l.onAdReceived(POBInterstitial.this);
                }
            }
        });
    }

    public void show() {
        final POBInterstitialListener l = listener;
        if (l == null) {
            return;
        }
        if (!ready) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onAdFailedToShow(POBInterstitial.this, new POBError(POBError.AD_NOT_READY, "Ad not ready"));
                }
            });
            return;
        }
        ready = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onAdOpened(POBInterstitial.this);
                l.onAdImpression(POBInterstitial.this);
            }
        });
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                l.onAdClosed(POBInterstitial.this);
            }
        }, SHOW_TIME_MS);
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    public abstract static class POBInterstitialListener {
        public void onAdReceived(POBInterstitial ad) {
        }

        public void onAdFailedToLoad(POBInterstitial ad, POBError error) {
        }

        public void onAdFailedToShow(POBInterstitial ad, POBError error) {
        }

        public void onAdOpened(POBInterstitial ad) {
        }

        public void onAdImpression(POBInterstitial ad) {
        }

        public void onAdClicked(POBInterstitial ad) {
        }

        public void onAdClosed(POBInterstitial ad) {
        }
    }
}
