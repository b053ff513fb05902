// Stand-in for the Pangle (PAG) ads SDK: start-up. init answers on the main thread: an empty app id fails (4000), any
// other starts the SDK.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class PAGSdk {
    private static volatile boolean initSuccess;
    private static volatile Context appContext;

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, final PAGConfig config, final PAGInitCallback callback) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config == null || TextUtils.isEmpty(config.getAppId())) {
                    if (callback != null) {
                        callback.fail(4000, "app id is empty");
                    }
                    return;
                }
                initSuccess = true;
                if (callback != null) {
                    callback.success();
                }
            }
        });
    }

    public static Context getContext() {
        return appContext;
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }
}
