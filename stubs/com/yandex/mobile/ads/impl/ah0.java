/* Stand-in for the Yandex SDK's mediated-loader provider (impl.ah0, obfuscated name): gives the loader for a context. */
package com.yandex.mobile.ads.impl;

import android.content.Context;

public interface ah0<T> {
    yg0<T> a(Context context);
}
