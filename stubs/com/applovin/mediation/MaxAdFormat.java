// Stand-in for the AppLovin MAX SDK: ad formats and their sizes in dp.
package com.applovin.mediation;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Defines only BANNER, MREC, INTERSTITIAL, APP_OPEN, REWARDED and NATIVE, while the SDK also has a
 * LEADER format of 728x90 dp.
 */
public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0, 0);
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN", 0, 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0, 0);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", 0, 0);

    private final String label;
    private final int width;
    private final int height;

    private MaxAdFormat(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    public boolean isAdViewAd() {
        return width > 0;
    }

    public AppLovinSdkUtils.Size getSize() {
        return new AppLovinSdkUtils.Size(width, height);
    }

    /** The banner height for the screen width (dp): 50, or 90 on screens 728 dp wide and more. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        return getAdaptiveSize(-1, activity);
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(int widthDp, Context context) {
        if (widthDp < 0) {
            android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
            widthDp = (int) (dm.widthPixels / dm.density);
        }
        int h = this == BANNER ? (widthDp >= 728 ? 90 : 50) : height;
        return new AppLovinSdkUtils.Size(widthDp, h);
    }

    @Override
    public String toString() {
        return label;
    }
}
