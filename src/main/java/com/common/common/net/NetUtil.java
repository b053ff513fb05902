/*
 * Singleton whose isNetAvailable returns NetworkUtil.isNetworkAvailable unchanged; a null context
 * or missing permission gives false.
 */
package com.common.common.net;

import android.content.Context;

/** Network check; see {@link NetworkUtil}. */
public class NetUtil {

    private static final NetUtil INSTANCE = new NetUtil();

    public static NetUtil getInstance() {
        return INSTANCE;
    }

    public boolean isNetAvailable(Context ctx) {
        return NetworkUtil.isNetworkAvailable(ctx);
    }
}
