// Stand-in for the Pangle (PAG) ads SDK: an interstitial; shown once, it plays for SHOW_TIME_MS and closes (see
// StandInFullScreenAd).
package com.bytedance.sdk.openadsdk.api.interstitial;

import com.bytedance.sdk.openadsdk.api.PAGLoader;
import com.bytedance.sdk.openadsdk.api.StandInFullScreenAd;

public class PAGInterstitialAd extends StandInFullScreenAd<PAGInterstitialAdInteractionListener> {
    private PAGInterstitialAd(String placementId) {
        super(placementId);
    }

    public static void loadAd(String placementId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        PAGLoader.load(placementId, new PAGLoader.Factory<PAGInterstitialAd>() {
            @Override
            public PAGInterstitialAd create(String id) {
                return new PAGInterstitialAd(id);
            }
        }, listener);
    }
}
