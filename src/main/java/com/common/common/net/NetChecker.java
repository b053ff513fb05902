package com.common.common.net;

import android.content.Context;

/** Network check; see {@link NetworkUtil}. */
public class NetChecker {

    public static boolean isNetworkAvailable(Context ctx) {
        return NetworkUtil.isNetworkAvailable(ctx);
    }
}
