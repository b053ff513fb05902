/*
 * Sets up the app-wide Application object and passes most calls on to UserAppHelper or
 * SharedPreferencesUtil. onCreate stores the single instance that curApp() returns, then starts
 * activity counting and the common init, in that order. Apart from that instance, the class keeps
 * two launch flags of its own: whether the game window has had its first focus, and whether the
 * consent pages were shown. The first focus triggers a single launch-time report.
 */
package com.common.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.common.utils.ActivityStackManager;
import com.common.common.utils.DurationRecorder;
import com.common.common.utils.SharedPreferencesUtil;

/**
 * The Application base of the app. onCreate runs the app's init (UserAppHelper.init); the statics and
 * most instance members hand on to UserAppHelper.
 */
public class UserApp extends Application {

    /**
     * Null until onCreate runs, so curApp() returns null for any code that runs before the
     * Application is created.
     */
    private static UserApp instance;

    private boolean windowFocusFirst = false;
    /**
     * Stays false until the launcher calls setShowGDPRSuccess; nothing in this class resets it
     * later.
     */
    private boolean showGDPRSuccess = false;

    public static UserApp curApp() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init below, so any code reached from that init which calls curApp()
        // gets this app instead of null.
        instance = this;
        // Counts started activities from the launcher on, so foreground/background is right.
        ActivityStackManager.getInstance(this);
        UserAppHelper.getInstance().init(this);
    }

    public static void LogD(String log) {
        UserAppHelper.LogD(log);
    }

    public static void LogD(String tag, String log) {
        UserAppHelper.LogD(tag, log);
    }

    /**
     * act must not be null because the method calls startActivity on it; extras are copied onto
     * the intent only when given.
     */
    public static void startActivityNoAnima(Activity act, Class<?> cls, boolean finishSelf, Bundle extras) {
        Intent intent = new Intent(act, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        act.startActivity(intent);
        // Zero for both animation ids turns off the transition for the new activity.
        act.overridePendingTransition(0, 0);
        if (finishSelf) {
            act.finish();
            // Called again after finish because closing the current activity would otherwise play
            // its own exit transition.
            act.overridePendingTransition(0, 0);
        }
    }

    public static String getAppType() {
        return UserAppHelper.getAppType();
    }

    public static boolean isDebugVersion() {
        return UserAppHelper.isDebugVersion();
    }

    public static boolean isBackground() {
        return UserAppHelper.isBackground();
    }

    public static boolean isAllowShowInter() {
        return UserAppHelper.isAllowShowInter();
    }

    public static void setAllowShowInter(boolean allow) {
        UserAppHelper.setAllowShowInter(allow);
    }

    public static String getAppVerType() {
        return UserAppHelper.getAppVerType();
    }

    public static int getAppChannelIdStatic() {
        return UserAppHelper.getAppChannelIdStatic();
    }

    public static String getAppPkgName(Context ctx) {
        return UserAppHelper.getAppPkgName(ctx);
    }

    /**
     * The static variants take an explicit Context and go straight to SharedPreferencesUtil, while
     * the instance variants below go through UserAppHelper.
     */
    public static String getSharePrefParamValue(Context ctx, String key, String defaultValue) {
        return SharedPreferencesUtil.getInstance().getString(ctx, key, defaultValue);
    }

    public static void setSharePrefParamValue(Context ctx, String key, String value) {
        SharedPreferencesUtil.getInstance().setString(ctx, key, value);
    }

    public boolean isRestored() {
        return UserAppHelper.getInstance().isRestored();
    }

    public void onAppStart() {
        UserAppHelper.getInstance().onAppStart();
    }

    /**
     * On resume this restores the saved app info; UserAppHelper's resume handling is not called
     * here.
     */
    public void onAppResume() {
        UserAppHelper.getInstance().restoreAppInfo();
    }

    public void setMainAct(Context act) {
        UserAppHelper.getInstance().setMainAct(act);
    }

    public void doAppExit() {
        UserAppHelper.getInstance().doAppExit();
    }

    public String getAppChannel() {
        return UserAppHelper.getAppChannel();
    }

    public String getAndroidValue(String key) {
        return UserAppHelper.getAndroidValue(key);
    }

    public String getSharePrefParamValue(String key, String defaultValue) {
        return UserAppHelper.getSharePrefParamValue(key, defaultValue);
    }

    public int getSharePrefParamIntValue(String key, int defaultValue) {
        return UserAppHelper.getSharePrefParamIntValue(key, defaultValue);
    }

    public void setSharePrefParamIntValue(String key, int value) {
        UserAppHelper.setSharePrefParamIntValue(key, value);
    }

    public boolean getSharePrefParamBooleanValue(String key, boolean defaultValue) {
        return UserAppHelper.getSharePrefParamBooleanValue(key, defaultValue);
    }

    public void setSharePrefParamBooleanValue(String key, boolean value) {
        UserAppHelper.setSharePrefParamBooleanValue(key, value);
    }

    /** Whether the game window has had focus once; the first focus ends the launch time. */
    public boolean isIsWindowFocusFirst() {
        return windowFocusFirst;
    }

    /** Reports the time from the launcher's start to the game's first focus, once. */
    public void uploadLaunchCastTime() {
        // The flag is set before the duration is read, so the event is sent at most once, even if
        // this method is called again later.
        if (windowFocusFirst) {
            return;
        }
        windowFocusFirst = true;
        Long du = DurationRecorder.getInstance().getDuration("start_act");
        // The duration is null when no "start_act" span was recorded; in that case no event is
        // sent and the flag still stays true. A recorded 1500 is sent as the int 1500.
        if (du != null) {
            BaseActivityHelper.onEventDuration("launch_cast_time", "start_to_game", du.intValue());
        }
    }

    /** Whether the consent pages were shown on this launch (set by the launcher). */
    public boolean getShowGDPRSuccess() {
        return showGDPRSuccess;
    }

    public void setShowGDPRSuccess(boolean shown) {
        showGDPRSuccess = shown;
    }
}
