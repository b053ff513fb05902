package com.common.common.utils;

import com.common.common.UserAppHelper;

/** Called when the game page starts running: makes sure this launch is counted. */
public class StartRunHelper {

    private static final StartRunHelper INSTANCE = new StartRunHelper();

    public static StartRunHelper getInstance() {
        return INSTANCE;
    }

    public void onStartRun() {
        AppLaunchManager.getInstance().recordLaunch(UserAppHelper.curApp());
    }
}
