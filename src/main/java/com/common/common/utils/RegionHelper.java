package com.common.common.utils;

import com.common.common.AppConfig2;

/**
 * Whether the app is the overseas edition: AppConfig2 "AppLocation" other than 0 (0 is the
 * mainland edition), or a foreign channel.
 */
public class RegionHelper {

    public static boolean isOverseas() {
        return AppConfig2.getInt("AppLocation", 0) != 0 || ChannelManager.getInstance().isForeignChannel();
    }

    public static boolean isForeign() {
        return isOverseas();
    }
}
