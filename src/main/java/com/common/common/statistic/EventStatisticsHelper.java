package com.common.common.statistic;

import java.util.Map;

/**
 * Small front used by the attribution report: user property lookup and a plain event record
 * into event statistics v1 (not through StatisticReporter, so the attribution matching is not
 * fed its own output).
 */
public class EventStatisticsHelper {

    /** @return the property value, or null when it is not set */
    public static Object getUserPropertyValue(String name) {
        try {
            Map<String, String> props = UserPropertyStore.getUserProperties();
            return props.get(name);
        } catch (Exception e) {
            return null;
        }
    }

    public static void recordEvent(String event, String label) {
        StatisticsAgent.onEventLabel(event, label);
    }
}
