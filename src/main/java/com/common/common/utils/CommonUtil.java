/*
 * Static helpers that mostly read build settings through getAndroidValue (manifest meta-data
 * first, then AppConfig2, then "") plus thin wrappers over PackageManager, display metrics, date
 * formatting and network interfaces. Many methods that take a Context fall back to
 * UserAppHelper.curApp() when it is null, and on failure return "", 0, false or null instead of
 * throwing. The one mutable field is the allowShowInter flag.
 */
package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** App identity, screen and small string helpers. */
public class CommonUtil {

    /**
     * Volatile so a change made on one thread is seen on others; it starts as true.
     */
    private static volatile boolean allowShowInter = true;

    /**
     * A value from the app's manifest &lt;meta-data&gt;; when the manifest lacks the key, the same key
     * in AppConfig2; otherwise "".
     */
    public static String getAndroidValue(String key) {
        // Always reads the Application's metadata, not the caller's context; without an
        // Application the lookup goes straight to AppConfig2.
        Context ctx = UserAppHelper.curApp();
        if (ctx != null && key != null) {
            try {
                ApplicationInfo info = ctx.getPackageManager()
                        .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                // A key present with a null value also falls through to AppConfig2.
                if (meta != null && meta.containsKey(key)) {
                    Object v = meta.get(key);
                    if (v != null) {
                        // Android parses numeric and boolean meta-data into Integer, Float or
                        // Boolean objects, so String.valueOf turns them back into text such as
                        // "123" or "true".
                        return String.valueOf(v);
                    }
                }
            } catch (Exception e) {
                // Fall through to the settings file.
            }
        }
        return AppConfig2.getString(key, "");
    }

    /** The app key (UMENG_APPKEY). The type names the caller's key set; all share the one key. */
    public static String getAppKey(String type, Context ctx) {
        return getAndroidValue("UMENG_APPKEY");
    }

    /** Whether key is this app's key. An empty key never matches. */
    public static boolean checkAppKey(Context context, String key) {
        // Needed because getAppKey returns "" when UMENG_APPKEY is missing, and "" would otherwise
        // equal an empty key.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return key.equals(getAppKey(null, context));
    }

    public static String getAppSecret(Context ctx) {
        return getAndroidValue("UMENG_APPSECRET");
    }

    public static String getAdzConfigAppId() {
        return getAndroidValue("ADZ_CONFIG_APPID");
    }

    public static String getGameId(Context ctx) {
        return getAndroidValue("GAME_ID");
    }

    /** Flags of this build's variant, e.g. ones the ad rules look for with indexOf. */
    public static String getAppVerType(Context ctx) {
        return getAndroidValue("APP_VER_TYPE");
    }

    public static int getDesignMode(Context ctx) {
        return PriceFormatter.parseInt(getAndroidValue("DesignMode"), 0);
    }

    public static String getAppPkgName(Context ctx) {
        return getAppRealPkgName(ctx);
    }

    public static String getAppRealPkgName(Context ctx) {
        // Returns "" rather than null when no context is available at all.
        Context c = ctx != null ? ctx : UserAppHelper.curApp();
        return c == null ? "" : c.getPackageName();
    }

    public static String getAppName(Context ctx) {
        Context c = ctx != null ? ctx : UserAppHelper.curApp();
        if (c == null) {
            return "";
        }
        try {
            CharSequence label = c.getPackageManager().getApplicationLabel(c.getApplicationInfo());
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Starts another installed app by its launcher intent; false when it has none. */
    public static boolean doOpenApp(Context ctx, String pkgName) {
        if (ctx == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        // Null when the package is not installed or has no launcher activity.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            return false;
        }
        // Without NEW_TASK, starting an activity from a context that is not an Activity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** True until this version's launch has been recorded by AppVersionUtil.setLastVer. */
    public static boolean isFirstStartVer(Context context) {
        String last = SharedPreferencesUtil.getInstance().getString(context, AppVersionUtil.KEY_LAST_VER, "");
        // Example: stored "1.2.0" and running "1.3.0" give true until setLastVer stores "1.3.0";
        // on a fresh install the stored "" differs from any known version, but if the version name
        // is also unknown ("") the result is false.
        return !TextUtils.equals(last, AppVersionUtil.getInstance().getVersionName(context));
    }

    public static boolean isAllowShowInter() {
        return allowShowInter;
    }

    public static void setAllowShowInter(boolean allow) {
        allowShowInter = allow;
    }

    public static String getReverseString(String str) {
        if (str == null) {
            return null;
        }
        return new StringBuilder(str).reverse().toString();
    }

    /** Formats a millisecond time with the pattern in the zone. */
    public static String date2TimeStamp(long time, String pattern, TimeZone zone) {
        // A new formatter on each call, since SimpleDateFormat keeps parse state and is not
        // thread-safe; Locale.ENGLISH keeps month and day names fixed. A null zone keeps the
        // device's default zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        if (zone != null) {
            format.setTimeZone(zone);
        }
        return format.format(new Date(time));
    }

    /** Whole calendar days between two millisecond times (local zone), never negative. */
    public static long getIntervalDay(long from, long to) {
        TimeZone tz = TimeZone.getDefault();
        // Adding the zone offset turns UTC milliseconds into local wall-clock time before
        // dividing, so days break at local midnight. Example in UTC+8: 23:00 on one day and 01:00
        // on the next are 2 hours apart but give 1 day; abs makes argument order irrelevant.
        long a = (from + tz.getOffset(from)) / 86400000L;
        long b = (to + tz.getOffset(to)) / 86400000L;
        return Math.abs(b - a);
    }

    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28; negative values are truncated toward zero instead.
        return (int) (dp * density(ctx) + 0.5f);
    }

    public static int px2dip(Context ctx, float px) {
        return (int) (px / density(ctx) + 0.5f);
    }

    public static int getScreenWidth(Context ctx) {
        DisplayMetrics dm = metrics(ctx);
        // Returns 0 when no context is available.
        return dm == null ? 0 : dm.widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        DisplayMetrics dm = metrics(ctx);
        return dm == null ? 0 : dm.heightPixels;
    }

    private static DisplayMetrics metrics(Context ctx) {
        Context c = ctx != null ? ctx : UserAppHelper.curApp();
        return c == null ? null : c.getResources().getDisplayMetrics();
    }

    private static float density(Context ctx) {
        DisplayMetrics dm = metrics(ctx);
        // A missing or non-positive density is treated as 1, which also keeps px2dip from dividing
        // by zero.
        return dm == null || dm.density <= 0 ? 1f : dm.density;
    }

    /** The first IPv4 address of an interface that is up and not loopback, or "". */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                // Down and loopback interfaces are skipped; among the rest the first match in
                // enumeration order wins, so with several active interfaces the choice follows the
                // system's order.
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress a = addrs.nextElement();
                    // IPv6 addresses are passed over; an interface with only IPv6 adds nothing.
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // No address available.
        }
        return "";
    }

    public static String getProcessName(Context context, int pid) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, which is treated like an empty list; a pid not
        // found gives null.
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
