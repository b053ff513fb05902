package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;


import java.io.File;

/** Install times and versions of this app, and installs or checks of other packages. */
public class AppInstallUtil {

    private static final String KEY_INSTALL_VERSION = "dbt_install_version";

    private static final AppInstallUtil INSTANCE = new AppInstallUtil();

    public static AppInstallUtil getInstance() {
        return INSTANCE;
    }

    /** Opens the system installer for an APK file: 0 when it was started, -1 otherwise. */
    public int installApk(Context ctx, File file) {
        if (ctx == null || file == null || !file.exists()) {
            return -1;
        }
        try {
            Uri uri = FileUriUtil.getFileUri(ctx, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctx.startActivity(intent);
            return 0;
        } catch (Exception e) {
            LogUtil.e("COM-AppInstallUtil", "installApk failed: " + e);
            return -1;
        }
    }

    public boolean checkInstallPkg(Context ctx, String pkgName) {
        if (ctx == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            ctx.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Millisecond time of the first install, or 0 when unknown. */
    public long getFirstInstallTime(Context ctx) {
        PackageInfo pi = AppVersionUtil.info(ctx);
        return pi == null ? 0L : pi.firstInstallTime;
    }

    /** Millisecond time the installed version was installed (last update). */
    public long getCurrentInstallTime(Context ctx) {
        PackageInfo pi = AppVersionUtil.info(ctx);
        return pi == null ? 0L : pi.lastUpdateTime;
    }

    public long getInstallTime(Context ctx) {
        return getFirstInstallTime(ctx);
    }

    /**
     * The version that was running when this was first asked; it is stored then and kept across
     * updates.
     */
    public String getInstallVersion(Context ctx) {
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        String ver = sp.getString(ctx, KEY_INSTALL_VERSION, "");
        if (TextUtils.isEmpty(ver)) {
            ver = AppVersionUtil.getInstance().getVersionName(ctx);
            if (!TextUtils.isEmpty(ver)) {
                sp.setString(ctx, KEY_INSTALL_VERSION, ver);
            }
        }
        return ver;
    }
}
