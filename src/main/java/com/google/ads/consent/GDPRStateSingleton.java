package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's GDPR choice: whether data may be collected and whether personalised (privacy) data may
 * be used. Kept in the app's preferences.
 */
public class GDPRStateSingleton {
    static final String PREFS = "gdpr_state";
    private static final String KEY_COLLECTION = "gdpr_collection";
    private static final String KEY_PRIVACY = "gdpr_privacy";

    /** Not answered yet. */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_PRIVACY_ONLY = 2;
    public static final int STATE_NONE = 3;
    public static final int STATE_BOTH = 12;
    public static final int STATE_COLLECTION_ONLY = 13;

    private static final GDPRStateSingleton INSTANCE = new GDPRStateSingleton();

    private GDPRStateSingleton() {
    }

    public static GDPRStateSingleton getInstance() {
        return INSTANCE;
    }

    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveCollectionState(Context ctx, boolean allow) {
        prefs(ctx).edit().putBoolean(KEY_COLLECTION, allow).apply();
    }

    public void savePrivacyState(Context ctx, boolean allow) {
        prefs(ctx).edit().putBoolean(KEY_PRIVACY, allow).apply();
    }

    /**
     * 0 before any answer; otherwise 12 both agreed, 13 collection only, 2 personalisation only,
     * 3 neither (the codes GDPRProviderImpl reports).
     */
    public int getGDPRStateCode(Context ctx) {
        SharedPreferences sp = prefs(ctx);
        if (!sp.contains(KEY_COLLECTION) && !sp.contains(KEY_PRIVACY)) {
            return STATE_UNKNOWN;
        }
        boolean collection = sp.getBoolean(KEY_COLLECTION, false);
        boolean privacy = sp.getBoolean(KEY_PRIVACY, false);
        if (collection) {
            return privacy ? STATE_BOTH : STATE_COLLECTION_ONLY;
        }
        return privacy ? STATE_PRIVACY_ONLY : STATE_NONE;
    }

    /**
     * The consent pages are offered only while no choice is stored.
     */
    public boolean checkCanShowDialog(Context ctx) {
        return getGDPRStateCode(ctx) == STATE_UNKNOWN;
    }
}
