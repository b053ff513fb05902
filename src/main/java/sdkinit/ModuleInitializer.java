package sdkinit;

import android.app.Application;

import com.common.common.statistic.CrashReporter;
import com.common.common.statistic.FirebaseHelper;
import com.common.common.utils.LogUtil;

/**
 * Starts the SDK modules whose providers AppBootstrap.start() has registered: crash reporting
 * first, so that later start-up steps are covered, then Firebase. A module that fails to start is
 * logged and does not stop the others.
 */
public class ModuleInitializer {

    private static final String TAG = "ModuleInitializer";

    public static void initialize(Application app) {
        try {
            CrashReporter.initBugly(app);
        } catch (Throwable e) {
            LogUtil.w(TAG, "crash reporting not started: " + e);
        }
        try {
            FirebaseHelper.initFirebase(app);
        } catch (Throwable e) {
            LogUtil.w(TAG, "firebase not started: " + e);
        }
    }
}
