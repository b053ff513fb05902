package com.ads.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ad log under the name the adapters use; AdsLog does the logging.
 */
public class LogUtil {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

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
        POOL.execute(runnable);
    }
}
