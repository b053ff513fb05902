/* Stand-in for the Yandex SDK's mediated-loader factory (impl.fh0, obfuscated name): makes the loader of a class for a context. */
package com.yandex.mobile.ads.impl;

import android.content.Context;

public interface fh0<T> {
    yg0<T> a(Context context, Class<T> type);
}
