/* Stand-in for Yandex's native request: the ad unit id and whether images load at once. */
package com.yandex.mobile.ads.nativeads;

public class NativeAdRequestConfiguration {
    private final String adUnitId;
    /**
     * Never read here; in the SDK, false leaves image loading to the app.
     */
    private final boolean loadImagesAutomatically;

    private NativeAdRequestConfiguration(String adUnitId, boolean loadImagesAutomatically) {
        this.adUnitId = adUnitId;
        this.loadImagesAutomatically = loadImagesAutomatically;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public static final class Builder {
        private final String adUnitId;
        private boolean loadImages = true;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder setShouldLoadImagesAutomatically(boolean load) {
            loadImages = load;
            return this;
        }

        public NativeAdRequestConfiguration build() {
            return new NativeAdRequestConfiguration(adUnitId, loadImages);
        }
    }
}
