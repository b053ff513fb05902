package ump;

import com.common.route.privacy.UmpResultListener;

/**
 * Static entry to the UMP consent helper for the ad side; the one helper is
 * com.google.ads.consent.UmpHelper.
 */
public class UmpHelper {
    public static void addUmpResultListener(UmpResultListener listener) {
        com.google.ads.consent.UmpHelper.getInstance().addUmpResultListener(listener);
    }
}
