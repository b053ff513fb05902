// Stand-in for the project's wrapper of Google's UMP (User Messaging Platform) consent SDK, which is not
// bundled: no consent form can be shown, so the launcher flow ends at once; answers come from the IAB TCF
// values (IABTCF_gdprApplies, IABTCF_PurposeConsents) that a UMP SDK would have left in the default
// preferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;

import java.util.ArrayList;
import java.util.List;

public class UmpHelper {
    private static final UmpHelper INSTANCE = new UmpHelper();
    private final List<UmpResultListener> listeners = new ArrayList<>();

    public static UmpHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void addUmpResultListener(UmpResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setUmpResultListener(UmpResultListener listener) {
        addUmpResultListener(listener);
    }

    private void notifyResult() {
        List<UmpResultListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (UmpResultListener l : copy) {
            l.onResult();
        }
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences tcf(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public void showGDPRInLauncher(Context ctx, NewGDPRDelegate delegate) {
        if (delegate != null) {
            delegate.onComplete(0, 1, "UMP form not available");
        }
        notifyResult();
    }

    public void showPrivacyOptionsForm(Context ctx) {
        // No privacy options form without the UMP SDK.
    }

    public boolean isLocationInEur(Context ctx) {
        return ctx != null && tcf(ctx).getInt("IABTCF_gdprApplies", 0) == 1;
    }

    public boolean getUserConsent(Context ctx) {
        if (!isLocationInEur(ctx)) {
            return true;
        }
        String purposes = tcf(ctx).getString("IABTCF_PurposeConsents", "");
        return purposes != null && purposes.startsWith("1");
    }
}
