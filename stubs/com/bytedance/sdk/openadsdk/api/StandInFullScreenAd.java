// Stand-in for the Pangle (PAG) ads SDK (part of the stand-in only, no class of the SDK): what its full-screen ads
// (interstitial, rewarded video) share. Shown once, an ad plays for SHOW_TIME_MS and is dismissed; a second show does
// nothing.
package com.bytedance.sdk.openadsdk.api;

import android.app.Activity;

public abstract class StandInFullScreenAd<L extends PAGAdInteractionListener> extends PAGBaseAd {
    public static final long SHOW_TIME_MS = 5000;
    private L listener;
    private boolean shown;

    protected StandInFullScreenAd(String placementId) {
        super(placementId);
    }

    public void setAdInteractionListener(L listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        PAGLoader.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShowed();
                }
            }
        });
        PAGLoader.MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                L l = listener;
                if (l == null) {
                    return;
                }
                dismissing(l);
                l.onAdDismissed();
            }
        }, SHOW_TIME_MS);
    }

    /** Called as a shown ad is dismissed, just before onAdDismissed (a rewarded video grants its reward here). */
    protected void dismissing(L listener) {
    }
}
