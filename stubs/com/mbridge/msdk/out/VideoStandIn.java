/*
 * Stand-in helper shared by the Mintegral video handler stand-ins (MBRewardVideoHandler, MBInterstitialVideoHandler;
 * part of the stand-in only, no class of the SDK): their load and show, and the load callbacks of their listeners;
 * see FullScreenStandIn for how they answer.
 */
package com.mbridge.msdk.out;

public abstract class VideoStandIn<L extends StandInVideoListener> extends FullScreenStandIn<L> {
    protected VideoStandIn(String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void load() {
        startLoad(null);
    }

    public void show() {
        startShow();
    }

    @Override
    protected void loaded(L listener) {
        listener.onLoadSuccess(ids);
        listener.onVideoLoadSuccess(ids);
    }

    @Override
    protected void loadFailed(L listener, String msg) {
        listener.onVideoLoadFail(ids, msg);
    }
}
