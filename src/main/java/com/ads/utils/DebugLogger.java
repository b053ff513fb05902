package com.ads.utils;

/**
 * The ad debug log under another name; AdsLog does the logging.
 */
public class DebugLogger {
    public static void LogDByDebug(String str) {
        AdsLog.LogDByDebug(str);
    }
}
