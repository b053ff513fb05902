// Stand-in for the myTarget SDK: start-up.
package com.my.target.common;

import android.content.Context;

public class MyTargetManager {
    private static volatile boolean initialized;

    /**
     * Only sets the flag, unlike myTarget, whose initSdk starts the SDK.
     */
    public static void initSdk(Context context) {
        initialized = true;
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }
}
