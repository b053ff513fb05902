/*
 * Instance and static routes to one online check: both return NetworkUtil.isNetworkAvailable, so a
 * null context reads as offline.
 */
package com.common.common.net;

import android.content.Context;

/** Network check; see {@link NetworkUtil}. */
public class NetStateUtil {

    private static final NetStateUtil INSTANCE = new NetStateUtil();

    public static NetStateUtil getInstance() {
        return INSTANCE;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        return NetworkUtil.isNetworkAvailable(ctx);
    }

    public boolean isConnected(Context ctx) {
        return NetworkUtil.isNetworkAvailable(ctx);
    }
}
