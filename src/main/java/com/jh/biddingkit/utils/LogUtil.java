package com.jh.biddingkit.utils;

import com.ads.utils.AdsLog;

/**
 * The bidding log under the name some adapters use; AdsLog does the logging, ThreadUtils the background work.
 */
public class LogUtil {
    public static void LogD(String str) {
        AdsLog.LogDByBiddingDebug(str);
    }

    public static void runOnThreadPool(Runnable runnable) {
        ThreadUtils.runOnThreadPool(runnable);
    }
}
