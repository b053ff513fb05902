package com.common.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.AppConfig2;

/**
 * The app's keys with the backend and third-party SDKs. Shipped values come from the manifest
 * meta-data or AppConfig2 (CommonUtil.getAndroidValue); keys set at run time are kept in the
 * shared preferences.
 */
public class SdkKeyUtil {

    private static final String KEY_UMENG = "dbt_umeng_key";
    private static final String KEY_BUGLY = "dbt_bugly_key";
    private static final String KEY_TOUTIAO_ID = "dbt_toutiao_id";
    private static final String KEY_TOUTIAO_NAME = "dbt_toutiao_name";
    private static final String KEY_TOUTIAO_REGISTER = "dbt_toutiao_register";
    /** Written by the AppsFlyer provider once the SDK has given its id. */
    private static final String KEY_APPSFLYER_ID = "APPSFLY_ID";

    private static final SdkKeyUtil INSTANCE = new SdkKeyUtil();

    public static SdkKeyUtil getInstance() {
        return INSTANCE;
    }

    /** The app key (UMENG_APPKEY), which is also the app's id with the backend. */
    public String getAppKey() {
        return CommonUtil.getAppKey(null, null);
    }

    /** The key of an app that runs the framework as an SDK (SDK_KEY), else the app key. */
    public String getSdkKey() {
        String key = CommonUtil.getAndroidValue("SDK_KEY");
        return TextUtils.isEmpty(key) ? getAppKey() : key;
    }

    /** The id statistics are filed under: the app key, or the SDK key when there is none. */
    public String getAppId() {
        String key = getAppKey();
        return TextUtils.isEmpty(key) ? getSdkKey() : key;
    }

    public static String getSdkKey(Context ctx) {
        return getInstance().getSdkKey();
    }

    public static String getDbtId(Context ctx) {
        return getSdkKey(ctx);
    }

    public static String getCompanyName() {
        return CommonUtil.getAndroidValue("COMPANY_NAME");
    }

    public static String getAppsflyerId(Context ctx) {
        return SharedPreferencesUtil.getInstance().getString(ctx, KEY_APPSFLYER_ID, "");
    }

    public static String getAfId(Context ctx) {
        return getAppsflyerId(ctx);
    }

    public static String getAfid(Context ctx) {
        return getAppsflyerId(ctx);
    }

    public static String getUmengKey(Context ctx) {
        String key = SharedPreferencesUtil.getInstance().getString(ctx, KEY_UMENG, "");
        return TextUtils.isEmpty(key) ? getInstance().getAppKey() : key;
    }

    public static void setUmengKey(Context ctx, String key) {
        SharedPreferencesUtil.getInstance().setString(ctx, KEY_UMENG, key);
    }

    public static String getBuglyKey(Context ctx) {
        String key = SharedPreferencesUtil.getInstance().getString(ctx, KEY_BUGLY, "");
        return TextUtils.isEmpty(key) ? AppConfig2.getString("BUGLY_ID", "") : key;
    }

    public static void setBuglyKey(Context ctx, String key) {
        SharedPreferencesUtil.getInstance().setString(ctx, KEY_BUGLY, key);
    }

    public static int getToutiaoId(Context ctx) {
        return SharedPreferencesUtil.getInstance().getInt(ctx, KEY_TOUTIAO_ID, 0);
    }

    public static void setToutiaoId(Context ctx, String appId) {
        SharedPreferencesUtil.getInstance().setInt(ctx, KEY_TOUTIAO_ID, PriceFormatter.parseInt(appId, 0));
    }

    public static String getToutiaoName(Context ctx) {
        return SharedPreferencesUtil.getInstance().getString(ctx, KEY_TOUTIAO_NAME, "");
    }

    public static void setToutiaoName(Context ctx, String name) {
        SharedPreferencesUtil.getInstance().setString(ctx, KEY_TOUTIAO_NAME, name);
    }

    public static boolean getToutiaoRegister(Context ctx) {
        return SharedPreferencesUtil.getInstance().getBoolean(ctx, KEY_TOUTIAO_REGISTER, false);
    }

    public static void setToutiaoRegister(Context ctx, boolean registered) {
        SharedPreferencesUtil.getInstance().setBoolean(ctx, KEY_TOUTIAO_REGISTER, registered);
    }

    /**
     * Marks the Toutiao registration as done, once. No Toutiao SDK is linked, so only the
     * configured id is checked and the flag stored.
     */
    public static void toutiaoRegister(Context ctx) {
        if (getToutiaoRegister(ctx) || getToutiaoId(ctx) == 0) {
            return;
        }
        setToutiaoRegister(ctx, true);
        LogUtil.d("COM-SdkKeyUtil", "toutiao register: " + getToutiaoName(ctx));
    }
}
