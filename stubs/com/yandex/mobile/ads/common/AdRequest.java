/* Stand-in for Yandex's ad request (no targeting is set by this app). */
package com.yandex.mobile.ads.common;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
