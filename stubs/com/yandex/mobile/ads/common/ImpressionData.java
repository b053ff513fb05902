/* Stand-in for Yandex's impression-level data (a JSON string). */
package com.yandex.mobile.ads.common;

public interface ImpressionData {
    String getRawData();
}
