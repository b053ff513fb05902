package com.common.game.unity;

import com.common.common.AppType;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;

/**
 * The engine game's Application: marks the app as an engine game before the common init of UserApp runs.
 */
public class GameApp extends UserApp {

    @Override
    public void onCreate() {
        UserAppHelper.setAppType(AppType.UNITY3D_GAME_APP);
        UserAppHelper.getInstance().setGameApp(true);
        super.onCreate();
    }
}
