// Stand-in for Chartboost Mediation (Helium) SDK: an interstitial; load runs the stand-in auction, a shown ad plays for
// SHOW_TIME_MS and closes.
package com.chartboost.heliumsdk.ad;

import android.content.Context;

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.chartboost.heliumsdk.impl.Auction;

import java.util.Map;

public class HeliumInterstitialAd {
    public static final long SHOW_TIME_MS = 5000;
    private final String placementName;
    private HeliumFullscreenAdListener listener;
    private boolean ready;

    public HeliumInterstitialAd(Context context, String placementName, HeliumFullscreenAdListener listener) {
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
                l.onAdClosed(placementName, null);
            }
        }, SHOW_TIME_MS);
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
