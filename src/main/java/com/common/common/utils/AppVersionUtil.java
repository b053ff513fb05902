package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.common.common.UserAppHelper;

/** The app's version as installed, and the version seen at the last recorded start. */
public class AppVersionUtil {

    static final String KEY_LAST_VER = "dbt_last_start_ver";

    private static final AppVersionUtil INSTANCE = new AppVersionUtil();

    public static AppVersionUtil getInstance() {
        return INSTANCE;
    }

    /** This app's PackageInfo (ctx, else the app), or null when unknown. */
    static PackageInfo info(Context ctx) {
        Context c = ctx != null ? ctx : UserAppHelper.curApp();
        if (c == null) {
            return null;
        }
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The versionName from the package, or "" when unknown. */
    public String getVersionNameOrg(Context ctx) {
        PackageInfo pi = info(ctx);
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    public String getVersionName(Context ctx) {
        return getVersionNameOrg(ctx);
    }

    public String getAppVersion(Context ctx) {
        return getVersionName(ctx);
    }

    /** The version sent with config requests: the running version. */
    public String getRequestVersion(Context ctx) {
        return getVersionName(ctx);
    }

    @SuppressWarnings("deprecation")
    public int getVersionCode(Context ctx) {
        PackageInfo pi = info(ctx);
        return pi == null ? 0 : pi.versionCode;
    }

    /** Records the running version as started, which ends CommonUtil.isFirstStartVer for it. */
    public void setLastVer(Context ctx) {
        SharedPreferencesUtil.getInstance().setString(ctx, KEY_LAST_VER, getVersionName(ctx));
    }
}
