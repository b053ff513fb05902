// Stand-in for the Dravivan ads SDK: the root layout of a native ad.
package com.dravivan.sdk.ad.nativead.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.dravivan.sdk.ad.nativead.NativeAd;

public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
