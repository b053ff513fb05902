// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): keeps each event it
// is logged; accepts user properties and consent and drops them; nothing leaves the device.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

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
        events.add(name + ":" + params);
    }

    /** Every event logged, oldest first, as "name:params". */
    public List<String> getEvents() {
        return events;
    }

    public void setUserProperty(String name, String value) {
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consent) {
    }
}
