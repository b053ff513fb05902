/*
 * Stand-in for Yandex's banner view: loadAd answers on the main thread (fails before init or for an empty ad
 * unit id); a loaded view reports its impression once attached to a window and a click when tapped.
 */
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.StandInAds;

public class BannerAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    /**
     * Stored but unused here; the SDK lays the banner out at this size.
     */
    private BannerAdSize adSize;
    private BannerAdEventListener listener;
    private boolean loaded = false;
    private boolean impressed = false;

    public BannerAdView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null) listener.onAdClicked();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                AdRequestError error = StandInAds.checkLoad(adUnitId);
                if (error != null) {
                    listener.onAdFailedToLoad(error);
                    return;
                }
                // No creative is added to the view here, so it stays empty; the SDK draws the
                // loaded banner inside it.
                loaded = true;
                listener.onAdLoaded();
                if (isAttachedToWindow()) {
                    impression();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            impression();
        }
    }

    private void impression() {
        if (!impressed && listener != null) {
            impressed = true;
            listener.onImpression(StandInAds.impression(adUnitId));
        }
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
