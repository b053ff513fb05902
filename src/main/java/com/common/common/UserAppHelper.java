/*
 * Acts as the process-wide entry point for app startup and as a facade over many utility classes.
 * init(Application) must run first. It stores the Application that curApp() returns to every
 * static helper reading shared preferences, activity state or device data. It then sets up logging
 * and channels, boots other modules, configures Volley gateway encryption, installs a Volley
 * interceptor that reports per-request statistics, and starts online parameters and statistics.
 * Launcher tasks live in an in-memory map that checkAllTaskComplate scans; completion of tasks not
 * run on every launch is persisted to shared preferences. Static flags record start, exit and
 * loading state, while global params are saved, cleared and restored through GlobalParamManager.
 */
package com.common.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.android.volley.RequestIntercepter;
import com.android.volley.RequestQueue;
import com.common.common.statistic.AppsFlyerHelper;
import com.common.common.statistic.AttributionEventReport;
import com.common.common.statistic.StatisticsAgent;
import com.common.common.statistic2.StatisticsReporter;
import com.common.common.utils.NamedThreadFactory;
import com.android.volley.VolleySingleton;
import com.common.common.statistic.RequestStatisticHelper;
import com.common.common.statistic.StatisticReporter;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.MessageDialogUtil;
import com.common.common.utils.SdkKeyUtil;
import com.common.common.utils.FileUriUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StatisticUtils;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.ToastUtil;
import com.common.common.utils.AppVersionUtil;
import com.common.common.utils.AppInstallUtil;
import com.common.common.utils.LogUtil;
import com.common.common.utils.GlobalParamManager;
import com.common.common.utils.ChannelManager;
import com.common.common.utils.ActivityStackManager;
import com.common.common.utils.ThreadPoolHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.onlineconfig.OnlineParams;
import bootstrap.AppBootstrap;
import sdkinit.ModuleInitializer;
import sdkinit.DebugFlagChecker;

/**
 * Singleton holding the Application and per-instance launch state; the static flags below are
 * shared process-wide and are not tied to any instance.
 */
@Keep
public class UserAppHelper {

    /**
     * Default log tag used by the single-argument Log helpers and by the internal log calls in
     * this class.
     */
    public final static String TAG = "COM-UserAppHelper";

    /**
     * volatile is needed by the double-checked locking in getInstance, so no thread can see a
     * reference to an instance that is not fully constructed.
     */
    private static volatile UserAppHelper instance;
    /**
     * Stays null until init runs, so curApp() returns null before that and isAppExited reports
     * true.
     */
    private Application app = null;
    /**
     * Defaults to true and changes only through setGameApp.
     */
    private boolean gameApp = true;
    /**
     * APP 是否加载完成
     */
    private static boolean appLoadingComplate = false;


    public static boolean create = false;
    /**
     * Holds the fully qualified class name of the activity last passed to onResume; it starts as
     * an empty string.
     */
    public static String lastActName = "";

    /**
     * 游戏是否启动过
     */
    protected static boolean appStarted = false;


    public static String g_dbt_devceid = null;

    /**
     * Set to true by doAppExit before processes are killed and reset by onAppStart; saveAppInfo
     * checks it so nothing is saved during exit.
     */
    protected static boolean appExited = false;
    private boolean initSDKResult = false;
    /**
     * Typed as Context rather than Activity; setMainAct replaces it on every call, and getMainAct
     * returns it unchanged.
     */
    protected Context mainActivity = null;
    //初始任务列表
    private Map<String, Boolean> taskMap = new HashMap<>();
    /**
     * Guards restoreAppInfo so GlobalParamManager.restore runs at most once per instance; nothing
     * in this class resets it.
     */
    protected boolean isRestored = false;

    //是否正在游戏中
    protected boolean gameActivityActive;

    /**
     * Created lazily by setPermissionRequestListener. While it is null, no listener has been added
     * and doPermissionCallback does nothing.
     */
    private List<PermissionListener> mPermissionListenerList;

    /**
     * The Log helpers forward to LogUtil, using either this class's TAG or the tag the caller
     * supplies.
     */
    @Deprecated
    public static void LogI(String log) {
        LogUtil.i(TAG, log);
    }

    @Deprecated
    public static void LogD(String log) {
        LogUtil.d(TAG, log);
    }

    @Deprecated
    public static void LogE(String log) {
        LogUtil.e(TAG, log);
    }

    @Deprecated
    public static void LogD(String tag, String log) {
        LogUtil.d(tag, log);
    }

    @Deprecated
    public static void LogI(String tag, String log) {
        LogUtil.i(tag, log);
    }

    @Deprecated
    public static void LogE(String tag, String log) {
        LogUtil.e(tag, log);
    }

    /**
     * The first null check skips the lock once the instance exists; the second one, inside the
     * lock, stops two racing threads from each creating an instance.
     */
    public static UserAppHelper getInstance() {
        if (instance == null) {
            synchronized (UserAppHelper.class) {
                if (instance == null) {
                    instance = new UserAppHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Listeners are appended in registration order. A null listener is ignored, the same listener
     * added twice is called twice, and nothing ever removes entries.
     */
    public void setPermissionRequestListener(PermissionListener listener) {
        if (mPermissionListenerList == null) {
            mPermissionListenerList = new ArrayList<>();
        }

        if (listener != null) {
            mPermissionListenerList.add(listener);
        }
    }

    /**
     * The flag only moves from false to true; no method in this class clears it.
     */
    public static boolean getAppLoadingComplate() {
        return appLoadingComplate;
    }

    public static void setAppLoadingComplate() {
        appLoadingComplate = true;
    }

    /**
     * @param debugLevel 1:本地调试开关 2:DebugFlagChecker 3:两者同时满足
     */
    public static int getAppDebugStatic(int debugLevel) {
        // Levels 2 and 3 yield 1 or 0, but level 1 returns the stored int as is. Any unknown level
        // yields 0. Example: if 1 is stored and the flag checker is disabled, level 1 gives 1
        // while levels 2 and 3 give 0.
        int result = 0;
        switch (debugLevel) {
            case 1:
                result = getSharePrefParamIntValue("COM-game-debug", 0);
                break;
            case 2:
                result = DebugFlagChecker.isEnabled() ? 1 : 0;
                break;
            case 3:
                // Level 3 needs the stored value to be exactly 1, so a stored 2 counts as off here
                // even though level 1 would return 2.
                if (getSharePrefParamIntValue("COM-game-debug", 0) == 1 && DebugFlagChecker.isEnabled()) {
                    result = 1;
                }
                break;
            default:
                break;
        }
        LogUtil.d(TAG, "getAppDebugStatic---debugLevel:" + debugLevel + ",result:" + result);
        return result;
    }

    /**
     * @param debug 1:调试 0：不调试
     */
    public static void setAppDebugStatic(int debug) {
        // Writes the same preference key that levels 1 and 3 read. It goes through curApp(), so it
        // needs init to have run.
        LogUtil.d(TAG, "setAppDebugStatic---debug:" + debug);
        setSharePrefParamIntValue("COM-game-debug", debug);
    }

    public static void setAppType(AppType appType) {
        // The stored type's name is what getAppKey passes to CommonUtil and what getThreadPool
        // passes to ThreadPoolHelper.
        AppConfig.appType = appType;
    }

    public static String getAppType() {
        return AppConfig.appType.name;
    }

    @Deprecated
    public static void setAppChannelIdStatic(int id) {
        // The channel accessors all delegate to ChannelManager, which init prepares with the
        // Application.
        ChannelManager.getInstance().setAppChannelId(id);
    }

    @Deprecated
    public static int getAppChannelIdStatic() {
        return ChannelManager.getInstance().getAppChannelId();
    }

    @Deprecated
    public  static String getAppChannelStatic() {
        return ChannelManager.getInstance().getAppChannel();
    }

    @Deprecated
    public static String getAppChannel() {
        return ChannelManager.getInstance().getAppChannel();
    }

    @Deprecated
    public static boolean isForeignChannel() {
        return ChannelManager.getInstance().isForeignChannel();
    }

    public void init(Application app) {
        // The Application is stored first, so any later step that calls curApp(), such as
        // registerAppForeBackground inside initStatistics, gets this instance rather than null.
        this.app = app;
        LogUtil.init(app);
        ChannelManager.getInstance().init(app);
        AppBootstrap.start();
        ModuleInitializer.initialize(app);
        // The encryption switch is read here, before OnlineParams.start(app) runs further down in
        // this method.
        initGatewayEncrypt();
        // Each callback maps the URL to a type through NetConfigHelper and forwards the event to
        // RequestStatisticHelper, so request statistics follow every Volley request made after
        // this registration.
        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            @Override
            public boolean isNetworkReachable() {
                // The network is always reported reachable; the interceptor never blocks a request
                // for connectivity.
                return true;
            }

            @Override
            public boolean isRequestOnIntercept(String url) {
                // The result is true only when request statistics are enabled and the URL's type
                // is in the biz-id white list. A null type or disabled statistics gives false.
                boolean result = false;
                if (RequestStatisticHelper.getInstance().isStatisticEnabled()) {
                    String type = com.common.common.net.NetConfigHelper.getInstance().getUrlType(url);
                    List<String> white = RequestStatisticHelper.getInstance().getBizIdWhiteList();

                    // Remote-config URLs containing "appUpgrade" return false early, even when
                    // their type is white-listed. Example: with "remotecfg" in the white list, an
                    // upgrade URL gives false and any other remote-config URL gives true.
                    if (null != type && type.equals("remotecfg")) {
                        LogUtil.d(TAG, "CONFIG URL = " + url);
                        //版本升级请求不拦截
                        if (url.contains("appUpgrade")) {
                            return false;
                        }
                    }
                    if (null != type && white.contains(type)) {
                        result = true;
                    }
                }
                return result;
            }

            @Override
            public void networkOnStart(String url, String method) {
                String processName = com.common.common.net.NetConfigHelper.getInstance().getUrlType(url);
                // A null or empty type is replaced by "", so every report gets a non-null process
                // name; the same step repeats in each callback below.
                processName = TextUtils.isEmpty(processName) ? "" : processName;
                RequestStatisticHelper.getInstance().reportStart(url, processName, method);
            }

            @Override
            public void networkOnSuccess(String url, String method, int millSeconds) {
                String processName = com.common.common.net.NetConfigHelper.getInstance().getUrlType(url);
                processName = TextUtils.isEmpty(processName) ? "" : processName;
                // The measured duration in milliseconds is passed through unchanged.
                RequestStatisticHelper.getInstance().reportSuccess(url, processName, method, millSeconds);
            }

            @Override
            public void networkOnFail(String url, String method, String errType, int tag) {
                String processName = com.common.common.net.NetConfigHelper.getInstance().getUrlType(url);
                processName = TextUtils.isEmpty(processName) ? "" : processName;
                RequestStatisticHelper.getInstance().reportDefaultFail(url, processName, errType, method, tag);
            }

            @Override
            public void networkOnTimeoutFail(String url, String method, String lastUrl, int millSeconds) {
                String processName = com.common.common.net.NetConfigHelper.getInstance().getUrlType(url);
                processName = TextUtils.isEmpty(processName) ? "" : processName;
                // The timeout report takes the last URL tried and the duration; the HTTP method is
                // not forwarded.
                RequestStatisticHelper.getInstance().reportTimeoutFail(url, processName, lastUrl, millSeconds);
            }

            @Override
            public void networkOnCodeFail(String url, String method, String errType, String sessionId, int code) {
                String processName = com.common.common.net.NetConfigHelper.getInstance().getUrlType(url);
                processName = TextUtils.isEmpty(processName) ? "" : processName;
                // The status code is sent as a string, the method is not forwarded, and the final
                // argument is always 0.
                RequestStatisticHelper.getInstance().reportStatusCodeFail(url, processName, String.valueOf(code), errType, sessionId, 0);
            }

        });
        OnlineParams.start(app);
        // Statistics start last, after the interceptor and online params are in place.
        initStatistics(app);
    }

    /**
     * Starts the event statistics (v1 and v2), attribution and AppsFlyer, and flushes the
     * statistics whenever the app goes to the background.
     */
    private void initStatistics(Application app) {
        // One single-thread executor and one Volley queue are shared by both statistics
        // implementations, so their flush work runs one task at a time on a thread with a fixed
        // name.
        ExecutorService statExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("StatisticsFlush"));
        RequestQueue statQueue = VolleySingleton.getInstance(app).getRequestQueue();
        final StatisticsAgent statAgent = StatisticsAgent.init(app, statQueue, statExecutor);
        final StatisticsReporter statReporter = StatisticsReporter.init(app, statQueue, statExecutor);
        // Both reporters get the start event before the background listener exists, so a
        // background switch during startup is not flushed by that listener.
        statAgent.onAppStart(app);
        statReporter.onAppStart();
        AppsFlyerHelper.initSdk(app, false);
        AttributionEventReport.getInstance().requestConfig();
        // Only the move to the background triggers a flush; the foreground callback is left empty.
        registerAppForeBackground(new AppForegroundListener() {
            @Override
            public void onEnterBackground() {
                statAgent.onAppBackground();
                statReporter.onAppBackground();
            }

            @Override
            public void onEnterForeground() {
            }
        });
    }

    private void initGatewayEncrypt() {
        String tmpParam = BaseActivityHelper.getOnlineConfigParams("enable_apisix_encrypt");
        // The parsed value is compared with 1, and 1 is also the fallback, so encryption is on
        // unless the parameter yields another integer; for example, "0" turns it off.
        boolean enable = PriceFormatter.parseIntOrDefault(tmpParam, 1) == 1;
        if (enable) {
            // The app id, key and public key come from AppConfig2 with empty-string defaults; the
            // fourth value comes from NetConfigHelper.
            VolleySingleton.initEncryptionData(com.common.common.AppConfig2.getString("APISIX_APPID", ""),
                    com.common.common.AppConfig2.getString("APISIX_KEY", ""),
                    com.common.common.AppConfig2.getString("APISIX_PUBLIC_KEY",""),
                    com.common.common.net.NetConfigHelper.getInstance().getEncryptKey());
        }
    }

    @Deprecated
    public static List<Activity> getActivitiesList() {
        // The activity-stack accessors pass curApp() to ActivityStackManager, so they depend on
        // init having run.
        return ActivityStackManager.getInstance(curApp()).getActivities();
    }

    @Deprecated
    public static boolean isShowLog() {
        return LogUtil.isShowLog();
    }

    public static boolean isDebugVersion() {
        // Reads the static AppConfig.debug flag, which is separate from the stored debug switch
        // used by getAppDebugStatic.
        return AppConfig.debug;
    }

    @Deprecated
    public static boolean isBackground() {
        return ActivityStackManager.getInstance(curApp()).isInBackground();
    }

    public static boolean isAppExited() {
        // A null Application means init has not run, and that counts as exited whatever appExited
        // holds.
        if (curApp() == null) {
            return true;
        }
        return appExited;
    }

    @Deprecated
    public static boolean isTabletDevice(Context ctx) {
        return DevicesUtils.isTablet(ctx);
    }

    @Deprecated
    public static void setDebugMode(boolean on) {
        StatisticReporter.setDebug(on);
    }

    @Deprecated
    public static String getGlobeIntent() {
        return GlobalParamManager.getInstance().getGlobeIntent();
    }

    @Deprecated
    public static void setGlobeIntent(String intent) {
        GlobalParamManager.getInstance().setGlobeIntent(intent);
    }

    @Deprecated
    public static void setGlobeIntent(Intent intent) {
        GlobalParamManager.getInstance().setGlobeIntent(intent);
    }

    @Deprecated
    public static void showToast(Context act, String content) {
        // The toast and message helpers delegate to ToastUtil and MessageDialogUtil singletons
        // with the caller's arguments.
        ToastUtil.getInstance().show(act, content);
    }

    @Deprecated
    public static void showToastEx(Context act, String content, boolean longToast) {
        ToastUtil.getInstance().showEx(act, content, longToast);
    }

    @Deprecated
    public static void showToastLong(String content) {
        ToastUtil.getInstance().showLong(content);
    }

    @Deprecated
    public static void showToast(String content) {
        ToastUtil.getInstance().show(content);
    }

    @Deprecated
    public static void showToast(Context c, String content, int longTime) {
        ToastUtil.getInstance().show(c, content, longTime);

    }

    @Deprecated
    public static void showToastInThread(Context c, String content, boolean longTime) {
        ToastUtil.getInstance().showInThread(c, content, longTime);
    }

    @Deprecated
    public static void showToastLong(Context c, String content) {
        ToastUtil.getInstance().showLong(c, content);
    }

    @Deprecated
    public static void showMessage(Context context,String title,String message) {
        MessageDialogUtil.getInstance().show(context, title, message);
    }

    @Deprecated
    public static void showMessage2(Context context, String title, String message,
                                    String okText, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        MessageDialogUtil.getInstance().show(context, title, message, okText, ok, cancel);
    }

    @Deprecated
    public static int installApk(Context ctx, File file) {
        return AppInstallUtil.getInstance().installApk(ctx, file);
    }

    @Deprecated
    public static String getVersionName(Context ctx) {
        return AppVersionUtil.getInstance().getVersionName(ctx);
    }

    @Deprecated
    public static String getVersionNameOrg(Context ctx) {
        return AppVersionUtil.getInstance().getVersionNameOrg(ctx);
    }

    @Deprecated
    public static int getVersionCode(Context ctx) {
        return AppVersionUtil.getInstance().getVersionCode(ctx);
    }

    public static String getAppKey(Context activity) {
        // The current app type name is passed along, so the key returned depends on what
        // setAppType stored.
        return CommonUtil.getAppKey(getAppType(), activity);
    }

    @Deprecated
    public static String getAppSecret(Context ctx) {
        return CommonUtil.getAppSecret(ctx);
    }

    @Deprecated
    public static int getDesignMode(Context ctx) {
        return CommonUtil.getDesignMode(ctx);
    }

    @Deprecated
    public static String getAppRealPkgName(Context ctx) {
        return CommonUtil.getAppRealPkgName(ctx);
    }

    @Deprecated
    public static String getAppName(Context ctx) {
        return CommonUtil.getAppName(ctx);
    }

    @Deprecated
    public static String getAppPkgName(Context ctx) {
        return CommonUtil.getAppPkgName(ctx);
    }

    @Deprecated
    public static String getAppLanguage(Context ctx) {
        return DevicesUtils.getAppLanguage(ctx);
    }

    @Deprecated
    public static boolean checkInstallPkg(Context ctx, String pkgName) {
        return AppInstallUtil.getInstance().checkInstallPkg(ctx, pkgName);
    }

    @Deprecated
    public static String getAndroidValue(String key) {
        return CommonUtil.getAndroidValue(key);
    }

    /**
     * 设备是否为ROOT系统
     */
    @Deprecated
    public static boolean isRootSystem() {
        return DevicesUtils.isRootSystem();
    }

    @Deprecated
    public static Uri getFileUri(Context ctx, File file) {
        return FileUriUtil.getFileUri(ctx, file);
    }

    @Deprecated
    public static String getFileProviderAuthorities(Context context) {
        return FileUriUtil.getFileProviderAuthorities(context);
    }

    @Deprecated
    public static String getCpuId() {
        return DevicesUtils.getCpuId();
    }

    @Deprecated
    public static String getCpuAbi() {
        return DevicesUtils.getCpuAbi();
    }

    @Deprecated
    public static String getDeviceId() {
        return DevicesUtils.getDeviceId();
    }

    @Deprecated
    public static String getDBTUmengKey(Context context) {
        return SdkKeyUtil.getUmengKey(context);
    }

    @Deprecated
    public static String getDeviceId(boolean external) {
        return DevicesUtils.getDeviceId(external);
    }

    @Deprecated
    public static String getAndroidId() {
        return DevicesUtils.getAndroidId();
    }

    @Deprecated
    public static String getUUID() {
        return DevicesUtils.getUuid();
    }

    @Deprecated
    public static boolean isFirstStartVer(Context context) {
        return CommonUtil.isFirstStartVer(context);
    }

    @Deprecated
    public static void setLastVer(Context context) {
        AppVersionUtil.getInstance().setLastVer(context);
    }

    public static String getLocalMacAddress(Context context) {
        return DevicesUtils.getMacAddress(context);
    }

    @Deprecated
    public static String getLocalMacAddress() {
        return DevicesUtils.getMacAddress();
    }

    @Deprecated
    public static String getLocalIpAddress() {
        return CommonUtil.getLocalIpAddress();
    }

    @Deprecated
    public static boolean getSharePrefParamBooleanValue(String key, boolean defaultValue) {
        // Every shared-preference accessor uses curApp() as its context, so calls made before init
        // pass a null Application.
        return SharedPreferencesUtil.getInstance().getBoolean(curApp(), key, defaultValue);
    }

    @Deprecated
    public static int getSharePrefParamIntValue(String key, int defaultValue) {
        return SharedPreferencesUtil.getInstance().getInt(curApp(), key, defaultValue);
    }

    @Deprecated
    public static void setSharePrefParamBooleanValue(String key, boolean value) {
        SharedPreferencesUtil.getInstance().setBoolean(curApp(), key, value);
    }

    @Deprecated
    public static void setSharePrefParamIntValue(String key, int value) {
        SharedPreferencesUtil.getInstance().setInt(curApp(), key,
                value);
    }

    @Deprecated
    public static void setSharePrefParamValue(String key, String value) {
        SharedPreferencesUtil.getInstance().setString(curApp(), key, value);
    }

    @Deprecated
    public static String getSharePrefParamValue(String key, String defaultValue) {
        return SharedPreferencesUtil.getInstance().getString(curApp(), key, defaultValue);
    }

    @Deprecated
    public static String getProcessName(Context context, int pid) {
        return CommonUtil.getProcessName(context, pid);
    }

    @Deprecated
    public static String getICCID() {
        return DevicesUtils.getIccid();
    }

    @Deprecated
    public static String getMode() {
        return DevicesUtils.getMode();
    }

    @Deprecated
    public static String getIMEI() {
        return DevicesUtils.getImei();
    }

    @Deprecated
    public static String getIMSI() {
        return DevicesUtils.getImsi();
    }

    @Deprecated
    boolean isRunningInEmualtor() {
        return DevicesUtils.isRunningInEmulator();
    }

    @Deprecated
    public static boolean isAllowShowInter() {
        return CommonUtil.isAllowShowInter();
    }

    @Deprecated
    public static void setAllowShowInter(boolean isAllowShowInter) {
        CommonUtil.setAllowShowInter(isAllowShowInter);
    }

    @Deprecated
    public static Map<String, Object> getUrlParams(String url) {
        return GlobalParamManager.getInstance().getUrlParams(url);
    }

    @Deprecated
    public static String getPhoneNo() {
        // Always returns an empty string.
        return "";
    }

    public static boolean isHWPPS() {
        // The result is true only when the channel contains the checked substring and the
        // AppConfig2 flag, which defaults to false, is set.
        String channel = ChannelManager.getInstance().getAppChannel();
        if (channel.contains("huawei")) {
            return com.common.common.AppConfig2.getBoolean("HWAds",false);
        }
        return false;
    }

    @Deprecated
    public static ExecutorService getThreadPool() {
        // The executor is looked up by app type name, so each type gets whatever pool
        // ThreadPoolHelper holds for that name.
        return ThreadPoolHelper.getInstance(getAppType()).getExecutor();
    }

    @Deprecated
    @TargetApi(21)
    public static String getPhoneInfo() {
        return DevicesUtils.getPhoneInfo();
    }

    @Deprecated
    @TargetApi(21)
    public static String getPhoneInfo2() {
        return DevicesUtils.getPhoneInfo2();
    }

    @Deprecated
    public static String getOsVersion() {
        return DevicesUtils.getOsVersion();
    }

    @Deprecated
    public static String getOsLanguage(Context context) {
        return DevicesUtils.getOsLanguage(context);
    }

    @Deprecated
    public static String getOsCountryCode(Context context) {
        return DevicesUtils.getCountryCode(context);
    }

    @Deprecated
    public static String getOsTimeZone(Context context) {
        return DevicesUtils.getTimeZone(context);
    }

    @Deprecated
    public static String getUmengChannel() {
        return ChannelManager.getInstance().getUmengChannel();
    }

    public static String getUmengAppKey() {
        return SdkKeyUtil.getInstance().getAppKey();
    }

    @Deprecated
    public static String getGameId() {
        return CommonUtil.getGameId(curApp());
    }

    @Deprecated
    public static String getAppVerType() {
        return CommonUtil.getAppVerType(curApp());
    }

    @Deprecated
    public static void onAppError(String eventName) {
        BaseActivityHelper.reportError(curApp(), eventName);
    }

    @Deprecated
    public static long getFirstInstallTime() {
        return AppInstallUtil.getInstance().getFirstInstallTime(curApp());
    }

    @Deprecated
    public static long getCurrentInstallTime() {
        return AppInstallUtil.getInstance().getCurrentInstallTime(curApp());
    }

    @Deprecated
    public static String getInstallInfo() {
        // Always returns an empty string.
        return "";
    }

    public static int getCertificationInfo() {
        // Returns -2 when no result has been stored, so callers can tell "never set" apart from a
        // stored result.
        return getSharePrefParamIntValue("DBTCertificationInfo", -2);
    }

    public static void setCertificationInfo(int result) {
        setSharePrefParamIntValue("DBTCertificationInfo", result);
    }

    @Deprecated
    public static void setUmengKey(Context context, String keyCode) {
        SdkKeyUtil.setUmengKey(context, keyCode);
    }

    @Deprecated
    public static String getAppsflyerId() {
        return SdkKeyUtil.getAppsflyerId(UserAppHelper.curApp());
    }

    public static void killProcess() {
        // Exits the VM with status 0; killing the process by its own pid follows as a second step.
        System.exit(0); //正常退出
        android.os.Process.killProcess(android.os.Process.myPid());//杀死应用进程
    }

    /**
     * 杀死进程
     * @param context
     */
    public static void onKillProcess(Context context) {
        // A null context returns at once without touching any process.
        if (context == null) {
            return;
        }
        try {
            // Only processes whose name equals the package name are collected, which excludes
            // named sub-processes. Example: with processes "a.b" and "a.b:push" for package "a.b",
            // only the pid of "a.b" is killed.
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am
                    .getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = null;
            // A null or empty process list leaves the iterator null, so the method ends without
            // killing anything.
            if (processes != null && !processes.isEmpty()) {
                iterator = processes.iterator();
            }
            if (iterator != null) {
                // Pids are gathered in full before any kill, so the scan of the process list
                // finishes first even when the list includes the calling process.
                List<Integer> pidList = new ArrayList<Integer>();
                String pkgName = context.getPackageName();
                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo info = iterator.next();
                    if (info.processName.equals(pkgName)) {
                        pidList.add(info.pid);
                    }
                }

                for (Integer item : pidList) {
                    // A pid of 0 is skipped.
                    if (item != 0) {
                        LogUtil.d("COM-BaseActivity", "killProcess：" + item);
                        android.os.Process.killProcess(item);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one raised by the system service calls, is printed and
            // swallowed, so callers never see a failure.
            e.printStackTrace();
        }
    }

    /**
     * 退出应用
     */
    public void doAppExit() {
        LogD("app exit..");
        // Saved global params are cleared first, so the next launch has nothing to restore from
        // this session.
        UserAppHelper.getInstance().clearSaveAppInfo();
        // Close events are sent in both the old and new event formats before the process is torn
        // down.
        BaseActivityHelper.onEvent("app", "app_close");
        BaseActivityHelper.onNewEvent("app_close");
        StatisticUtils.onKillProcess(curApp());
        // The flag is set before the kill, so any saveAppInfo call during teardown skips saving.
        appExited = true;
        onKillProcess(curApp());
        System.exit(0);
    }

    public void notifyComplateLauncherTask(String taskName, boolean everyLaunch) {
        // containsKey is checked first, so get never returns null for a missing name before
        // unboxing. An already completed task returns early, so the preference write happens only
        // once per launch.
        if (taskMap.containsKey(taskName) && taskMap.get(taskName)) {
            return;
        }
        // A name that was never registered is still added as completed.
        taskMap.put(taskName, true);

        if (!everyLaunch) {
            // Only tasks not run on every launch are persisted, under "dbt_launcher_task_" plus
            // the name, which registerLauncherTask reads back on the next launch.
            SharedPreferencesUtil.getInstance().setBoolean(curApp(), "dbt_launcher_task_" + taskName, true);
        }

        LogD(TAG, "启动任务通知完成(任务名称:" + taskName + ",是否每次启动任务:" + everyLaunch + ")");
    }

    /**
     * 注册启动任务
     *
     * @param taskName
     * @param everyLaunch
     */
    public void registerLauncherTask(String taskName, boolean everyLaunch) {
        // Every-launch tasks always start incomplete. Others start with their persisted flag.
        // Example: a non-every-launch task completed in an earlier launch registers as true, so
        // checkAllTaskComplate does not wait for it.
        boolean complate = false;
        if (!everyLaunch) {
            complate = SharedPreferencesUtil.getInstance().getBoolean(curApp(), "dbt_launcher_task_" + taskName, false);
        }
        // Registering overwrites any earlier entry, so registering an every-launch task after its
        // completion notice resets it to incomplete.
        taskMap.put(taskName, complate);

        LogD(TAG, "注册启动任务(任务名称:" + taskName + ",是否每次启动任务:" + everyLaunch + ",是否完成:" + complate + ")");
    }

    public void setMainAct(Context act) {
        // appStarted is set once and never cleared here, while the main context is replaced on
        // every call.
        if(!appStarted) {
            LogD("app started...");
            appStarted = true;
        }
        this.mainActivity = act;
    }

    /**
     * 获取 主activity
     */
    public Context getMainAct() {
        return mainActivity;
    }

    @Deprecated
    public static boolean checkAppKey(Context context, String key) {
        return CommonUtil.checkAppKey(context, key);
    }

    @Deprecated
    private static void setToutiaoId(Context activity, String appId) {
        SdkKeyUtil.setToutiaoId(activity, appId);
    }

    @Deprecated
    private static void setToutiaoName(Context activity, String appName) {
        SdkKeyUtil.setToutiaoName(activity, appName);
    }

    @Deprecated
    private static int getToutiaoId(Context activity) {
        return SdkKeyUtil.getToutiaoId(activity);
    }

    @Deprecated
    private static String getToutiaoName(Context activity) {
        return SdkKeyUtil.getToutiaoName(activity);
    }

    @Deprecated
    private static boolean getToutiaoRegister(Context activity) {
        return SdkKeyUtil.getToutiaoRegister(activity);
    }

    @Deprecated
    private static void setToutiaoRegister(Context activity, boolean isRegister) {
        SdkKeyUtil.setToutiaoRegister(activity, isRegister);
    }

    /**
     * 头条SDK
     * @param activity
     */
    @Deprecated
    private void toutiaoRegister(Context activity) {
        SdkKeyUtil.toutiaoRegister(activity);
    }

    @Deprecated
    public static String getBuglyKey(Context context) {
        return SdkKeyUtil.getBuglyKey(context);
    }

    @Deprecated
    public static void setBuglyKey(Context context, String key) {
        SdkKeyUtil.setBuglyKey(context, key);
    }

    @Deprecated
    public int getAppChannelId() {
        return ChannelManager.getInstance().getAppChannelId();
    }

    @Deprecated
    public int getAdChannelId() {
        return ChannelManager.getInstance().getAdChannelId();
    }

    @Deprecated
    public static Activity getTopAct() {
        // Returns whatever ActivityStackManager tracks as the top activity of the Application
        // stored by init.
        return ActivityStackManager.getInstance(curApp()).getTopActivity();
    }

    /**
     * 最后从前台到后台的时长
     */
    @Deprecated
    public int getLastGoBackDu() {
        return ActivityStackManager.getInstance(curApp()).getLastGoBackDuration();
    }

    /**
     * 注册应用程序前台、后台切换监听器
     * @param listener 监听器接口
     */
    @Deprecated
    public void registerAppForeBackground(AppForegroundListener listener) {
        // Registration goes through curApp(), so it must follow init; initStatistics relies on
        // this to attach its background flush.
        ActivityStackManager.getInstance(curApp()).registerForeBackground(listener);
    }

/****************************借用此处保存和恢复全局参数********************************/
    @Deprecated
    public void initGlobalParams() {
        // The global-param methods below all delegate to the GlobalParamManager singleton; the
        // ones that persist or clear pass curApp() as context.
        GlobalParamManager.getInstance().initGlobalParams();
    }

    @Deprecated
    public Map<String, Object> getGParamMap() {
        return GlobalParamManager.getInstance().getGParamMap();
    }

    @Deprecated
    public Object getGParamObject(String key) {
        return GlobalParamManager.getInstance().getGParamObject(key);
    }

    @Deprecated
    public String getGParamValue(String key) {
        return GlobalParamManager.getInstance().getGParamValue(key);
    }

    @Deprecated
    public void setGParamValue(String key, Object value) {
        GlobalParamManager.getInstance().setGParamValue(key, value);
    }

    @Deprecated
    public void removeGParam(String key) {
        GlobalParamManager.getInstance().removeGParam(key);
    }

    @Deprecated
    public void clearSaveGParamMap() {
        GlobalParamManager.getInstance().clear(curApp());
    }

    @Deprecated
    public void saveGParamMap() {
        GlobalParamManager.getInstance().save(curApp());
    }

    public void clearSaveAppInfo() {
        // Does the same clearing as clearSaveGParamMap; doAppExit calls it first.
        GlobalParamManager.getInstance().clear(curApp());
    }

    public void saveAppInfo() {
        // Saving is skipped once the app has exited, so state cleared by doAppExit is not written
        // back during teardown.
        if (!isAppExited()) {
            GlobalParamManager.getInstance().save(curApp());
            LogD("保存应用信息了");
        }
    }

    @Deprecated
    public void restoreGParamMap() {
        GlobalParamManager.getInstance().restore(curApp());
    }

    public void restoreAppInfo() {
        // Restores at most once per instance; calls after the first do nothing, even if the saved
        // data has changed since.
        if (!isRestored) {
            GlobalParamManager.getInstance().restore(curApp());
            isRestored = true;
            LogD("还原应用信息了");
        }
    }

    public static Application curApp() {
        // Goes through getInstance, so the singleton is created if needed, and returns null until
        // init has stored an Application.
        return getInstance().app;
    }

    @Deprecated
    public void findPassword(Context context) {
    }

    @Deprecated
    public boolean doOpenApp(String pkgName) {
        // Returns CommonUtil's result for opening the package, while openApp below discards that
        // result.
        return CommonUtil.doOpenApp(curApp(), pkgName);
    }

    @Deprecated
    public void openApp(String pkgName) {
        CommonUtil.doOpenApp(curApp(), pkgName);
    }

    @Deprecated
    public boolean isEmulator(Context context){
        return DevicesUtils.isEmulator(context);
    }

    /**
     * Callback for permission results; every registered listener is notified each time
     * doPermissionCallback runs.
     */
    public interface PermissionListener {
        void onPermissionResult();
    }

    public void doPermissionCallback() {
        // Listeners are called in registration order and stay registered, so each later call
        // notifies all of them again; null entries are skipped.
        if (mPermissionListenerList != null) {
            for (PermissionListener l:mPermissionListenerList) {
                if (l != null) {
                    l.onPermissionResult();
                }
            }
        }
    }

    public boolean checkAllTaskComplate() {
        // An empty map counts as all tasks complete.
        if (taskMap.size() == 0) {
            LogD(TAG, "没有注册启动任务");
            return true;
        }
        Set<Map.Entry<String, Boolean>> taskSet = taskMap.entrySet();
        // The scan stops at the first incomplete entry and logs only that one. HashMap order is
        // unspecified, so which name is logged can vary. Example: {a:true, b:false} returns false.
        for (Map.Entry<String, Boolean> entry : taskSet) {
            // A null value counts as incomplete, so the Boolean is never unboxed when null.
            if (entry.getValue() == null || !entry.getValue()) {
                if (entry.getKey() != null) {
                    LogD(TAG, "启动任务未完成(taskName:" + entry.getKey() + ")");
                }
                return false;
            }
        }
        return true;
    }

    public void onResume(Activity act) {
        // A null activity is ignored, and lastActName keeps its previous value.
        if (null != act)
            lastActName = act.getClass().getName();
    }

    public void onAppStart(){
        // Clears the exit flag, so isAppExited returns false again once an Application is stored
        // and saveAppInfo works again.
        appExited = false;
    }

    public boolean isGameApp() {
        return gameApp;
    }

    public void setGameApp(boolean gameApp) {
        // Only this setter changes the flag, which defaults to true.
        this.gameApp = gameApp;
    }

    /**
     * 游戏是否业务活跃
     *
     * @return
     */
    public boolean isGameActivityActive() {
        return gameActivityActive;
    }

    public void setGameActivityActive(boolean gameActivityActive) {
        // The flag defaults to false and changes only through this setter.
        this.gameActivityActive = gameActivityActive;
    }

    public boolean isRestored() {
        // Becomes true after the first restoreAppInfo call on this instance.
        return isRestored;
    }
}
