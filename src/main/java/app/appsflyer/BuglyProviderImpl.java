/*
 * Connects the crash-reporting library to the app's statistics layer. initBugly builds a
 * CrashReport strategy from channel, device model, device id and the loadAllInfo flag, then
 * registers a crash callback. The device fields are captured once at init and read by that
 * callback, which also merges the extras map filled by setExceptionExtrasFromGameStatic. On each
 * crash it sets exceptionHappened and sends an app_exception event through StatisticUtils.
 * initBugly has to run before a crash for these fields to be attached; the other methods forward
 * directly to CrashReport or the reporter.
 */
package app.appsflyer;

import android.content.Context;

import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkUtil;
import com.common.common.statistic.StatisticConfig;
import com.common.common.utils.AppInstallUtil;
import com.common.common.utils.ChannelManager;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LogUtil;
import com.common.common.utils.MemoryUtils;
import com.common.common.utils.StatisticUtils;
import com.common.common.utils.ToastUtil;
import com.common.route.statistic.bugly.BuglyProvider;
import com.tencent.bugly.crashreport.CrashReport;

import reporter.OmpStatisticReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class BuglyProviderImpl implements BuglyProvider {
    private String deviceId;
    private String sysLanguage;
    private String country;
    private String installVer;
    private String installTime;
    private String network;
    /**
     * Extras attached to the next crash report. Being a ConcurrentHashMap, it accepts puts from
     * game code while the crash callback copies and clears it, with no outside locking.
     */
    private ConcurrentHashMap<String, String> extras = new ConcurrentHashMap<>();

    /**
     * Set only inside the crash callback; isHappenException returns it.
     */
    private boolean exceptionHappened;
    /**
     * Blocks a second initialization. It is set only when an id is configured, so a call made
     * without an id can still be followed by a successful one.
     */
    private boolean buglyInited;

    private void initDeviceInfo(Context context) {
        // Without a context the device fields stay null.
        if(context == null){
            return;
        }
        deviceId = DevicesUtils.getDeviceId();
        sysLanguage = DevicesUtils.getSysLanguage(context);
        country = DevicesUtils.getCountry(context);
        installVer = AppInstallUtil.getInstance().getInstallVersion(context);
        installTime = formatTime(AppInstallUtil.getInstance().getInstallTime(context));
        network = NetworkUtil.getNetworkType(context);
    }

    /**
     * Formats a millisecond time such as System.currentTimeMillis() as yyyy-MM-dd HH:mm:ss in the
     * fixed Asia/Shanghai zone, whatever the device zone is, so install time and extras timestamps
     * share one clock.
     */
    private String formatTime(long time) {
        return CommonUtil.date2TimeStamp(time, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Asia/Shanghai"));
    }

    /**
     * Builds the app_exception event from the crash type and the current memory state of the
     * running app.
     */
    private void reportAppException(int exceptionType, String name, String reason, String detail) {
        Map<String, Object> map = new HashMap<>();
        map.put("exception_type", exceptionType);
        map.put("device_low_memory", MemoryUtils.isLowMemory(UserAppHelper.curApp()));
        // Sizes are divided by 1024 twice and then cast to int, e.g. 4294967296 becomes 4096.
        map.put("device_memory_size", (int) (DevicesUtils.getTotalMemory(UserAppHelper.curApp()) / 1024 / 1024));
        map.put("device_avail_memory_size", (int) (DevicesUtils.getAvailMemory(UserAppHelper.curApp()) / 1024 / 1024));
        StatisticUtils.onNewEvent("app_exception", map);
    }

    @Override
    public void initBugly(Context context) {
        if (buglyInited) {
            LogUtil.w("COM-BuglyProvider", "重复初始化Bugly!");
            return;
        }
        // An empty BUGLY_ID leaves crash reporting off and only shows a toast.
        String buglyId = AppConfig2.getString("BUGLY_ID", "");
        if (!android.text.TextUtils.isEmpty(buglyId)) {
            // Set before any setup so that a re-entrant call is rejected. Device info is captured
            // here because the callback reads these fields instead of querying them at crash time.
            buglyInited = true;
            initDeviceInfo(context);
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel(ChannelManager.getInstance().getChannel());// 设置渠道
            strategy.setDeviceModel(android.os.Build.MODEL);// 设置自定义设备型号，默认Build.MODEL
            strategy.setDeviceID(deviceId);

            // One flag drives ANR trace capture, main-stack recording and the all-thread stack
            // setting applied after init.
            boolean loadAllInfo = StatisticConfig.getInstance().isLoadAllInfo();
            LogUtil.d("CrashReport" ,"bugly isLoadAllInfo.." + ">" + loadAllInfo);
            strategy.setEnableCatchAnrTrace(loadAllInfo);
            strategy.setEnableRecordAnrMainStack(loadAllInfo);

            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                           String errorMessage, String errorStack) {
                    // Runs inside the library's crash handling and records that a crash occurred
                    // before building the extra data.
                    exceptionHappened = true;
                    reportAppException(crashType, errorType, errorMessage, errorStack);
                    ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
                    map.put("sys_language", sysLanguage);
                    map.put("country", country);
                    map.put("install_ver", installVer);
                    map.put("install_time", installTime);
                    map.put("network", network);
                    map.put("game_name", StatisticConfig.getInstance().getGameName());
                    map.put("mode_name", StatisticConfig.getInstance().getModeName());
                    map.put("mode_level", String.valueOf(StatisticConfig.getInstance().getModeLevel()));
                    // Extras are merged last, so an extra whose key matches a built-in one such as
                    // network replaces it. The clear afterwards means each extra goes out with at
                    // most one crash.
                    map.putAll(extras);
                    LogUtil.d("CrashReport", map.toString());
                    extras.clear();
                    return map;
                }
            });

            // Passes the app's debug state and the strategy built above; the callback is active
            // only from this point.
            CrashReport.initCrashReport(context, buglyId, UserAppHelper.isDebugVersion(), strategy);//APP ID
            // Uses the same device id that the strategy received.
            CrashReport.setUserId(deviceId);//设备唯一ID
            CrashReport.setAllThreadStackEnable(context, loadAllInfo, loadAllInfo);
            LogUtil.d("COM-BuglyProvider", "初始化Bugly,BuglyID：" + buglyId + ", 用户ID：" + deviceId);
        } else {
            ToastUtil.getInstance().show(context, "注意！！！！！未填写BuglyId！！！！");
        }
    }

    @Override
    public void setExceptionExtrasFromGameStatic(String key, String value) {
        long timestamp = System.currentTimeMillis();
        // Prefixes the value with the current formatted time, giving a pattern like yyyy-MM-dd
        // HH:mm:ss:5 for value 5. A repeated key overwrites the earlier entry.
        extras.put(key, formatTime(timestamp) + ":" + value);
    }

    @Override
    public boolean isHappenException() {
        return exceptionHappened;
    }

    @Override
    public void postCatchedException(Throwable e) {
        CrashReport.postCatchedException(e);
    }

    @Override
    public void reportActiveEvent(String eventName, Map maps) {
        // Passes this provider along with the event name and map.
        OmpStatisticReporter.report(this, eventName, maps);
    }

    @Override
    public void reportException(int i, String s, String s1, String s2, boolean b) {
        LogUtil.d("COM-BuglyProvider", "reportException call ");
    }
}
