package com.ads.utils;

/**
 * The ad debug log under another name; AdsLog does the logging.
 */
public class DebugLogUtil {
    public static void LogDByDebug(String str) {
        AdsLog.LogDByDebug(str);
    }
}
