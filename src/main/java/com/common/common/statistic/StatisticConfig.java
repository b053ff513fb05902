package com.common.common.statistic;

import android.text.TextUtils;

import com.common.common.AppConfig2;
import com.common.common.BaseActivityHelper;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Statistics settings of this install:
 * <ul>
 * <li>getRatio: a sampling number 1..100 drawn once per install (SharedPreferences
 * "dbt_statistic_ratio"); a feature sampled at N% is on when it is at most N.</li>
 * <li>game context (game_name, mode_name, mode_level, mode_difficulty) from the user properties,
 * attached to ad events and crash reports.</li>
 * <li>isLoadAllInfo: AppConfig2 "isLoadAllInfo" (full ANR and thread stacks in crash
 * reports).</li>
 * <li>isAdsErrorReportEnabled / isRealTime: online "ads_error_event" == 1 (ad error events).</li>
 * </ul>
 */
public class StatisticConfig {
    static final String KEY_RATIO = "dbt_statistic_ratio";
    private static final StatisticConfig INSTANCE = new StatisticConfig();

    private int ratio;

    public static StatisticConfig getInstance() {
        return INSTANCE;
    }

    public synchronized int getRatio() {
        if (ratio <= 0) {
            ratio = SharedPreferencesUtil.getInstance().getInt(KEY_RATIO, 0);
            if (ratio <= 0 || ratio > 100) {
                ratio = new Random().nextInt(100) + 1;
                SharedPreferencesUtil.getInstance().setInt(KEY_RATIO, ratio);
            }
        }
        return ratio;
    }

    public boolean isLoadAllInfo() {
        return AppConfig2.getBoolean("isLoadAllInfo", false);
    }

    public boolean isAdsErrorReportEnabled() {
        return PriceFormatter.parseInt(BaseActivityHelper.getOnlineConfigParams("ads_error_event"), 0) == 1;
    }

    public boolean isRealTime() {
        return isAdsErrorReportEnabled();
    }

    public String getGameName() {
        return property("game_name");
    }

    public String getModeName() {
        return property("mode_name");
    }

    public int getModeLevel() {
        return PriceFormatter.parseInt(property("mode_level"), 0);
    }

    /** -1 when the game has not set a difficulty. */
    public int getModeDifficulty() {
        return PriceFormatter.parseInt(property("mode_difficulty"), -1);
    }

    /** The game context that is set: game_name, mode_name, mode_level. */
    public Map<String, Object> getCommonParams() {
        Map<String, Object> map = new HashMap<>();
        String[] keys = {"game_name", "mode_name", "mode_level"};
        for (String k : keys) {
            String v = property(k);
            if (!TextUtils.isEmpty(v)) {
                map.put(k, v);
            }
        }
        return map;
    }

    private String property(String key) {
        Object v = EventStatisticsHelper.getUserPropertyValue(key);
        return v == null ? "" : String.valueOf(v);
    }
}
