package reporter;

import android.text.TextUtils;

import com.common.common.statistic.StatisticReporter;
import com.common.route.statistic.bugly.BuglyProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a crash-service "active event" into the event statistics. Nothing is sent without a
 * provider or an event name.
 */
public class OmpStatisticReporter {

    public static void report(BuglyProvider provider, String eventName, Map params) {
        if (provider == null || TextUtils.isEmpty(eventName)) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        if (params != null) {
            for (Object k : params.keySet()) {
                map.put(String.valueOf(k), params.get(k));
            }
        }
        StatisticReporter.reportEvent(eventName, map, StatisticReporter.TYPE_EVENT);
    }
}
