/*
 * Stand-in for Google Mobile Ads: NativeAd, the assets of a loaded native ad. Its texts come from the
 * unit id; it has one image (a plain colour drawable) and no icon or video. Impressions and clicks are
 * reported by the NativeAdView it is put in, through the loader's AdListener.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final AdListener adListener;
    private final List<Image> images = new ArrayList<>();
    private final MediaContent mediaContent;
    private boolean destroyed;

    public NativeAd(Context context, String adUnitId, ResponseInfo responseInfo, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
        this.adListener = adListener;
        final Drawable drawable = new ColorDrawable(Color.LTGRAY);
        images.add(new Image() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }

            @Override
            public Uri getUri() {
                return null;
            }
        });
        this.mediaContent = new MediaContent(drawable);
    }

    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return "Sponsored content for " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public List<Image> getImages() {
        return images;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** Called by NativeAdView when the ad is first on screen. */
    void reportImpression() {
        if (destroyed) {
            return;
        }
        if (adListener != null) {
            adListener.onAdImpression();
        }
    }

    /** Called by NativeAdView when one of its asset views is clicked. */
    void reportClick() {
        if (!destroyed && adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
