package com.common.common.statistic;

import android.text.TextUtils;

import com.common.common.statistic2.StatisticsReporter;
import com.common.common.utils.LogUtil;

import org.json.JSONObject;

import app.onlineconfig.OnlineParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's entry point for events with parameters. Each event goes to the pipelines its type
 * names and is offered to the attribution key-event matching once:
 * <ul>
 * <li>{@link #TYPE_EVENT} (1; also 0 and any other type): event statistics v1
 * ({@link StatisticsAgent}, accumulated per event, label and day). The parameters, less
 * "_duration" (s) and "_duration_ms", become the label as JSON; those two become the duration in
 * ms.</li>
 * <li>{@link #TYPE_REALTIME} (4): event statistics v2 ({@link StatisticsReporter}, one row per
 * event, flushed at once). The label is the JSON of all parameters.</li>
 * </ul>
 * Each event is also offered to the A/B callbacks of the online parameters (OnlineParams.onEvent).
 * Until the pipelines are initialised the events are dropped by them.
 */
public class StatisticReporter {
    private static final String TAG = "COM-StatisticReporter";

    /** Default type when a caller gives none. */
    public static final int TYPE_DEFAULT = 0;
    /** Event statistics v1. */
    public static final int TYPE_EVENT = 1;
    /** Real-time sequence statistics v2. */
    public static final int TYPE_REALTIME = 4;

    private static boolean debug = false;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void reportEvent(String event, Map<String, ?> params) {
        reportNewEvent(event, params, TYPE_EVENT);
    }

    public static void reportEvent(String event, Map<String, ?> params, int type) {
        reportNewEvent(event, params, type);
    }

    /**
     * @param jsonParams the parameters as a JSON object text; text that is not JSON is sent as the
     *                   label unchanged
     */
    public static void reportEvent(String event, String jsonParams, int type) {
        reportNewEvent(event, parseJson(jsonParams), jsonParams, new int[]{type});
    }

    public static void onEvent(String event, Map<String, ?> params, int type) {
        reportNewEvent(event, params, type);
    }

    public static void onEventByType(String event, int type) {
        reportNewEvent(event, null, type);
    }

    /** Sends one event to each pipeline listed in types (each pipeline at most once). */
    public static void reportNewEvent(String event, Map<String, ?> params, int... types) {
        reportNewEvent(event, params, null, types);
    }

    private static void reportNewEvent(String event, Map<String, ?> params, String rawLabel, int[] types) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        if (types == null || types.length == 0) {
            types = new int[]{TYPE_DEFAULT};
        }
        boolean toV1 = false;
        boolean toV2 = false;
        for (int type : types) {
            if (type == TYPE_REALTIME) {
                toV2 = true;
            } else {
                toV1 = true;
            }
        }
        if (debug) {
            LogUtil.log(TAG, "event " + event + " params " + map + " v1 " + toV1 + " v2 " + toV2);
        }
        if (toV1) {
            HashMap<String, Object> labelMap = new HashMap<>(map);
            long du = durationMillis(labelMap);
            String label = rawLabel != null && params == null ? rawLabel : toLabel(labelMap);
            if (du > 0) {
                StatisticsAgent.onEventDuration(event, label, 1, du);
            } else {
                StatisticsAgent.onEvent(event, label, 1);
            }
        }
        if (toV2) {
            String label = rawLabel != null && params == null ? rawLabel : toLabel(map);
            StatisticsReporter.onEvent(event, label);
        }
        AttributionEventReport.getInstance().onEvent(event, map);
        OnlineParams.onEvent(event);
    }

    /** Removes "_duration" (seconds) and "_duration_ms" from the map and returns them in ms. */
    static long durationMillis(Map<String, Object> map) {
        long ms = 0;
        Object seconds = map.remove("_duration");
        if (seconds != null) {
            ms += (long) (toDouble(seconds) * 1000);
        }
        Object millis = map.remove("_duration_ms");
        if (millis != null) {
            ms += (long) toDouble(millis);
        }
        return ms;
    }

    private static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An empty map gives a null label (the event alone). */
    static String toLabel(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        return new JSONObject(map).toString();
    }

    private static Map<String, Object> parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, obj.get(k));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
