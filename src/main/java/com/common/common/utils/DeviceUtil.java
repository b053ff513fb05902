package com.common.common.utils;

import android.content.Context;

/** A rough performance level of the device from its memory: 1 (low) to 3 (high). */
public class DeviceUtil {

    private static final long GB = 1024L * 1024 * 1024;

    public static int getPerformanceLevel(Context context) {
        long total = DevicesUtils.getTotalMemory(context);
        if (total <= 0) {
            return 1;
        }
        if (total < 3 * GB) {
            return 1;
        }
        if (total < 6 * GB) {
            return 2;
        }
        return 3;
    }
}
