/* Stand-in for the Yandex SDK's mediated-loader holder (impl.yg0, obfuscated name): only named, as what providers return. */
package com.yandex.mobile.ads.impl;

public interface yg0<T> {
}
