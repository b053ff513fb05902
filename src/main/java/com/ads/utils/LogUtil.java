package com.ads.utils;

import com.jh.biddingkit.utils.ThreadUtils;

/**
 * The ad log under the name the adapters use; AdsLog does the logging.
 */
public class LogUtil {
    public static void LogD(String str) {
        AdsLog.LogD(str);
    }

    public static void LogDByDebug(String str) {
        AdsLog.LogDByDebug(str);
    }

    public static void LogE(String str) {
        AdsLog.LogE(str);
    }

    /**
     * Runs work off the calling thread (SDK init that must not block the main thread).
     */
    public static void runOnThreadPool(Runnable runnable) {
        ThreadUtils.runOnThreadPool(runnable);
    }
}
