/*
 * Stand-in for Vungle's native ad: its assets are made from the placement id once loaded; registering a
 * view reports the impression and makes the clickable views report clicks.
 */
package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vungle.ads.internal.ui.view.MediaView;

import java.util.Collection;

public class NativeAd extends BaseAd {
    private boolean assets = false;
    private Collection<View> clickables;

    public NativeAd(Context context, String placementId) {
        super(context, placementId, new AdConfig());
    }

    public void setAdListener(NativeAdListener listener) {
        setListener(listener);
    }

    @Override
    protected void onLoaded() {
        assets = true;
    }

    /**
     * Title and body echo the placement id here; the SDK gives the creative's own texts.
     */
    public String getAdTitle() {
        return assets ? getPlacementId() : "";
    }

    public String getAdBodyText() {
        return assets ? getPlacementId() : "";
    }

    public String getAdCallToActionText() {
        return assets ? "Install" : "";
    }

    /**
     * mediaView and iconImageView are ignored here; the SDK fills them with the ad's media and
     * icon.
     */
    public void registerViewForInteraction(FrameLayout rootView, MediaView mediaView, ImageView iconImageView,
                                           Collection<View> clickableViews) {
        clickables = clickableViews;
        if (clickableViews != null) {
            for (View v : clickableViews) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (adListener != null) adListener.onAdClicked(NativeAd.this);
                    }
                });
            }
        }
        impression();
    }

    public void unregisterView() {
        if (clickables != null) {
            for (View v : clickables) {
                v.setOnClickListener(null);
            }
            clickables = null;
        }
    }
}
