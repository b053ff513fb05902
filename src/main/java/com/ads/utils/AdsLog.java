/*
 * Thin static facade over LogUtil that stamps each message with a fixed tag per subsystem, so
 * callers pick a channel by method name instead of passing tags. LogD and LogDByDebug both write
 * debug output under DAU-DEBUG. LogE and noRemoveLogE report errors under DAU, the latter through
 * LogUtil.logENoRemove. The remaining methods each send debug output to their own tag.
 */
package com.ads.utils;

import com.common.common.utils.LogUtil;

public class AdsLog {
    private static final String TAG = "DAU";
    private static final String DEBUGTAG = "DAU-DEBUG";
    private static final String CONFIGTAG = "DAU-CONFIG";
    private static final String DEBUGBIDDING = "BIDDING-DEBUG";
    private static final String DEBUGADS = "ADSIMP-DEBUG";
    private static final String DEBUGADMOB = "ADMOB-DEBUG";
    private static final String DEBUGMAX = "MAX-DEBUG";

    private static final String DETIMERBUGTAG = "ADS-TIMER";

    /**
     * Kept as a shorthand; its output is identical to LogDByDebug.
     */
    public static void LogD(String str) {
        LogDByDebug(str);
    }

    public static void LogE(String str){
        LogUtil.logE(TAG, str);
    }

    public static void LogDByDebug(String str) {
        LogUtil.logD(DEBUGTAG, str);
    }

    public static void LogDForConfig(String str) {
        LogUtil.logD(CONFIGTAG, str);
    }

    public static void LogDByBiddingDebug(String str) {
        LogUtil.logD(DEBUGBIDDING, str);
    }

    public static void LogDByAdsDebug(String str) {
        LogUtil.logD(DEBUGADS, str);
    }

    public static void LogDByAdMobDebug(String str) {
        LogUtil.logD(DEBUGADMOB, str);
    }

    public static void LogDByMaxDebug(String str){
        LogUtil.logD(DEBUGMAX, str);
    }

    public static void LogDByTimerDebug(String str){
        LogUtil.logD(DETIMERBUGTAG, str);
    }

    public static void noRemoveLogE(String str) {
        LogUtil.logENoRemove(TAG, str);
    }
}
