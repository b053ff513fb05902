// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): accepts events,
// user properties and consent and drops them; nothing leaves the device.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public enum ConsentType {
        AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }

    public void setUserProperty(String name, String value) {
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consent) {
    }
}
