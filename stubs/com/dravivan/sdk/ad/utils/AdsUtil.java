// Stand-in for the Dravivan ads SDK: the SDK's own event reports (the stand-in only logs them).
package com.dravivan.sdk.ad.utils;

import com.dravivan.sdk.utils.log.DeveloperLog;

public class AdsUtil {
    public static void reportInitEventWithAdapter(int event, String mediation, String appKey, String extra) {
        DeveloperLog.LogD("event " + event + " " + mediation + " " + appKey + " " + extra);
    }
}
