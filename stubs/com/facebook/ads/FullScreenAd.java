/*
 * Stand-in helper shared by the Facebook full-screen ad stand-ins: loading a bid payload, and a show of a loaded
 * ad that plays through at once (displayed, impression, then the kind's end events).
 */
package com.facebook.ads;

abstract class FullScreenAd implements Ad {
    private final String placementId;
    private boolean loaded = false;
    private boolean destroyed = false;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    void load(final AdListener listener, final String bid) {
        StandInLoad.load(this, bid, new StandInLoad.Target<AdListener>() {
            @Override
            public AdListener listener() {
                return listener;
            }

            @Override
            public void filled(AdListener listener) {
                loaded = true;
                listener.onAdLoaded(FullScreenAd.this);
            }
        });
    }

    /** False (and nothing shown) unless a loaded ad is there. */
    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        StandInLoad.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) played();
            }
        });
        return true;
    }

    abstract void played();

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
