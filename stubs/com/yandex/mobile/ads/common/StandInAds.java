/*
 * Stand-in helper shared by the Yandex ad stand-ins: whether a load for an ad unit id can be answered (the SDK
 * started, the id not empty), and the impression data of a shown ad.
 */
package com.yandex.mobile.ads.common;

import android.text.TextUtils;

public final class StandInAds {
    private StandInAds() {
    }

    /** Null when the load can be served, else the error to answer with. */
    public static AdRequestError checkLoad(String adUnitId) {
        if (!MobileAds.isInitialized()) {
            return new AdRequestError(AdRequestError.SDK_NOT_INITIALIZED, "SDK is not initialized");
        }
        if (TextUtils.isEmpty(adUnitId)) {
            return new AdRequestError(AdRequestError.INVALID_REQUEST, "Empty ad unit id");
        }
        return null;
    }

    public static ImpressionData impression(final String adUnitId) {
        return new ImpressionData() {
            @Override
            public String getRawData() {
                return "{\"adUnitId\":\"" + adUnitId + "\"}";
            }
        };
    }
}
