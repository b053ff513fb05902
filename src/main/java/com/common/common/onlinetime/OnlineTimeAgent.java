/*
 * Measures how long the app spends in the foreground and adds it to a total that is stored in
 * shared preferences under SP_KEY_LIVETIME, so the total carries over between launches. init
 * creates the single agent, reads the stored total and schedules a task every DTIME seconds on a
 * one-thread executor. On each tick where the app is not in the background, the task adds the
 * seconds since its last measurement, saves the new total, reports duration events and notifies
 * the registered callbacks. inBackground, inReFront and inFinish let lifecycle code flush the
 * time, pause the schedule and resume it; before init creates the task they do nothing.
 */
package com.common.common.onlinetime;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.Keep;

import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.statistic.StatisticReporter;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.LogUtil;
import com.common.common.utils.NamedThreadFactory;

import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 运行时间统计类
 */
@Keep
public class OnlineTimeAgent {
    private static final String TAG = "COM-OnlineTimeAgent";
    /**
     * Set by inBackground and cleared by inReFront, so a resume with no background call before it
     * does not add a second repeating schedule on top of the running one.
     */
    private boolean isInBack = false;
    /**
     * Tick period in seconds; startRuning multiplies it by 1000 because the schedule is given in
     * milliseconds.
     */
    private static final int DTIME = 20;
    public List<OnlineTimeCallback> timeCallbcks;//多个轮询回调方法
    private ScheduledExecutorService timer;//定时器
    private UsageTimerTask task;
    private ScheduledFuture<?> future;//定时器任务
    private volatile static OnlineTimeAgent instance = null;

    /**
     * Preference key whose value is the total foreground seconds, stored as a decimal string.
     */
    public static String SP_KEY_LIVETIME = "liveTime";

    private OnlineTimeAgent() {
    }

    public static OnlineTimeAgent instance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a partly
        // built agent.
        if (instance == null) {
            synchronized (OnlineTimeAgent.class) {
                if (instance == null) {
                    instance = new OnlineTimeAgent();
                }
            }
        }
        return instance;
    }

    private void startTimer(Context context) {
        // The stored total is read before the task is built, so counting continues from it; the
        // first tick then runs at once with delay 0.
        String strDuration = getLiveTimeSp();
        timer = Executors.newScheduledThreadPool(1,
                new NamedThreadFactory("OnlineTimeAgentThreadPool"));
        task = new UsageTimerTask(strDuration);
        startRuning(0);
    }


    private void stopRuning() {
        if (future != null) {
            // cancel(false) lets a tick that is already running finish but stops the later ones.
            future.cancel(false);
        }
    }

    /**
     * 添加需要轮询方法
     */
    public void addTimeCallbck(OnlineTimeCallback callbck) {
        if (timeCallbcks == null) {
            // Created on the first registration; the copy-on-write list lets a tick iterate while
            // another thread adds a callback.
            timeCallbcks = new CopyOnWriteArrayList<>();
        }
        timeCallbcks.add(callbck);
    }

    /**
     * 获取存储的在线时长
     *
     */
    public String getLiveTimeSp() {
        return SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), SP_KEY_LIVETIME, "0");
    }

    public void inBackground() {
        if (task != null) {
            logD("触发后台");
            task.onBackground();
            isInBack = true;
        }
    }

    public void inFinish() {
        if (task != null) {
            logD("触发结束");
            task.flushOnlineTime();
        }
    }

    public void inReFront() {
        if (task != null && isInBack) {
            logD("触发前台");
            task.onForeground();
            isInBack = false;
        }
    }

    /**
     * apk启动后执行的介入方法
     *
     */
    public static void init(Application app) {
        OnlineTimeAgent.instance().startTimer(app);
    }

    //执行定时器任务
    private class UsageTimerTask extends TimerTask {

        /**
         * Elapsed-realtime mark of the last measurement; each measurement counts from here and
         * then moves the mark to now.
         */
        private long startTimeMillis;
        /**
         * Running total in seconds, seeded from the stored value and written back after each
         * accumulation.
         */
        private long totalOnlineSeconds;
        private String savedLiveTime;
        private boolean firstRun;

        private UsageTimerTask(String duration) {
            savedLiveTime = duration;
            totalOnlineSeconds = PriceFormatter.toLong(savedLiveTime, 0L);
            firstRun = true;
            startTimeMillis = SystemClock.elapsedRealtime();
        }

        @Override
        public void run() {
            try {
                logD("定时器轮询开始");
                // A background tick returns before measuring and leaves the mark unchanged, so the
                // skipped time is counted by the next measurement unless onForeground resets the
                // mark first.
                if (UserAppHelper.isBackground()) {
                    logD("应用在后台结束此次轮询,isFirstOnce:" + firstRun);
                    return;
                }
                // The first tick fires right after construction, so it only logs the loaded total;
                // the mark is kept, and the next tick, 20 s later, counts those 20 s.
                if (firstRun) {
                    firstRun = false;
                    // 第一次运行，只记录上次在线时长
                    log("第一次运行，获取上次在线时长（秒）：" + totalOnlineSeconds);
                    return;
                }
                accumulateOnlineTime();
            } catch (Exception e) {
                // Catching here stops an exception from ending the fixed-rate schedule, which the
                // executor would otherwise cancel without notice.
                log("定时器出现异常" + e.getMessage());
            }
        }

        /**
         * 累计在线时长
         */
        private synchronized void accumulateOnlineTime() {
            // Synchronized on the task because ticks run on the executor thread while onBackground
            // and flushOnlineTime run on the caller's thread; without it, two calls could measure
            // from the same mark and count the interval twice.
            int currentElapsedSeconds = currentElapsedSeconds();

            // A zero-second interval stores and reports nothing, although computeElapsedSeconds
            // has already moved the mark.
            if (currentElapsedSeconds > 0) {
                totalOnlineSeconds += currentElapsedSeconds;

                SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), SP_KEY_LIVETIME, totalOnlineSeconds + "");
                // The duration event takes milliseconds, while app_run and the callbacks get
                // seconds.
                BaseActivityHelper.onEventDuration("user_time", "user_time", currentElapsedSeconds * 1000);
                HashMap<String, Object> map=new HashMap<>();
                map.put("_duration",currentElapsedSeconds);
                StatisticReporter.reportEvent("app_run",map);
                if (timeCallbcks != null && !timeCallbcks.isEmpty()) {
                    for (OnlineTimeCallback callbck : timeCallbcks) {
                        if (callbck != null) {
                            callbck.onTimeUpdate(totalOnlineSeconds, currentElapsedSeconds);
                        }
                    }
                }

            }
        }

        private int currentElapsedSeconds() {
            return (int) computeElapsedSeconds();
        }

        private long computeElapsedSeconds() {
            long nowTimeInMillis = SystemClock.elapsedRealtime();
            // Integer division drops the part below one second: a mark of 100000 and a now of
            // 120700 give 20, the mark moves to 120700, and the 700 ms are not counted.
            long elapsedSeconds = (nowTimeInMillis - startTimeMillis) / 1000;
            log("获取时间区间getDu:" + elapsedSeconds);
            resetStartTime();
            return elapsedSeconds;
        }

        public void resetStartTime() {
            startTimeMillis = SystemClock.elapsedRealtime();
        }

        public void onBackground() {
            // Counts the time up to the move to the background, then cancels the schedule so no
            // ticks run while the app is away.
            accumulateOnlineTime();
            stopRuning();
        }

        public void onForeground() {
            // Resetting the mark first keeps the time spent in the background out of the next
            // interval; the restarted schedule waits one full period before its first tick.
            resetStartTime();
            startRuning(20 * 1000);
        }

        public void flushOnlineTime() {
            // Records the elapsed time without stopping the schedule, so ticks go on afterwards.
            accumulateOnlineTime();
        }
    }


    private void startRuning(long delay) {
        // Each call schedules the same task object again and replaces future, so stopRuning can
        // cancel only the latest schedule.
        future = timer.scheduleAtFixedRate(task, delay, DTIME * 1000, TimeUnit.MILLISECONDS);
    }


    private void log(String log) {
        LogUtil.log(TAG, log);
    }

    private static void logD(String s) {
        LogUtil.logDebug(TAG, s);
    }
}
