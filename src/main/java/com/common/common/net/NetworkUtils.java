package com.common.common.net;

import android.content.Context;

/** Network check; see {@link NetworkUtil}. */
public class NetworkUtils {

    public static boolean isConnected(Context ctx) {
        return NetworkUtil.isNetworkAvailable(ctx);
    }
}
