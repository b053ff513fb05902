/*
 * Stand-in for Mintegral's new-interstitial handlers (part of the stand-in only, no class of the SDK): what
 * MBNewInterstitialHandler and MBBidInterstitialVideoHandler share, their listener and its load callbacks; see
 * FullScreenStandIn for how they answer.
 */
package com.mbridge.msdk.newinterstitial.out;

import com.mbridge.msdk.out.FullScreenStandIn;

abstract class NewInterstitialStandIn extends FullScreenStandIn<NewInterstitialListener> {
    NewInterstitialStandIn(String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        setListener(listener);
    }

    @Override
    protected void loaded(NewInterstitialListener listener) {
        listener.onLoadCampaignSuccess(ids);
        listener.onResourceLoadSuccess(ids);
    }

    @Override
    protected void loadFailed(NewInterstitialListener listener, String msg) {
        listener.onResourceLoadFail(ids, msg);
    }
}
