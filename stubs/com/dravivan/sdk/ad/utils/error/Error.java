// Stand-in for the Dravivan ads SDK: an ad load or show error.
package com.dravivan.sdk.ad.utils.error;

public class Error {
    public static final int NOT_INITIALIZED = 100;
    public static final int INVALID_PLACEMENT = 101;
    public static final int INVALID_REQUEST = 102;
    public static final int NOT_READY = 103;

    private final int code;
    private final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
