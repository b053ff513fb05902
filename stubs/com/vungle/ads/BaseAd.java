/*
 * Stand-in for a Vungle ad: load answers on the main thread, failing when the SDK is not started or the
 * placement id is empty, else loaded (with the bid markup when one is given). play shows the ad at once:
 * start, impression, then end.
 */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class BaseAd {
    protected final Context context;
    private final String placementId;
    protected BaseAdListener adListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String creativeId;
    private boolean loaded = false;

    protected BaseAd(Context context, String placementId, AdConfig adConfig) {
        this.context = context;
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public BaseAdListener getAdListener() {
        return adListener;
    }

    protected void setListener(BaseAdListener listener) {
        adListener = listener;
    }

    public Boolean canPlayAd() {
        return loaded;
    }

    public void load(final String adMarkup) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseAdListener l = adListener;
                if (!VungleAds.isInitialized()) {
                    if (l != null) l.onAdFailedToLoad(BaseAd.this, new VungleError(VungleError.SDK_NOT_INITIALIZED, "sdk not initialized"));
                } else if (TextUtils.isEmpty(placementId)) {
                    if (l != null) l.onAdFailedToLoad(BaseAd.this, new VungleError(VungleError.PLACEMENT_NOT_FOUND, "placement not found"));
                } else {
                    loaded = true;
                    creativeId = placementId + (TextUtils.isEmpty(adMarkup) ? "" : "-" + Integer.toHexString(adMarkup.hashCode()));
                    onLoaded();
                    if (l != null) l.onAdLoaded(BaseAd.this);
                }
            }
        });
    }

    protected void onLoaded() {
    }

    /** Plays a loaded ad: start, impression, then (after onPlayed) end. */
    protected void playNow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseAdListener l = adListener;
                if (l == null) {
                    return;
                }
                if (!loaded) {
                    l.onAdFailedToPlay(BaseAd.this, new VungleError(VungleError.AD_NOT_LOADED, "ad not loaded"));
                    return;
                }
                loaded = false;
                l.onAdStart(BaseAd.this);
                l.onAdImpression(BaseAd.this);
                onPlayed();
                l.onAdEnd(BaseAd.this);
            }
        });
    }

    protected void onPlayed() {
    }

    /** A shown banner or native ad reports its impression. */
    protected void impression() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdImpression(BaseAd.this);
            }
        });
    }
}
