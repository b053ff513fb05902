/*
 * Stand-in for Google Mobile Ads: BaseAdView, a banner view. loadAd answers on the main Looper through
 * the AdListener (an empty unit id or no AdSize fails); the impression and the paid event come once the
 * loaded view is attached to a window; a click on the view reports onAdClicked and onAdOpened.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean loaded;
    private boolean impressed;
    private boolean destroyed;
    private int loadSerial;

    public BaseAdView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && !destroyed && adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdOpened();
                }
            }
        });
    }

    /**
     * Accepts a new unit id at any time, while the SDK throws on a second set.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * A missing unit id or AdSize becomes onAdFailedToLoad here, whereas the SDK's loadAd throws
     * IllegalStateException.
     */
    public void loadAd(final AdRequest request) {
        final int serial = ++loadSerial;
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || serial != loadSerial) {
                    return;
                }
                LoadAdError error = StandInAds.checkUnit(adUnitId);
                if (error == null && (request == null || adSize == null)) {
                    error = new LoadAdError(StandInAds.ERROR_CODE_INVALID_REQUEST, "Invalid request: no AdRequest or AdSize", StandInAds.DOMAIN, null);
                }
                if (error != null) {
                    loaded = false;
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(error);
                    }
                    return;
                }
                responseInfo = StandInAds.newResponse(adUnitId);
                loaded = true;
                impressed = false;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                if (isAttachedToWindow()) {
                    reportImpression();
                }
            }
        });
    }

    /**
     * The impression comes on attach alone, while the SDK waits until the ad is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            reportImpression();
        }
    }

    private void reportImpression() {
        if (impressed || destroyed) {
            return;
        }
        impressed = true;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(StandInAds.impressionValue());
        }
    }

    /**
     * These bodies are empty, while the SDK's pause and resume stop and restart the ad's extra
     * processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
