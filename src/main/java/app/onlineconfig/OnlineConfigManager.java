/*
 * Fetches a remote parameter set and A/B test entries from a config server, caches them in
 * SharedPreferences and an in-memory map, and keeps a server-time baseline. init must run first to
 * supply the Context and RequestQueue; startSync or refresh then builds the request parameters and
 * hands an OnlineConfigSyncTask to a single-thread scheduler. Each task run does a blocking signed
 * request and parses the reply, which fills paramCache, the time fields and the A/B maps, then
 * reschedules itself with a 30-minute delay on success or a 5-second retry on failure. A/B entries
 * are reported back through callback requests with a bounded 10-second retry.
 */
package app.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppConfig2;
import com.common.common.AppType;
import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.net.NetConfigHelper;
import com.common.common.net.NetStateUtil;
import com.common.common.statistic.StatisticReporter;
import com.common.common.statistic.UserPropertyStore;
import com.common.common.utils.AppLaunchManager;
import com.common.common.utils.AppVersionUtil;
import com.common.common.utils.ChannelManager;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.LogUtil;
import com.common.common.utils.NamedThreadFactory;
import com.common.common.utils.PermissionCompat;
import com.common.common.utils.RequestSigner;
import com.common.common.utils.SdkKeyUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import privacy.DeviceIdPolicy;
import timing.TaskTimer;

class OnlineConfigManager {

    /**
     * SharedPreferences file that holds the cached parameter JSON and the request hash.
     */
    public static String SP_NAME = "onlineSp2";
    /**
     * Key under which the whole parameter JSON object is stored; getParam and parseResponse read
     * it back.
     */
    public static String CACHE_KEY = "onlineJson2";
    /**
     * Key for the server-supplied result hash, which is sent back as cache_code so the server can
     * answer that nothing changed.
     */
    private static String REQUEST_HASH_PREF_KEY = "REQUEST_HASH_KEY";
    // base url
    private String baseUrl;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile OnlineConfigManager instance = null;
    private static final Object LOCK = new Object();
    private static final String TAG = "COM-NewOnlineParams";

    /**
     * Set by beginSync and cleared by endSync around each task run; scheduleSync reads it to avoid
     * restarting mid-run.
     */
    boolean syncing;
    private String zoneTime;
    /**
     * Lazily loaded from preferences by getServerTime; null means not yet read, and 0 means no
     * valid server time.
     */
    private Long serverTime;
    // synchronize runtime
    public Long dynamicTimeBase;

    /**
     * Set only by init; startSync, refresh and scheduleSync all need it, so init must come first.
     */
    private Context appContext;
    private RequestQueue requestQueue;
    private Map<String, Object> commonParams;
    ScheduledExecutorService scheduler;
    /**
     * In-memory copy of the stored parameter map, created on first read by loadParamCache and
     * replaced on each successful sync.
     */
    private ConcurrentHashMap<String, String> paramCache;

    //------------------------------------------------------------
    private String requestHash;
    /**
     * Keys of the A/B entries from the last reply that carried an abValueMap. It is copy-on-write
     * so reportAllAbEvents can iterate while callbacks remove finished keys.
     */
    private List<String> abKeys = new CopyOnWriteArrayList<>();
    /**
     * Holds each A/B event's JSON payload and, under "<event>_RETRY_COUNT", its retry counter as a
     * decimal string. Both kinds of key share this one map.
     */
    private ConcurrentHashMap<String, String> abValueMap;
    /**
     * Flips to true once and is never reset, so reportAllAbEvents runs from the sync task only
     * after the first successful sync.
     */
    private volatile boolean syncSucceeded = false; // 是否同步成功
    //------------------------------------------------------------

    public static OnlineConfigManager getInstance() {
        // Double-checked locking: the unsynchronized test skips the lock once the instance exists,
        // and the second test inside the lock stops two threads that both saw null from each
        // building one.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }

        return instance;
    }

    /**
     * Resolves the base URL for the "remotecfg" service at construction; getFullUrl and
     * onSyncError refresh it later if it is empty or a sync fails.
     */
    private OnlineConfigManager() {
        syncing = false;
        baseUrl = NetConfigHelper.getInstance().getBaseUrl("remotecfg");
    }

    /**
     * 获取动态服务器时间线
     */
    private long getDynamicServerTime() {
        // On first use the baseline is read from preferences, defaulting to 0 when none was saved.
        // A 0 baseline makes getServerTimeMillis treat the server time as invalid.
        if (dynamicTimeBase == null) {
            dynamicTimeBase = SharedPreferencesUtil.getInstance().getLong(
                    UserAppHelper.curApp(), "DBT_DynamicServerTimeKey", 0L);
        }

        return dynamicTimeBase;
    }

    /**
     * Stores the context and queue on the singleton and restores the saved request hash, so the
     * first buildCommonParams can already send cache_code.
     */
    public static OnlineConfigManager init(Context context, RequestQueue queue) {
        // 初始化
        instance = getInstance();
        instance.requestQueue = queue;
        instance.appContext = context;
        instance.loadRequestHash();
        return instance;
    }

    /**
     * Returns "" when the key is absent or any exception occurs. The first call fills the cache
     * from the stored JSON.
     */
    public static String getParam(String key) {
        String defaultVal = "";

        try {
            // 查询缓存
            if (getInstance().paramCache == null) {
                SharedPreferences sp = getPrefs(UserAppHelper.curApp());
                String json = sp.getString(CACHE_KEY, "");
                getInstance().loadParamCache(json);
            }
            if (getInstance().paramCache.containsKey(key)) {
                defaultVal = getInstance().paramCache.get(key);
            }

        } catch (Exception ignored) {
        }

        return defaultVal;
    }

    /**
     * 查询缓存参数
     *
     * @return 配置缓存参数
     */
    HashMap<String, String> getParamCache() {
        // Returns a copy, so callers can change it without touching the live cache.
        if (getInstance().paramCache == null) {
            SharedPreferences sp = getPrefs(UserAppHelper.curApp());
            String json = sp.getString(CACHE_KEY, "");
            getInstance().loadParamCache(json);
        }

        return new HashMap<>(instance.paramCache);
    }

    /**
     * 保存参数到缓存
     */
    private void putPref(Context context, String key, String val) {
        // apply() writes asynchronously, but the in-memory preference values are updated at once,
        // so a read right after sees the new value.
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, val);
        edit.apply();
    }

    /**
     * All preference access in this class goes through this one private file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }


    /**
     * Blocks the calling thread for up to 10 seconds on a RequestFuture, so it must run off the
     * main thread; the sync task calls it from its scheduler thread. The parameter map is
     * serialized to JSON, then encoded and signed into the query string with scVer 1.1, and the
     * reply is decrypted before it is returned. A timeout, interruption or request error comes out
     * as the matching exception, which run handles.
     */
    private String fetchRemoteParams(
            final Context context,
            RequestQueue queue,
            Map<String, Object> commonParams) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        Gson gson = new Gson();
        String json = gson.toJson(commonParams);
        UserAppHelper.LogD(TAG, "请求参数为 == " + json);
        String encode = RequestSigner.encode(json);
        String sign = RequestSigner.sign(json);
        String param = String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s&scVer=%s", encode, sign, "1.1");

        Request request = new StringRequest(Request.Method.POST,
                getFullUrl("/DbtRemoteConfig/getParameter/obtain" + param),
                future,
                future) {

            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };
        request.setTag("OnlineConfigNewThread");
        queue.add(request);

        String response = future.get(10000, TimeUnit.MILLISECONDS);

        json = PermissionCompat.decrypt(response, "AES_KEY_16_BYTES", "0000000000000000");
        UserAppHelper.LogD(TAG, "json解密成功：" + json);

        return json;
    }

    /**
     * Zeroes both the in-memory and stored values, so later calls to getServerTimeMillis return 0
     * until a new sync saves a time.
     */
    private void clearServerTime() {
        serverTime = 0L;
        dynamicTimeBase = 0L;
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.curApp(), "DBT_ServerTimeKey", 0L);
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.curApp(), "DBT_DynamicServerTimeKey", 0L);
    }

    /**
     * Pairs the server timestamp with the elapsedRealtime at which it arrived and the current boot
     * count. getServerTimeMillis needs all three to project the server clock forward.
     */
    private void saveServerTime(long serverTimeStamp) {
        serverTime = serverTimeStamp;

        // 动态时钟 = 系统当前毫秒值
        dynamicTimeBase = SystemClock.elapsedRealtime();

        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.curApp(), "DBT_ServerTimeKey", serverTime);
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.curApp(), "DBT_DynamicServerTimeKey", dynamicTimeBase);
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.curApp(), "DBT_ServerBootCountKey", getBootCount());
    }

    /**
     * BOOT_COUNT exists only from API 24 on; below that both save and check use -1, so the boot
     * test always matches there.
     */
    private static long getBootCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Settings.Global.getInt(UserAppHelper.curApp().getContentResolver(), Settings.Global.BOOT_COUNT, -1);
        }
        return -1L;
    }

    /**
     * A null zone is ignored, so an earlier stored zone stays in place.
     */
    void saveZoneTime(String zoneTime) {
        if (zoneTime != null) {
            this.zoneTime = zoneTime;
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), "DBT_ServerTimeZoneKey", this.zoneTime);
        }
    }

    /**
     * An empty hash is ignored and leaves the previous one in memory and storage.
     */
    void saveRequestHash(String hashCode) {
        if (!TextUtils.isEmpty(hashCode)) {
            this.requestHash = hashCode;
            SharedPreferences sp = getPrefs(UserAppHelper.curApp());
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(REQUEST_HASH_PREF_KEY, hashCode);
            edit.apply();
        }
    }

    /**
     * Only a non-empty stored hash replaces the field, so a missing value leaves requestHash as it
     * was, which is null on a fresh instance.
     */
    void loadRequestHash() {
        LogUtil.debug(TAG, "getCachedRequestHash begin...");
        SharedPreferences sp = getPrefs(UserAppHelper.curApp());
        String hashCode = sp.getString(REQUEST_HASH_PREF_KEY, "");
        if (!TextUtils.isEmpty(hashCode)) {
            LogUtil.debug(TAG, "getCachedRequestHash " + hashCode);
            this.requestHash = hashCode;
        }
    }

    /**
     * Projects server time by adding the elapsed time since the baseline was saved. Example:
     * server time 1,000,000 saved at elapsedRealtime 50,000, now 80,000 on the same boot, gives
     * 1,030,000. A baseline of 0, a baseline later than now, or a different boot count means the
     * device restarted or nothing was saved, so the stored values are cleared and 0 is returned.
     */
    public long getServerTimeMillis() {
        long jsonTimeStamp = getServerTime();

        if (jsonTimeStamp == 0L) {
            return 0L;
        }

        // 计算在线服务器时间戳值
        long curTimeMillis = SystemClock.elapsedRealtime();
        long dynamicTime = getDynamicServerTime();

        long savedBootCount = SharedPreferencesUtil.getInstance().getLong(
                UserAppHelper.curApp(), "DBT_ServerBootCountKey", -1L);

        if (dynamicTime != 0L && dynamicTime <= curTimeMillis && savedBootCount == getBootCount()) {
            // 返回矫正后的服务器值
            long disTime = curTimeMillis - dynamicTime;
            return jsonTimeStamp + disTime;
        } else {
            // 时间基线为空 / 时间基线大于当前开机时长 ===》 立即清空缓存
            clearServerTime();
            return 0L;
        }
    }

    /**
     * 回调接口
     * 上报abtest事件，首次上报时记录重试次数，失败后10s重试，重试3次仍失败则删除缓存。
     * <p>
     * 已有重试次数记录的事件不再重复上报。
     */
    public void dispatchCallback(String event) {
        // Only events present in the last abValueMap are reported.
        if (abValueMap != null && abValueMap.containsKey(event)) {
            LogUtil.debug(TAG, "【callback】匹配到事件名称 = " + event);
            String keyCount = event + "_RETRY_COUNT";
            // A retry counter already present means this event is in flight or retrying, so it is
            // not sent again.
            if (abValueMap.containsKey(keyCount)) {
                LogUtil.debug(TAG, "匹配到事件名称 = " + event + " 当前重试次数 = " + abValueMap.get(keyCount));
            } else {
                // 此时支持重试，内部隔10s重试机制
                LogUtil.debug(TAG, "【callback】上报事件名称 = " + event);
                // The counter is set to "0" before sending, so a second dispatch of the same event
                // during the request is blocked, and scheduleRetry has a counter to increase.
                abValueMap.put(keyCount, "0");
                reportCallback(event);
            }
        }
    }

    /**
     * 开始同步在线参数
     */
    public OnlineConfigManager startSync() {
        // Registers the launcher task only when online. The sync task later marks
        // "updateOnlineConfig2" complete after a successful sync.
        if (NetStateUtil.isNetworkAvailable(appContext)) {
            UserAppHelper.getInstance().registerLauncherTask("updateOnlineConfig2", false);
        }
        TaskTimer.start(TaskTimer.ONLINE_CONFIG);
        NetConfigHelper.getInstance().refreshHosts();
        // Empty strings make buildCommonParams fall back to the app's own key, channel and version
        // name.
        return refresh("", "", "");
    }

    /**
     * @param basePkg   应用标识
     * @param channel   渠道号
     * @param customVer 自定义版本
     */
    public OnlineConfigManager refresh(String basePkg, String channel, String customVer) {
        // Rebuilds the parameter map and restarts scheduling with no initial delay. Any earlier
        // scheduler is shut down first.
        commonParams = buildCommonParams(appContext, basePkg, channel, customVer);
        // 开始同步
        restartSchedule(scheduler, appContext, requestQueue, commonParams, 0, 5000);
        return getInstance();
    }

    /**
     * 上报在线参数回调
     *
     * @param event 需要上报的事件
     */
    void reportCallback(final String event) {
        // The payload stored for the event is what gets encoded and signed. If the event was
        // already removed, nothing is sent.
        String jsonParams = abValueMap.get(event);
        if (jsonParams != null) {
            String url = getFullUrl("/DbtRemoteConfig/getParameter/callback");

            String encodeData = RequestSigner.encode(jsonParams);
            String sign = null;
            try {
                // If signing throws, sign stays null and the request still goes out with "null" in
                // the sign parameter.
                sign = RequestSigner.sign(jsonParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String param = String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s", encodeData, sign);
            final String fullUrl = url + param;
            LogUtil.debug(TAG, "【callback】上报事件名称 = " + event + " 上报数据 = " + jsonParams +
                    " 上报地址 = " + fullUrl);
            Request stringRequest = new StringRequest(Request.Method.POST, fullUrl
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String json = PermissionCompat.decrypt(response, "AES_KEY_16_BYTES", "0000000000000000");
                    LogUtil.debug(TAG, "【callback】json解密成功：" + json);
                    // A null result from decrypt ends the callback here without a success or
                    // retry, so the event keeps its retry counter and stays blocked from dispatch.
                    if (json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String code = jsonObject.getString("code");
                            // Only code "0000" counts as success. Any other code, or a reply
                            // missing "code", takes the retry path.
                            if ("0000".equals(code)) {
                                handleCallbackResult(true, event);
                            } else {
                                handleCallbackResult(false, event);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handleCallbackResult(false, event);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handleCallbackResult(false, event);
                }
            }) {
                @Override
                protected boolean useFrameworkEncryption() {
                    return true;
                }
            };
            stringRequest.setTag("OnlineConfigNewCallbackThread");
            requestQueue.add(stringRequest);
        }
    }

    /**
     * 处理回调结果，上报成功后移除缓存。
     *
     * @param isSuccess 在线参数回调是否成功。
     * @param event     需要处理的事件名称。
     */
    void handleCallbackResult(boolean isSuccess, String event) {
        // On success the payload, key and counter are all dropped, so the event cannot be reported
        // again until a new sync brings it back.
        if (isSuccess) {
            // 回调成功：上报成功，移除缓存
            abValueMap.remove(event);
            abKeys.remove(event);
            abValueMap.remove(event + "_RETRY_COUNT");
            LogUtil.debug(TAG, "【callback】" + event + " 上报成功，移除缓存。");
        } else {
            // 回调失败后，10s重试
            LogUtil.debug(TAG, "【callback】" + event + " 10s 后重试上报。");
            scheduleRetry(event);
        }
    }

    /**
     * 重试机制
     */
    void scheduleRetry(final String event) {
        // Without a counter (the event was already cleaned up), nothing is retried.
        String keyCount = event + "_RETRY_COUNT";
        String retryCount = abValueMap.get(keyCount);
        if (retryCount != null) {
            int count = Integer.parseInt(retryCount);
            // Example: the first send fails with counter 0, and retries run at counter 1, 2 and 3.
            // A failure at 3 removes the event, so one send plus three retries 10 seconds apart is
            // the limit.
            if (count < 3) {
                count++;
                abValueMap.put(keyCount, String.valueOf(count));
                // The delayed retry is posted to the main looper. reportCallback only adds a
                // request to the queue, so running it there does not block.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportCallback(event);
                    }
                }, 10000);
            } else {
                // 达到3次后，清除缓存，停止重试
                abValueMap.remove(event);
                abKeys.remove(event);
                abValueMap.remove(keyCount);
            }
        }
    }

    /**
     * 上报当次打开abtest事件
     */
    public void reportAllAbEvents() {
        // Iterates a snapshot of the copy-on-write list, so removals by finished callbacks do not
        // disturb the loop.
        if (!abKeys.isEmpty()) {
            LogUtil.debug(TAG, "【callback】 通知事件上报,所有abValueMap事件");
            for (String key : abKeys) {
                dispatchCallback(key);
            }
        }
    }

    /**
     * 同步任务
     */
    class OnlineConfigSyncTask extends TimerTask {

        /**
         * Each task keeps the context, queue and parameter map it was built with; a later refresh
         * replaces the task rather than changing these.
         */
        private Context context;
        private RequestQueue queue;
        private Map<String, Object> params;
        /**
         * Consecutive failures since the last success or give-up. A value of 0 also marks the
         * first attempt of a cycle, for the start report.
         */
        private int runCount;
        // 调度检测
        private ScheduledExecutorService scheduler;

        /**
         * Built only by startScheduler, which passes the executor this task is scheduled on.
         */
        public OnlineConfigSyncTask(
                ScheduledExecutorService scheduler,
                Context context,
                RequestQueue queue,
                Map<String, Object> params) {
            this.context = context;
            this.scheduler = scheduler;
            this.queue = queue;
            this.params = params;
        }

        /**
         * 重试或停止重试
         */
        private void retryOrGiveUp() {
            // Between failures the fixed 5-second delay of the running schedule gives the next
            // attempt. On the tenth failure in a row the failure is reported, the counter resets
            // and the schedule is rebuilt to start again after 30 minutes.
            runCount = runCount + 1;
            UserAppHelper.LogD(TAG, "同步失败，重试runCount:" + runCount + "--当前时间:" + System.currentTimeMillis());
            if (runCount >= 10) {
                // 当失败次数达到10次的时候，就终止当前的同步
                // 1800000L 毫秒后重新开始
                UserAppHelper.LogD(TAG, "同步失败，重复" + runCount + "次，然后间隔1800000毫秒在开始同步");
                reportSyncFailed();

                runCount = 0;
                restartSchedule(scheduler, context, queue, params, 1800000L, 5000);
            }
        }

        /**
         * 在返回异常，或者返回空参数配置
         */
        private void onEmptyResponse() {
            // Covers a reply that parsed but was not "0000", including parse failures that
            // parseResponse turned into "-1".
            UserAppHelper.LogD(TAG, "json解析数据为空，准备重试");
            retryOrGiveUp();
        }

        /**
         * 异常
         *
         * @param ex 异常
         */
        private void onSyncError(Exception ex) {
            // Handles network-level failures: interruption, request error or the 10-second
            // timeout.
            if (ex != null) {
                UserAppHelper.LogD(TAG, "同步失败，err:" + ex.getMessage());
            }

            // 当失败的时候，就需要实时检测当前服务器地址
            baseUrl = NetConfigHelper.getInstance().getBaseUrl("remotecfg");

            retryOrGiveUp();
        }

        /**
         * Runs one sync attempt on the scheduler thread. syncing is set first and cleared in
         * finally, so scheduleSync sees it for the whole run.
         */
        @Override
        public void run() {
            beginSync();

            try {
                if (runCount == 0) {
                    reportSyncStart();
                }

                // 同步在线配置参数
                String response = fetchRemoteParams(
                        context,
                        queue,
                        params);

                // 解析并且持久化
                String operateCode = parseResponse(context, response);
                // A non-"0000" result counts as a failure and leaves the current 5-second schedule
                // in place for the retry.
                if (!"0000".equals(operateCode)) {
                    // 异常返回
                    onEmptyResponse();
                    return;
                }

                // 刷新在线配置
                reportSyncSuccess(runCount);

                TaskTimer.stop(TaskTimer.ONLINE_CONFIG);

                UserAppHelper.LogD(TAG, "同步成功,30分钟后再次同步,数据=" + response);
                // runCount is reset before rescheduling, although the new schedule uses a new task
                // that starts from 0 anyway.
                runCount = 0;

                // 修改此方法执行状态
                UserAppHelper.getInstance().notifyComplateLauncherTask("updateOnlineConfig2", false);

                // 更改线程调度
                restartSchedule(scheduler, context, queue, params, 1000 * 60 * 30, 5000);

                // 同步成功，当次打开的abtest事件只在首次同步成功时上报
                if (!isSyncSucceeded()) {
                    setSyncSucceeded();
                    reportAllAbEvents();
                }
                LogUtil.debug(TAG, "通知在线参数已经拿到, 结果 " + isSyncSucceeded());

            } catch (InterruptedException e) {
                onSyncError(e);
                // Restores the interrupt flag that the caught exception cleared, so the
                // shutting-down executor can see it.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                onSyncError(e);
            } catch (TimeoutException e) {
                onSyncError(e);
            } catch (Exception ex) {
                // 其他异常理论上是不应该出现
                UserAppHelper.LogD(TAG, "同步程序异常，err:" + ex);
                // Any other exception stops syncing for good on this executor; only startSync,
                // refresh or scheduleSync start it again.
                shutdownScheduler(scheduler);
            } finally {
                endSync();
            }
        }
    }

    /**
     * 重启调度线程
     *
     * @param scheduler    调度线程
     * @param context      应用上下文
     * @param queue        请求队列
     * @param params       请求参数
     * @param initialDelay 初始化延迟
     * @param period       调度间隔
     */
    private void restartSchedule(ScheduledExecutorService scheduler,
                                 Context context,
                                 RequestQueue queue,
                                 Map<String, Object> params,
                                 long initialDelay,
                                 long period) {
        // Here scheduler is the parameter, not the field, so the executor that gets shut down is
        // the one the caller passed.
        shutdownScheduler(scheduler);
        startScheduler(context, queue, params, initialDelay, period);
    }

    /**
     * shutdown() lets a running task finish but cancels later periodic runs, so a task can safely
     * call this on its own executor.
     */
    private void shutdownScheduler(ScheduledExecutorService scheduler) {
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    /**
     * Each call makes a new single-thread executor. scheduleWithFixedDelay measures the period
     * from the end of one run to the start of the next, so a 10-second blocking request never
     * overlaps the next attempt.
     */
    private void startScheduler(
            Context context,
            RequestQueue queue,
            Map<String, Object> params,
            long initialDelay,
            long period) {

        ScheduledExecutorService s2 = Executors.newScheduledThreadPool(
                1/*核心线程数*/, new NamedThreadFactory("OnlineConfigNewThreadPool"));
        s2.scheduleWithFixedDelay(
                new OnlineConfigSyncTask(s2, context, queue, params),
                initialDelay,
                period,
                TimeUnit.MILLISECONDS);
        // The new executor becomes the field, which refresh and scheduleSync later pass to
        // restartSchedule for shutdown.
        scheduler = s2;
    }

    public void setSyncSucceeded() {
        this.syncSucceeded = true;
    }

    /**
     * The start, success and failure reports are sent only when the app config flag is set, and it
     * defaults to false.
     */
    public boolean isReportEnabled() {
        return AppConfig2.getBoolean("isReportDBTOnlineConfigSyncResult",
                false);
    }

    /**
     * Restarts syncing at once unless a run is in progress; the return value tells the caller
     * whether a restart happened.
     */
    public boolean scheduleSync() {
        if (!syncing) {
            restartSchedule(scheduler,
                    appContext,
                    requestQueue,
                    commonParams,
                    0,
                    5000);
            return true;
        }

        return false;
    }

    public boolean isSyncSucceeded() {
        return syncSucceeded;
    }

    void beginSync() {
        syncing = true;
    }

    void endSync() {
        syncing = false;
    }

    /**
     * 解析json，并且持久化时间线
     *
     * @param response 远程配置参数
     */
    private String parseResponse(final Context context, String response) {
        // The reply is parsed as a JSON object. Any exception, including a missing "code" or a
        // non-object paramValueMap, ends in the "-1" return.
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject xObject = jsonParser.parse(response).getAsJsonObject();
            JsonElement code = xObject.get("code");
            JsonElement unixTimeStamp = xObject.get("unixTimeStamp");
            // Time, zone and A/B data are saved before the code is checked, so they take effect
            // even in a reply whose code is not "0000".
            if (unixTimeStamp != null) {
                saveServerTime(unixTimeStamp.getAsLong());
            }

            JsonElement zoneTime = xObject.get("zoneTime");
            if (zoneTime != null) {
                saveZoneTime(zoneTime.getAsString());
            }

            // 获取为abTest的在线参数
            JsonElement abValueMaps = xObject.get("abValueMap");
            if (abValueMaps != null) {
                LogUtil.debug(TAG, "解析到abValueMap");
                JsonObject abJSONMap = abValueMaps.getAsJsonObject();
                if (abJSONMap != null) {
                    // Each reply that carries abValueMap replaces both the payload map and the key
                    // list, dropping any retry counters from the previous set.
                    abValueMap = new ConcurrentHashMap<>();
                    abKeys.clear();
                    for (String key : abJSONMap.keySet()) {
                        abKeys.add(key);
                        abValueMap.put(key, abJSONMap.get(key).getAsString());
                    }
                    LogUtil.debug(TAG, abValueMap.toString());
                }
            }

            // "0000"
            if (code.isJsonPrimitive()
                    && "0000".equals(code.getAsJsonPrimitive().getAsString())) {
                // 获取在线参数配置
                JsonObject jsonMap = (JsonObject) xObject.get("paramValueMap");

                // "resultCache": "same" means the server saw the cache_code and the stored
                // parameters are still current, so the reply's map is not used.
                boolean isResultSame = jsonMap.has("resultCache") &&
                        "same".equals(jsonMap.get("resultCache").getAsString());

                if (isResultSame) {
                    SharedPreferences sp = getPrefs(UserAppHelper.curApp());
                    String oldJson = sp.getString(CACHE_KEY, "");
                    try {
                        // The stored JSON is reused with only _cur_req_ver updated. If it cannot
                        // be parsed (for example, nothing is stored yet), the cache is left as it
                        // was and the sync still counts as successful.
                        JsonObject json = (JsonObject) jsonParser.parse(oldJson);
                        json.addProperty("_cur_req_ver", AppVersionUtil.getInstance().getRequestVersion(context));
                        // 保存在线参数配置 cache = 旧的
                        String newJson = json.toString();
                        // 缓存新版本参数
                        putPref(context, CACHE_KEY, newJson);
                        loadParamCache(newJson);
                        LogUtil.debug(TAG, "请求缓存生效中，缓存参数配置 = " + newJson);
                    } catch (Exception unused) {
                        LogUtil.debug(TAG, "请求缓存生效中，本地配置合并版本号失败");
                    }
                    LogUtil.debug(TAG, "请求缓存生效中，忽略下发的参数配置");
                    return "0000";
                }

                JsonObject jo = jsonMap;

                // _cur_req_ver stamps which request version the cached set belongs to; it becomes
                // an ordinary key in paramCache.
                jo.addProperty("_cur_req_ver", AppVersionUtil.getInstance().getRequestVersion(context));

                // 保存在线参数配置 cache = 新的
                String json = jo.toString();

                // The hash is stored only with a full parameter set, so a later "same" reply
                // always refers to a set saved on this device.
                if (xObject.has("resultHashCode")) {
                    String hashCode = xObject.get("resultHashCode").getAsString();
                    saveRequestHash(hashCode);
                    LogUtil.debug(TAG, "保存下发的参数配置，hash = " + hashCode);
                }

                // Storage is written before the memory map, so getParam gives the same data after
                // a restart.
                putPref(context, CACHE_KEY, json);
                loadParamCache(json);
                LogUtil.debug(TAG, "请求缓存不生效，保存下发的参数配置");
                return "0000";
            }
        } catch (Exception ex) {
            UserAppHelper.LogD(TAG, "同步程序异常，返回数据解析异常:" + ex);
        }

        // Reached when the code is not "0000" or parsing threw.
        return "-1";
    }

    // 上报同步失败事件
    private void reportSyncFailed() {
        // Sent when ten consecutive attempts have failed, just before the 30-minute pause.
        if (!isReportEnabled()) {
            return;
        }

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("result", "failed");

        // 上报回去
        StatisticReporter.onEvent("DBTOnlineConfig2", argMap, 1);
        StatisticReporter.onEventByType("DBTOnlineConfigFailed2", 4);
    }

    // 上报同步开启事件
    private void reportSyncStart() {
        // Sent only on a cycle's first attempt (runCount 0), so retries within a cycle are not
        // counted as new starts.
        if (!isReportEnabled()) {
            return;
        }

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("name", "start");

        // 上报回去
        StatisticReporter.onEvent("DBTOnlineConfig2", argMap, 1);
        StatisticReporter.onEventByType("DBTOnlineConfigStart2", 4);
    }

    // 上报同步成功事件
    private void reportSyncSuccess(int runCount) {
        // count is the number of failed attempts before this success. For example, 2 means the
        // third attempt worked.
        if (!isReportEnabled()) {
            return;
        }

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("result", "success");
        argMap.put("count", runCount);

        // 上报回去
        StatisticReporter.onEvent("DBTOnlineConfig2", argMap, 1);
        StatisticReporter.onEventByType("DBTOnlineConfigSuccess2", 4);
    }

    /**
     * Creates the map if needed. An empty string or "{}" leaves the current entries untouched,
     * while a parse failure empties the map. Primitive values are stored as plain strings, and
     * objects and arrays as their JSON text, so callers may need to parse them again.
     */
    private void loadParamCache(String json) {
        if (instance.paramCache == null) {
            instance.paramCache = new ConcurrentHashMap<>();
        }

        if (!TextUtils.isEmpty(json)) {
            // "{}"
            if ("{}".equals(json)) {
                return;
            }

            try {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = (JsonObject) parser.parse(json);
                // Clearing before the fill makes the map match the stored JSON exactly, so keys
                // the server dropped disappear.
                getInstance().paramCache.clear();

                for (String key : jsonObject.keySet()) {
                    String val = "";
                    JsonElement elementKey = jsonObject.get(key);
                    if (elementKey != null
                            && elementKey.isJsonPrimitive()) {
                        val = elementKey.getAsString();
                    } else if (elementKey != null) {
                        val = elementKey.toString();
                    }

                    // 新的配置文件
                    if (val != null && key != null) {
                        getInstance().paramCache.put(key, val);
                    }
                }
            } catch (Exception ex) {
                getInstance().paramCache.clear();
            }
        }
    }

    /**
     * 获取服务器下发的时区
     *
     * @return 时区
     */
    public String getZoneTime() {
        // Reads storage once when the field is null. An empty stored value is reported as null,
        // meaning the server never sent a zone.
        if (zoneTime == null) {
            zoneTime = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(),
                    "DBT_ServerTimeZoneKey",
                    "");
        }

        return TextUtils.isEmpty(zoneTime) ? null : zoneTime;
    }

    /**
     * 获取服务器端的时间线
     *
     * @return 时间线
     */
    private long getServerTime() {
        // Lazily read from storage with a default of 0, which getServerTimeMillis treats as having
        // no server time.
        if (serverTime == null) {
            serverTime = SharedPreferencesUtil.getInstance().getLong(
                    UserAppHelper.curApp(), "DBT_ServerTimeKey", 0L);
        }

        return serverTime;
    }

    /**
     * Paths are appended directly, so the base URL must not end with a slash when the paths start
     * with one.
     */
    private String getFullUrl(String url) {
        if (TextUtils.isEmpty(baseUrl)) {
            // "remotecfg"
            baseUrl = NetConfigHelper.getInstance().getBaseUrl("remotecfg");
        }
        UserAppHelper.LogD(TAG, "getFullUrl" + "  curBaseUrl:" + baseUrl);
        return   baseUrl+ url;
    }

    /**
     * Builds the request body. Empty arguments fall back to the app key, channel and version name.
     * The SDK app type always uses the SDK key as _dbt_id, the install time is formatted in a
     * fixed time zone, and user properties are added last, so they override built-in keys with the
     * same name. Any exception other than the JSONException around user properties becomes a
     * RuntimeException, which reaches the caller of refresh or startSync.
     */
    private Map<String, Object> buildCommonParams(
            Context context,
            String bid,
            String appChannel,
            String customVer) {

        try {

            String rBid, rVer, rChannel;

            // 基础参数
            String umengAppKey = UserAppHelper.getUmengAppKey();
            String versionName = UserAppHelper.getVersionName(context);
            String umengChannel = UserAppHelper.getAppChannelStatic();

            rBid = TextUtils.isEmpty(bid) ? umengAppKey : bid;
            rChannel = TextUtils.isEmpty(appChannel) ? umengChannel : appChannel;
            rVer = TextUtils.isEmpty(customVer) ? versionName : customVer;

            if (AppType.SDK.name.equals(UserAppHelper.getAppType())) {
                rBid = SdkKeyUtil.getSdkKey(UserAppHelper.curApp());
            }

            //时区
            TimeZone SH_ZONE = TimeZone.getTimeZone("Asia/Shanghai");
            SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long createTime = UserAppHelper.getFirstInstallTime();
            FORMAT.setTimeZone(SH_ZONE);
            String createTimeString = FORMAT.format(new Date(createTime));
            // 获取默认的调试配置
            boolean defaultIsDebug = BaseActivityHelper.getAppDebugStatic() != 0;
            Map<String, Object> params = new HashMap<>();
            params.put("_pkg", UserAppHelper.getAppPkgName(context));

            String manufacturer = Build.MANUFACTURER;
            params.put("_manufacturer", manufacturer != null ? manufacturer : "UNKNOWN");
            String brand = Build.BRAND;
            params.put("_brand", brand != null ? brand : "UNKNOWN");
            params.put("zone", UserAppHelper.getOsTimeZone(context));
            params.put("_ad_id", BaseActivityHelper.getAdzConfigAppId());
            String model = Build.MODEL;
            params.put("_dev_model", model != null ? model : "UNKNOWN");

            // 关键时间线参数
            params.put("_inst_time", createTimeString);
            params.put("_inst_ver", BaseActivityHelper.getInstallVersion(context));
            // 获取原始的渠道号
            params.put("_ori_chnl", UserAppHelper.getUmengChannel());
            params.put("_os_version", Build.VERSION.SDK_INT);
            // 加入渠道标记数据
            params.put("_chnl_flag", ChannelManager.getInstance().getChannelFlag());
            params.put("_chnl2_flag", ChannelManager.getInstance().getChannel2Flag());
            params.put("_chnl_country", ChannelManager.getInstance().getChannelCountry());

            params.put("_chnl_azb", ChannelManager.getInstance().getChannelAzb());
            params.put("_chnl_ab", ChannelManager.getInstance().getChannelAb());
            params.put("_dbt_id", rBid);

            String deviceId = "";

            // 仅在允许时采集设备id
            if (DeviceIdPolicy.isAllowed()) {
                // The device id is sent as "" when the policy does not allow it, so the key is
                // always present.
                deviceId = UserAppHelper.getDeviceId(false);
            }

            params.put("_dev_id", deviceId);

            params.put("_chnl", rChannel);
            params.put("lang", LocaleUtils.getInstance().getLanguage(context));
            params.put("_app_version", rVer);
            params.put("is_new", isNewUser());
            params.put("_region", DevicesUtils.getRegion(context));
            //增加客户端回调参数
            params.put("client_callback", true);
            //requestHash:缓存hash码
            if (getRequestHash() != null) {
                params.put("cache_code", getRequestHash());
            }

            if (defaultIsDebug) {
                params.put("is_test", true);
            }

            if (AppType.SDK.name
                    .equals(UserAppHelper.getAppType())) {
                params.put("proxy", "1");
            }

            if (!TextUtils.isEmpty(SdkKeyUtil.getCompanyName())) {
                params.put("_company_name", SdkKeyUtil.getCompanyName());
            }

            try {
                Map<String, String> userMap = UserPropertyStore.getUserProperties();
                if (userMap == null) {
                    LogUtil.warn(TAG, "注意，用户设置的用户属性获取不到");
                } else {
                    LogUtil.info(TAG, "用户设置的用户属性为 = " + userMap.toString());
                    for (String key : userMap.keySet()) {
                        params.put(key, userMap.get(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return params;

        } catch (Exception ex) {
            throw new RuntimeException("没有UMENG_APPKEY");
        }
    }

    /**
     * Counts fewer than two recorded launches as a new user, which also covers a second install on
     * a device that was used before.
     */
    public boolean isNewUser() {
        // 判断逻辑,暂用调用次数做判断，不能准确判断新安装用户
        return AppLaunchManager.getInstance().getLaunchCount(UserAppHelper.curApp()) < 2;
    }

    /**
     * Null until init loads a stored hash or a sync saves one, and buildCommonParams leaves out
     * cache_code while it is null.
     */
    public String getRequestHash() {
        return requestHash;
    }
}
