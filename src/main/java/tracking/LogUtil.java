package tracking;

import timing.TaskTimer;

/**
 * Timer of the event upload round, under another name: start/finish delegate to TaskTimer.
 */
public class LogUtil {
    public static final String key = "event_statistic_upload";

    public static void start(String k) {
        TaskTimer.start(k);
    }

    public static long finish(String k) {
        return TaskTimer.stop(k);
    }
}
