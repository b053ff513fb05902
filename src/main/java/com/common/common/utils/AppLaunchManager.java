package com.common.common.utils;

import android.content.Context;

import com.common.common.UserAppHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Counts launches and days since the first launch. A launch is recorded once per process, on the
 * first question asked here (or by StartRunHelper); the first launch also stores the first time.
 */
public class AppLaunchManager {

    static final String KEY_FIRST_TIME = "dbt_first_launch_time";
    static final String KEY_LAUNCH_COUNT = "dbt_launch_count";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static final AppLaunchManager INSTANCE = new AppLaunchManager();
    private volatile boolean recorded = false;

    public static AppLaunchManager getInstance() {
        return INSTANCE;
    }

    /** Records this process's launch once; later calls do nothing. */
    public synchronized void recordLaunch(Context ctx) {
        Context c = ctx != null ? ctx : UserAppHelper.curApp();
        if (recorded || c == null) {
            return;
        }
        recorded = true;
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        if (sp.getLong(c, KEY_FIRST_TIME, 0L) <= 0L) {
            sp.setLong(c, KEY_FIRST_TIME, System.currentTimeMillis());
        }
        sp.setInt(c, KEY_LAUNCH_COUNT, sp.getInt(c, KEY_LAUNCH_COUNT, 0) + 1);
    }

    private long firstTimeMs(Context ctx) {
        recordLaunch(ctx);
        long t = SharedPreferencesUtil.getInstance().getLong(ctx, KEY_FIRST_TIME, 0L);
        return t > 0L ? t : System.currentTimeMillis();
    }

    /** Launches so far, this one included. */
    public int getLaunchCount(Context ctx) {
        recordLaunch(ctx);
        return SharedPreferencesUtil.getInstance().getInt(ctx, KEY_LAUNCH_COUNT, 0);
    }

    /** Whole calendar days (device zone) since the first launch: 0 on the first day. */
    public int getLaunchDays(Context ctx) {
        long first = firstTimeMs(ctx);
        long now = System.currentTimeMillis();
        TimeZone tz = TimeZone.getDefault();
        long a = (first + tz.getOffset(first)) / DAY_MS;
        long b = (now + tz.getOffset(now)) / DAY_MS;
        return (int) Math.max(0L, b - a);
    }

    /** The user's day number: 1 on the first day, 2 the next, … */
    public int getInstallDays(Context ctx) {
        return getLaunchDays(ctx) + 1;
    }

    public int getLaunchDay(Context ctx) {
        return getInstallDays(ctx);
    }

    /** 1 when this is the first launch ever, else 0. */
    public int getLaunchState(Context ctx) {
        return getLaunchCount(ctx) <= 1 ? 1 : 0;
    }

    /** 1 while the user is on the first day, else 0. */
    public int getNewUserState(Context ctx) {
        return getLaunchDays(ctx) == 0 ? 1 : 0;
    }

    /** The first launch time, "yyyy-MM-dd HH:mm:ss" in the device zone. */
    public static String getFirstTime(Context ctx) {
        long t = getInstance().firstTimeMs(ctx);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(t));
    }
}
