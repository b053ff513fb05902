// Stand-in for the Dravivan ads SDK: a banner view. loadAd answers on the main thread by LoadCheck; the banner itself is
// the ready view, and it reports its show when attached to a window.
package com.dravivan.sdk.ad.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.dravivan.sdk.ad.LoadCheck;
import com.dravivan.sdk.ad.utils.error.Error;

public class BannerAd extends FrameLayout {
    private final BannerAdOptions options;
    private BannerAdListener listener;
    private boolean ready;

    public BannerAd(Context context, BannerAdOptions options) {
        super(context);
        this.options = options;
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load(false, null);
    }

    public void loadAd(String requestId) {
        load(true, requestId);
    }

    private void load(final boolean s2s, final String requestId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerAdListener l = listener;
                if (l == null) {
                    return;
                }
                String pid = options.getPlacementId();
                Error error = LoadCheck.check(pid, s2s, requestId);
                if (error != null) {
                    l.onBannerAdFailed(pid, error);
                } else {
                    ready = true;
                    l.onBannerAdReady(pid, BannerAd.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ready && listener != null) {
            listener.onBannerAdShow(options.getPlacementId());
        }
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
