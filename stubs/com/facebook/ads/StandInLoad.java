/*
 * Stand-in helper shared by the Facebook ad stand-ins: a load answers on the main thread and, as with the
 * bidding-only Audience Network, needs the started SDK, a placement id and the bid payload of a won bid.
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
