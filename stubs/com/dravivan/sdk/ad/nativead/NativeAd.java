// Stand-in for the Dravivan ads SDK: a loaded native ad. Its texts name the placement it came from; the registered
// ad view counts the impression (onAdDisplayed) once it is on screen (attached to a window), and a click on a registered view reports the click.
package com.dravivan.sdk.ad.nativead;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dravivan.sdk.ad.nativead.view.MediaView;

import java.util.List;

public class NativeAd {
    private final String placementId;
    private NativeAdListener listener;
    private boolean impressed;

    NativeAd(String placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public String getHeadline() {
        return "Ad " + placementId;
    }

    public String getBody() {
        return "Sponsored " + placementId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getMediaContent() {
        return "media:" + placementId;
    }

    public void registerViewForInteraction(View adView, MediaView mediaView, List<View> clickableViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(placementId);
                }
            }
        };
        if (clickableViews != null) {
            for (View v : clickableViews) {
                v.setOnClickListener(click);
            }
        }
        if (mediaView != null) {
            mediaView.setOnClickListener(click);
        }
        if (adView == null) {
            return;
        }
        if (adView.isAttachedToWindow()) {
            impression();
        }
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                impression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void impression() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!impressed && listener != null) {
                    impressed = true;
                    listener.onAdDisplayed(placementId);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
