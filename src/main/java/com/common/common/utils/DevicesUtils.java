package com.common.common.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.common.common.UserAppHelper;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Facts about the device. The device id is a random UUID made on first use and kept in the shared
 * preferences, so it lasts until the app's data is cleared. Hardware identifiers (IMEI, IMSI,
 * ICCID, serial, MAC) are not readable by an ordinary app on current Android and come back empty.
 */
public class DevicesUtils {

    private static final String KEY_DEVICE_ID = "dbt_device_uuid";
    private static volatile String deviceId;

    private static Context app() {
        return UserAppHelper.curApp();
    }

    // ---- identifiers ----

    public static synchronized String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        String id = sp.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            if (app() == null) {
                // Not stored yet: hand it out without caching so a later call can persist one.
                return id;
            }
            sp.setString(KEY_DEVICE_ID, id);
        }
        deviceId = id;
        return id;
    }

    /** The device id; external asks for the copy shared on external storage, which is the same id here. */
    public static String getDeviceId(boolean external) {
        return getDeviceId();
    }

    public static String getUuid() {
        return getDeviceId();
    }

    public static String getUserId(boolean external) {
        return getDeviceId(external);
    }

    /** The id mediation SDKs get as the user id. */
    public static String fc() {
        return getUserId(false);
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        Context c = app();
        if (c == null) {
            return "";
        }
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAdrid() {
        return getAndroidId();
    }

    /** No OAID provider is linked into this app. */
    public static String getOaid() {
        return "";
    }

    public static String getImei() {
        return "";
    }

    public static String getImsi() {
        return "";
    }

    public static String getIccid() {
        return "";
    }

    public static String getDevsn() {
        return "";
    }

    public static String getMac(Context context) {
        return "";
    }

    public static String getMacAddress(Context context) {
        return getMac(context);
    }

    public static String getMacAddress() {
        return getMac(null);
    }

    // ---- locale ----

    private static Locale systemLocale() {
        Configuration conf = Resources.getSystem().getConfiguration();
        Locale l = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? conf.getLocales().get(0) : conf.locale;
        return l == null ? Locale.getDefault() : l;
    }

    /** The system language, e.g. "zh". */
    public static String getSysLanguage(Context context) {
        return systemLocale().getLanguage();
    }

    public static String getOsLanguage(Context context) {
        return getSysLanguage(context);
    }

    /** The language the app shows, e.g. "zh-CN". */
    public static String getAppLanguage(Context context) {
        return LocaleUtils.getInstance().getLanguage(context);
    }

    /** The system region (ISO country), e.g. "CN". */
    public static String getCountry(Context context) {
        return systemLocale().getCountry();
    }

    public static String getCountryCode(Context context) {
        return getCountry(context);
    }

    public static String getRegion(Context context) {
        return getCountry(context);
    }

    /** The zone id, e.g. "Asia/Shanghai". */
    public static String getTimeZone(Context context) {
        return TimeZone.getDefault().getID();
    }

    // ---- hardware and build ----

    public static String getMode() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getPhoneInfo2() {
        return Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE + "/" + Build.VERSION.RELEASE;
    }

    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    public static String getCpuId() {
        return Build.HARDWARE;
    }

    /** Total memory in bytes, or 0 when unknown. */
    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo mi = MemoryUtils.memoryInfo(context);
        return mi == null ? 0L : mi.totalMem;
    }

    /** Available memory in bytes, or 0 when unknown. */
    public static long getAvailMemory(Context context) {
        ActivityManager.MemoryInfo mi = MemoryUtils.memoryInfo(context);
        return mi == null ? 0L : mi.availMem;
    }

    /** Whether the device has at most gb gigabytes of memory (false when unknown). */
    public static boolean isMemoryAtMost(Context context, int gb) {
        long total = getTotalMemory(context);
        return total > 0 && total <= gb * 1024L * 1024L * 1024L;
    }

    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Whether an su binary is present in one of the usual places. */
    public static boolean isRootSystem() {
        String[] dirs = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/vendor/bin/"};
        for (String d : dirs) {
            if (new File(d + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRunningInEmulator() {
        String fp = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String hw = Build.HARDWARE == null ? "" : Build.HARDWARE;
        return fp.startsWith("generic") || fp.contains("emulator") || model.contains("Emulator")
                || model.contains("Android SDK built for") || hw.contains("goldfish") || hw.contains("ranchu");
    }

    public static boolean isEmulator(Context context) {
        return isRunningInEmulator();
    }
}
