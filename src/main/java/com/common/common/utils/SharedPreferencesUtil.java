/*
 * Wraps one private preference file, dbt_common_sp, behind a single instance. Each getter and
 * setter first resolves the store through sp(), so the context form and the no-context form read
 * and write the same keys. Writes go through apply(), so they reach memory at once and disk later.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.common.UserAppHelper;

/**
 * The app's one shared-preference store. Every method comes in a (context, key, value) form and
 * a (key, value) form; both reach the same file. A null context falls back to the Application;
 * without either, reads give the default and writes are dropped.
 */
public class SharedPreferencesUtil {

    public static final String SP_NAME = "dbt_common_sp";

    private static final SharedPreferencesUtil INSTANCE = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferencesUtil() {
    }

    /**
     * Uses the given context, else the current Application, and opens the file from its
     * application context when there is one. Either way the name and private mode are the same.
     * Null comes back only when no context is found at all.
     */
    private SharedPreferences sp(Context ctx) {
        Context c = ctx != null ? ctx : UserAppHelper.curApp();
        if (c == null) {
            return null;
        }
        return c.getApplicationContext() != null
                ? c.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                : c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * With no store the default comes back; with a store, a key that was never written also gives
     * the default.
     */
    public String getString(Context ctx, String key, String defValue) {
        SharedPreferences sp = sp(ctx);
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public void setString(Context ctx, String key, String value) {
        SharedPreferences sp = sp(ctx);
        if (sp != null) {
            // apply() writes to disk asynchronously, so a read right after already sees the value.
            // Passing a null value to putString removes the key.
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * SharedPreferences throws ClassCastException when a key holds another type, for example
     * getInt on a key that setString wrote.
     */
    public int getInt(Context ctx, String key, int defValue) {
        SharedPreferences sp = sp(ctx);
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public void setInt(Context ctx, String key, int value) {
        SharedPreferences sp = sp(ctx);
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public long getLong(Context ctx, String key, long defValue) {
        SharedPreferences sp = sp(ctx);
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    public void setLong(Context ctx, String key, long value) {
        SharedPreferences sp = sp(ctx);
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public boolean getBoolean(Context ctx, String key, boolean defValue) {
        SharedPreferences sp = sp(ctx);
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public void setBoolean(Context ctx, String key, boolean value) {
        SharedPreferences sp = sp(ctx);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * These forms pass a null context, so they work only once UserAppHelper.curApp() returns an
     * application; before that, reads give the default and writes are dropped.
     */
    public String getString(String key, String defValue) {
        return getString(null, key, defValue);
    }

    public void setString(String key, String value) {
        setString(null, key, value);
    }

    public int getInt(String key, int defValue) {
        return getInt(null, key, defValue);
    }

    public void setInt(String key, int value) {
        setInt(null, key, value);
    }

    public long getLong(String key, long defValue) {
        return getLong(null, key, defValue);
    }

    public void setLong(String key, long value) {
        setLong(null, key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getBoolean(null, key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        setBoolean(null, key, value);
    }
}
