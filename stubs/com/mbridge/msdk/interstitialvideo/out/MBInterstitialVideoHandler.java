/* Stand-in for Mintegral's interstitial video handler; see VideoStandIn and FullScreenStandIn for how it answers. */
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.out.VideoStandIn;

public class MBInterstitialVideoHandler extends VideoStandIn<InterstitialVideoListener> {
    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        setListener(listener);
    }
}
