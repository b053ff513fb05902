/* Stand-in for the Yandex SDK's mediated-loader contract (impl.eh0, obfuscated name): invalidates and loads one ad unit. */
package com.yandex.mobile.ads.impl;

import android.content.Context;

import java.util.Map;

import ads.mediation.AdUnit;

public interface eh0<T, L> {
    void a(AdUnit adUnit);

    void a(Context context, AdUnit adUnit, Object listener, Map localExtras, Map serverExtras);
}
