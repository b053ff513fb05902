package com.common.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings shipped with the app in assets/AppConfig2.properties. The file is read once, on the
 * first lookup made after the Application is known; before that every lookup gets its default.
 * A JVM system property "appconfig2.&lt;key&gt;" overrides the file, so runs and tests can point a
 * setting elsewhere (for example NetBaseUrl at a local port).
 */
public class AppConfig2 {

    public static final String FILE_NAME = "AppConfig2.properties";
    private static final String OVERRIDE_PREFIX = "appconfig2.";

    private static volatile Properties props;

    private static Properties load() {
        if (props != null) {
            return props;
        }
        Context ctx = UserAppHelper.curApp();
        if (ctx == null) {
            return null;
        }
        synchronized (AppConfig2.class) {
            if (props == null) {
                Properties p = new Properties();
                InputStream in = null;
                try {
                    in = ctx.getAssets().open(FILE_NAME);
                    p.load(new java.io.InputStreamReader(in, "UTF-8"));
                } catch (Exception e) {
                    // A missing file leaves every key at its default.
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                props = p;
            }
        }
        return props;
    }

    /** The raw value of a key, or null when neither an override nor the file has it. */
    private static String raw(String key) {
        if (key == null) {
            return null;
        }
        String v = System.getProperty(OVERRIDE_PREFIX + key);
        if (v != null) {
            return v.trim();
        }
        Properties p = load();
        if (p == null) {
            return null;
        }
        v = p.getProperty(key);
        return v == null ? null : v.trim();
    }

    public static String getString(String key, String defValue) {
        String v = raw(key);
        return v == null ? defValue : v;
    }

    public static int getInt(String key, int defValue) {
        String v = raw(key);
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** "true" and "1" are true, "false" and "0" are false; anything else gives the default. */
    public static boolean getBoolean(String key, boolean defValue) {
        String v = raw(key);
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        if ("true".equalsIgnoreCase(v) || "1".equals(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v) || "0".equals(v)) {
            return false;
        }
        return defValue;
    }
}
