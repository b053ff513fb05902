// Stand-in for Chartboost Mediation (Helium) SDK (part of the stand-in only, no class of the SDK): what its interstitial
// and rewarded ads share. load runs the stand-in auction; a ready ad, once shown, plays for SHOW_TIME_MS and closes;
// a show of an ad that is not ready answers onAdShown with an error.
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.chartboost.heliumsdk.impl.Auction;

import java.util.Map;

abstract class FullscreenAdStandIn {
    public static final long SHOW_TIME_MS = 5000;
    private final String placementName;
    private HeliumFullscreenAdListener listener;
    private boolean ready;

    FullscreenAdStandIn(String placementName, HeliumFullscreenAdListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    public void load() {
        Auction.run(placementName, new Auction.Result() {
            @Override
            public void done(String loadId, Map<String, String> winningBid, ChartboostMediationAdException error) {
                ready = error == null;
                if (listener != null) {
                    listener.onAdCached(placementName, loadId, winningBid, error);
                }
            }
        });
    }

    public boolean readyToShow() {
        return ready;
    }

    public void show() {
        final HeliumFullscreenAdListener l = listener;
        if (l == null) {
            return;
        }
        if (!ready) {
            Auction.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    l.onAdShown(placementName, new ChartboostMediationAdException(3, "not ready"));
                }
            });
            return;
        }
        ready = false;
        Auction.MAIN.post(new Runnable() {
            @Override
            public void run() {
                l.onAdShown(placementName, null);
                l.onAdImpressionRecorded(placementName);
            }
        });
        Auction.MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                closing(l, placementName);
                l.onAdClosed(placementName, null);
            }
        }, SHOW_TIME_MS);
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    /** Called as a shown ad closes, just before onAdClosed (a rewarded ad grants its reward here). */
    void closing(HeliumFullscreenAdListener listener, String placementName) {
    }
}
