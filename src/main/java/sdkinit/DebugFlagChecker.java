package sdkinit;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.common.common.UserAppHelper;

/**
 * Debug flag of the build: on when the running app is built debuggable
 * (android:debuggable / a debug build type). Off before UserAppHelper.init has stored the app.
 */
public class DebugFlagChecker {

    public static boolean isEnabled() {
        Context app = UserAppHelper.curApp();
        if (app == null) {
            return false;
        }
        ApplicationInfo info = app.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
