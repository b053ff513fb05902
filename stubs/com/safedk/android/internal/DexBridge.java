/* Stand-in for SafeDK's injected bridge: the app-create hook has nothing to watch here. */
package com.safedk.android.internal;

import android.app.Application;

public final class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Application app) {
    }
}
