/*
 * Stand-in for Amazon Publisher Services (APS): DTBAdUtil, the extras that hand an APS slot to the
 * AdMob custom events (com.amazon.admob_adapter).
 */
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil {
    public static final String KEY_SLOT = "amazon_custom_event_slot_uuid";
    public static final String KEY_WIDTH = "amazon_custom_event_width";
    public static final String KEY_HEIGHT = "amazon_custom_event_height";
    public static final String KEY_INTERSTITIAL = "amazon_custom_event_is_interstitial";

    public static Bundle createAdMobBannerRequestBundle(String slotUUID, int width, int height) {
        Bundle b = new Bundle();
        b.putString(KEY_SLOT, slotUUID);
        b.putInt(KEY_WIDTH, width);
        b.putInt(KEY_HEIGHT, height);
        return b;
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotUUID) {
        Bundle b = new Bundle();
        b.putString(KEY_SLOT, slotUUID);
        b.putBoolean(KEY_INTERSTITIAL, true);
        return b;
    }
}
