/*
 * Wraps the AppsFlyer SDK in a lazily created singleton that sets the SDK up, can hold back its
 * session until enough play time or an explicit trigger, and forwards in-app events. initSDK calls
 * init2, which stores the delay flag and application; initSdk then configures key, host, device
 * ids and logging and starts the SDK. eventReady becomes true at start only when no delay is in
 * force. Otherwise online-time ticks reach checkPlaytime, which ends the delay once
 * isDelayFinished agrees, applies consent, logs the session and flushes a queued day-start report.
 * Level, day-start and revenue reports return early until eventReady is set, and the AppsFlyer ID
 * is cached in preferences under APPSFLY_ID.
 */
package app.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.common.common.BaseActivityHelper;
import com.common.common.UserApp;
import com.common.common.act.v2.ActDelegate;
import com.common.common.statistic.FirebaseHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LogUtil;
import com.common.common.utils.PermissionCompat;
import com.common.common.utils.SdkKeyUtil;
import com.common.common.utils.AppLaunchManager;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StatisticUtils;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.RegionHelper;
import com.common.common.onlinetime.OnlineTimeAgent;
import com.common.common.onlinetime.OnlineTimeCallback;
import com.common.route.statistic.af.AppsFlyerProvider;

import app.consent.ConsentManager;
import app.onlineconfig.OnlineParams;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 接AppsFlyer日志工具
 */

public class AppsFlyerProvider2 implements AppsFlyerProvider {

    /**
     * Guards init2 so the SDK setup in initSdk runs once per instance.
     */
    protected boolean initialized = false;
    private static AppsFlyerProvider2 instance;
    private static final Object lock = new Object();
    private Application application;
    /**
     * 重试次数
     */
    private final int maxRetryCount = 10;
    private final int baseRetryCount = 0;
    /**
     * Starts at maxRetryCount so the first run of scheduleIdRetry posts with no delay, and later
     * runs wait 30 seconds. It is decremented on each run and never reset, so at most ten lookups
     * run.
     */
    private int retryCount = maxRetryCount;
    /**
     * 是否延时上报结束
     */
    private boolean delayReported = false;
    /**
     * 是否允许延时上报{默认不允许}
     */
    private boolean delayEnabled = false;
    /**
     * Holds the last value from fetchAppsFlyerId. scheduleIdRetry reads it to decide whether
     * another attempt is needed.
     */
    protected String appsFlyerId;

    /**
     * Bound to the main looper, so the ID retry runnables run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Derived once in decrypt from the two constants below and reused for every later call.
     */
    private String decryptKey = null;

    private final String encryptionKey = "shLdjN147FFduI2nKW9lgegovZ7sr2C2pqLqTdtw34Y=";
    private final String encryptionIv = "0000000000000000";

    public AppsFlyerProvider2() {
        initialized = false;
        delayReported = false;
        eventReady = false;
        delayEnabled = false;
    }

    /**
     * Ends a pending delay at once, with the same steps checkPlaytime takes when the delay runs
     * out. It acts only when delayed start was requested and has not yet finished, and otherwise
     * just logs both flags.
     */
    public void triggerDelayNow() {
        logInfo("调用主动触发延时");
        if (delayEnabled && !delayReported) {
            // Consent data is set before the session is logged, in the same order as in
            // checkPlaytime.
            applyConsent();
            // The customer ID is the user id and the SDK key joined by '|'. Setting it releases
            // the waitForCustomerUserId hold placed in initSdk and logs the session.
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getUserId(false) + "|" + SdkKeyUtil.getInstance().getSdkKey(), application);
            eventReady = true;
            delayReported = true;
            logInfo("主动触发延时结束....");
            logSuccess("AppsFlyer init success");
            // Sends any day-start report that arrived while eventReady was false.
            flushPendingDayStart();
        } else {
            logInfo("主动触发延时结束失败...delayReport.>" + delayEnabled + "<....isDelayDone>" + delayReported);
        }
    }

    /**
     * Uses UserApp.curApp() as the context rather than the stored application.
     */
    public void updateUninstallToken(String token) {
        logDebug("updateServerUninstallToken：" + token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(UserApp.curApp(), token);
    }

    /**
     * 用户游戏时长回调
     */
    protected void checkPlaytime(Long time, int sdkInterval) {
        // time is the total online seconds, and sdkInterval is the seconds added since the
        // previous tick.
        logDebug("AF获取用户时长：" + time);
        // Fires only on the tick that crosses 600 seconds. With a 60 s interval, time 630 gives
        // 570 < 600 and 630 >= 600, so it fires; at 690, 630 is not below 600, so it does not. A
        // crossing while eventReady is false is not retried.
        if (600 > (time - sdkInterval) && 600 <= time && eventReady) {
            logDebug("游戏时长到10分钟尝试上报tt_register事件");
            TtRegisterReporter.onPlaytime10Minutes(UserApp.curApp());
        }
        // Same crossing test at 2400 seconds (40 minutes).
        if (2400 > (time - sdkInterval) && 2400 <= time && eventReady) {
            logDebug("游戏时长到40分钟尝试上报tt_register事件");
            TtRegisterReporter.onPlaytime40Minutes(UserApp.curApp());
        }
        // While a delay is pending, every tick re-checks isDelayFinished. Once that returns true,
        // this branch never runs again because delayReported stays true.
        if (delayEnabled && !delayReported) {
            delayReported = isDelayFinished();
            if (delayReported) {
                logDebug("延时上报结束");
                applyConsent();
                AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getUserId(false) + "|" + SdkKeyUtil.getInstance().getSdkKey(), application);
                eventReady = true;
                logSuccess("AppsFlyer init success");
                flushPendingDayStart();
            }
        }
    }

    private boolean isEventReportEnabled() {
        // The online switch is read once and cached in eventReportEnabled. A parsed value of 0,
        // the default, turns off the af_callback reports in logEvent2.
        if (eventReportEnabled == null) {
            eventReportEnabled = PriceFormatter.parseInt(BaseActivityHelper.getOnlineConfigParams("report_af_event_state"), 0) != 0;
        }
        return eventReportEnabled;
    }

    /**
     * Reports one play-time level as af_level_achieved carrying LEVEL, and also as a simple event.
     * For example, level 3 sends time_level_3 both to AppsFlyer and to Firebase.
     */
    protected void reportPlaytimeLevel(int level) {
        if (!eventReady) {
            logInfo("AF延迟没有结束onEventTimeStaticByAppsflyer直接return");
            return;
        }
        Context ctx = UserApp.curApp();
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.LEVEL, level);
        logEvent2(ctx, "af_level_achieved", eventValues);
        String eventName = "time_level_" + level;
        logSimpleEvent(ctx, eventName);
        FirebaseHelper.logEventBundle(eventName, new Bundle());
        logInfo("上报给AF服务器时长事件级：" + level);
    }


    /**
     * Drops the event when ctx is null. Otherwise it hands the event to the SDK, and the listener
     * reports the outcome as af_callback only when isEventReportEnabled is true. The log line is
     * written after the send call, not after the result arrives.
     */
    public void logEvent2(final Context ctx, final String eventName, Map<String, Object> eventValue) {
        if (ctx == null) {
            logInfo("AF事件上报,ctx为空");
            return;
        }
        AppsFlyerLib.getInstance().logEvent(ctx, eventName, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                if (isEventReportEnabled()) {
                    reportCallback("send_event", "success", eventName, null, null);
                }
            }

            @Override
            public void onError(int i, @NonNull String s) {
                if (isEventReportEnabled()) {
                    // The error code goes in as a string, and reportCallback parses it back to an
                    // int.
                    reportCallback("send_event", "fail", eventName, i + "", s);
                }
            }
        });
        StringBuilder builder = new StringBuilder().append("AF事件上报：").append(eventName);
        if (eventValue != null) {
            builder.append(",param").append(eventValue.toString());
        }
        logInfo(builder.toString());
    }


    /**
     * Reverses the input and decrypts it with the lazily derived key. The resulting bytes are
     * turned into a String with the platform default charset. Any exception is printed, and an
     * empty string is returned.
     */
    public String decrypt(String str) {
        try {
            if (TextUtils.isEmpty(decryptKey)) {
                decryptKey = PermissionCompat.decrypt(encryptionKey, encryptionIv, null);
            }
            return new String(PermissionCompat.decrypt(CommonUtil.getReverseString(str), decryptKey, encryptionIv));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    protected void initSdk(Application application) {
        logDebug("开始AF性能事件【performance_AF_INIT_TIME】时间统计");
        // The key comes from AppConfig2 under APPSFLYER_ID, with the built-in decrypted value as
        // the default. The check below falls back to that value again when the config yields an
        // empty string.
        String key = com.common.common.AppConfig2.getString("APPSFLYER_ID", decrypt("=4chI2RBczRQXrMRqkAeW92luHSKHBZOtlOnLdCXh9F5"));
        if (TextUtils.isEmpty(key)) {
            key = decrypt("=4chI2RBczRQXrMRqkAeW92luHSKHBZOtlOnLdCXh9F5");
        }
        // A non-empty online af_route_host replaces the SDK host, with an empty prefix. It is set
        // before init so it applies from the first request.
        String afRouteHost = PriceFormatter.getString(BaseActivityHelper.getOnlineConfigParams("af_route_host"), "");
        if (!TextUtils.isEmpty(afRouteHost)) {
            LogUtil.debug("COM-AppsFlyerProvider", "New af route host make effects!");
            AppsFlyerLib.getInstance().setHost("", afRouteHost);
        } else {
            LogUtil.debug("COM-AppsFlyerProvider", "Default af route host make effects!");
        }
        AppsFlyerLib.getInstance().init(key, null, application);
        // Device ids are set right after init and before the SDK is started.
        setDeviceIds();
        boolean isDebugBuild = UserApp.isDebugVersion() || LogUtil.isDebugEnabled();
        if (isDebugBuild) {
            logDebug("AppsFlyer设置debug模式");
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        // In delayed mode the SDK waits for a customer user ID, supplied later by
        // setCustomerIdAndLogSession. Otherwise the ID is set at once from the device id, whereas
        // the delayed paths use getUserId(false).
        if (delayEnabled) {
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        } else {
            AppsFlyerLib.getInstance().setCustomerUserId(DevicesUtils.getDeviceId() + "|" + SdkKeyUtil.getInstance().getSdkKey());
            logSuccess("AppsFlyer init success");
        }
        // The init trigger for tt_register is checked here whether or not the start is delayed.
        TtRegisterReporter.onInitFinished(UserApp.curApp());
        // Set before startAppsFlyer, so any later init2 call returns early.
        initialized = true;
        startAppsFlyer();
    }

    /**
     * For channels other than google (a null channel also returns), the SDK's own IMEI and Android
     * ID collection is turned off and values from DevicesUtils are supplied instead. OAID
     * collection is turned on above API 28.
     */
    protected void setDeviceIds() {
        String channel = com.common.common.utils.ChannelManager.getInstance().getChannel();
        if (channel == null || channel.contains("google")) {
            return;
        }
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().setImeiData(DevicesUtils.getImei());
        AppsFlyerLib.getInstance().setAndroidIdData(DevicesUtils.getAndroidId());
        if (Build.VERSION.SDK_INT > 28) {
            AppsFlyerLib.getInstance().setCollectOaid(true);
        }
    }

    /**
     * Stores the delay flag and application before initSdk, because initSdk, startAppsFlyer and
     * the later delay checks read them.
     */
    protected void init2(final Application application, boolean delayReportAF) {
        if (initialized) {
            logInfo("已经初始化AF直接返回");
            return;
        }
        delayEnabled = delayReportAF;
        this.application = application;
        logDebug("AppsFlyer init begin ,是否延时:" + delayReportAF);
        initSdk(application);
    }

    private void startAppsFlyer() {
        // Prefers the current activity context from ActDelegate and falls back to the stored
        // application.
        ContextWrapper contextWrapper = ActDelegate.getInstance().getCurrentContext();
        if (contextWrapper == null) {
            contextWrapper = application;
        }

        AppsFlyerLib.getInstance().start(contextWrapper, null, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                reportCallback("track_init", "success", null, null, null);
                // Stores the ID from fetchAppsFlyerId, which has already written the same
                // preference key.
                SharedPreferencesUtil.getInstance().setString(application, "APPSFLY_ID", fetchAppsFlyerId());
                scheduleIdRetry();
            }

            @Override
            public void onError(int i, @NonNull String s) {
                reportCallback("track_init", "fail", null, i + "", s);
                scheduleIdRetry();
            }
        });
        // Set right after the start call. In delayed mode it stays false until triggerDelayNow or
        // checkPlaytime sets it.
        eventReady = !delayEnabled;
    }

    /**
     * Acts only when RegionHelper.isOverseas() is true. With TCF it enables the SDK's TCF
     * collection. Otherwise an EEA user gets GDPR consent built from the two ConsentManager flags,
     * and anyone else gets non-GDPR consent.
     */
    private void applyConsent() {
        if (!RegionHelper.isOverseas()) {//非国内需要设置安全合规
            logInfo("local is not in foreign,return !");
            return;
        }
        // 使用TCF框架时
        if (ConsentManager.isTcfEnabled()) {
            AppsFlyerLib.getInstance().enableTCFDataCollection(true);
            // 无TCF框架 (Non-IAB相容手机)
        } else {
            AppsFlyerConsent afc;
            // 适用 GDPR
            if (ConsentManager.isInEea()) {
                final boolean hasConsentForDataUsage = ConsentManager.hasConsentForDataUsage(UserApp.curApp());
                final boolean hasConsentForAdsPersonalization = ConsentManager.hasConsentForAdsPersonalization(UserApp.curApp());
                logInfo("In eea hasConsentForDataUsage = " + hasConsentForDataUsage + ", hasConsentForAdsPersonalization = " + hasConsentForAdsPersonalization);
                afc = AppsFlyerConsent.forGDPRUser(hasConsentForDataUsage, hasConsentForAdsPersonalization);
                // 不适用 GDPR
            } else {
                logInfo("Not in eea hasConsentForDataUsage ");
                afc = AppsFlyerConsent.forNonGDPRUser();
            }
            AppsFlyerLib.getInstance().setConsentData(afc);
        }
    }

    protected static void logSuccess(String msg) {
        LogUtil.info("COM-AppsFlyerProvider", msg);
    }

    /**
     * Routes to debug level; only logSuccess writes at info level.
     */
    protected static void logInfo(String msg) {
        logDebug(msg);
    }

    protected static void logDebug(String msg) {
        LogUtil.debug("COM-AppsFlyerProvider", msg);
    }

    /**
     * Lazily creates the shared instance with a second null check inside the synchronized block.
     * TtRegisterReporter reaches the provider through this.
     */
    public static AppsFlyerProvider2 getInstance() {
        if (instance == null) {
            synchronized (lock.getClass()) {
                if (instance == null) {
                    instance = new AppsFlyerProvider2();
                }
            }
        }
        return instance;
    }


    /**
     * Reports only when reportDayStart was deferred earlier.
     */
    private void flushPendingDayStart() {
        if (pendingDayStart) {
            reportDayStart(UserApp.curApp());
        }
    }

    /**
     * Defers by setting pendingDayStart when events are not yet ready. Otherwise it reads the
     * launch day and uses a per-day preference flag so each day is sent once. For example, day 2
     * checks appsflyer_2_day_start_key, sends day_2_start to AppsFlyer and Firebase, tries
     * tt_register and then stores "true". Day 0 or day 8 onward only logs.
     */
    protected void reportDayStart(Context context) {
        if (!eventReady) {
            pendingDayStart = true;
            logInfo("AF延迟没有结束onEventNextDayStart直接return");
            return;
        }
        pendingDayStart = false;
        int day = AppLaunchManager.getInstance().getLaunchDay(context);
        String keyName = String.format(Locale.ENGLISH, "appsflyer_%d_day_start_key", day);
        boolean isReport = PriceFormatter.parseBoolean(prefs().getString(application, keyName, String.valueOf(false)));
        if (!isReport) {
            if (day >= 1 && day <= 7) {
                String eventName = String.format(Locale.ENGLISH, "day_%d_start", day);
                logSimpleEvent(context, eventName);
                FirebaseHelper.logEventBundle(eventName, new Bundle());
                if (day == 2) {
                    TtRegisterReporter.onDay2Start(UserApp.curApp());
                } else if (day == 3) {
                    TtRegisterReporter.onDay3Start(UserApp.curApp());
                }
                prefs().setString(application, keyName, String.valueOf(true));
            } else {
                logDebug(String.format(Locale.ENGLISH, "第%d天打开，不用上报",day));
            }
        } else {
            logDebug(String.format(Locale.ENGLISH, "%d日留存已经上报",day));
        }
    }

    protected void reportRevenue(Context ctx, Float revenue, String contentType, String contentId, String currency) {
        if (!eventReady) {
            logInfo("AF延迟没有结束onEventRevenueProtected直接return");
            return;
        }

        // -1 means the online revenue_proportion is absent or unparsable. The code then falls back
        // to AppConfig2 and then to 0.7.
        float proportion = PriceFormatter.parseFloat(BaseActivityHelper.getOnlineConfigParams("revenue_proportion"), -1f);
        if (proportion == -1f) {
            String tmpStr = com.common.common.AppConfig2.getString("revenue_proportion", null);
            if (tmpStr != null) {
                try {
                    proportion = Float.parseFloat(tmpStr);
                } catch (NumberFormatException e) {
                    proportion = 0.7f;
                }
            } else {
                proportion = 0.7f;
            }
        }

        Map<String, Object> eventValues = new HashMap<>();
        // Only the scaled amount is sent. For example, revenue 10 with proportion 0.7 sends 7,
        // while the debug log below shows the unscaled 10.
        eventValues.put(AFInAppEventParameterName.REVENUE, revenue * proportion);
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, contentId);
        eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
        logEvent2(ctx, "in_app_purchase", eventValues);
        logDebug("Appsflyer触发了收入统计contentId/amount/proportion/currency/：" + contentId + "," + revenue + "," + proportion + "," + currency + ";");
    }


    /**
     * Always false overseas, so there the delay can end only through triggerDelayNow. Elsewhere
     * the online g_startAFDelayTime minutes, default 4, are turned into seconds and compared with
     * the liveTime preference. For example, 1.5 gives 90 seconds, and liveTime "120" ends the
     * delay.
     */
    protected boolean isDelayFinished() {
        if (RegionHelper.isOverseas()) {
            return false;
        }
        String delayTime = OnlineParams.getParam("g_startAFDelayTime");
        double delayTimeDouble = 4;
        try {
            if (!TextUtils.isEmpty(delayTime)) {
                // If parsing throws, delayTimeDouble keeps its default of 4.
                delayTimeDouble = Double.valueOf(delayTime);
                logDebug("获取到在线参数配置的延时时长delayTime：" + delayTimeDouble);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        double delayTimeValue = delayTimeDouble * 60;
        String time = prefs().getString(application, "liveTime", "0");
        int liveTime = Integer.valueOf(time);
        boolean end = liveTime >= delayTimeValue;
        logInfo("延时时长（秒）：" + delayTimeValue + ",用户游戏时长（秒）：" + time + "是否延时结束:" + end);
        return end;
    }

    /**
     * Each run looks up the ID, decrements retryCount and posts itself again while the ID is still
     * empty and attempts remain. Both start callbacks call this.
     */
    private void scheduleIdRetry() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logInfo("getAppsFlyerIdRetry CURR_RETRY_COUNT " + retryCount);
                fetchAppsFlyerId();
                retryCount--;
                if ((TextUtils.isEmpty(appsFlyerId)) && retryCount > 0) {//没有拿到数据，或者重试没有次数后就不重试了
                    scheduleIdRetry();
                }
            }
        }, retryCount == maxRetryCount ? 0 : 30000L);
    }

    /**
     * Prefers the cached preference value and asks the SDK only when that is empty. The SDK result
     * is stored and returned even if it is empty.
     */
    private String fetchAppsFlyerId() {
        appsFlyerId = prefs().getString(application, "APPSFLY_ID", "");
        if (TextUtils.isEmpty(appsFlyerId)) {
            appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(UserApp.curApp());
            prefs().setString(application, "APPSFLY_ID", appsFlyerId);
            logInfo("af_id:" + appsFlyerId);
        }
        return appsFlyerId;
    }

    /**
     * AF是否已可以上报事件
     */
    private boolean eventReady = false;
    /**
     * null means the online switch has not been read yet; isEventReportEnabled fills it.
     */
    Boolean eventReportEnabled;
    /**
     * Set when a day-start report arrives before eventReady, and cleared when the report runs.
     */
    private boolean pendingDayStart;

    private SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getInstance();
    }

    /**
     * 回调参数
     */
    private void reportCallback(String paramType, String status, String name, String errotype, String errorMsg) {
        // Builds the af_callback parameters and leaves out empty fields. The error code is parsed
        // to an int and dropped when it does not parse. A message longer than 200 characters is
        // cut to its first 198.
        HashMap<String, Object> params = new HashMap<>();

        //回调类型，取值[track_init,send_event]
        params.put("type", paramType);

        //状态，取值[success,fail]
        if (!TextUtils.isEmpty(status)) {
            params.put("status", status);
        }

        //事件名称
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }

        //错误码
        if (!TextUtils.isEmpty(errotype)) {
            try {
                params.put("errotype", Integer.parseInt(errotype));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        //错误信息
        if (!TextUtils.isEmpty(errorMsg)) {
            if (errorMsg.length() > 200) {
                errorMsg = errorMsg.substring(0, 200 - 2);
            }
            params.put("error_msg", errorMsg);
        }

        StatisticUtils.onNewEvent("af_callback", params, new int[]{1});
    }

    /**
     * Every simple event is sent with the single parameter up=1.
     */
    public void logSimpleEvent(final Context ctx, final String name) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("up", 1);
        logEvent2(ctx, name, eventValues);
    }

    /*------------- AppsFlyerProvider: the service names of the methods above -------------*/

    private boolean timeListening;

    @Override
    public void manualStartLogSession() {
        // The manual session start ends a pending delay through triggerDelayNow.
        triggerDelayNow();
    }

    @Override
    public void onEventOnLineTime(Long totalSeconds, int intervalSeconds) {
        checkPlaytime(totalSeconds, intervalSeconds);
    }

    /**
     * Also listens to the online-time ticks, which drive the delayed start and the play-time
     * tt_register triggers.
     */
    @Override
    public void initSDK(Application application, boolean delayStart) {
        // init2 runs on every call but returns early after the first. The time callback is
        // registered once, guarded by timeListening under this instance's lock.
        init2(application, delayStart);
        synchronized (this) {
            if (timeListening) {
                return;
            }
            timeListening = true;
        }
        // This callback is what drives checkPlaytime, so the automatic end of the delay and the
        // play-time triggers depend on it.
        OnlineTimeAgent.instance().addTimeCallbck(new OnlineTimeCallback() {
            @Override
            public void onTimeUpdate(Long totalOnlineTime, int curOnlineTime) {
                checkPlaytime(totalOnlineTime, curOnlineTime);
            }
        });
    }

    /**
     * The remaining service methods forward to the implementations above: simple events, events
     * with values, play-time levels and day starts.
     */
    @Override
    public void onEvent(Context context, String eventName) {
        logSimpleEvent(context, eventName);
    }

    @Override
    public void onEvent(Context context, String eventName, Map<String, Object> eventValues) {
        logEvent2(context, eventName, eventValues);
    }

    @Override
    public void onEventOnLineTimeNum(int level) {
        reportPlaytimeLevel(level);
    }

    @Override
    public void onEventNextDayStart(Context context) {
        reportDayStart(context);
    }
}
