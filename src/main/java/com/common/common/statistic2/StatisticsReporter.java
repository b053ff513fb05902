/*
 * Collects app events in memory and later uploads them in batches to a reporting server, using a
 * local database as the queue in between. A caller must run init before anything else; until then
 * onEvent and the app start and background hooks do nothing. Events are cached by uuid and written
 * to the database once the first poll has run. Each start or background signal cancels the current
 * poll and schedules a ReportTask on one scheduler thread. The task flushes the cache, picks a
 * batch of at most 100 rows, posts it encrypted and signed through Volley, and deletes the rows
 * when the server answers code 0. After a success the next round waits for the online poll
 * interval; after 15 failed attempts it waits 60 seconds.
 */
package com.common.common.statistic2;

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
import com.common.common.UserAppHelper;
import com.common.common.net.NetConfigHelper;
import com.common.common.net.NetworkUtils;
import com.common.common.utils.AppInstallUtil;
import com.common.common.utils.AppLaunchManager;
import com.common.common.utils.ChannelManager;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LogUtil;
import com.common.common.utils.NamedThreadFactory;
import com.common.common.utils.RequestSigner;
import com.common.common.utils.SdkKeyUtil;
import app.onlineconfig.OnlineParams;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class StatisticsReporter {

    /**
     * Volatile so double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile StatisticsReporter instance;
    /**
     * Stays false until a ReportTask run finds a database, and isDbReady sets it back to false
     * when none exists. While it is false, onEvent only buffers events in memory.
     */
    private boolean uploadStarted = false;
    /**
     * Set only by init and read through isEnabled; this is the single switch that turns event
     * capture and polling on.
     */
    private static boolean initialized = false;

    private StatisticsReporter() {
    }

    private ExecutorService executor;

    private StatisticsDbHelper2 dbHelper;
    private ScheduledExecutorService scheduler;

    /**
     * 延迟任务取消类
     */
    private ScheduledFuture<?> scheduledTask;

    /**
     * 缓存
     */
    private LinkedHashMap<String, StatisticsBean2> cache;

    /**
     * Pending rows read from the database, grouped by upload id in read order; getPendingData
     * hands out one group per poll.
     */
    private LinkedHashMap<String, ArrayList<StatisticsBean2>> failedUploadCache;

    private CacheWriteTask cacheWriter;

    private Gson gson;

    /**
     * 累计的点击次数
     */
    private int clickCount;

    /**
     * Cache flush 阈值
     */
    private final static int CLICK_NUM = 1;

    /**
     * 获取实例
     * @return StatisticsReporter
     */
    public static StatisticsReporter getInstance() {
        if (instance == null) {
            synchronized (StatisticsReporter.class) {
                if (instance == null) {
                    instance = new StatisticsReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化程序
     * @param applicationContext 上下文
     * @param queue 请求队列
     * @param exc 线程池
     * @return StatisticsReporter
     */
    public static StatisticsReporter init(Context applicationContext, RequestQueue queue, ExecutorService exc) {
        // Stores the context, queue and executor on the singleton and opens the database, but
        // starts no polling; onAppStart, onAppBackground or reportNow must do that.
        getInstance().context = applicationContext;
        getInstance().requestQueue = queue;
        getInstance().executor = exc;
        getInstance().initDb(applicationContext);
        getInstance().log("初始化完成");
        initialized = true;
        return getInstance();
    }

    /**
     * This check has a side effect: with no helper it also clears uploadStarted, so onEvent stops
     * scheduling flushes.
     */
    private boolean isDbReady() {
        if (dbHelper == null) {
            uploadStarted = false;
            return false;
        }
        return true;
    }

    /**
     * dbHelper is assigned before the try, so even if opening or initializing throws and is
     * swallowed, isDbReady still reports true.
     */
    private void initDb(Context context) {
        dbHelper = new StatisticsDbHelper2(context, null);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.initialize(db, new StatisticsDao2());
        } catch (Exception e) {
            // 数据库初始化异常时忽略
        }
    }

    /**
     * 触发事件，将事件进行统计上报。
     * @param event 事件ID
     * @param label 事件名称
     */
    public static synchronized void onEvent(String event, String label) {
        if (!isEnabled()) {
            return;
        }
        getInstance().log("触发事件统计onEvent  event_id(事件ID)/label(事件名称)：" + event + "/" + label);
        String date = getInstance().currentDate();
        StatisticsBean2 bean = getInstance().createBean(event, label, date);
        // Keyed by the bean's own uuid, so two events in the same millisecond both stay.
        getInstance().cacheBean(bean.getUuid(), bean);
        // Before the first poll the event waits in memory, and the next uploadData moves it to the
        // database through flushCache.
        if (getInstance().uploadStarted) {
            getInstance().ensureInitialized(com.common.common.UserAppHelper.curApp());
            getInstance().countClickAndFlush();
        }
    }

    /**
     * 将缓存刷新到DB
     */
    private void countClickAndFlush() {
        // Because CLICK_NUM is 1, every event schedules a flush: clickCount goes from 0 to 1,
        // reaches the threshold, and is reset to 0.
        if (++clickCount >= CLICK_NUM) {
            log("点击次数超过阈值" + CLICK_NUM);
            if (this.cacheWriter == null) {
                // 初始化刷新缓存任务
                this.cacheWriter = new CacheWriteTask();
            }
            // Runs on the executor passed to init, so the database write stays off the caller's
            // thread; one writer instance is reused.
            executor.execute(this.cacheWriter);
            // 将记录器清零
            clickCount = 0;
        }
    }

    /**
     * 刷新缓存内部类
     */
    private class CacheWriteTask implements Runnable {
        @Override
        public void run() {
            // Insert and clear happen under the cache lock, and cacheBean takes the same lock, so
            // no event can arrive between the write and the clear and be lost.
            if (isDbReady() && cache != null && !cache.isEmpty()) {
                log("将缓存写入本地DB size: " + cache.size());
                synchronized (cache) {
                    dbHelper.insertOrReplaceAll(cache.values());
                    cache.clear();
                }
            }
        }
    }

    /**
     * 轮询到时任务
     */
    private class ReportTask extends TimerTask {

        /**
         * Counts failures for this task only; schedulePolling always creates a new task, so the
         * count restarts at zero.
         */
        int failCount = 0;

        /**
         * Once set, later runs of this task return at once while the replacement task scheduled
         * below takes over.
         */
        boolean finished = false;

        @Override
        public void run() {
            log("子线程轮询开始");
            if (this.finished) {
                log("子线程已结束");
                return;
            }
            if (!isDbReady()) {
                log("没有初始化");
                return;
            }
            uploadStarted = true;
            try {
                int s = uploadData();
                // A result of 1 means the batch was accepted, there was nothing to send, or no
                // request bean could be built; all three count as success.
                if (s == 1) {
                    log("数据上报成功");
                    // 成功后按轮询时间重新安排上报
                    this.finished = true;
                    getInstance().scheduleAfterSuccess();
                } else {
                    this.failCount++;
                    log("上报失败，重试次数：" + this.failCount);
                    // With the 2000 ms period this allows 15 attempts, roughly 30 seconds plus up
                    // to 10 seconds of network wait per attempt.
                    if (this.failCount >= 15L) {
                        log("上报失败，重试大于了要求次数：15");
                        this.finished = true;
                        getInstance().onUploadGaveUp();
                    }
                }
            } catch (Exception e) {
                log("轮询程序异常：" + e.getMessage());
            }
            log("等待下一次轮询");
        }

    }

    /**
     * 上报成功后，延迟轮询时间后再上报
     */
    synchronized void scheduleAfterSuccess() {
        // The delay defaults to 60000 ms; the 2000 ms period only sets the retry pace if the next
        // upload fails. cancel(false) stops the task that is running this code from being
        // scheduled again without interrupting its current run.
        long delay = getPollInterval();
        log("成功后延迟：" + delay + "再次轮询");
        Future<?> sf = this.scheduledTask;
        if (sf != null) {
            // 取消原来的任务
            sf.cancel(false);
        }
        long page = 2000L;
        schedulePolling(delay, page);
    }

    /**
     * 应用切换后台触发上报
     */
    public void onAppBackground() {
        if (!isEnabled()) {
            return;
        }
        reportNow();
    }

    /**
     * 应用启动，开始轮询
     */
    public void onAppStart() {
        if (!isEnabled()) {
            return;
        }
        reportNow();
    }

    /**
     * 立即轮询一次
     */
    synchronized void reportNow() {
        // Delay 0 starts a poll at once. The old future is cancelled first so only one polling
        // chain runs; being synchronized keeps two calls from racing on scheduledTask.
        log("应用切换后台立即上报一次");
        Future<?> sf = this.scheduledTask;
        if (sf != null) {
            // 取消原来的任务
            sf.cancel(false);
        }
        long delay = 0;
        long page = 2000L;
        schedulePolling(delay, page);
    }

    /**
     * 放弃尝试次数后触发
     */
    synchronized void onUploadGaveUp() {
        // Waits one minute before starting a fresh chain that again gets up to 15 attempts.
        long delay = 60 * 1000;
        log("失败了15次后，延迟：" + delay + "再次轮询");
        Future<?> sf = this.scheduledTask;
        if (sf != null) {
            // 取消原来的任务
            sf.cancel(false);
        }
        long page = 2000L;
        schedulePolling(delay, page);
    }

    /**
     * 生成UUID上报用
     * @return UUID
     */
    private String generateUuid() {
        // A random UUID with its dashes removed, which leaves 32 hex characters.
        String str = UUID.randomUUID().toString();
        str = str.replaceAll("-", "");
        return str;
    }

    /**
     * 获取当前的日期yyyyMMdd
     * @return yyyyMMdd
     */
    private String currentDate() {
        // The date is always taken in GMT+8, whatever the device's time zone.
        Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
        int year = cl.get(Calendar.YEAR);
        int month = cl.get(Calendar.MONTH) + 1;
        int day = cl.get(Calendar.DAY_OF_MONTH);
        // For any four-digit year, year*10000 + month*100 + day has exactly eight digits; the
        // zero-padded format below only runs for years outside 1000 to 9999.
        String date = (year * 10000 + month * 100 + day) + "";
        if (date.length() == 8) {
            return date;
        }
        return String.format(Locale.CHINA, "%d%02d%02d", year, month, day);
    }

    /**
     * 创建bean
     * @param event        事件ID
     * @param label        事件名称
     */
    private StatisticsBean2 createBean(String event, String label, String dateStr) {
        // Status 1 marks the event as pending. upid is left null until getPendingData batches it;
        // times and du are never set here.
        StatisticsBean2 bean = new StatisticsBean2();
        bean.setUuid(generateUuid());
        bean.setEvent(event);
        bean.setLabel(label);
        bean.setTstamp(System.currentTimeMillis());
        bean.setDate(dateStr);
        bean.setStatus(1);
        bean.setVer(getAppVersion(UserAppHelper.curApp()));
        return bean;
    }

    /**
     * 放入缓存
     * @param key  key
     * @param bean bean
     */
    private void cacheBean(String key, StatisticsBean2 bean) {
        if (this.cache == null) {
            // 初始化缓存器
            this.cache = new LinkedHashMap<>();
        }
        synchronized (this.cache) {
            cache.put(key, bean);
        }
    }

    /**
     * 同步到服务器
     * @param bean bean
     * @return 服务器返回
     */
    private String postReport(RqStatisBean2 bean) throws Exception {
        log("开始上传到服务器");
        // The future is both success and error listener. get blocks the polling thread for up to
        // 10 s; Volley errors arrive as ExecutionException and the wait limit as TimeoutException,
        // both caught in uploadData.
        RequestFuture<String> future = RequestFuture.newFuture();
        ParamRequest request = new ParamRequest(Request.Method.POST,
                buildUrl("/EventStatSeqRTServ/report.do"),
                buildParams(bean), future, future);
        request.setTag("Statistics2Thread");
        getRequestQueue().add(request);
        String response = future.get(10000, TimeUnit.MILLISECONDS);
        log("服务器返回：" + response);
        return response;
    }

    /**
     * 轮询查找本地DB未上传的数据
     * @return List
     */
    private ArrayList<StatisticsBean2> getPendingData() {
        // Chooses a batch in this order: a group still held in failedUploadCache; otherwise
        // pending rows that already carry an upload id, grouped by that id; otherwise up to 100
        // pending rows of another app version; otherwise up to 100 ordinary pending rows. The last
        // two cases get a fresh upload id written back to the database, so a later retry finds
        // them again under the same id.
        List<StatisticsBean2> data = new ArrayList<>();
        String upid = "";
        if (this.failedUploadCache != null
                && !this.failedUploadCache.isEmpty()
                && this.failedUploadCache.size() > 0) {
            // The map keeps insertion order, so the first key is the oldest group. The group is
            // removed before upload; if the upload fails, its rows remain in the database with
            // their id.
            upid = (String) this.failedUploadCache.keySet().toArray()[0];
            log("发现有上传不成功的缓存数据key：" + upid);
            ArrayList<StatisticsBean2> cachedData = this.failedUploadCache.get(upid);
            this.failedUploadCache.remove(upid);
            log("发现有上传不成功的缓存数据条数：" + cachedData.size());
            return cachedData;
        } else {
            List<StatisticsBean2> uploadFailedData = dbHelper.queryByStatusWithUpid(1);

            if (uploadFailedData != null && !uploadFailedData.isEmpty()) {
                log("查询本地DB上传不成功的数据条数：" + uploadFailedData.size());
                if (this.failedUploadCache == null) {
                    this.failedUploadCache = new LinkedHashMap<>();
                }
                for (StatisticsBean2 bean : uploadFailedData) {
                    if (TextUtils.isEmpty(upid)) {
                        upid = bean.getUpid();
                    }
                    if (this.failedUploadCache.containsKey(bean.getUpid())) {
                        this.failedUploadCache.get(bean.getUpid()).add(bean);
                    } else {
                        ArrayList<StatisticsBean2> tmp = new ArrayList<>();
                        tmp.add(bean);
                        this.failedUploadCache.put(bean.getUpid(), tmp);
                    }
                }
                // Example: rows with ids A, A and B fill the map as A with 2 rows and B with 1;
                // group A is sent now and B waits for the next poll.
                data = this.failedUploadCache.remove(upid); // 用第一个，然后剩下的UPID暂时放到内存中
            } else {
                // 前一个版本有数据，直接一口气上传
                uploadFailedData = dbHelper.queryPendingExcludingVersion(1, 100,
                        getAppVersion(UserAppHelper.curApp()));
                if (uploadFailedData != null && !uploadFailedData.isEmpty()) {
                    log("发现上一版本有没有上传的数据(最大条数100)条数:" + uploadFailedData.size());
                    for (StatisticsBean2 bean : uploadFailedData) {
                        if (TextUtils.isEmpty(upid)) {
                            // Here upid temporarily holds a version string. With versions X, Y, X
                            // only the two X rows are sent, and the Y row waits for a later poll.
                            upid = bean.getVer();
                            log("上一版本的版本号:" + upid);
                        }

                        if (bean.getVer().equals(upid)) {
                            data.add(bean);
                        }
                    }
                } else {
                    // 开始查询正常上传数据
                    data = dbHelper.queryByStatusWithLimit(1, 100);
                    log("查询本地DB未上传的数据条数(最大条数100)：" + data.size());
                }

                if (!data.isEmpty()) {
                    log("最终准备上报的数据条数(最大条数100)：" + data.size());
                    // The batch id replaces the version string held in upid, and is saved to each
                    // row so the group survives a failed upload.
                    upid = generateUuid();
                    for (StatisticsBean2 bean : data) {
                        bean.setUpid(upid);
                    }
                    dbHelper.insertOrReplaceAll(data);
                }
            }
        }
        log("准备上传的数据条数：" + data.size());
        // The helper may return some other List type, so it is copied into a new ArrayList.
        if (data instanceof ArrayList<?>) {
            return (ArrayList<StatisticsBean2>) data;
        }
        ArrayList<StatisticsBean2> retData = new ArrayList<>();
        retData.addAll(data);
        return retData;
    }

    /**
     * 上传服务器后，删除同步成功的记录
     * @param data data
     */
    private void deleteSynced(List<StatisticsBean2> data) {
        // Called only after the server answered code 0 for exactly this list.
        dbHelper.deleteAll(data);
    }

    /**
     * 开始定时轮询
     * @param delay  首次延迟时间
     * @param period 时间间隔
     */
    private void schedulePolling(long delay, long period) {
        // Every caller cancels the old task before this point, so when there is no app id polling
        // stops entirely.
        String appId = SdkKeyUtil.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        if (this.scheduler == null) {
            // 定时调用
            this.scheduler = Executors.newScheduledThreadPool(1,
                    new NamedThreadFactory("Statistics2ThreadPool"));
        }

        ReportTask task = new ReportTask();
        // With a fixed delay, the 2000 ms gap is measured from the end of one run. On the single
        // thread a run waiting 10 s for the network never overlaps the next.
        this.scheduledTask = this.scheduler.scheduleWithFixedDelay(task, delay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * 日志
     * @param msg msg
     */
    private void log(String msg) {
        LogUtil.print("COM-Statistics2", msg);
    }

    /**
     * 请求队列
     */
    private RequestQueue requestQueue;

    /**
     * 请求
     * @return RequestQueue
     */
    private RequestQueue getRequestQueue() {
        // When init got no queue, the first call creates a Volley queue and keeps it.
        if (this.requestQueue != null) {
            return this.requestQueue;
        }
        this.requestQueue = Volley.newRequestQueue(this.context);
        return this.requestQueue;
    }

    /**
     * 上下文
     */
    private Context context;

    /**
     * 构建参数
     * @param bean bean
     * @return HashMap
     */
    private HashMap<String, String> buildParams(RqStatisBean2 bean) throws Exception {
        Gson gson = getGson();
        String json = gson.toJson(bean, RqStatisBean2.class);
        log("入参json：" + json);
        // The JSON is sent under payload version "3.1", with "statVer" as the key.
        return encodeParams(json, "3.1", "statVer");
    }

    /**
     * 参数转换
     * @param json json串
     * @param ver  加密对应版本
     * @return Map<String,String>
     */
    private HashMap<String, String> encodeParams(String json, String ver, String verKey) throws Exception {
        HashMap<String, String> param = new HashMap<>();
        // The request carries three form fields: the version, the encrypted JSON and a signature
        // computed over the plain JSON.
        param.put(verKey, ver);
        // 上传的数据加密传输
        param.put("ENCODE_DATA", RequestSigner.encrypt(json));
        param.put("sign", RequestSigner.sign(json));

        log("加密后：" + param.toString());
        return param;
    }

    private Gson getGson() {
        if (this.gson == null) {
            this.gson = new Gson();
        }
        return this.gson;
    }

    /**
     * 构建请求bean
     * @return RqStatisBean
     */
    private RqStatisBean2 buildRequestBean() {
        // If an exception occurs after the bean is created, it is still returned but only partly
        // filled; null comes back only when reading the channel or constructing the bean fails.
        RqStatisBean2 bean = null;
        try {
            String channel = ChannelManager.getInstance().getChannel();
            bean = new RqStatisBean2();
            bean.setAdId(ChannelManager.getInstance().getAdId() + "");
            bean.setOriChnl(ChannelManager.getInstance().getOriChannel());
            bean.setAppId(SdkKeyUtil.getInstance().getAppId());
            bean.setPkg(com.common.common.UserAppHelper.curApp().getPackageName());
            bean.setChnl(channel);
            bean.setDevType("1");
            bean.setOsVer(Build.VERSION.SDK_INT + "");
            (bean).setDeviceId(DevicesUtils.getDeviceId(false));
            bean.setAdrid(DevicesUtils.getAndroidId());
            bean.setImei(DevicesUtils.getImei());
            bean.setImsi(DevicesUtils.getImsi());
            bean.setDevsn(DevicesUtils.getDevsn());
            bean.setMac(DevicesUtils.getMac(null));
            bean.setAfid(SdkKeyUtil.getAfid(UserAppHelper.curApp()));
            bean.setFstTime(AppLaunchManager.getFirstTime(context));
            bean.setInstallVer(AppInstallUtil.getInstance().getInstallVersion(context));
            String oaid = DevicesUtils.getOaid();
            // A missing oaid is sent as an empty string rather than left out.
            if (oaid != null) {
                bean.setOaid(oaid);
            } else {
                bean.setOaid("");
            }
            bean.setTimeSp(System.currentTimeMillis());
        } catch (Exception e) {
            log("构建requestBean出错，" + e.getMessage());
        }

        return bean;
    }

    /**
     * Success is a JSON reply whose code is 0 ({"code":0,"msg":"","data":[]}). A null or non-JSON
     * response throws inside the try and yields "-1".
     */
    private String parseResult(String result) {
        try {
            if (new org.json.JSONObject(result).optInt("code", -1) == 0) {
                return "0";
            }
        } catch (Exception e) {
            log("同步程序异常，返回数据解析异常:" + e);
        }
        return "-1";
    }

    private long getPollInterval() {
        // Defaults to 60 s. eventfreq_s is given in seconds, so "30" becomes 30000 ms, and a value
        // that is not a number keeps the default.
        long interval = 60000L;

        String overTime = OnlineParams.getValue("eventfreq_s");
        if (!TextUtils.isEmpty(overTime)) {
            log("获取在线参数的轮询时间(秒)：" + overTime);
            try {
                interval = Integer.valueOf(overTime) * 1000L;
            } catch (Exception e) {
                log("在线参数转换失败：" + overTime);
            }
        }
        return interval;
    }

    /**
     * 构建url
     * @param postfix postfix
     * @return string
     */
    private String buildUrl(String postfix) {
        if (com.common.common.UserAppHelper.isDebugVersion()) {
            return NetConfigHelper.getInstance().getString("oldevent") + postfix;
        }
        return NetConfigHelper.getInstance().getString("oldevent") + postfix;
    }

    /**
     * The instance initializer runs before the constructor body and sets a 10 s timeout with zero
     * retries, so each poll makes exactly one HTTP attempt.
     */
    private class ParamRequest extends StringRequest {
        private HashMap<String, String> params;

        {
            // 添加重试策略
            // 初始超时时间为10秒
            // 重试次数为0次
            setRetryPolicy(new DefaultRetryPolicy(
                    10 * 1000,
                    0,
                    1.0f));
        }

        public ParamRequest(int method, String urls, HashMap<String, String> param,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, urls, listener, errorListener);
            this.params = param;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // With no map it falls back to StringRequest's own parameters.
            if (this.params == null) {
                return super.getParams();
            }
            return this.params;
        }
    }

    private int uploadData() {
        // The cache is flushed even without network, so events are stored in the database before
        // any upload decision is made.
        boolean networkOn = hasNetwork();
        // 先将缓存写入数据库
        flushCache(networkOn);

        // 判断当前网络情况
        if (networkOn) {
            ArrayList<StatisticsBean2> data = getPendingData();
            if (data == null || data.isEmpty()) {
                log("没有要同步的数据");
                return 1;
            }

            // 开始构建要上传的数据
            RqStatisBean2 bean = buildRequestBean();
            if (bean == null) {
                return 1;
            }
            // The request id is the batch's upload id, so a retried batch is sent under the same
            // id.
            bean.setUuid(data.get(0).getUpid());

            // Rows with no stored version are reported under the running app's version.
            if (TextUtils.isEmpty(data.get(0).getVer())) {
                bean.setAppVer(getAppVersion(UserAppHelper.curApp()));
            } else {
                bean.setAppVer(data.get(0).getVer());
            }

            bean.setData(data);
            try {
                String s = postReport(bean);
                s = parseResult(s);
                if ("0".equals(s)) {
                    // 同步成功
                    log("上传服务器成功");
                    // Rows are deleted only on code 0; on any other result they stay pending for
                    // the next attempt.
                    deleteSynced(data);
                    log("删除已同步的本地数据");
                    return 1;
                } else {
                    log("同步失败");
                }
            } catch (InterruptedException e) {
                log("同步失败，InterruptedException:" + e.getMessage());
                // 重置中断状态
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                log("同步失败，ExecutionException:" + e.getMessage());
            } catch (TimeoutException e) {
                log("同步失败 TimeoutException:" + e.getMessage());
            } catch (Exception err) {
                log("同步程序异常，err:" + err);
            }
        } else {
            log("没有网络");
        }
        return -1;
    }

    /**
     * Retries database setup if init could not create the helper.
     */
    private void ensureInitialized(Context context) {
        if (!isDbReady()) {
            initDb(context);
        }
    }

    /**
     * 将缓存中的所有数据刷到数据库中
     */
    private void flushCache(boolean networkOn) {
        // ReportTask checks isDbReady before calling this, so dbHelper is set here. Resetting
        // clickCount makes the flush threshold count from zero again.
        if (cache != null && !cache.isEmpty()) {
            log("将缓存写入到本地DB cache size:" + cache.size());
            synchronized (cache) {
                dbHelper.insertOrReplaceAll(cache.values());
                cache.clear();
            }
            clickCount = 0;
        }
    }

    private static boolean isEnabled() {
        return initialized;
    }

    private static boolean hasNetwork() {
        return NetworkUtils.isConnected(com.common.common.UserAppHelper.curApp());
    }

    public String getAppVersion(Context context) {
        return com.common.common.UserAppHelper.getVersionName(context);
    }
}
