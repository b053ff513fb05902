package com.common.common.utils;

import android.content.Context;

import com.common.common.AppConfig2;

/** Per-channel display traits. */
public class ChannelHelper {

    public static class ChannelInfo {
        public final String name;
        /** Whether pages of this channel draw into the display cutout (AppConfig2 "EnableNotch"). */
        public final boolean isEnableNotch;

        ChannelInfo(String name, boolean isEnableNotch) {
            this.name = name;
            this.isEnableNotch = isEnableNotch;
        }
    }

    public static ChannelInfo getCurChannel(Context ctx) {
        return new ChannelInfo(ChannelManager.getInstance().getAppChannel(),
                AppConfig2.getBoolean("EnableNotch", false));
    }
}
