/*
 * A fake rewarded-video adapter that answers a request at once, on the calling thread. A
 * header-bidding request always loads with the price from its unit id. A waterfall request loads
 * unless its platform is NO_FILL. isLoaded reports a flag: a successful request sets it, and a
 * show or a cache clear resets it. A show logs "video show <id>" and posts the whole playback to
 * the main looper in one go.
 */
package com.jh.mediation;

import AdCallbacks.AdLoadCallback;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.content.Context;

import com.jh.adapters.DAUVideoAdapter;

/** Test-only rewarded video network (see FakeAds): the waterfall ids 901-903 and the C2S bidder 951. */
public class FakeVideoAdapter extends DAUVideoAdapter {
    public static final int ADPLAT_ID = FakeAds.NO_FILL;
    public static final int ADPLAT_ID2 = FakeAds.FILL;
    public static final int ADPLAT_ID3 = FakeAds.FILL2;
    public static final int ADPLAT_C2S_ID = FakeAds.BIDDER;

    /**
     * Volatile, so a thread polling isLoaded, such as a test waiting for readiness, sees what
     * request, show or clear last wrote.
     */
    private volatile boolean loaded;

    public FakeVideoAdapter(Context ctx, BannerAdzConfig config, PlatformWeight plat, AdLoadCallback listener) {
        super(ctx, config, plat, listener);
    }

    @Override
    public boolean startRequestAd() {
        int id = getAdPlatId();
        FakeAds.record("video", "request", id);
        // A bidder always loads. Its price is parsed from adIdVals: "bid-2" bids 2.0, and a
        // missing or unparsable price bids 0.
        if (isBidding()) {
            loaded = true;
            notifyRequestAdSuccess(FakeAds.bidPrice(adPlatConfig.adIdVals));
        } else if (FakeAds.fills(id)) {
            loaded = true;
            notifyRequestAdSuccess();
        } else {
            // loaded keeps its old value, so a no-fill does not undo an earlier load.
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
        FakeAds.record("video", "show", getAdPlatId());
        // Cleared before the posted playback, so the video reads as not ready as soon as the show
        // starts.
        loaded = false;
        FakeAds.onMain(new Runnable() {
            @Override
            public void run() {
                // Started, completed, rewarded with an empty reward string, then closed, in that
                // fixed order; the tests check started before rewarded before closed.
                notifyVideoStarted();
                notifyVideoCompleted();
                notifyVideoRewarded("");
                notifyCloseVideoAd();
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        loaded = false;
    }
}
