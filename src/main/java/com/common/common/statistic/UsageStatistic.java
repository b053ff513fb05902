/*
 * Sends usage events: play-time milestones labelled by level, and one retention event per install
 * day. The retention event is guarded by a flag in SharedPreferences so that each day is reported
 * only once.
 */
package com.common.common.statistic;

import android.content.Context;

import com.common.common.BaseActivityHelper;
import com.common.common.utils.AppLaunchManager;
import com.common.common.utils.LogUtil;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.Locale;

public class UsageStatistic {

    protected static void logDebug(String msg) {
        LogUtil.log("COM-COMStatisticHelper", msg);
    }


    public static void reportTimeLevel(int levelNum) {
        logDebug("上报给服务器时长累计事件：" + levelNum);
        // Example: levelNum 3 sends the label "time_level_3".
        StatisticsAgent.onEventLabel("af_level_achieved", "time_level_" + levelNum);
    }

    public static void reportUserDays(Context context) {
        // Each install day gets its own preference key. Example: day 2 uses key
        // "dbt_user_2_day_start_key" and the label "day_2_start". A missing key reads as "false",
        // so the event is sent.
        int day = AppLaunchManager.getInstance().getInstallDays(context);
        String key = String.format(Locale.ENGLISH, "dbt_user_%d_day_start_key", day);
        String dayStart = String.format(Locale.ENGLISH, "day_%d_start", day);
        String value = SharedPreferencesUtil.getInstance().getString(context,key, String.valueOf(false));
        if (!PriceFormatter.parseBoolean(value)) {
            BaseActivityHelper.onEvent("user_days", dayStart);
            String resultStr = String.format(Locale.ENGLISH, "Examplecorp事件统计上报%d日留存", day);
            // The flag is written only after the event is sent, so later calls on the same day
            // take the already-reported branch.
            SharedPreferencesUtil.getInstance().setString(context, key, String.valueOf(true));
            logDebug(resultStr);
        } else {
            String resultStr = String.format(Locale.ENGLISH, "%d日留存已经上报", day);
            logDebug(resultStr);
        }
    }

}
