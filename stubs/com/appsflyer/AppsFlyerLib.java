// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): keeps the settings it is given, starts
// once init was called (no dev key is checked), holds the start while a customer user id is awaited,
// and accepts events only after the start; nothing leaves the device.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private boolean initialized;
    private boolean started;
    private boolean waitForCustomerId;
    private String customerUserId;
    private String uid;
    private AppsFlyerRequestListener heldStartListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The dev key and conversion listener are ignored here and only a flag is set, so any key
     * starts the stub, while the AppsFlyer SDK uses the key it is given.
     */
    public synchronized AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        initialized = true;
        return this;
    }

    public synchronized void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (!initialized) {
            if (listener != null) {
                listener.onError(41, "init was not called");
            }
            return;
        }
        if (waitForCustomerId && customerUserId == null) {
            heldStartListener = listener;
            return;
        }
        started = true;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public synchronized void waitForCustomerUserId(boolean wait) {
        waitForCustomerId = wait;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public synchronized void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
        if (heldStartListener != null) {
            AppsFlyerRequestListener l = heldStartListener;
            heldStartListener = null;
            started = true;
            l.onSuccess();
        }
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> values,
                                      AppsFlyerRequestListener listener) {
        if (!started) {
            if (listener != null) {
                listener.onError(10, "SDK not started");
            }
            return;
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }
        return uid;
    }

    /**
     * This and each setter below have an empty body, so the stub keeps none of these settings,
     * while the AppsFlyer SDK applies them.
     */
    public void updateServerUninstallToken(Context context, String token) {
    }

    public void setHost(String prefix, String host) {
    }

    public void setLogLevel(AFLogger.LogLevel level) {
    }

    public void setDebugLog(boolean debug) {
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setImeiData(String imei) {
    }

    public void setAndroidIdData(String androidId) {
    }

    public void setCollectOaid(boolean collect) {
    }

    public void enableTCFDataCollection(boolean enable) {
    }

    public void setConsentData(AppsFlyerConsent consent) {
    }
}
