package com.common.common.utils;

import android.app.Application;
import android.text.TextUtils;

/**
 * The distribution channel of this build. Values come from the manifest meta-data or AppConfig2
 * (see CommonUtil.getAndroidValue): UMENG_CHANNEL (the channel name), APP_CHANNEL_ID,
 * AD_CHANNEL_ID and the CHANNEL_* flags. A channel id set at run time is kept in the shared
 * preferences and wins over the shipped one.
 */
public class ChannelManager {

    private static final String KEY_CHANNEL_ID = "dbt_app_channel_id";
    private static final String DEFAULT_CHANNEL = "default";

    private static final ChannelManager INSTANCE = new ChannelManager();
    private volatile String channel;

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    /** Reads the channel once the Application is known. */
    public void init(Application app) {
        channel = null;
        getAppChannel();
    }

    /** The channel name from UMENG_CHANNEL, or "default". */
    public String getAppChannel() {
        String c = channel;
        if (c == null) {
            c = CommonUtil.getAndroidValue("UMENG_CHANNEL");
            if (TextUtils.isEmpty(c)) {
                c = DEFAULT_CHANNEL;
            }
            channel = c;
        }
        return c;
    }

    public String getChannel() {
        return getAppChannel();
    }

    public String getUmengChannel() {
        return getAppChannel();
    }

    /** The channel the build was made for, before any run-time change. */
    public String getOriChannel() {
        return getAppChannel();
    }

    public int getAppChannelId() {
        int shipped = PriceFormatter.parseInt(CommonUtil.getAndroidValue("APP_CHANNEL_ID"), 0);
        return SharedPreferencesUtil.getInstance().getInt(KEY_CHANNEL_ID, shipped);
    }

    public void setAppChannelId(int id) {
        SharedPreferencesUtil.getInstance().setInt(KEY_CHANNEL_ID, id);
    }

    /** The channel id ads are booked under; the app channel id unless AD_CHANNEL_ID is set. */
    public int getAdChannelId() {
        return PriceFormatter.parseInt(CommonUtil.getAndroidValue("AD_CHANNEL_ID"), getAppChannelId());
    }

    public int getAdId() {
        return getAdChannelId();
    }

    /** Whether the channel is a store outside China (Google Play or a "foreign" store). */
    public boolean isForeignChannel() {
        String c = getAppChannel().toLowerCase(java.util.Locale.ENGLISH);
        return c.contains("google") || c.contains("foreign");
    }

    public String getChannelFlag() {
        return CommonUtil.getAndroidValue("CHANNEL_FLAG");
    }

    public String getChannel2Flag() {
        return CommonUtil.getAndroidValue("CHANNEL2_FLAG");
    }

    public String getChannelCountry() {
        return CommonUtil.getAndroidValue("CHANNEL_COUNTRY");
    }

    public String getChannelAzb() {
        return CommonUtil.getAndroidValue("CHANNEL_AZB");
    }

    public String getChannelAb() {
        return CommonUtil.getAndroidValue("CHANNEL_AB");
    }
}
