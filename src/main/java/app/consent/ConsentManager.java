package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.common.common.UserAppHelper;

/**
 * Reads the user's consent from the IAB TCF v2 values a consent platform keeps in the default
 * SharedPreferences (IABTCF_TCString, IABTCF_gdprApplies, IABTCF_PurposeConsents; the purposes
 * string holds '1' at position n-1 when purpose n is granted). Outside the EEA consent is not
 * needed, so both consent checks answer true there.
 */
public class ConsentManager {
    static final String TC_STRING = "IABTCF_TCString";
    static final String GDPR_APPLIES = "IABTCF_gdprApplies";
    static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";

    /** A consent platform has stored a TC string. */
    public static boolean isTcfEnabled() {
        SharedPreferences sp = prefs(UserAppHelper.curApp());
        return sp != null && !TextUtils.isEmpty(sp.getString(TC_STRING, ""));
    }

    /** GDPR applies to this user, as stored by the consent platform. */
    public static boolean isInEea() {
        return gdprApplies(UserAppHelper.curApp());
    }

    /** Purpose 1 (store and access information on the device). */
    public static boolean hasConsentForDataUsage(Context context) {
        if (!gdprApplies(context)) {
            return true;
        }
        return hasPurposes(context, 1);
    }

    /** Purposes 3 and 4 (build and use a personalised ads profile). */
    public static boolean hasConsentForAdsPersonalization(Context context) {
        if (!gdprApplies(context)) {
            return true;
        }
        return hasPurposes(context, 3, 4);
    }

    private static boolean gdprApplies(Context context) {
        SharedPreferences sp = prefs(context);
        if (sp == null) {
            return false;
        }
        try {
            return sp.getInt(GDPR_APPLIES, 0) == 1;
        } catch (ClassCastException e) {
            // Some platforms store it as a string.
            return "1".equals(sp.getString(GDPR_APPLIES, "0"));
        }
    }

    private static boolean hasPurposes(Context context, int... purposes) {
        SharedPreferences sp = prefs(context);
        String consents = sp == null ? "" : sp.getString(PURPOSE_CONSENTS, "");
        for (int p : purposes) {
            if (consents == null || consents.length() < p || consents.charAt(p - 1) != '1') {
                return false;
            }
        }
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }
}
