package com.ixnovio.api.utils;

import com.ads.utils.AdsLog;

/**
 * Debug log of the in-house API ads, tagged with the ad kind ("ban", "icon", "video").
 */
public class AdLogger {
    private static final String TAG = "ixnovio api ";

    public static void LogD(String type, String msg) {
        AdsLog.LogDByDebug(TAG + type + " : " + msg);
    }

    /** A warning: the ad goes on in a simpler form (e.g. text instead of an image). */
    public static void LogW(String type, String msg) {
        AdsLog.LogDByDebug(TAG + type + " [W] : " + msg);
    }
}
