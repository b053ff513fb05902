/*
 * Singleton passing isNetworkAvailable straight to NetworkUtil, so its answer, false for a null
 * context included, matches NetworkUtil's.
 */
package com.common.common.net;

import android.content.Context;

/** Network check; see {@link NetworkUtil}. */
public class NetworkHelper {

    private static final NetworkHelper INSTANCE = new NetworkHelper();

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    public boolean isNetworkAvailable(Context ctx) {
        return NetworkUtil.isNetworkAvailable(ctx);
    }
}
