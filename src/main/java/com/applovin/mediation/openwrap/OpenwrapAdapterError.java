package com.applovin.mediation.openwrap;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.pubmatic.sdk.common.POBError;

/**
 * Maps a PubMatic error to the MAX adapter error the OpenWrap listeners hand to MAX: an invalid request is a
 * configuration error, no ads a no-fill, ad-not-ready stays so, anything else is unspecified; the PubMatic code and
 * message ride along.
 */
public final class OpenwrapAdapterError {
    private OpenwrapAdapterError() {
    }

    public static MaxAdapterError a(POBError error) {
        if (error == null) {
            return MaxAdapterError.UNSPECIFIED;
        }
        MaxAdapterError base;
        switch (error.getErrorCode()) {
            case POBError.INVALID_REQUEST:
                base = MaxAdapterError.INVALID_CONFIGURATION;
                break;
            case POBError.NO_ADS_AVAILABLE:
                base = MaxAdapterError.NO_FILL;
                break;
            case POBError.AD_NOT_READY:
                base = MaxAdapterError.AD_NOT_READY;
                break;
            default:
                base = MaxAdapterError.UNSPECIFIED;
                break;
        }
        return new MaxAdapterError(base, error.getErrorCode(), error.getErrorMessage());
    }
}
