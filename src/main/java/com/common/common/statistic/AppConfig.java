/*
 * Singleton whose three methods forward to StatisticConfig's singleton, so both share the same
 * settings. For example, getModeDifficulty gives -1 when no difficulty property is set.
 */
package com.common.common.statistic;

import java.util.Map;

/**
 * Another name for {@link StatisticConfig}, used by the ad reports.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isAdsErrorReportEnabled() {
        return StatisticConfig.getInstance().isAdsErrorReportEnabled();
    }

    public Map<String, Object> getCommonParams() {
        return StatisticConfig.getInstance().getCommonParams();
    }

    public int getModeDifficulty() {
        return StatisticConfig.getInstance().getModeDifficulty();
    }
}
