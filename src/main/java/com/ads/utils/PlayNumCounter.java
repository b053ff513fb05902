/*
 * Counts ad requests per key and accumulates play time, keeping both in SharedPreferences so
 * limits survive restarts and reset each calendar day. initUtil loads the stored map, play time
 * and day. A single scheduler thread then calls PutData every 10 seconds to roll the day, add play
 * time and flush changed counts. Ad code bumps counts with setNumCount and asks
 * canBaseConfigReqMaxNum or canReqMaxNum whether comma-separated limits are reached. clear flushes
 * and stops the scheduler so that initUtil can start again.
 */
package com.ads.utils;

import android.app.Application;
import android.text.TextUtils;

import ads.config.model.AdzConfig2;

import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 播放次数计数器
 */
public class PlayNumCounter {
    static PlayNumCounter instance;
    private ScheduledExecutorService mCountScheduled;
    private String KEY_NUM = "key_num";
    private String KEY_DAY = "key_day";
    /**
     * Set by setNumCount and clearNumCount and reset after a flush, so the map is serialized only
     * on ticks that follow a change.
     */
    private boolean mNeedWrite = false;
    /**
     * Null until initUtil; the limit checks read keys of the form adzType_adzName_all_i or
     * adzType_adzName_type_i, with slot index i from 0 to 3.
     */
    private HashMap<String, Integer> mSaveNumCount;
    private String KEY_TIME = "key_time";
    /**
     * Play time accumulated today, in steps of 10, one step per tick while resumed.
     */
    private int mSavePlayTime;
    private String mDayTime;
    /**
     * Cleared by pause, so ticks between pause and resume add no play time.
     */
    private boolean isResume = true;
    private static final String TAG = "NumUtil";

    /**
     * 获取sp次数数据
     * @return
     */
    private HashMap<String, Integer> getHashMapData() {
        String json = SharedPreferencesUtil.getInstance().getString(KEY_NUM, null);
        HashMap<String, Integer> dataMap = new HashMap<>();
        // A missing or unparsable JSON string leaves an empty map, so every count reads as 0.
        if (json != null) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, Integer>>(){}.getType();
                dataMap = gson.fromJson(json, type);
            }catch (Exception e){
            }
        }
        return dataMap;
    }

    /**
     * 获取sp中的天数据
     * @return
     */
    private String getDayTime() {
        String day = SharedPreferencesUtil.getInstance().getString(KEY_DAY, null);
        // On first run today's date is stored, so the first tick sees no day change.
        if (TextUtils.isEmpty(day)) {
            day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            SharedPreferencesUtil.getInstance().setString(KEY_DAY, day);
        }
        return day;
    }

    public static PlayNumCounter getInstance() {
        if (instance == null) {
            synchronized (PlayNumCounter.class) {
                if (instance == null) {
                    instance = new PlayNumCounter();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前用户最大的请求次数
     * @param key
     * @return
     */
    private int getMaxNum(String key) {
        try {
            // Missing keys and any lookup failure count as 0.
            if (mSaveNumCount != null && mSaveNumCount.containsKey(key)) {
                return mSaveNumCount.get(key);
            }
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * putData 进入sp
     */
    public synchronized void PutData() {
        // The day rollover runs first, so the reset counts and play time are what the increment
        // and the flush then build on.
        putDayData();
        putPlayTimeData();
        putNumData();
    }

    /**
     * 把天数据写入sp
     */
    private void putDayData() {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Dates are compared as local yyyy-MM-dd strings; on a change the count map, its stored
        // JSON and the play time all restart from zero.
        if (!TextUtils.equals(day, mDayTime)) {
            mDayTime = day;
            try {
                SharedPreferencesUtil.getInstance().setString(KEY_DAY, mDayTime);
                //重置播放次数
                mSaveNumCount.clear();
                SharedPreferencesUtil.getInstance().setString(KEY_NUM, null);
                //重置游戏时间
                mSavePlayTime = 0;
                SharedPreferencesUtil.getInstance().setInt(KEY_TIME, mSavePlayTime);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 把次数数据写入sp
     */
    private void putNumData() {
        if (!mNeedWrite) {
            return;
        }
        try {
            Gson gson = new Gson();
            String json = gson.toJson(mSaveNumCount);
            SharedPreferencesUtil.getInstance().setString(KEY_NUM, json);
        } catch (Exception e) {
        }
        mNeedWrite = false;
    }

    /**
     * 判断基础是否达到配置的最大请求数
     * @param config
     * @return true未达到, false达到
     */
    public boolean canBaseConfigReqMaxNum(AdzConfig2 config) {
        boolean can = true;
        // A null config, an empty range or "0,0,0,0" means no limit.
        if(config == null || TextUtils.isEmpty(config.spaceTimeRange) || TextUtils.equals(config.spaceTimeRange, "0,0,0,0")){
            return can;
        }
        String[] limits = config.spaceTimeRange.split(",");
        if(limits == null || limits.length == 0){
            return can;
        }
        // At most the first four slots are checked against counts at adzType_adzName_all_i. For
        // "5,0,-1,20" with slot 0 counted at 5, the loop stops at i = 0 and returns false; slots 1
        // and 2 are skipped because limits below 1 are off.
        for (int i = 0; i < 4 && i < limits.length; i++) {
            //-1/0: 则不做 限制
            int limit = PriceFormatter.toInt(limits[i], 0);
            int num = getMaxNum(config.adzType + "_" + config.adzName + "_" + "all"+ "_" + i);
            if (limit >= 1 && num >= limit) {
                can = false;
                break;
            }
        }
        return can;
    }

    /**
     * 判断广告位Max是否达到配置的最大请求数
     * @param config
     * @return true未达到 false达到
     */
    public boolean canReqMaxNum(AdzConfig2 config, String rangeStr, int type) {
        boolean can = true;
        if (TextUtils.isEmpty(rangeStr) || TextUtils.equals(rangeStr, "0,0,0,0")) {
            return can;
        }
        String[] limits = rangeStr.split(",");
        if (limits != null && limits.length != 0) {
            AdsLog.LogDByDebug("canReqMaxNum limits : " + limits.length);
            // Same slot rule as canBaseConfigReqMaxNum, but the keys carry the type number in
            // place of "all", and the range comes from the caller.
            for (int i = 0; i < 4 && i < limits.length; i++) {
                AdsLog.LogDByDebug("canReqMaxNum limits[i] : " + limits[i]);
                int limit = PriceFormatter.toInt(limits[i], 0);
                AdsLog.LogDByDebug("canReqMaxNum limit : " + limit);
                //-1 默认不做次数控制
                if (limit >= 1 && this.getMaxNum(config.adzType + "_" + config.adzName + "_" + type + "_" + i) >= limit) {//-1/0: 则不做 限制
                    return false;
                }
            }
            AdsLog.LogDByDebug("canReqMaxNum return true : ");
        }
        return can;
    }

    /**
     * 写入sp后清除用户广告请求次数数据缓存
     */
    public void clear() {
        // Counts are flushed before the scheduler stops, and then the in-memory map is emptied;
        // nulling the scheduler lets initUtil start a fresh one.
        PutData();
        if (mCountScheduled != null) {
            mCountScheduled.shutdownNow();
            mCountScheduled = null;
        }
        if (mSaveNumCount != null) {
            mSaveNumCount.clear();
        }
    }

    /**
     * 还原广告请求次数
     * @param key
     */
    public synchronized void clearNumCount(String key) {
        try {
            // Sets the key to 0 whether or not it existed, and marks the map for the next flush.
            if (mSaveNumCount.containsKey(key)) {
                mSaveNumCount.put(key, 0);
            } else {
                mSaveNumCount.put(key, 0);
            }
        } catch (Exception e) {
        }
        mNeedWrite = true;
    }

    /**
     * 获取用户广告请求次数
     * @param key
     * @return
     */
    public int getNumCount(String key) {
        // Reads only the in-memory map, returning 0 for a missing key or before initUtil.
        if (mSaveNumCount != null && mSaveNumCount.containsKey(key)) {
            return mSaveNumCount.get(key);
        }
        return 0;
    }

    public void initUtil(Application context) {
        // The first run is immediate (delay 0), then every 10 seconds. Only the first call until
        // clear() starts it: the launch's splash and the game screen both init the ad config, and
        // a second start would count play time twice and reload the counts over unsaved ones.
        if (mCountScheduled != null) {
            return;
        }
        // A fresh start counts as resumed even if pause was called earlier.
        isResume = true;
        mSavePlayTime = getPlayTimeData();
        mSaveNumCount = getHashMapData();
        mDayTime = getDayTime();
        mCountScheduled = Executors.newScheduledThreadPool(1);
        mCountScheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                PutData();
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * 设置各类型广告广告请求次数
     * @param key
     */
    public synchronized void setNumCount(String key) {
        try {
            // A new key starts at 1; before initUtil the map is null, so the exception is
            // swallowed and nothing is counted, though the dirty flag is still set.
            if (mSaveNumCount.containsKey(key)) {
                int num = mSaveNumCount.get(key);
                mSaveNumCount.put(key, num + 1);
            } else {
                mSaveNumCount.put(key, 1);
            }
        }catch (Exception e){
        }
        mNeedWrite = true;
    }

    private int getPlayTimeData() {
        return SharedPreferencesUtil.getInstance().getInt(KEY_TIME, 0);
    }

    public int getSavePlayTime() {
        return mSavePlayTime;
    }

    /**
     * 游戏时间数据写入sp
     */
    private void putPlayTimeData() {
        // Paused ticks skip both the increment and the write.
        if (!PlayNumCounter.getInstance().isResume) {
            return;
        }
        // 10 matches the scheduler period, so the value grows by one period per tick; the first
        // tick runs at once and adds 10 right after initUtil.
        mSavePlayTime += 10;
        SharedPreferencesUtil.getInstance().setInt(KEY_TIME, mSavePlayTime);
    }

    public void pause() {
        isResume = false;
    }

    public void resume() {
        isResume = true;
    }

}
