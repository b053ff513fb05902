// Stand-in for the AppLovin MAX SDK: an error an adapter reports to MAX.
package com.applovin.mediation.adapter;

import com.applovin.mediation.MaxError;

public class MaxAdapterError implements MaxError {
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill");
    public static final MaxAdapterError UNSPECIFIED = new MaxAdapterError(-5200, "Unspecified Error");
    public static final MaxAdapterError INVALID_CONFIGURATION = new MaxAdapterError(-5202, "Invalid Configuration");
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-5209, "Internal Error");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(-5205, "Ad Not Ready");

    private final int code;
    private final String message;

    public MaxAdapterError(int code, String message) {
        this.code = code;
        this.message = message == null ? "" : message;
    }

    /**
     * Folds the network's code and message into this error's message text, while the SDK keeps
     * them apart and returns them through their own getters, which this stub lacks.
     */
    public MaxAdapterError(MaxAdapterError base, int thirdPartyCode, String thirdPartyMessage) {
        this(base.getCode(), base.getMessage() + " (" + thirdPartyCode + ": " + thirdPartyMessage + ")");
    }

    @Override
    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MaxAdapterError{code=" + code + ", message=" + message + "}";
    }
}
