// Stand-in for the Dravivan ads SDK: native ad events.
package com.dravivan.sdk.ad.nativead;

import com.dravivan.sdk.ad.utils.error.Error;

public abstract class NativeAdListener {
    public void onAdLoadSuccess(String placementId, NativeAd nativeAd) {
    }

    public void onAdLoadFailed(String placementId, Error error) {
    }

    public void onAdDisplayed(String placementId) {
    }

    public void onAdDisplayFailed(String placementId, Error error) {
    }

    public void onAdClicked(String placementId) {
    }

    public void onAdClosed(String placementId) {
    }
}
