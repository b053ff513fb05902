/*
 * A fake banner adapter whose result depends only on its platform id. A request logs "banner
 * request <id>" and returns true; later, on the main looper, it reports success, or a "no fill"
 * failure for FakeAds.NO_FILL. A show logs "banner show <id>", then on the main looper adds a
 * tagged empty View and reports the show.
 */
package com.jh.mediation;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jh.adapters.DAUBannerAdapter;

/** Test-only banner network (see FakeAds): the waterfall ids 901-903. */
public class FakeBannerAdapter extends DAUBannerAdapter {
    /**
     * ADPLAT_ID never fills; ADPLAT_ID2 and ADPLAT_ID3 always fill.
     */
    public static final int ADPLAT_ID = FakeAds.NO_FILL;
    public static final int ADPLAT_ID2 = FakeAds.FILL;
    public static final int ADPLAT_ID3 = FakeAds.FILL2;

    public FakeBannerAdapter(ViewGroup root, Context ctx, RewardAdzConfig config, PlatformWeight plat, AdCoreListener listener) {
        super(root, ctx, config, plat, listener);
    }

    @Override
    public boolean startRequestAd() {
        // Read once and captured, so the posted result matches the id that was logged.
        final int id = getAdPlatId();
        FakeAds.record("banner", "request", id);
        // Posting the result makes it arrive after startRequestAd has returned, as a network
        // callback would.
        FakeAds.onMain(new Runnable() {
            @Override
            public void run() {
                if (FakeAds.fills(id)) {
                    notifyRequestAdSuccess();
                } else {
                    notifyRequestAdFail("no fill");
                }
            }
        });
        // true only says the request started; success or failure comes later through the notify
        // calls.
        return true;
    }

    @Override
    public void startShowBannerAd() {
        final int id = getAdPlatId();
        FakeAds.record("banner", "show", id);
        FakeAds.onMain(new Runnable() {
            @Override
            public void run() {
                View ad = new View(ctx);
                // The tag carries the platform id, so a view found in the tree tells which fake
                // served it.
                ad.setTag("fake banner " + id);
                addAdView(ad);
                notifyShowAd();
            }
        });
    }

    /**
     * Nothing is cached, so there is nothing to clear.
     */
    @Override
    public void onFinishClearCache() {
    }
}
