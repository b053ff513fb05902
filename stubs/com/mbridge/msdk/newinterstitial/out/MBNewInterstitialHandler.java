/* Stand-in for Mintegral's new-interstitial handler; see FullScreenStandIn for how it answers. */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.FullScreenStandIn;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler extends FullScreenStandIn {
    private NewInterstitialListener listener;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        startLoad(null);
    }

    public void show() {
        startShow();
    }

    @Override
    protected void loaded() {
        if (listener == null) return;
        listener.onLoadCampaignSuccess(ids);
        listener.onResourceLoadSuccess(ids);
    }

    @Override
    protected void loadFailed(String msg) {
        if (listener != null) listener.onResourceLoadFail(ids, msg);
    }

    @Override
    protected void played(RewardInfo rewardInfo) {
        if (listener == null) return;
        listener.onAdShow(ids);
        listener.onVideoComplete(ids);
        listener.onAdClose(ids, rewardInfo);
    }

    @Override
    protected void showFailed(String msg) {
        if (listener != null) listener.onShowFail(ids, msg);
    }
}
