/*
 * Stand-in for the Vungle (Liftoff Monetize) SDK entry point: init answers success for a non-empty app id and
 * an error otherwise; the bidding token is made from the app's package name.
 */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class VungleAds {
    private static volatile boolean initialized = false;

    public static void init(Context context, final String appId, final InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    listener.onError(new VungleError(VungleError.INVALID_APP_ID, "invalid app id"));
                } else {
                    initialized = true;
                    listener.onSuccess();
                }
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getBiddingToken(Context context) {
        return initialized ? "vungle-" + context.getPackageName() : null;
    }
}
