package support;

import com.common.common.UserAppHelper;
import com.common.common.utils.ActivityStackManager;

/** Starts tracking the app's activities (foreground/background) on the Application. */
public class ActivityTracker {

    public static void start() {
        ActivityStackManager.getInstance(UserAppHelper.curApp());
    }
}
