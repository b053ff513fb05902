package com.common.route.statistic.af;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * Attribution service, looked up through AppBootstrap by AppsFlyerHelper.
 */
public interface AppsFlyerProvider {

    /** Ends a delayed start: the session is logged now. */
    void manualStartLogSession();

    /** Called with the total play time and the slice just added, both in seconds. */
    void onEventOnLineTime(Long totalSeconds, int intervalSeconds);

    void initSDK(Application application, boolean delayStart);

    void onEvent(Context context, String eventName);

    void onEvent(Context context, String eventName, Map<String, Object> eventValues);

    void onEventOnLineTimeNum(int level);

    void onEventNextDayStart(Context context);
}
