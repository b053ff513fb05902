// Stand-in for the AppLovin MAX SDK: the SDK singleton. initialize answers on the main thread; the stand-in has no
// key server, so any configuration starts it.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static volatile AppLovinSdk instance;
    private final Context context;
    private String mediationProvider;
    private volatile boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            synchronized (AppLovinSdk.class) {
                if (instance == null) {
                    instance = new AppLovinSdk(context);
                }
            }
        }
        return instance;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public Context getApplicationContext() {
        return context;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, final SdkInitializationListener listener) {
        if (configuration.getMediationProvider() != null) {
            mediationProvider = configuration.getMediationProvider();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) {
                    listener.onSdkInitialized(new AppLovinSdkConfiguration() {
                        @Override
                        public String getCountryCode() {
                            // Always an empty country code, while the SDK reports the country it
                            // has resolved for the user.
                            return "";
                        }
                    });
                }
            }
        });
    }
}
