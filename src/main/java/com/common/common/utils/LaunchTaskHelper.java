package com.common.common.utils;

import android.app.Application;

import com.common.common.UserAppHelper;
import com.common.common.statistic.UsageStatistic;

/** Work done once per process after the game page is created. */
public class LaunchTaskHelper {

    private static boolean done = false;

    /** Counts the launch and sends the day-retention report; only the first call does anything. */
    public static synchronized void run() {
        Application app = UserAppHelper.curApp();
        if (done || app == null) {
            return;
        }
        done = true;
        AppLaunchManager.getInstance().recordLaunch(app);
        UsageStatistic.reportUserDays(app);
    }
}
