package com.common.game;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.BaseActivityHelper;
import com.common.common.UConstant;
import com.common.common.UserAppHelper;
import com.common.common.utils.AppInstallUtil;
import com.common.common.utils.AppVersionUtil;
import com.common.common.utils.LogUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.third.manager.InAppReview;

/** Game-screen helpers for the engine game (statics). */
public class GameActHelper {

    private static final String TAG = "COM-GameActHelper";

    /** The version the app ran with before the current one ("" until an upgrade happened). */
    private static final String KEY_PREVIOUS_VERSION = "game_previous_version";
    /** The version of the last launch. */
    private static final String KEY_LAST_VERSION = "game_last_version";

    /** Engine-game start on the game screen. */
    public static void initGame(Activity act) {
        UserAppHelper.LogD(TAG, "initGame:" + (act == null ? null : act.getClass().getName()));
        MainGameAct.initGame();
    }

    /**
     * Keeps the version of the first install (kept once, by AppInstallUtil) and, after an upgrade,
     * the version the app ran with before.
     */
    public static void checkAndSaveFirstInstallVersion(Activity act) {
        if (act == null) {
            return;
        }
        AppInstallUtil.getInstance().getInstallVersion(act);
        String current = AppVersionUtil.getInstance().getVersionName(act);
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        String last = sp.getString(act, KEY_LAST_VERSION, "");
        if (!TextUtils.isEmpty(last) && !TextUtils.equals(last, current)) {
            sp.setString(act, KEY_PREVIOUS_VERSION, last);
        }
        if (!TextUtils.equals(last, current)) {
            sp.setString(act, KEY_LAST_VERSION, current);
        }
    }

    public static String getPreviousVersion() {
        String v = SharedPreferencesUtil.getInstance().getString(KEY_PREVIOUS_VERSION, "");
        UserAppHelper.LogD(TAG, "getPreviousVersion:" + v);
        return v;
    }

    /** No share SDK is built into this app, so there is nothing to start. */
    public static void initShareSDK(MainGameAct act) {
        UserAppHelper.LogD(TAG, "initShareSDK: no share SDK in this build");
    }

    public static void inAppReviewStatic() {
        InAppReview.reviewToGooglePlay();
    }

    public static void onEventDuration(String eventId, String label, int durationMs) {
        BaseActivityHelper.onEventDuration(eventId, label, durationMs);
    }

    /** App switch "realTimeShowBigAds": big ads are shown at once rather than from the play-time plan. */
    public static boolean realTimeShowBigAds() {
        return UConstant.getBoolean("realTimeShowBigAds", false);
    }

    /** App switch "delayPlayInterstital": the welcome image may be hidden/shown around a delayed interstitial. */
    public static boolean delayPlayInterstital() {
        return UConstant.getBoolean("delayPlayInterstital", false);
    }

    public static void setKeyBoardHeight(int height) {
        UserAppHelper.LogD(TAG, "setKeyBoardHeight:" + height);
    }

    /** Whether the app runs under the automated (Poco) test. */
    public static boolean IsPocoTestStatic() {
        return LogUtil.isAutoTest();
    }
}
