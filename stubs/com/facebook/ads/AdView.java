/* Stand-in for Facebook Audience Network's banner view: loads a bid payload; once loaded it reports its impression when attached and a click when tapped. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded = false;
    private boolean impressed = false;
    private boolean destroyed = false;

    public AdView(Context context, String placementId, String bidPayload) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null) listener.onAdClicked(AdView.this);
            }
        });
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(final AdViewLoadConfig config) {
        listener = config.listener;
        StandInLoad.load(this, config.bid, new StandInLoad.Target<AdListener>() {
            @Override
            public AdListener listener() {
                return listener;
            }

            @Override
            public void filled(AdListener listener) {
                loaded = true;
                listener.onAdLoaded(AdView.this);
                if (isAttachedToWindow()) impression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) impression();
    }

    private void impression() {
        if (!impressed && listener != null) {
            impressed = true;
            listener.onLoggingImpression(this);
        }
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdInvalidated() {
        // In this stub an ad becomes invalidated only through destroy; the real Audience Network
        // ad can also report itself invalidated once its loaded ad has expired.
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public static class AdViewLoadConfig extends StandInLoadConfig<AdListener> {
        AdViewLoadConfig(AdListener listener, String bid) {
            super(listener, bid);
        }
    }

    public static class AdViewLoadConfigBuilder
            extends StandInLoadConfig.Builder<AdListener, AdViewLoadConfigBuilder, AdViewLoadConfig> {
        @Override
        AdViewLoadConfig make(AdListener listener, String bid) {
            return new AdViewLoadConfig(listener, bid);
        }
    }
}
