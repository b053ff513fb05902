package com.common.common.utils;

import android.content.Context;

import com.common.common.statistic.StatisticReporter;
import com.common.common.statistic.StatisticsAgent;

import java.util.Map;

/** Shortcuts into the event statistics. */
public class StatisticUtils {

    /** Sends an event with its parameters on the default report channel. */
    public static void onNewEvent(String name, Map<String, ?> params) {
        StatisticReporter.reportEvent(name, params);
    }

    /** Sends an event to each listed report channel (StatisticReporter.TYPE_*), once per channel. */
    public static void onNewEvent(String name, Map<String, ?> params, int[] types) {
        if (types == null || types.length == 0) {
            onNewEvent(name, params);
            return;
        }
        StatisticReporter.reportNewEvent(name, params, types);
    }

    /** Called just before the process is killed: pushes out the events still waiting. */
    public static void onKillProcess(Context context) {
        StatisticsAgent.getInstance().onAppBackground();
    }
}
