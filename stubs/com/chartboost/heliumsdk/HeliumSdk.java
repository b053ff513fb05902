// Stand-in for Chartboost Mediation (Helium) SDK: start-up and consent. start answers on the main thread: an empty app id or
// signature fails, any other starts the SDK.
package com.chartboost.heliumsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class HeliumSdk {
    private static volatile boolean started;
    private static volatile Boolean subjectToGDPR;
    private static volatile Boolean userHasGivenConsent;

    public interface HeliumSdkListener {
        void didInitialize(Error error);
    }

    public static void start(Context context, final String appId, final String appSignature,
                             HeliumInitializationOptions options, final HeliumSdkListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Error error = null;
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)) {
                    error = new Error("app id or signature is empty");
                } else {
                    started = true;
                }
                if (listener != null) {
                    listener.didInitialize(error);
                }
            }
        });
    }

    public static boolean isStarted() {
        return started;
    }

    public static void setSubjectToGDPR(boolean value) {
        subjectToGDPR = value;
    }

    public static void setUserHasGivenConsent(boolean value) {
        userHasGivenConsent = value;
    }

    public static Boolean getUserHasGivenConsent() {
        return userHasGivenConsent;
    }
}
