// Stand-in for the Dravivan ads SDK: start-up, consent and the S2S bidding token. init answers on the main thread: an
// empty app key fails, any other starts the SDK. The token names the placement and the request time.
package com.dravivan.sdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.dravivan.sdk.InitConfiguration;
import com.dravivan.sdk.utils.error.InternalError;

import java.nio.charset.StandardCharsets;

public class DravivanAds {
    private static volatile boolean initialized;
    private static volatile String appKey = "";
    private static volatile Boolean gdprConsent;

    public static void init(Activity activity, final InitConfiguration config, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config == null || TextUtils.isEmpty(config.getAppKey())) {
                    if (callback != null) {
                        callback.onError(new InternalError(1, "app key is empty"));
                    }
                    return;
                }
                appKey = config.getAppKey();
                initialized = true;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public static boolean isInit() {
        return initialized;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setGDPRConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static Boolean getGDPRConsent() {
        return gdprConsent;
    }

    public static String getBiddingToken(String placementId, long timestamp) {
        if (!initialized || TextUtils.isEmpty(placementId)) {
            return "";
        }
        String raw = appKey + "|" + placementId + "|" + timestamp + "|" + (gdprConsent == null ? "" : gdprConsent);
        return Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getSDKVersion() {
        return "1.0.0";
    }
}
