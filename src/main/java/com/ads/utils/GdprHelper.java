/*
 * Groups ad helpers: a close button that appears after a delay taken from online config, a cached
 * GDPR answer, and two thread pools for one-off and repeating background tasks. Both GDPR flags
 * are read from LogUtil once and then served from the cache. The scheduled pool can be shut down
 * and is rebuilt by the next scheduling call.
 */
package com.ads.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.common.common.BaseActivityHelper;
import com.common.common.utils.PriceFormatter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import consent.LogUtil;

public class GdprHelper {

    /**
     * Lazily built single instance returned by getInstance.
     */
    private static GdprHelper instance;
    private GdprResult gdprReult;
    private java.util.concurrent.ExecutorService service;
    private java.util.concurrent.ScheduledExecutorService initService;


    public static GdprHelper getInstance() {
        if (null == instance) {
            synchronized (GdprHelper.class) {
                if (null == instance) {
                    instance = new GdprHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Both pools are created up front. The null checks in the start methods rebuild a pool after
     * shutDownInitService has cleared it.
     */
    public GdprHelper() {
        service = Executors.newCachedThreadPool();
        initService = Executors.newScheduledThreadPool(1);
    }

    public ImageView getGoogleBt(final Context context, boolean isNowLoad) {

        ImageView bt = null;
        // The online config value "inter_bt" gives the button delay in seconds.
        int showBtTime = PriceFormatter.parseInt(BaseActivityHelper.getOnlineConfigParams("inter_bt"), 0);


        AdsLog.LogDByDebug("getOnlineConfigParams: inter_bt: " + showBtTime);
        // With isNowLoad, any value up to 3 becomes 3. The value is then turned into milliseconds
        // and capped at 15000: 1 with isNowLoad gives 3000, 1 without it gives 1000, and 20 gives
        // 15000.
        if ((showBtTime <= 3)&&isNowLoad) {
            showBtTime = 3;
        }
        showBtTime = showBtTime * 1000;
        if (showBtTime > 15000) {
            showBtTime = 15000;
        }
        AdsLog.LogDByDebug("getOnlineConfigParams: inter_bt: " + showBtTime + "ms");
        bt = new ImageView(context);
        bt.setVisibility(View.GONE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        // The close image is looked up by the name ic_ad_close among the app's drawables.
        int resID = context.getResources().getIdentifier("ic_ad_close", "drawable", appInfo.packageName);
        Drawable drawable = context.getResources().getDrawable(resID);
        bt.setImageDrawable(drawable);
        final ImageView finalBt = bt;
        // The button starts GONE and is shown on the main thread after the delay. The caller gets
        // it back at once, still hidden, and places it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finalBt.setVisibility(View.VISIBLE);
            }
        }, showBtTime);
        return bt;
    }

    /**
     * Holds the two consent flags, read together so both getters answer from one snapshot.
     */
    public class GdprResult {
        private boolean isAllowPersonalAds;
        private boolean isLocationEea;

        public boolean isAllowPersonalAds() {
            return isAllowPersonalAds;
        }

        public boolean isLocationEea() {
            return isLocationEea;
        }

        public void setAllowPersonalAds(boolean allowPersonalAds) {
            isAllowPersonalAds = allowPersonalAds;
        }

        public void setLocationEea(boolean locationEea) {
            isLocationEea = locationEea;
        }
    }

    public boolean isAllowPersonalAds(Context context) {

        // The first call of either getter reads both flags and caches them. Later calls ignore the
        // context and return the cached value.
        if (gdprReult != null) {
            return gdprReult.isAllowPersonalAds();
        } else {

            boolean isLocationEea = LogUtil.isLocationEea();
            boolean isAllowPersonalAds = LogUtil.isAllowPersonalAds(context);
            gdprReult = new GdprResult();
            gdprReult.setLocationEea(isLocationEea);
            gdprReult.setAllowPersonalAds(isAllowPersonalAds);
            return gdprReult.isAllowPersonalAds();
        }
    }

    public boolean isLocationEea(Context context) {

        if (gdprReult != null) {
            return gdprReult.isLocationEea();
        } else {

            boolean isLocationEea = LogUtil.isLocationEea();
            boolean isAllowPersonalAds = LogUtil.isAllowPersonalAds(context);
            gdprReult = new GdprResult();
            gdprReult.setLocationEea(isLocationEea);
            gdprReult.setAllowPersonalAds(isAllowPersonalAds);
            return gdprReult.isLocationEea();
        }
    }

    public void shutDownInitService() {
        if (initService != null) {
            // shutdownNow stops the repeating tasks. Nulling the field lets
            // startInitScheduleAtFixedRate create a new pool.
            initService.shutdownNow();
            initService = null;
        }
    }

    public void startAsyncTask(Runnable runnable) {
        if (service == null) {

            service = Executors.newCachedThreadPool();
        }
        // Each task goes to a cached pool, which reuses idle threads and creates new ones as
        // needed.
        service.execute(runnable);
    }

    public void startInitScheduleAtFixedRate(Runnable runnable, long time) {
        if (initService == null) {
            initService = Executors.newScheduledThreadPool(1);
        }
        // The task runs at once and then every time milliseconds. The pool has one thread, so runs
        // of all scheduled tasks happen one at a time.
        initService.scheduleAtFixedRate(runnable, 0, time, TimeUnit.MILLISECONDS);
    }

    public ExecutorService getService() {
        return service;
    }
}
