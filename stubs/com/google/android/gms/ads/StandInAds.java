/*
 * Stand-in for Google Mobile Ads: shared plumbing of this stand-in (no class of the real SDK).
 * Callbacks are posted on the main Looper; a unit id that is null or empty fails to load, any other loads.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class StandInAds {
    /** Error code of a request whose unit id is null or empty (the SDK's "invalid request"). */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    /** Error code of a show that cannot happen (already shown, no activity). */
    public static final int ERROR_CODE_SHOW_FAILED = 3;
    public static final String DOMAIN = "com.google.android.gms.ads";
    public static final String ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";
    /** Revenue of one impression in micros (0.01 USD), the same for every ad of the stand-in. */
    public static final long IMPRESSION_VALUE_MICROS = 10000L;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int sResponses;

    private StandInAds() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** The error a load answers with, or null when the unit id can load. */
    public static LoadAdError checkUnit(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: empty ad unit id", DOMAIN, null);
        }
        return null;
    }

    public static synchronized ResponseInfo newResponse(String adUnitId) {
        sResponses++;
        return new ResponseInfo(adUnitId + "#" + sResponses, ADAPTER);
    }

    public static AdValue impressionValue() {
        return new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", IMPRESSION_VALUE_MICROS);
    }
}
