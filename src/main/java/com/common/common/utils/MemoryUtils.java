/*
 * Fetches a fresh ActivityManager.MemoryInfo snapshot for each query; DevicesUtils reads total and
 * available memory from it and turns a null into 0.
 */
package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;

/** Memory state of the device. */
public class MemoryUtils {

    static ActivityManager.MemoryInfo memoryInfo(Context ctx) {
        // A null context or a missing service gives null, which callers treat as unknown rather
        // than low.
        if (ctx == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi;
    }

    /** Whether the system reports itself low on memory now. */
    public static boolean isLowMemory(Context ctx) {
        ActivityManager.MemoryInfo mi = memoryInfo(ctx);
        return mi != null && mi.lowMemory;
    }
}
