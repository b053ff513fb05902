/*
 * A fake interstitial adapter that answers a request at once, on the calling thread. A
 * header-bidding request always loads and bids the price in its unit id. A waterfall request loads
 * unless its platform is NO_FILL. isLoaded reports the loaded flag. A successful request sets it;
 * a show or a cache clear resets it. A show logs "inters show <id>" and posts show, then close, to
 * the main looper.
 */
package com.jh.mediation;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.content.Context;

import com.jh.adapters.DAUInterstitialAdapter;

/** Test-only interstitial network (see FakeAds): the waterfall ids 901-903 and the C2S bidder 951. */
public class FakeInterstitialAdapter extends DAUInterstitialAdapter {
    public static final int ADPLAT_ID = FakeAds.NO_FILL;
    public static final int ADPLAT_ID2 = FakeAds.FILL;
    public static final int ADPLAT_ID3 = FakeAds.FILL2;
    public static final int ADPLAT_C2S_ID = FakeAds.BIDDER;

    /**
     * Written by request, show and cache clear, and read by isLoaded. Volatile, so a reader on
     * another thread, such as a test polling readiness, sees the latest value.
     */
    private volatile boolean loaded;

    public FakeInterstitialAdapter(Context ctx, SplashAdzConfig config, PlatformWeight plat, AdsCallbackConfig listener) {
        super(ctx, config, plat, listener);
    }

    @Override
    public boolean startRequestAd() {
        final int id = getAdPlatId();
        FakeAds.record("inters", "request", id);
        // A bidder always loads. Its bid comes from adIdVals: "bid-3.5" bids 3.5, and an id
        // without the prefix, or with an unparsable price, bids 0.
        if (isBidding()) {
            loaded = true;
            notifyRequestAdSuccess(FakeAds.bidPrice(adPlatConfig.adIdVals));
        } else if (FakeAds.fills(id)) {
            loaded = true;
            notifyRequestAdSuccess();
        } else {
            // loaded is left as it was, so a failed request does not undo an earlier fill.
            notifyRequestAdFail("no fill");
        }
        return true;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void startShowAd() {
        FakeAds.record("inters", "show", getAdPlatId());
        // Cleared before the posted callbacks run, so isLoaded turns false as soon as the show
        // starts.
        loaded = false;
        FakeAds.onMain(new Runnable() {
            @Override
            public void run() {
                // Show and close are reported back to back, so listeners always hear shown before
                // closed.
                notifyShowAd();
                notifyCloseAd();
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        loaded = false;
    }
}
