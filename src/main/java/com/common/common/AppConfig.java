package com.common.common;

/** App-wide settings chosen at start. */
public class AppConfig {

    /** The app's type; the engine game's Application sets it before the common init runs. */
    public static AppType appType = AppType.UNITY3D_GAME_APP;

    /** The type whose key set names the app key (CommonUtil.getAppKey). */
    public static AppType appKeyConfig = AppType.UNITY3D_GAME_APP;

    /** Debug build switch, read by UserAppHelper.isDebugVersion(). */
    public static boolean debug = false;
}
