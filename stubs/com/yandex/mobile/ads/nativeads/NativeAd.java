/*
 * Stand-in for a loaded Yandex native ad: binding fills the title, domain and call-to-action views from the ad
 * unit id, reports the impression once the ad view is attached to a window and a click when it is tapped.
 */
package com.yandex.mobile.ads.nativeads;

import android.view.View;

import com.yandex.mobile.ads.common.StandInAds;

public class NativeAd {
    private final String adUnitId;
    private NativeAdEventListener listener;
    private boolean impressed = false;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdEventListener(NativeAdEventListener listener) {
        this.listener = listener;
    }

    public void bindNativeAd(NativeAdViewBinder binder) throws NativeAdException {
        if (binder == null || binder.nativeAdView == null) {
            throw new NativeAdException("no native ad view");
        }
        if (binder.titleView != null) binder.titleView.setText(adUnitId);
        if (binder.domainView != null) binder.domainView.setText(adUnitId);
        if (binder.callToActionView != null) binder.callToActionView.setText("Open");
        View root = binder.nativeAdView;
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked();
            }
        });
        if (root.isAttachedToWindow()) {
            impression();
        } else {
            root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    impression();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void impression() {
        if (!impressed && listener != null) {
            impressed = true;
            listener.onImpression(StandInAds.impression(adUnitId));
        }
    }
}
