package com.common.common.net;

import android.content.Context;

/** Network check; see {@link NetworkUtil}. */
public class NetUtils {

    private static final NetUtils INSTANCE = new NetUtils();

    public static NetUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Whether a failed request is worth retrying on the backup address: only while the device is
     * online (an offline failure would fail there too).
     */
    public boolean shouldUseBackup(Context ctx) {
        return NetworkUtil.isNetworkAvailable(ctx);
    }
}
