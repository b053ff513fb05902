/* Stand-in for ironSource's banner layout: once loaded it reports a click when tapped and its impression (to IronSource) when attached. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private LevelPlayBannerListener listener;
    AdInfo loadedAd;
    boolean destroyed = false;
    private boolean impressed = false;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadedAd != null && listener != null) listener.onAdClicked(loadedAd);
            }
        });
    }

    public ISBannerSize getSize() {
        return size;
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.listener = listener;
    }

    public LevelPlayBannerListener getLevelPlayBannerListener() {
        return listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadedAd != null && !impressed && !destroyed) {
            impressed = true;
            IronSource.impression(loadedAd);
        }
    }
}
