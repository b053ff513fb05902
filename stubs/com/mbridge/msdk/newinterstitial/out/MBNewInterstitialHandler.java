/* Stand-in for Mintegral's new-interstitial handler; see NewInterstitialStandIn and FullScreenStandIn for how it answers. */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBNewInterstitialHandler extends NewInterstitialStandIn {
    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void load() {
        startLoad(null);
    }

    public void show() {
        startShow();
    }
}
