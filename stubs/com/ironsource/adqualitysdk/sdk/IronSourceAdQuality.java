/* Stand-in for ironSource Ad Quality: initialize answers at once, failing for an empty app key. */
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.text.TextUtils;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();
    private boolean initialized = false;

    public static IronSourceAdQuality getInstance() {
        return INSTANCE;
    }

    /**
     * The context is ignored in this stub, though the real SDK initializes with it.
     */
    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        ISAdQualityInitListener l = config != null ? config.listener : null;
        if (TextUtils.isEmpty(appKey)) {
            if (l != null) l.adQualitySdkInitFailed(ISAdQualityInitError.ILLEGAL_APP_KEY, "empty app key");
        } else if (initialized) {
            if (l != null) l.adQualitySdkInitFailed(ISAdQualityInitError.AD_QUALITY_ALREADY_INITIALIZED, "already initialized");
        } else {
            initialized = true;
            if (l != null) l.adQualitySdkInitSuccess();
        }
    }
}
