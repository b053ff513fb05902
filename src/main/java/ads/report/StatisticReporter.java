/*
 * Static report call that accepts any provider, key and params, null included.
 */
package ads.report;

import com.common.route.statistic.bugly.BuglyProvider;

import java.util.Map;

public final class StatisticReporter {
    // No-op.
    public static void report(BuglyProvider provider, String key, Map params) {
    }
}
