/* Stand-in for the Yandex Mobile Ads SDK entry point: initialize answers completed on the main thread; the consent and age states it is given are kept. */
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    private static volatile boolean initialized = false;
    private static Boolean userConsent;
    private static Boolean ageRestrictedUser;

    public static void initialize(Context context, final InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) listener.onInitializationCompleted();
            }
        });
    }

    static boolean isInitialized() {
        return initialized;
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void setAgeRestrictedUser(boolean restricted) {
        ageRestrictedUser = restricted;
    }
}
