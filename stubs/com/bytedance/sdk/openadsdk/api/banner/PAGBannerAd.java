// Stand-in for the Pangle (PAG) ads SDK: a loaded banner; its view reports the show when attached to a window.
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PAGBaseAd;
import com.bytedance.sdk.openadsdk.api.PAGLoader;

public class PAGBannerAd extends PAGBaseAd {
    private PAGBannerAdInteractionListener listener;
    private View bannerView;

    private PAGBannerAd(String placementId) {
        super(placementId);
    }

    public static void loadAd(String placementId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        PAGLoader.load(placementId, new PAGLoader.Factory<PAGBannerAd>() {
            @Override
            public PAGBannerAd create(String id) {
                return new PAGBannerAd(id);
            }
        }, listener);
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The banner view (made on first call, with the app's context). */
    public View getBannerView() {
        if (bannerView == null) {
            // The view is an empty FrameLayout that draws no ad and never reports a click; it only
            // reports onAdShowed on its first attach.
            bannerView = new FrameLayout(com.bytedance.sdk.openadsdk.api.init.PAGSdk.getContext()) {
                private boolean shown;

                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    if (!shown && listener != null) {
                        shown = true;
                        listener.onAdShowed();
                    }
                }
            };
        }
        return bannerView;
    }

    public void destroy() {
        listener = null;
        bannerView = null;
    }
}
