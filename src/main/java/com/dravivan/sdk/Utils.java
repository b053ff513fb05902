package com.dravivan.sdk;

import android.content.Context;

import com.ads.utils.GdprHelper;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.dravivan.sdk.core.DravivanAds;

/**
 * Helpers of the Dravivan MAX custom adapter: Dravivan error codes as MAX adapter errors, and the app's consent
 * handed to the Dravivan SDK (as ZDravivanInitManager does: only inside the EEA).
 */
public final class Utils {
    private Utils() {
    }

    /** A Dravivan code as a MAX error: the SDK's load errors are no-fills, local failures (151) internal errors. */
    public static MaxAdapterError toMaxError(int code) {
        MaxAdapterError base;
        if (code == 151) {
            base = MaxAdapterError.INTERNAL_ERROR;
        } else if (code == com.dravivan.sdk.ad.utils.error.Error.INVALID_PLACEMENT
                || code == com.dravivan.sdk.ad.utils.error.Error.INVALID_REQUEST) {
            base = MaxAdapterError.INVALID_CONFIGURATION;
        } else if (code == com.dravivan.sdk.ad.utils.error.Error.NOT_INITIALIZED) {
            base = MaxAdapterError.UNSPECIFIED;
        } else {
            base = MaxAdapterError.NO_FILL;
        }
        return new MaxAdapterError(base, code, "");
    }

    public static void updateConsentStatus(Context context) {
        if (context == null) {
            return;
        }
        if (GdprHelper.getInstance().isLocationEea(context)) {
            DravivanAds.setGDPRConsent(GdprHelper.getInstance().isAllowPersonalAds(context));
        }
    }
}
