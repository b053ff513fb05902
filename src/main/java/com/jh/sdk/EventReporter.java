package com.jh.sdk;

import com.common.common.statistic.StatisticReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad event reports to the event server: the same maps SdkReporter sends as a query string, with the common
 * parameters added, sent through StatisticReporter as event "ads_up".
 */
public class EventReporter {
    static final String EVENT_NAME = "ads_up";
    private static volatile EventReporter instance;

    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }

    private EventReporter() {
    }

    public void reportEventSever(HashMap<String, Object> datas) {
        StatisticReporter.reportEvent(EVENT_NAME, withCommon(datas), StatisticReporter.TYPE_EVENT);
    }

    /**
     * As reportEventSever, but sent at once instead of batched.
     */
    public void reportEventSeverRealTime(HashMap<String, Object> datas) {
        StatisticReporter.reportEvent(EVENT_NAME, withCommon(datas), StatisticReporter.TYPE_REALTIME);
    }

    public HashMap<String, Object> getGameParam() {
        return new HashMap<>(SdkReporter.gameParams());
    }

    public HashMap<String, Object> getGameParam(String adzCode) {
        return getGameValueParam(adzCode);
    }

    public HashMap<String, Object> getGameValueParam(String adzCode) {
        HashMap<String, Object> map = getGameParam();
        map.put("adzCode", adzCode == null ? "" : adzCode);
        return map;
    }

    private Map<String, Object> withCommon(HashMap<String, Object> datas) {
        Map<String, Object> all = SdkReporter.getInstance().getCommonParams();
        if (datas != null) {
            all.putAll(datas);
        }
        return all;
    }
}
