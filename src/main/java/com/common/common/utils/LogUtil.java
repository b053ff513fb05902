/*
 * Gates debug, info and warning output behind one volatile flag that init computes; every alias
 * routes to d, i, w or e, so changing the gate in d changes all the debug aliases at once. Until
 * init runs the flag stays false, so only errors print.
 */
package com.common.common.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.common.common.AppConfig2;

/**
 * The framework's log. Debug-level output (d, log, debug, info, w …) shows only when logging is on:
 * a debuggable build, the stored debug switch "COM-game-debug" set to 1, or the AppConfig2 key
 * "ShowLog". Errors (e, logE, logENoRemove) always go out.
 */
public class LogUtil {

    public static final String TAG = "COM-LogUtil";

    private static volatile boolean showLog = false;

    public static void init(Application app) {
        // Any one of the three sources turns logging on and none turns it off, e.g. ShowLog false
        // in a debuggable build still logs.
        boolean on = AppConfig2.getBoolean("ShowLog", false);
        if (app != null) {
            ApplicationInfo info = app.getApplicationInfo();
            if (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                on = true;
            }
            // This check needs the app, so with a null app only the ShowLog config decides.
            if (SharedPreferencesUtil.getInstance().getInt(app, "COM-game-debug", 0) == 1) {
                on = true;
            }
        }
        showLog = on;
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static boolean isDebug() {
        return showLog;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    /** True while the app runs under the automated test harness (AppConfig2 "AutoTest"). */
    public static boolean isAutoTest() {
        return AppConfig2.getBoolean("AutoTest", false);
    }

    public static void d(String tag, String msg) {
        // String.valueOf makes a null msg print as the text "null".
        if (showLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (showLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (showLog) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    /**
     * Unlike d, i and w, this is not gated by showLog, so errors print before init and in release
     * builds.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The single-argument forms use TAG as the tag.
     */
    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logD(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String msg) {
        d(TAG, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void logE(String tag, String msg) {
        e(tag, msg);
    }

    public static void logENoRemove(String tag, String msg) {
        e(tag, msg);
    }
}
