package com.ads.utils;

/**
 * The eCPM update-time switch under another name; AdsEcpmManager keeps it.
 */
public class TimeCountUtil {
    private static final TimeCountUtil instance = new TimeCountUtil();

    public static TimeCountUtil getInstance() {
        return instance;
    }

    private TimeCountUtil() {
    }

    public void setUpdateTimeCount(boolean updateTimeCount) {
        AdsEcpmManager.getInstance().setUpdateTimeCount(updateTimeCount);
    }
}
