package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens this app's page in the device's app store. */
public class MarketUtils {

    /** Tries a market:// link first, then the Play web page; false when neither can be opened. */
    public static boolean openOwnStorePage(Context context) {
        if (context == null) {
            return false;
        }
        String pkg = context.getPackageName();
        String[] links = {"market://details?id=" + pkg, "https://play.google.com/store/apps/details?id=" + pkg};
        for (String link : links) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                // Try the next link.
            }
        }
        return false;
    }
}
