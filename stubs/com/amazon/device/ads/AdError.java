/*
 * Stand-in for Amazon Publisher Services (APS): AdError, why a bid or an ad load failed.
 */
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
