// Stand-in for the Pangle (PAG) ads SDK: the answer of a load.
package com.bytedance.sdk.openadsdk.api;

public interface PAGLoadListener<T> {
    void onError(int code, String message);

    void onAdLoaded(T ad);
}
