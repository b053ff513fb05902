// Stand-in for Google's legacy Consent SDK (com.google.ads.consent): the EEA look-up. The real SDK asks
// Google's server; this stand-in answers offline from the device locale's country and remembers the
// last answer, as the SDK does. A missing or malformed publisher id fails the request.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ConsentInformation {
    private static final String PREFS = "consent_sdk_standin";
    private static final String KEY_IN_EEA = "in_eea_or_unknown";
    private static final Set<String> EEA = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
            "GB", "CH"));
    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The state lives in preferences, so each call may hand out a fresh view of it.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (publisherIds == null || publisherIds.length == 0) {
            listener.onFailedToUpdateConsentInfo("No publisher ids");
            return;
        }
        for (String id : publisherIds) {
            if (id == null || !id.startsWith("pub-")) {
                listener.onFailedToUpdateConsentInfo("Invalid publisher id: " + id);
                return;
            }
        }
        boolean inEea = EEA.contains(Locale.getDefault().getCountry().toUpperCase(Locale.ROOT));
        prefs().edit().putBoolean(KEY_IN_EEA, inEea).apply();
        listener.onConsentInfoUpdated(inEea);
    }

    /**
     * The answer of the last successful update; true (unknown) before any.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return prefs().getBoolean(KEY_IN_EEA, true);
    }
}
