package com.common.common;

/**
 * The kind of app the common code runs in. The app sets one at start (UserAppHelper.setAppType);
 * code that asks UserAppHelper.getAppType() gets its name back.
 */
public class AppType {

    public static final AppType UNITY3D_GAME_APP = new AppType("unity3d_game_app");
    public static final AppType SDK = new AppType("sdk");

    public final String name;

    private AppType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
