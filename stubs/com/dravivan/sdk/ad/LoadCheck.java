// Stand-in for the Dravivan ads SDK: the rule every load follows (the SDK must be started, the placement named, and an
// S2S load must carry the bid's request id).
package com.dravivan.sdk.ad;

import android.text.TextUtils;

import com.dravivan.sdk.ad.utils.error.Error;
import com.dravivan.sdk.core.DravivanAds;

public final class LoadCheck {
    private LoadCheck() {
    }

    /** Null when the load fills, else the error it fails with. */
    public static Error check(String placementId, boolean s2s, String requestId) {
        if (!DravivanAds.isInit()) {
            return new Error(Error.NOT_INITIALIZED, "SDK not initialized");
        }
        if (TextUtils.isEmpty(placementId)) {
            return new Error(Error.INVALID_PLACEMENT, "placement id is empty");
        }
        if (s2s && TextUtils.isEmpty(requestId)) {
            return new Error(Error.INVALID_REQUEST, "request id is empty");
        }
        return null;
    }
}
