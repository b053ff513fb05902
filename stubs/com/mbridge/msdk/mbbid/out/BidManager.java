/* Stand-in for Mintegral's bidding helper: the buyer uid is made from the app's package name. */
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidManager {
    public static String getBuyerUid(Context context) {
        return "mb-" + context.getPackageName();
    }
}
