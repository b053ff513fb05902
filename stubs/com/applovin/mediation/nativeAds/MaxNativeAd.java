// Stand-in for the AppLovin MAX SDK: the assets of a native ad (only the media aspect ratio is read).
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
    private final float mediaContentAspectRatio;

    public MaxNativeAd(float mediaContentAspectRatio) {
        this.mediaContentAspectRatio = mediaContentAspectRatio;
    }

    public float getMediaContentAspectRatio() {
        return mediaContentAspectRatio;
    }
}
