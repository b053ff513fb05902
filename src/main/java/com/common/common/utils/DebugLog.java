package com.common.common.utils;

/** Debug log used by the ad test tools; the same output as {@link LogUtil#d}. */
public class DebugLog {

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }
}
