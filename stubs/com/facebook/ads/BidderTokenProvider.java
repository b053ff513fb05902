/* Stand-in for Facebook Audience Network's bidder token: made from the app's package name once the SDK has started. */
package com.facebook.ads;

import android.content.Context;

public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        return AudienceNetworkAds.isInitialized(context) ? "fb-" + context.getPackageName() : "";
    }
}
