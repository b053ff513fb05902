// Stand-in for the PubMatic OpenWrap SDK (part of the stand-in only, no class of the SDK): what its full-screen ads
// (POBInterstitial, POBRewardedAd) share. loadAd answers on the main thread (an empty ad unit fails with
// INVALID_REQUEST, any other is received); show opens a received ad, which closes itself after SHOW_TIME_MS; a show
// of an ad that is not ready fails with AD_NOT_READY.
package com.pubmatic.sdk.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class StandInFullScreenAd<A extends StandInFullScreenAd<A, L>,
        L extends StandInFullScreenAd.Listener<A>> {
    public static final long SHOW_TIME_MS = 5000;
    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private L listener;
    private boolean ready;

    protected StandInFullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                L l = listener;
                if (l == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    l.onAdFailedToLoad(self(), new POBError(POBError.INVALID_REQUEST, "Invalid ad unit"));
                } else {
                    ready = true;
                    l.onAdReceived(self());
                }
            }
        });
    }

    public void show() {
        final L l = listener;
        if (l == null) {
            return;
        }
        if (!ready) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onAdFailedToShow(self(), new POBError(POBError.AD_NOT_READY, "Ad not ready"));
                }
            });
            return;
        }
        ready = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onAdOpened(self());
                l.onAdImpression(self());
            }
        });
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                closing(l);
                l.onAdClosed(self());
            }
        }, SHOW_TIME_MS);
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    /** Called as a shown ad closes, just before onAdClosed (a rewarded ad grants its reward here). */
    protected void closing(L listener) {
    }

    @SuppressWarnings("unchecked")
    private A self() {
        return (A) this;
    }

    /** The events every full-screen ad reports; each does nothing unless overridden. */
    public abstract static class Listener<A> {
        public void onAdReceived(A ad) {
        }

        public void onAdFailedToLoad(A ad, POBError error) {
        }

        public void onAdFailedToShow(A ad, POBError error) {
        }

        public void onAdOpened(A ad) {
        }

        public void onAdImpression(A ad) {
        }

        public void onAdClicked(A ad) {
        }

        public void onAdClosed(A ad) {
        }
    }
}
