// Stand-in for the Pangle (PAG) ads SDK: the rule every load follows (SDK started, placement named; errors 4001/4002),
// answered on the main thread. A filled ad carries no bid price (the stand-in runs no auction).
package com.bytedance.sdk.openadsdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public final class PAGLoader {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PAGLoader() {
    }

    public interface Factory<T> {
        T create(String placementId);
    }

    public static <T> void load(final String placementId, final Factory<T> factory, final PAGLoadListener<T> listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!PAGSdk.isInitSuccess()) {
                    listener.onError(4001, "sdk not initialized");
                } else if (TextUtils.isEmpty(placementId)) {
                    listener.onError(4002, "placement id is empty");
                } else {
                    listener.onAdLoaded(factory.create(placementId));
                }
            }
        });
    }
}
