package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.common.common.UserAppHelper;

/** Low-end device checks used by the permission requests. */
public class DeviceUtil2 {

    private static final long LOW_END_BYTES = 2L * 1024 * 1024 * 1024;

    /** A low-RAM device by the system's flag, or one with at most 2 GB of memory. */
    public static boolean isLowEndDevice() {
        Context ctx = UserAppHelper.curApp();
        if (ctx == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.isLowRamDevice()) {
            return true;
        }
        long total = DevicesUtils.getTotalMemory(ctx);
        return total > 0 && total <= LOW_END_BYTES;
    }

    /** The camera permission is not asked for on low-end devices. */
    public static boolean shouldSkipCameraPermission() {
        return isLowEndDevice();
    }
}
