/*
 * Collects counted and timed events in memory, writes them to a local SQLite store, and uploads
 * them in batches of up to 100 to a report endpoint. The public static onEvent* calls feed
 * recordEvent, which merges or adds a StatisticsBean in cache and pendingList under the instance
 * lock; after more than ten events a FlushTask writes them to the DB. onAppStart and reportNow
 * schedule a ReportTask that calls doUpload every 2 seconds until a batch succeeds, then
 * reschedules after the poll interval, or after 60 seconds once 15 attempts fail. init must run
 * first, since events are dropped while ready is false.
 */
package com.common.common.statistic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.common.common.AppConfig2;
import com.common.common.AppType;
import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.net.NetChecker;
import com.common.common.net.NetConfigHelper;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.RequestSigner;
import com.common.common.utils.SdkKeyUtil;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.NamedThreadFactory;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.onlineconfig.OnlineParams;
import tracking.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 统计事件代理类
 * 
 */
public class StatisticsAgent {
    /**
     * TAG
     */
    private static final String TAG = "COM-StatisticsAgent";// 调试开关 adb logcat -s COM-StatisticsAgent

    /**
     * 本地事件缓存最大值，超过这个值就刷新到DB
     */
    private static final int THRESHOLD = 10;

    /**
     * 上报参数中版本字段的key
     */
    private static final String APP_VER = "statVer";

    /**
     * 每轮最大失败次数，超过这个值将延时后重新轮询
     */
    private static final int MAX_TIMES = 15;

    /**
     * 判断是否是debugger环境
     */
    private static boolean debugMode = false;

    /**
     * 是否初始化
     */
    private static boolean ready = false;

    /**
     * instance
     */
    private static volatile StatisticsAgent instance;

    /**
     * 本地缓存
     */
    private ConcurrentHashMap<String, StatisticsBean> cache;

    /** 上传不成功的数据，按upid分组 **/
    private HashMap<String, ArrayList<StatisticsBean>> failedCache = null;

    /**
     * Events in arrival order since the last flush; the DB write uses this list when accumulation
     * is off, because then every event has its own key and bean.
     */
    private CopyOnWriteArrayList<StatisticsBean> pendingList;

    /**
     * 本地事件缓存的计数，当大于阈值时调用db写入
     */
    private int reportCount;

    /** 执行上报的线程池 */
    private ScheduledExecutorService scheduler;

    /** 提供刷新数据到db的线程操作 */
    private FlushTask flushTask;

    /** 执行定时上报的线程 */
    private ScheduledFuture<?> scheduledTask;

    /** 执行线程 */
    private ExecutorService executor;

    /**
     * 应用上下文
     */
    private Context context;

    /**
     * Volley RequestQueue
     */
    private RequestQueue requestQueue;

    /**
     * 数据库
     */
    private StatisticsDbHelper dbHelper;

    /**
     * Gson
     */
    private Gson gson;

    /**
     * Gson Exclusion
     */
    private Gson exclusionGson;

    /**
     * 调用init 且db初始化完成
     */
    private boolean running = false;

    /** 应用Id, SDK为资源KEY，其他为umeng key **/
    private String appId;

    /**
     * 构造函数
     */
    private StatisticsAgent() {

    }

    /**
     * 定时上报的任务
     */
    private class ReportTask extends TimerTask {

        /**
         * 同步失败次数
         */
        int retryCount = 0;

        /**
         * 本轮是否结束
         */
        boolean finished = false;

        /**
         * 构造函数
         */
        public ReportTask() {
        }

        /**
         * Runs on the single scheduler thread. Success means doUpload returned 1, which also
         * covers having nothing to send; an exception thrown here is logged and does not count
         * toward retryCount.
         */
        @Override
        public void run() {
            log("子线程轮询开始");
            // Once finished, later runs of this task return at once until onUploadSuccess or
            // onUploadFailed cancels it and schedules a new one.
            if (finished) {
                log("子线程已结束");
                return;
            }

            if (!isInitialized()) {
                log("没有初始化");
                return;
            }
            // running gates the DB work in recordEvent, so events recorded before the first poll
            // stay only in memory.
            running = true;
            try {
                boolean success = (doUpload() == 1);
                if (success) {
                    log("数据上报成功");
                    finished = true;
                    // onUploadSuccess cancels this task's future and schedules a new ReportTask,
                    // so the next batch starts again with retryCount 0.
                    getInstance().onUploadSuccess();
                } else {
                    retryCount++;
                    log("上报失败，重试次数：" + retryCount);
                    // With MAX_TIMES 15 and a 2-second delay between runs, a string of failures
                    // ends at the 15th attempt, about 30 seconds plus request time.
                    if (retryCount >= MAX_TIMES) {
                        log("上报失败，重试大于了要求次数：" + MAX_TIMES);
                        finished = true;
                        getInstance().onUploadFailed();
                    }
                }
            } catch (Exception e) {
                log("轮询程序异常：" + e.getMessage());
            }
            log("等待下一次轮询");
        }

    }

    /**
     * 携带上报参数的请求类
     */
    class ParamsRequest extends StringRequest {
        /**
         * 参数
         */
        private HashMap<String, String> params;

        /**
         * 构造函数
         * 
         * @param method method
         * @param url url
         * @param params params
         * @param listener listener
         * @param errorListener errorListener
         */
        public ParamsRequest(int method, String url, HashMap<String, String> params,
                Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // Volley reads the form body through getParams, so the map given here becomes the POST
            // body; the policy set below allows a single 10-second attempt with no retries and
            // backoff multiplier 1.
            super(method, url, listener, errorListener);
            this.params = params;
            // 不重试，超时10秒
            setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1f));
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // A null map falls back to the default of Volley's Request, which sends no form
            // parameters.
            if (params != null) {
                return params;
            }
            return super.getParams();
        }
    }

    /**
     * 刷新数据到DB的任务
     */
    private class FlushTask implements Runnable {
        /**
         * Runs on the executor given to init. It writes a snapshot but leaves cache and
         * pendingList as they are, so flushCache later writes the same beans again through
         * insertOrReplaceBeans.
         */
        @Override
        public void run() {
            if (isInitialized()) {
                log("将缓存写入本地DB size: " + cache.size());
                // With accumulation on, cache holds one merged bean per event, label and day, so
                // those are written; otherwise each event is its own bean, taken from pendingList.
                if (isAccumulated()) {
                    if (cache != null && !cache.isEmpty()) {
                        dbHelper.insertOrReplaceBeans(cache.values());
                    }
                } else {
                    if (pendingList != null && !pendingList.isEmpty()) {
                        // Copies the CopyOnWriteArrayList so the DB call gets a fixed list while
                        // events may still be added.
                        List<StatisticsBean> beans = new ArrayList<StatisticsBean>(pendingList);
                        dbHelper.insertOrReplaceBeans(beans);
                    }
                }
            }
        }
    }

    /**
     * 构建上报请求的公共参数
     * 
     * @return bean 上报请求，出错时为null
     */
    private RqStatisBean buildRequestBean() {
        // Fills the device and app fields sent with every batch; doUpload adds uuid, appVer and
        // data afterwards. The result is null only if the channel lookup throws; a later exception
        // returns the bean filled up to that point.
        RqStatisBean bean = null;
        try {
            String channel = UserAppHelper.getAppChannelStatic();// 获取CHANNEL
            bean = new RqStatisBean();

            bean.setAdId(BaseActivityHelper.getAdzConfigAppId());
            bean.setOriChnl(UserAppHelper.getUmengChannel());
            bean.setAppId(this.getAppId());
            bean.setPkg(UserAppHelper.curApp().getPackageName());
            bean.setChnl(channel);
            bean.setDevType("1");
            bean.setOsVer(String.valueOf(Build.VERSION.SDK_INT));

            bean.setDeviceId(DevicesUtils.getDeviceId(false));
            bean.setAdrid(DevicesUtils.getAdrid());
            bean.setImei(DevicesUtils.getImei());
            bean.setImsi(DevicesUtils.getImsi());
            bean.setDevsn(DevicesUtils.getDevsn());
            bean.setMac(DevicesUtils.getMac(null));
            String oaid = DevicesUtils.getOaid();
            // A missing OAID is sent as an empty string, so the field stays in the JSON instead of
            // being dropped as a null by Gson.
            if (oaid == null) {
                oaid = "";
            }
            bean.setOaid(oaid);
            bean.setAfid(SdkKeyUtil.getAfId(UserAppHelper.curApp()));
            bean.setFstTime(BaseActivityHelper.getFirstPlayTime(context));
            bean.setInstallVer(BaseActivityHelper.getInstallVersion(context));
            // proxy is 1 when the app type is SDK and 0 for any other type, the same split
            // getAppId uses to choose its key.
            if (AppType.SDK.name.equals(UserAppHelper.getAppType())) {
                bean.setProxy("1");
            } else {
                bean.setProxy("0");
            }
        } catch (Exception e) {
            log("构建requestBean出错，" + e.getMessage());
        }
        return bean;
    }

    /**
     * 传入参数，生成一条事件统计
     * 
     * @param eventId 事件ID
     * @param label 事件名称
     * @param date 事件日期
     * @return bean StatisticsBean
     */
    private StatisticsBean createStatisticsBean(String eventId, String label, String date) {
        // Every new event starts at status 1, the status loadPendingData queries for rows still to
        // send.
        int status = 1;
        StatisticsBean bean = new StatisticsBean();
        // The bean's own uuid is a fresh random id; the batch upid is assigned later in
        // loadPendingData.
        bean.setUuid(generateUpid());
        bean.setEvent(eventId);
        bean.setLabel(label);
        // The timestamp is stored in milliseconds, as the date repair in loadPendingData reads it.
        bean.setTstamp(System.currentTimeMillis());
        bean.setDate(date);
        bean.setStatus(status);
        // The version recorded at event time lets loadPendingData keep events of one version in a
        // batch.
        bean.setVer(getAppVersion(UserAppHelper.curApp()));
        return bean;
    }

    /**
     * 获取Gson
     * 
     * @return gson Gson
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 获取Volley的 RequestQueue，未设置时新建一个
     * 
     * @return requestQueue RequestQueue
     */
    private RequestQueue getRequestQueue() {
        // When init was given no queue, the first call creates a Volley queue and keeps it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * 解析结果
     */
    private String parseResult(String result) {
        // A null or non-JSON result throws inside the try and so yields "-1". Only "0" counts as
        // success in doUpload.
        try {
            // Example: a body with code 0 gives "0"; a body with code 2, or with no code field,
            // gives "-1".
            if (new org.json.JSONObject(result).optInt("code", -1) == 0) // 数据解析格式{"code":0,"msg":"","data":[]}
            {
                return "0";
            }
        } catch (Exception e) {
            log("同步程序异常，返回数据解析异常:" + e);
        }
        return "-1";
    }

    /**
     * 与服务器通信
     * 
     * @param bean 统计事件bean
     * @throws InterruptedException InterruptedException
     * @throws TimeoutException TimeoutException
     * @throws ExecutionException ExecutionException
     * @return 返回结果
     */
    private String uploadToServer(RqStatisBean bean) throws Exception {
        // Blocks the scheduler thread. The RequestFuture is both success and error listener, so a
        // Volley error comes out of get as ExecutionException and no answer within 10 seconds as
        // TimeoutException; doUpload handles both.
        log("开始上传到服务器");
        RequestFuture<String> future = RequestFuture.newFuture();
        ParamsRequest request = new EncryptedRequest(this, Request.Method.POST, buildUrl("/EventStatServ/report.do"),
                buildUploadParams(bean), future, future);
        request.setTag("StatisticsThread");
        getRequestQueue().add(request);
        String result = future.get(10L * 1000, TimeUnit.MILLISECONDS);
        log("服务器返回：" + result);
        return result;
    }

    /**
     * 加载待上传的数据
     * 
     * @return beans 待上传的StatisticsBean
     */
    private ArrayList<StatisticsBean> loadPendingData() {
        // 返回上次上传不成功的缓存并从缓存中删除它们
        if (failedCache != null && !failedCache.isEmpty() && failedCache.size() > 0) {
            // First source: groups left in memory by an earlier DB read. The group is removed
            // before it is sent, so a failed send leaves its rows only in the DB, to be read again
            // once failedCache is empty.
            String key = (String) failedCache.keySet().toArray()[0]; // [0]表示第一个key
            log("发现有上传不成功的缓存数据key：" + key);
            ArrayList<StatisticsBean> failedBeans = failedCache.get(key);
            failedCache.remove(key);
            log("发现有上传不成功的缓存数据条数：" + failedBeans.size());
            return failedBeans;
        }
        List<StatisticsBean> beans = new ArrayList<StatisticsBean>();
        // Second source: status-1 rows returned with a upid from an earlier attempt. They are
        // grouped by upid so each group is resent under the id it already had, one group per call,
        // the rest waiting in failedCache.
        List<StatisticsBean> asynBeansQuery = dbHelper.queryByStatusWithUpid(1);
        if (asynBeansQuery != null && !asynBeansQuery.isEmpty()) {
            log("查询本地DB上传不成功的数据条数：" + asynBeansQuery.size());
            if (failedCache == null) {
                failedCache = new HashMap<String, ArrayList<StatisticsBean>>();
            }

            // 将上传不成功的数据按upid分组放入缓存
            String upid = "";
            for (StatisticsBean bean : asynBeansQuery) {
                // upid holds the first row's id and selects the group returned; e.g. rows with ids
                // A, B, A give group A of two rows and B of one, A is returned and B waits for the
                // next call.
                if (TextUtils.isEmpty(upid)) {
                    upid = bean.getUpid();
                }
                if (failedCache.containsKey(bean.getUpid())) {
                    failedCache.get(bean.getUpid()).add(bean);
                } else {
                    ArrayList<StatisticsBean> group = new ArrayList<StatisticsBean>();
                    group.add(bean);
                    failedCache.put(bean.getUpid(), group);
                }
            }
            // 取出第一组进行上传
            beans = failedCache.remove(upid);
        } else {

            // 检测是否有上一版本没有上传的数据
            List<StatisticsBean> beansLastVersion = dbHelper.queryByStatusAndVer(1, 100, getAppVersion(UserAppHelper
                    .curApp()));
            // Third source: up to 100 status-1 rows from queryByStatusAndVer given the current
            // version; only rows matching the first row's version are kept, so this batch never
            // mixes versions.
            if (beansLastVersion != null && !beansLastVersion.isEmpty()) {
                log("发现上一版本有没有上传的数据(最大条数100)条数:" + beansLastVersion.size());
                String lastVer = "";
                for (StatisticsBean bean : beansLastVersion) {
                    if (TextUtils.isEmpty(lastVer)) {
                        lastVer = bean.getVer();
                        log("上一版本的版本号:" + lastVer);
                    }
                    if (bean.getVer().equals(lastVer)) {
                        beans.add(bean);
                    }
                }
            } else {
                // No rows from the version query: take up to 100 status-1 rows of any version.
                beans = dbHelper.queryByStatusWithLimit(1, 100);// 最多100条
                log("查询本地DB未上传的数据条数(最大条数100)：" + beans.size());
            }
            if (!beans.isEmpty()) {
                log("最终准备上报的数据条数(最大条数100)：" + beans.size());
                // One new upid for the whole batch; doUpload copies it into the request uuid.
                String upid = generateUpid();
                for (StatisticsBean bean : beans) {
                    bean.setUpid(upid);
                    String date = bean.getDate();
                    // A date that is not exactly eight digits is rebuilt from tstamp as yyyyMMdd
                    // in GMT+8, with the current time when tstamp is null; an empty date is left
                    // unchanged.
                    if (!TextUtils.isEmpty(date) && !date.matches("[0-9]{8}")) {
                        try {
                            Calendar stamp = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);// 指定为中国北京时间
                                                                                                               // (8+0区)
                            // 参照getTodayDate()逻辑
                            stamp.setTimeInMillis((bean.getTstamp() == null) ? System.currentTimeMillis() : bean
                                    .getTstamp());
                            int year = stamp.get(Calendar.YEAR);
                            int month = stamp.get(Calendar.MONTH) + 1;
                            int day = stamp.get(Calendar.DAY_OF_MONTH);
                            date = String.format(Locale.CHINA, "%d", year * 10000 + month * 100 + day);
                            // The bad value is reported through CrashReporter before it is
                            // replaced; any exception during the repair is swallowed and the old
                            // date is kept.
                            CrashReporter.reportCaughtException(new Throwable("处理-事件统计的日期格式从DB取出有误："
                                    + bean.getDate() + ",处理后" + date));
                            log("上报日期格式异常给BUGLY");
                            bean.setDate(date);
                        } catch (Exception e) {

                        }
                    }
                }
                // Writes the batch back so the stored rows carry the new upid and any repaired
                // date.
                dbHelper.insertOrReplaceBeans(beans);
            }
        }
        log("准备上传的数据条数：" + beans.size());
        // Returns the list itself when it is already an ArrayList, otherwise an ArrayList copy;
        // doUpload passes it to setData and deleteUploaded.
        if (beans instanceof ArrayList) {
            return (ArrayList<StatisticsBean>) beans;
        } else {
            ArrayList<StatisticsBean> result = new ArrayList<StatisticsBean>();
            result.addAll(beans);
            return result;
        }
    }

    /**
     * 事件-带事件名称
     * 
     * @param eventId 事件Id
     * @param label 事件名称
     * @param n 相同事件次数
     */
    public static void onEvent(String eventId, String label, int n) {
        // Before init sets ready, events are dropped, not queued.
        if (!isReady()) {
            return;
        }
        getInstance().log("触发事件统计onEvent  event_id(事件ID)/label(事件名称)/n(事件次数)：" + eventId + "/" + label + "/" + n);
        // Counted events carry a duration of 0, so merging them leaves du unchanged.
        recordEvent(eventId, label, n, 0);
    }

    /**
     * 事件时长-带事件名称
     * 
     * @param eventId 事件ID
     * @param label 事件名称
     * @param times 统计次数
     * @param du 事件时长
     */
    public static void onEventDuration(String eventId, String label, int times, long du) {
        if (!isReady()) {
            return;
        }
        getInstance().log("触发时长统计onEventDuration" + "  event_id(事件ID)/label(事件名称)/times(次数)/ms(时长)："
                + eventId + "/" + label + "/" + times + "/" + du);
        // times and du are both added to any bean already cached under the same key.
        recordEvent(eventId, label, times, du);
    }

    /**
     * 将事件插入到缓存
     * 
     * @param key key
     * @param bean bean
     */
    private void putCache(String key, StatisticsBean bean) {
        // Both collections are created lazily and receive the same bean object, so a later merge
        // in recordEvent also changes the entry held in pendingList.
        if (cache == null) {
            cache = new ConcurrentHashMap<String, StatisticsBean>();
        }
        if (pendingList == null) {
            pendingList = new CopyOnWriteArrayList<StatisticsBean>();
        }
        cache.put(key, bean);
        pendingList.add(bean);
    }

    /**
     * 是否初始化完成
     * 
     * @return 是否初始化完成
     */
    private boolean isInitialized() {
        // Only checks that initDb has assigned dbHelper; when it has not, running is cleared as
        // well.
        if (null == dbHelper) {
            running = false;
            return false;
        }
        return true;
    }

    /**
     * 事件日期
     * 
     * @return date
     */
    private String getTodayDate() {
        // The day is taken in GMT+8 whatever the device time zone, so events are grouped by that
        // calendar day.
        Calendar stamp = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);// 指定为中国北京时间
                                                                                           // (8+0区)
        String date; // yyyyMMdd
        int year = stamp.get(Calendar.YEAR);
        int month = stamp.get(Calendar.MONTH) + 1;
        int day = stamp.get(Calendar.DAY_OF_MONTH);
        // year*10000 + month*100 + day packs yyyyMMdd into one number; month 3 and day 7 add 307,
        // and any four-digit year gives eight digits.
        date = String.format(Locale.CHINA, "%d", year * 10000 + month * 100 + day);
        // Any other length means a year outside 1000 to 9999; the fallback then pads month and day
        // to two digits each.
        if (date.length() == 8) {
            return date;
        } else {
            try {
                CrashReporter.reportCaughtException(new Throwable("事件统计的日期格式转换有误超过了8位：" + date));
                log("上报日期格式异常给BUGLY");
            } catch (Exception e) {
            }
            date = String.format(Locale.CHINA, "%d%02d%02d", year, month, day);
            return date;
        }
    }

    /**
     * 初始化完成
     * 
     * @param context 上下文
     */
    private void ensureInitialized(Context context) {
        // Opens the DB only when no dbHelper exists yet.
        if (!isInitialized()) {
            initDb(context);
        }
    }

    /**
     * 打包上报参数
     * 
     * @param jsonStr jsonStr
     * @param version version
     * @param identifier version的key
     * @return params
     */
    private HashMap<String, String> buildParams(String jsonStr, String version, String identifier) throws Exception {
        // The POST body has three fields: the version under the given key, the JSON passed through
        // RequestSigner.encodeData, and a signature computed over the same JSON.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(identifier, version);
        params.put("ENCODE_DATA", RequestSigner.encodeData(jsonStr));
        String sign = RequestSigner.sign(jsonStr);
        params.put("sign", sign);
        return params;
    }

    /**
     * 获取应用id
     * 
     * @return 应用id
     */
    private String getAppId() {
        // Cached once non-empty; an empty result is looked up again on the next call, and
        // schedulePolling refuses to start while it stays empty.
        if (TextUtils.isEmpty(appId)) {
            if (AppType.SDK.name.equals(UserAppHelper.getAppType())) {
                appId = SdkKeyUtil.getSdkKey(UserAppHelper.curApp());
            } else {
                appId = UserAppHelper.getUmengAppKey();
            }
        }
        return appId;
    }

    /**
     * 记录事件
     * 
     * @param eventId eventId
     * @param label label
     * @param times times
     * @param du du
     */
    private static void recordEvent(String eventId, String label, int times, long du) {
        // The date is taken at record time, so one event counted before and after midnight in
        // GMT+8 lands in two beans.
        String date = getInstance().getTodayDate();
        String key;
        if (isAccumulated()) {// 当天累加
            // The key joins eventId, label and date; string concatenation turns a null label into
            // the text null, e.g. id e with no label gives e, then null, then the date.
            key = eventId + label + date;
        } else {// 关闭: a fresh key per event (UserAppHelper.getUUID is the fixed device id)
            // Random keys mean getCached never finds a match, so every call creates its own bean.
            key = getInstance().generateUpid();
        }
        // The instance lock is the one flushCache takes for its snapshot, so a merge cannot
        // interleave with copying and clearing the collections.
        synchronized (getInstance()) {
            StatisticsBean bean = getInstance().getCached(key);
            if (bean != null) {
                // Merging adds counts and durations, e.g. cached times 3 plus an incoming 2 gives
                // 5; a null stored value counts as absent.
                bean.setTimes(bean.getTimes() != null ? (times + bean.getTimes()) : times);
                bean.setDu(bean.getDu() != null ? (du + bean.getDu()) : du);
            } else {
                bean = getInstance().createStatisticsBean(eventId, label, date);
                bean.setTimes(times);
                bean.setDu(du);
                getInstance().putCache(key, bean);
            }
        }
        // DB work waits until a ReportTask run has set running; until then events stay in memory
        // and reach the DB through flushCache on the first poll.
        if (getInstance().running) {
            // 初始化数据库
            getInstance().ensureInitialized(UserAppHelper.curApp());
            getInstance().onClickThreshold();
        }
    }

    /**
     * 初始化数据库
     * 
     * @param context 上下文
     */
    private void initDb(Context context) {
        // The helper is built with a null second argument and then set up with a new StatisticsDao
        // on the writable database; an exception from opening or setup is swallowed.
        dbHelper = new StatisticsDbHelper(context, null);
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            dbHelper.setup(database, new StatisticsDao());
        } catch (Exception e) {

        }
    }

    /**
     * build url
     * 
     * @param path path
     * @return String
     */
    private String buildUrl(String path) {
        // Both branches return the same oldevent base URL from NetConfigHelper plus the path;
        // debugMode only adds a log line.
        if (debugMode) {
            log("地址：http://192.168.10.9:8080");
            return NetConfigHelper.getInstance().getUrl("oldevent") + path;
        }
        return NetConfigHelper.getInstance().getUrl("oldevent") + path;
    }

    /**
     * 初始化StatisticsAgent
     * 
     * @param context 应用上下文
     * @param requestQueue Volley request queue
     * @param executor 任务执行线程池
     * @return initialized instance
     */
    public static StatisticsAgent init(Context context, RequestQueue requestQueue, ExecutorService executor) {
        // Stores context, queue and executor on the singleton and opens the DB; polling does not
        // start until onAppStart. A null queue is replaced lazily by getRequestQueue.
        instance = getInstance();
        instance.context = context;
        instance.requestQueue = requestQueue;
        instance.executor = executor;
        instance.initDb(context);
        instance.log("初始化完成");
        ready = true;
        return instance;
    }

    /**
     * 获取不序列化tstamp字段的Gson
     * 
     * @return exclusionGson Gson
     */
    private Gson getExclusionGson() {
        if (exclusionGson == null) {
            // Skips any field named tstamp in every serialized class, including the nested
            // StatisticsBean list, so merged beans go out without the time of their first event.
            ExclusionStrategy strategy = new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes attributes) {
                    if (attributes.getName().equals("tstamp")) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            };
            exclusionGson = new GsonBuilder().setExclusionStrategies(strategy).create();
        }
        return exclusionGson;
    }

    /**
     * 获取缓存
     * 
     * @param key 缓存中的Key
     * @return 存在返回StatisticsBean，保存当前事件的统计的所有数据实体
     */
    private StatisticsBean getCached(String key) {
        // A null cache is created here and the lookup reports a miss.
        if (cache == null) {
            cache = new ConcurrentHashMap<String, StatisticsBean>();
            return null;
        }
        return cache.get(key);
    }

    /**
     * 获取StatisticsAgent
     * 
     * @return instance
     */
    public static StatisticsAgent getInstance() {

        // Double-checked locking on the class; the volatile field makes the constructed instance
        // visible to other threads.
        if (instance == null) {
            synchronized (StatisticsAgent.class) {
                if (instance == null) {
                    instance = new StatisticsAgent();
                }
            }
        }
        return instance;
    }

    /**
     * 将缓存数据写入DB
     * 
     * @param isCleanCache 是否清理缓存
     */
    private void flushCache(boolean isCleanCache) {
        // Does nothing when cache is empty, and then reportCount is not reset either.
        if (cache != null && !cache.isEmpty()) {
            log("将缓存写入到本地DB cache size:" + cache.size());
            Map<String, StatisticsBean> map = new HashMap<String, StatisticsBean>();
            List<StatisticsBean> beans;
            // The snapshot is taken under the same lock recordEvent uses; pendingList is always
            // cleared, but cache only when isCleanCache is true, which doUpload passes when a
            // network is present.
            synchronized (this) {
                map.putAll(cache);
                beans = new ArrayList<StatisticsBean>(pendingList);
                // While offline the cache is kept, so later events merge into the same beans and
                // the next flush writes them again with insertOrReplaceBeans.
                if (isCleanCache) {
                    cache.clear();
                    log("网络可连接，清理缓存");
                }
                pendingList.clear();
            }

            // The DB write runs outside the lock; isAccumulated is read again here and decides
            // which of the two snapshots is written.
            if (isAccumulated()) {
                dbHelper.insertOrReplaceBeans(map.values());
            } else {
                dbHelper.insertOrReplaceBeans(beans);
            }

            reportCount = 0;
        }
    }

    /**
     * schedulePolling
     * 
     * @param sleep sleep
     * @param interval interval
     */
    private void schedulePolling(long sleep, long interval) {
        // Without an app id no polling is scheduled; events still collect in memory.
        if (TextUtils.isEmpty(getAppId())) {
            return;
        }
        // One scheduler thread for the agent's lifetime; each call adds a new ReportTask, and only
        // the latest future is kept in scheduledTask.
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1, new NamedThreadFactory("StatisticsThreadPool"));
        }
        ReportTask task = new ReportTask();
        // The first run starts after sleep ms and each later one interval ms after the previous
        // run ends, so runs on this thread never overlap.
        scheduledTask = scheduler.scheduleWithFixedDelay(task, sleep, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * 本地开关：是否累加时长(默认取值为1)
     * 
     * @return 是否累加时长
     */
    public static boolean isAccumulated() {
        // The local value defaults to 1, so accumulation is on unless it is set to 0; only then is
        // the online value read and parsed with default 0.
        if (AppConfig2.getInt("isAccumulatedDuration", 1) != 0) {
            return true;
        }
        // 在线获取(默认值0)
        String param = BaseActivityHelper.getOnlineConfigParams("isAccumulatedDuration");
        if (PriceFormatter.parseInt(param, 0) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 构建上报参数
     * 
     * @param requestBean 请求的bean（带着data）
     * @return 上报参数
     * @throws Exception 异常
     */
    private HashMap<String, String> buildUploadParams(RqStatisBean requestBean) throws Exception {
        String json;
        // With accumulation on, getExclusionGson leaves tstamp out of the JSON; otherwise plain
        // Gson sends every field.
        if (isAccumulated()) {
            json = getExclusionGson().toJson(requestBean, RqStatisBean.class);
        } else {
            json = getGson().toJson(requestBean, RqStatisBean.class);
        }
        log("入参json：" + json);
        // Protocol version 3.2 is sent under the key statVer.
        return buildParams(json, "3.2", APP_VER);
    }

    /**
     * 开始上报数据
     * 
     * @return 1:没有要同步的数据或者上报成功; -1:上报失败
     */
    private int doUpload() {
        /*
         * 先将缓存写入DB，有网络时清理缓存并上传，没有网络时返回失败
         */

        boolean isFlushCache = hasNetwork();
        // The flush always happens, so events are on disk before any upload; the network check
        // only decides whether the cache is cleared.
        flushCache(isFlushCache);

        if (isFlushCache) { // 网络可用
            ArrayList<StatisticsBean> uploadBeans = loadPendingData();
            // Nothing pending counts as success and ends the task's current series of attempts.
            if (uploadBeans == null || uploadBeans.isEmpty()) {
                log("没有要同步的数据");
                return 1;
            }
            RqStatisBean requestBean = buildRequestBean();
            // A null request bean is also reported as 1, so its rows stay in the DB and are tried
            // again only after the next scheduled poll.
            if (null == requestBean) {
                return 1;
            }
            // The request uuid is the batch upid, so a stored group that is resent carries the
            // same id.
            requestBean.setUuid(uploadBeans.get(0).getUpid());
            // appVer comes from the first bean, falling back to the current version when that bean
            // has none.
            if (TextUtils.isEmpty(uploadBeans.get(0).getVer())) {
                requestBean.setAppVer(getAppVersion(UserAppHelper.curApp())); // 统计上版本
            } else {
                requestBean.setAppVer(uploadBeans.get(0).getVer()); // 统计上版本
            }
            requestBean.setData(uploadBeans);// 打包数据
            try {
                String result = uploadToServer(requestBean);
                // Rows are deleted only after code 0; any other answer or exception returns -1 and
                // leaves them for a later attempt.
                if ("0".equals(parseResult(result))) {
                    log("上传服务器成功");
                    LogUtil.finish(LogUtil.key);
                    deleteUploaded(uploadBeans); // 删除已同步的统计上报数据
                    log("删除已同步的本地数据");
                } else {
                    log("同步失败");
                    return -1;
                }
            } catch (InterruptedException e) {
                log("同步失败，InterruptedException:" + e.getMessage());
                // Restores the interrupt flag cleared when future.get threw.
                Thread.currentThread().interrupt();
                return -1;
            } catch (ExecutionException e) {
                log("同步失败，ExecutionException:" + e.getMessage());
                return -1;
            } catch (TimeoutException e) {
                log("同步失败 TimeoutException:" + e.getMessage());
                return -1;
            } catch (Exception e) {
                log("同步程序异常，err:" + e);
                return -1;
            }

        } else { // 网络不可用
            log("没有网络");
            return -1;
        }

        return 1;
    }

    /**
     * 获取轮询间隔时间
     * 
     * @return 轮询间隔时间
     */
    private long getPollInterval() {
        // eventfreq_s is in seconds, e.g. 30 gives 30000 ms; an empty or non-numeric value falls
        // back to 60000 ms.
        String freq = OnlineParams.getParam("eventfreq_s");

        int f = 0;
        if (TextUtils.isEmpty(freq)) {
            return 60 * 1000; // 默认：60秒
        }
        log("获取在线参数的轮询时间(秒)：" + freq);
        try {
            f = Integer.valueOf(freq);
        } catch (Exception e) {
            log("在线参数转换失败：" + freq);
            return 60 * 1000;
        }
        // Multiplying by 1000L makes this long arithmetic, so large second counts do not overflow
        // int.
        return f * 1000L;
    }

    /**
     * 缓存数据量到了阙值后进行更新
     */
    private void onClickThreshold() {
        // The test is greater than THRESHOLD, so the 11th event since the last reset submits the
        // single reused FlushTask to the init executor and sets the count back to 0.
        reportCount++;
        if (reportCount > THRESHOLD) {
            log("点击次数超过阈值" + THRESHOLD);
            if (flushTask == null) {
                flushTask = new FlushTask();
            }
            executor.execute(flushTask);
            reportCount = 0;
        }
    }

    /**
     * 当应用退到后台
     */
    public void onAppBackground() {
        // Ignored before init.
        if (!isReady()) {
            return;
        }

        reportNow();
    }

    /**
     * 上报失败
     */
    synchronized void onUploadFailed() {

        // cancel(false) lets a run in progress finish; the new task starts after 60 seconds and
        // then retries every 2 seconds with a fresh count.
        log("失败了15次后，延迟：" + 60 * 1000 + "再次轮询");
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }

        // 失败后，则延时60秒再进行上传
        schedulePolling(60 * 1000, 2 * 1000);
    }

    /**
     * 上报成功
     */
    synchronized void onUploadSuccess() {
        // The next batch is tried after the poll interval, then every 2 seconds until it succeeds
        // or fails 15 times.
        long interval = getPollInterval();
        log("成功后延迟：" + interval + "再次轮询");
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }

        // 按照获取到的频率进行
        schedulePolling(interval, 2 * 1000);
    }

    /**
     * 应用启动，轮询
     * 
     * @param context Activity Context
     */
    public void onAppStart(Context context) {
        
        // Starts polling with no initial delay and 2 seconds between runs; unlike reportNow it
        // does not cancel a task already scheduled.
        LogUtil.start(LogUtil.key);
        log("开始启动上报");

        schedulePolling(0L, 2 * 1000);
    }

    /**
     * 立即上报一次缓存中的事件
     */
    synchronized void reportNow() {
        log("应用切到后台立即上报一次");
        // Replaces any waiting schedule with an immediate run, so going to the background skips
        // the rest of the poll delay.
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }

        // 立即进行一次上报
        schedulePolling(0L, 2 * 1000);
    }

    /**
     * 日志输出
     * 
     * @param message 日志内容
     */
    private void log(String message) {
        UserAppHelper.LogD(TAG, message);
    }

    /**
     * 是否有网
     * 
     * @return hasNetwork
     */
    private static boolean hasNetwork() {
        return NetChecker.isNetworkAvailable(UserAppHelper.curApp());
    }

    /**
     * 从DB中删除已经上传到服务器的数据
     * 
     * @param uploadBeans 事件列表
     */
    private void deleteUploaded(List<StatisticsBean> uploadBeans) {
        // Removes only the beans of the sent batch; events recorded during the upload stay
        // pending.
        dbHelper.deleteBeans(uploadBeans);
    }

    /**
     * 是否完成init
     * 
     * @return true:完成
     * @return false:未完成
     */
    private static boolean isReady() {
        return ready;
    }

    /**
     * 事件-带事件名称
     * 
     * @param event_id 事件Id
     * @param label 事件名称
     */
    public static void onEventLabel(String event_id, String label) {
        // Counts one occurrence with no duration.
        onEvent(event_id, label, 1);
    }

    /**
     * 事件时长-带事件名称
     * 
     * @param event_id 事件ID
     * @param label 事件名称
     * @param ms 事件时长
     */
    public static void onEventDurationLabel(String event_id, String label, long ms) {
        // One occurrence carrying the given duration in ms.
        onEventDuration(event_id, label, 1, ms);
    }

    /**
     * 事件-不带事件名称
     * 
     * @param event_id event
     */
    public static void onEventId(String event_id) {
        // Null label; in accumulated mode the cache key then contains the text null.
        onEventLabel(event_id, (String) null);
    }

    /**
     * 事件-不带事件名称，带次数
     * 
     * @param event_id event
     * @param n n
     */
    public static void onEventCount(String event_id, int n) {
        onEvent(event_id, null, n);
    }

    /**
     * 事件时长-不带事件名称
     * 
     * @param event_id event
     * @param ms ms
     */
    public static void onEventDurationById(String event_id, long ms) {
        onEventDurationLabel(event_id, null, ms);
    }

    /**
     * 生成UPID
     * 
     * @return upid
     */
    private String generateUpid() {

        // A random UUID with hyphens removed, used both as a bean uuid and as a batch upid.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        return uuid;
    }

    /**
     * 获取应用版本名
     * 
     * @param context 应用上下文
     * @return 版本
     */
    public String getAppVersion(Context context) {
        // Version name from UserAppHelper; stored on each bean and compared in loadPendingData to
        // keep batches to one version.
        return UserAppHelper.getVersionName(context);
    }

}
