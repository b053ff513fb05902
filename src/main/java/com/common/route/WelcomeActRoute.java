package com.common.route;

import com.common.common.UserAppHelper;

/**
 * The welcome screen's side of the launch: the ad code tells it here when the splash task is over,
 * which marks the "splash" launch task complete for this launch.
 */
public class WelcomeActRoute {

    public static final String SPLASH_TASK = "splash";

    private static final WelcomeActRoute INSTANCE = new WelcomeActRoute();

    public static WelcomeActRoute getInstance() {
        return INSTANCE;
    }

    public void notifySplashTaskSuccess() {
        UserAppHelper.getInstance().notifyComplateLauncherTask(SPLASH_TASK, true);
    }
}
