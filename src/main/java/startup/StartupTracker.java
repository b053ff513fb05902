package startup;

import com.common.common.UserAppHelper;

import java.util.concurrent.ConcurrentHashMap;

/** Times the start-up stages: the launch screen (STAGE_LAUNCH) and the game screen (STAGE_GAME). */
public class StartupTracker {

    public static final String STAGE_LAUNCH = "launch";
    public static final String STAGE_GAME = "game";

    private static final String TAG = "COM-StartupTracker";
    private static final ConcurrentHashMap<String, Long> begins = new ConcurrentHashMap<>();

    public static void begin(String stage) {
        if (stage != null) {
            begins.put(stage, System.currentTimeMillis());
        }
    }

    /** Ends a stage and gives its length in ms, or -1 when it was not begun. */
    public static long end(String stage) {
        Long start = stage == null ? null : begins.remove(stage);
        if (start == null) {
            return -1;
        }
        long du = System.currentTimeMillis() - start;
        UserAppHelper.LogD(TAG, "stage " + stage + " took " + du + "ms");
        return du;
    }
}
