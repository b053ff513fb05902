/*
 * Static runtime-permission helpers that treat every permission as granted below API 23, where
 * runtime permissions do not exist.
 */
package com.common.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限判断类
 */
public class PermissionUtils {

    /**
     * Below API 23 no request is issued, so no onRequestPermissionsResult callback follows and
     * callers must not wait for one.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Returns the ungranted subset in input order. It returns null both below API 23 and when
     * everything is granted, and never returns an empty array. The input array must not be null.
     */
    public static String[] filterDeniedPermissions(Context context, String[] permission) {
        // 非6.0直接过滤
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        List<String> deniedPermissions = new ArrayList<>();
        for (String str : permission) {
            if (!hasPermission(context, str)) {
                deniedPermissions.add(str);
            }
        }

        if (deniedPermissions.size() > 0) {
            return deniedPermissions.toArray(new String[deniedPermissions.size()]);
        } else {
            return null;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // 非6.0直接过滤
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
