// Stand-in for the AppLovin SDK: a (non-mediated) AppLovin banner view for a zone. loadNextAd fills when the
// stand-in mediation has demand set up for the zone id, else fails with 204 (no fill); answers come on the main
// thread.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.impl.mediation.MediationHost;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize size;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private boolean paused;

    public AppLovinAdView(AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.size = size;
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    /**
     * The click and display listeners are only stored here and are never called, whereas the SDK's
     * view reports its clicks and displays to them.
     */
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppLovinAdLoadListener l = loadListener;
                if (l == null) {
                    return;
                }
                if (MediationHost.hasDemand(zoneId)) {
                    l.adReceived(new AppLovinAd() {
                        @Override
                        public String getZoneId() {
                            return zoneId;
                        }

                        @Override
                        public AppLovinAdSize getSize() {
                            return size;
                        }
                    });
                } else {
                    l.failedToReceiveAd(204);
                }
            }
        });
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        loadListener = null;
        clickListener = null;
        displayListener = null;
    }
}
