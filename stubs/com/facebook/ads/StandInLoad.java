/*
 * Stand-in helper shared by the Facebook ad stand-ins: a load answers on the main thread and, as with the
 * bidding-only Audience Network, needs the started SDK, a placement id and the bid payload of a won bid
 * (part of the stand-in only, no class of the SDK).
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

final class StandInLoad {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private StandInLoad() {
    }

    static void post(Runnable r) {
        HANDLER.post(r);
    }

    /** What a load answers to: the listener to tell (read when the answer comes) and what a fill does to the ad. */
    interface Target<L extends AdListener> {
        L listener();

        void filled(L listener);
    }

    /**
     * Answers a load of ad with the bid on the main thread: nothing once the ad is destroyed or when it has no
     * listener, else the error of check, else a fill.
     */
    static <L extends AdListener> void load(final Ad ad, final String bid, final Target<L> target) {
        post(new Runnable() {
            @Override
            public void run() {
                L listener = target.listener();
                if (ad.isAdInvalidated() || listener == null) return;
                AdError error = check(ad.getPlacementId(), bid);
                if (error != null) {
                    listener.onError(ad, error);
                    return;
                }
                target.filled(listener);
            }
        });
    }

    /** Null when the load can be served, else the error to answer with. */
    static AdError check(String placementId, String bid) {
        if (!AudienceNetworkAds.isInitialized(null)) {
            return new AdError(AdError.INTERNAL_ERROR_CODE, "SDK not initialized");
        }
        if (TextUtils.isEmpty(placementId)) {
            return new AdError(AdError.INTERNAL_ERROR_CODE, "Empty placement id");
        }
        if (TextUtils.isEmpty(bid)) {
            return new AdError(AdError.NO_FILL_ERROR_CODE, "No fill: no bid payload");
        }
        return null;
    }
}
