// Stand-in for Chartboost Mediation (Helium) SDK: a banner view; load runs the stand-in auction, and the banner records its
// impression when attached to a window after filling.
package com.chartboost.heliumsdk.ad;

import android.content.Context;
import android.util.Size;
import android.widget.FrameLayout;

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.chartboost.heliumsdk.impl.Auction;

import java.util.Map;

public class HeliumBannerAd extends FrameLayout {
    public enum HeliumBannerSize {
        STANDARD(320, 50), MEDIUM(300, 250), LEADERBOARD(728, 90);

        final int width;
        final int height;

        HeliumBannerSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final String placementName;
    private final HeliumBannerSize size;
    private HeliumBannerAdListener listener;
    private boolean filled;
    private boolean impressed;

    public HeliumBannerAd(Context context, String placementName, HeliumBannerSize size, HeliumBannerAdListener listener) {
        super(context);
        this.placementName = placementName;
        this.size = size;
        this.listener = listener;
    }

    public void load() {
        Auction.run(placementName, new Auction.Result() {
            @Override
            public void done(String loadId, Map<String, String> winningBid, ChartboostMediationAdException error) {
                if (listener == null) {
                    return;
                }
                filled = error == null;
                impressed = false;
                // Only this five-argument onAdCached is called; the stub adds no ad view to the
                // layout, so onAdViewAdded and onAdClicked never fire, unlike the mediation SDK.
                listener.onAdCached(placementName, loadId, winningBid, error, new Size(size.width, size.height));
                if (filled && isAttachedToWindow()) {
                    impression();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (filled) {
            impression();
        }
    }

    private void impression() {
        if (!impressed && listener != null) {
            impressed = true;
            listener.onAdImpressionRecorded(placementName);
        }
    }

    public void clearAd() {
        filled = false;
        removeAllViews();
    }

    public void destroy() {
        listener = null;
        filled = false;
    }
}
