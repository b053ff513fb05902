/* Stand-in for Yandex's load error: a code and a description. */
package com.yandex.mobile.ads.common;

public class AdRequestError {
    public static final int INVALID_REQUEST = 2;
    public static final int SDK_NOT_INITIALIZED = 5;

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
