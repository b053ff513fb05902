package timing;

import com.common.common.utils.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures how long a named task takes, from start(key) to stop(key), and logs it.
 */
public class TaskTimer {
    public static final String ONLINE_CONFIG = "online_config";
    private static final String TAG = "COM-TaskTimer";
    private static final ConcurrentHashMap<String, Long> STARTS = new ConcurrentHashMap<>();

    /** A second start of the same key restarts its clock. */
    public static void start(String key) {
        if (key != null) {
            STARTS.put(key, System.currentTimeMillis());
        }
    }

    /**
     * @return milliseconds since start(key), or -1 when the key was not started (or already
     * stopped)
     */
    public static long stop(String key) {
        Long begin = key == null ? null : STARTS.remove(key);
        if (begin == null) {
            return -1;
        }
        long cost = System.currentTimeMillis() - begin;
        LogUtil.log(TAG, key + " took " + cost + " ms");
        return cost;
    }
}
