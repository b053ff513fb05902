/*
 * Builds a language tag for the app from the context's resource configuration, falling back to the
 * JVM default locale; DevicesUtils.getAppLanguage reads it through the shared instance.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/** The language the app's resources are shown in. */
public class LocaleUtils {

    private static final LocaleUtils INSTANCE = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return INSTANCE;
    }

    /** A language tag such as "zh-CN" or "en-US". */
    public String getLanguage(Context context) {
        Locale locale = null;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // An empty country gives the bare language, so a locale of "en" alone yields "en", while
        // English with country US yields "en-US".
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
