// Stand-in for the Fyber Marketplace (Inneractive) SDK: start-up and privacy. initialize answers on the main thread: an empty app id is
// INVALID_APP_ID, any other starts the SDK.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InneractiveAdManager {
    private static volatile boolean initialized;
    private static volatile Boolean gdprConsent;
    private static volatile boolean childAudience;

    public static void initialize(Context context, final String appId, final OnFyberMarketplaceInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnFyberMarketplaceInitializedListener.FyberInitStatus status;
                // Only an empty app id fails; no network call is made, and FAILED and
                // FAILED_NO_KITS_DETECTED are never answered in this stub.
                if (TextUtils.isEmpty(appId)) {
                    status = OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID;
                } else {
                    initialized = true;
                    status = OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY;
                }
                if (listener != null) {
                    listener.onFyberMarketplaceInitialized(status);
                }
            }
        });
    }

    public static boolean wasInitialized() {
        return initialized;
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static Boolean getGdprConsent() {
        return gdprConsent;
    }

    public static void currentAudienceIsAChild() {
        childAudience = true;
    }

    public static boolean isCurrentAudienceAChild() {
        return childAudience;
    }
}
