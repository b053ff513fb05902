package com.google.ads.consent;

import android.content.Context;

/**
 * Legacy (non-UMP) consent queries: the EEA answer of the consent SDK and the stored choice.
 */
public class GDPRHelper {
    private static final String KEY_LAUNCHER_SHOWN = "gdpr_launcher_shown";
    private static final GDPRHelper INSTANCE = new GDPRHelper();

    private GDPRHelper() {
    }

    public static GDPRHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Marks the launcher consent flow as answered, so later launches skip the EEA request.
     */
    public void saveLauncherActShowFlag(Context ctx) {
        GDPRStateSingleton.prefs(ctx).edit().putBoolean(KEY_LAUNCHER_SHOWN, true).apply();
    }

    /**
     * The launcher asks the consent SDK until the user has answered the launcher flow.
     */
    public boolean needRequestGDPRInfo(Context ctx) {
        return !GDPRStateSingleton.prefs(ctx).getBoolean(KEY_LAUNCHER_SHOWN, false);
    }

    /**
     * The last EEA answer of the consent SDK; true while unknown.
     */
    public boolean isRequestLocationInEeaOrUnknown(Context ctx) {
        return ConsentInformation.getInstance(ctx).isRequestLocationInEeaOrUnknown();
    }

    /**
     * Whether SDKs that use personal data may be started: only after the user agreed to it.
     */
    public boolean needInitSDK(Context ctx) {
        int code = GDPRStateSingleton.getInstance().getGDPRStateCode(ctx);
        return code == GDPRStateSingleton.STATE_BOTH || code == GDPRStateSingleton.STATE_PRIVACY_ONLY;
    }

    /**
     * Personalised ads are allowed outside the EEA, and inside it only with the user's agreement.
     */
    public boolean isAllowShowPersonalAds(Context ctx) {
        return !isRequestLocationInEeaOrUnknown(ctx) || needInitSDK(ctx);
    }
}
