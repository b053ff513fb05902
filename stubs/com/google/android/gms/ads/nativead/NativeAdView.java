/*
 * Stand-in for Google Mobile Ads: NativeAdView, the frame of a native ad. setNativeAd registers the ad:
 * the impression is reported once the view is attached to a window, and a click on the view or on a
 * registered asset view reports the click.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;
    private boolean impressed;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private MediaView mediaView;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nativeAd != null) {
                nativeAd.reportClick();
            }
        }
    };

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = register(view);
    }

    public void setBodyView(View view) {
        bodyView = register(view);
    }

    public void setCallToActionView(View view) {
        callToActionView = register(view);
    }

    public void setMediaView(MediaView view) {
        mediaView = (MediaView) register(view);
    }

    private View register(View view) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
        return view;
    }

    public void setNativeAd(NativeAd ad) {
        this.nativeAd = ad;
        this.impressed = false;
        setOnClickListener(ad == null ? null : clickListener);
        if (ad != null && isAttachedToWindow()) {
            impress();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impress();
    }

    private void impress() {
        if (nativeAd != null && !impressed) {
            impressed = true;
            nativeAd.reportImpression();
        }
    }

    public void destroy() {
        nativeAd = null;
    }
}
