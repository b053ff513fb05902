package com.common.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.common.common.statistic.AppsFlyerHelper;
import com.common.common.statistic.StatisticsAgent;
import com.common.common.statistic.UsageStatistic;
import com.common.common.utils.AppInstallUtil;
import com.common.common.utils.AppLaunchManager;
import com.common.common.utils.AppVersionUtil;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.MarketUtils;
import com.common.common.utils.StatisticUtils;
import com.common.webview.BaseWebViewActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.onlineconfig.OnlineParams;

/**
 * Activity-side helpers of the common code: screen and window settings for the game screen, launch
 * facts, event shortcuts and the comment/feedback pages. All statics; an instance is kept by a page
 * (BaseCallbackActivity) for the activity it is bound to.
 */
public class BaseActivityHelper {

    private static final String TAG = "COM-BaseActivityHelper";

    /** Setting (online parameter, else AppConfig2) that holds the feedback page's address. */
    private static final String KEY_FEEDBACK_URL = "FeedbackUrl";

    private WeakReference<Activity> act = new WeakReference<>(null);

    /** Binds this helper to the page's activity. */
    public void init(Activity activity) {
        act = new WeakReference<>(activity);
    }

    // ---- online parameters, settings and launch facts ----

    /** The online parameter's value, "" when it is unknown or nothing was synced yet. */
    public static String getOnlineConfigParams(String key) {
        String v = OnlineParams.getParam(key);
        return v == null ? "" : v;
    }

    public static String getOnlineConfigParams(Context ctx, String key) {
        return getOnlineConfigParams(key);
    }

    /** The local debug switch (UserAppHelper.getAppDebugStatic level 1): 1 debug, 0 not. */
    public static int getAppDebugStatic() {
        return UserAppHelper.getAppDebugStatic(1);
    }

    public static String getAdzConfigAppId() {
        return CommonUtil.getAdzConfigAppId();
    }

    public static boolean getAppLoadingComplate() {
        return UserAppHelper.getAppLoadingComplate();
    }

    public static String getInstallVersion(Context ctx) {
        return AppInstallUtil.getInstance().getInstallVersion(ctx);
    }

    /** Whether the running version is the one the app was first installed with. */
    public static boolean isInstallVersion(Context ctx) {
        return TextUtils.equals(getInstallVersion(ctx), AppVersionUtil.getInstance().getVersionName(ctx));
    }

    public static String getFirstPlayTime(Context ctx) {
        return AppLaunchManager.getFirstTime(ctx);
    }

    public static int getLauncherDays(Context ctx) {
        return AppLaunchManager.getInstance().getLaunchDays(ctx);
    }

    /** How many times the app was launched (1 on the first launch). */
    public static int getUserLauncherCount() {
        return AppLaunchManager.getInstance().getLaunchCount(UserAppHelper.curApp());
    }

    // ---- events ----

    public static void onEvent(String eventId, String label) {
        StatisticsAgent.onEventLabel(eventId, label);
    }

    public static void onEventDuration(String eventId, String label, int durationMs) {
        StatisticsAgent.onEventDurationLabel(eventId, label, durationMs);
    }

    public static void onNewEvent(String name) {
        StatisticUtils.onNewEvent(name, new HashMap<String, Object>());
    }

    public static void onNewEvent(String name, Map<String, ?> params) {
        StatisticUtils.onNewEvent(name, params);
    }

    public static void onNewEvent(String name, Map<String, ?> params, int[] types) {
        StatisticUtils.onNewEvent(name, params, types);
    }

    /** Reports an app error by name (event "app_error", label = name). */
    public static void reportError(Context ctx, String name) {
        onEvent("app_error", name);
    }

    /** The day-retention reports (own statistics and AppsFlyer); each day is sent once. */
    public static void onEventNextDayStart(Activity act) {
        if (act == null) {
            return;
        }
        UsageStatistic.reportUserDays(act);
        AppsFlyerHelper.reportNextDayRetention(act);
    }

    // ---- game screen ----

    /** Game-screen start: fixes the install version on the first launch (it is kept from then on). */
    public static void initGameStatic(Activity act) {
        if (act != null) {
            UserAppHelper.LogD(TAG, "initGameStatic, install version:" + getInstallVersion(act));
        }
    }

    public static void onResume(Activity act) {
        UserAppHelper.LogD(TAG, "onResume:" + (act == null ? null : act.getClass().getSimpleName()));
    }

    public static void onPause(Activity act) {
        UserAppHelper.LogD(TAG, "onPause:" + (act == null ? null : act.getClass().getSimpleName()));
    }

    public static boolean isPortrait(Activity act) {
        Context c = act != null ? act : UserAppHelper.curApp();
        return c != null && c.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context ctx) {
        return CommonUtil.getScreenWidth(ctx);
    }

    public static int getStatusBarHeight(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Hides the navigation and status bars (immersive sticky: a swipe shows them briefly). */
    public static void hideVirtualNavigation(Activity act) {
        Window w = act == null ? null : act.getWindow();
        if (w == null) {
            return;
        }
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Leaves full screen so the status bar (and a notch above it) keeps its own strip. */
    public static void quitFullScreen(Activity act) {
        Window w = act == null ? null : act.getWindow();
        if (w == null) {
            return;
        }
        w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * How the window uses a display cutout (API 28+): 0 default, 1 short edges (draw into the notch),
     * 2 never, 3 always.
     */
    public static void setDisplayCutoutMode(Activity act, int mode) {
        Window w = act == null ? null : act.getWindow();
        if (w == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.layoutInDisplayCutoutMode = mode;
        w.setAttributes(lp);
    }

    /** Opens the app's store page for a review; false when no store could be opened. */
    public static boolean showComment(Activity act) {
        return MarketUtils.openOwnStorePage(act);
    }

    /**
     * Opens the feedback web page. Its address is the setting "FeedbackUrl" (online parameter first,
     * then the app's settings file); without one the page shows its error view.
     */
    public static void showFeedback(Context ctx) {
        if (ctx == null) {
            return;
        }
        String url = getOnlineConfigParams(KEY_FEEDBACK_URL);
        if (TextUtils.isEmpty(url)) {
            url = AppConfig2.getString(KEY_FEEDBACK_URL, "");
        }
        Intent intent = new Intent(ctx, BaseWebViewActivity.class);
        intent.putExtra(BaseWebViewActivity.URL_KEY, url);
        intent.putExtra(BaseWebViewActivity.TITLE_KEY, CommonUtil.getAppName(ctx));
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        UserAppHelper.LogD(TAG, "showFeedback:" + url);
        ctx.startActivity(intent);
    }
}
