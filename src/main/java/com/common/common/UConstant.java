package com.common.common;

/**
 * Switches the app ships with (CommentType, isBluetoothGames, ShowExitInterstitialAd,
 * onResumeReportDayStart, ...). They are read from the app's settings file through AppConfig2.
 */
public class UConstant {

    public static int getInt(String key, int defValue) {
        return AppConfig2.getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return AppConfig2.getBoolean(key, defValue);
    }
}
