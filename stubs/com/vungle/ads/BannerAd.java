/* Stand-in for Vungle's banner: after a load, getBannerView gives a view that reports its impression when attached
 * and a click when tapped. */
package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BannerAd extends BaseAd {
    private FrameLayout bannerView;

    public BannerAd(Context context, String placementId, BannerAdSize adSize) {
        // adSize is dropped here, so the loaded view has no set size; the SDK sizes its banner by
        // it.
        super(context, placementId, new AdConfig());
    }

    public void setAdListener(BannerAdListener listener) {
        setListener(listener);
    }

    @Override
    protected void onLoaded() {
        bannerView = new FrameLayout(context);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) adListener.onAdClicked(BannerAd.this);
            }
        });
        bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                impression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getBannerView() {
        return bannerView;
    }

    public void finishAd() {
        bannerView = null;
    }
}
