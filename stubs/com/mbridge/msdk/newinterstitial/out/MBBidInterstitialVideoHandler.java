/* Stand-in for Mintegral's bidding new-interstitial handler (loaded from the bid reply's token); see NewInterstitialStandIn and FullScreenStandIn for how it answers. */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBBidInterstitialVideoHandler extends NewInterstitialStandIn {
    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void loadFromBid(String bidToken) {
        startLoad(bidToken);
    }

    public void showFromBid() {
        startShow();
    }

    public boolean isBidReady() {
        return isReady();
    }
}
