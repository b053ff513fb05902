package com.common.common.permission;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Keep;

import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtil;

import java.util.Collections;
import java.util.Set;

/**
 * Release implementation loaded by ReplaceManagerTemplate: the permissions the app declares in its
 * manifest (uses-permission). Asking for an undeclared permission is always denied, so only
 * declared ones are listed; PermissionRequestProviderImp narrows them to its whitelist.
 */
@Keep
public class ReplaceManager extends ReplaceManagerTemplate {

    private ReplaceManager() {
    }

    private static volatile ReplaceManager replacemanager;

    public static ReplaceManager getInstance() {
        if (replacemanager == null) {
            synchronized (ReplaceManager.class) {
                if (replacemanager == null)
                    replacemanager = new ReplaceManager();
            }
        }
        return replacemanager;
    }

    @Override
    public Set<String> getPermissions() {
        Set<String> permissionSet = super.getPermissions();
        Application app = UserAppHelper.curApp();
        if (app == null) {
            return permissionSet;
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                Collections.addAll(permissionSet, info.requestedPermissions);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "read declared permissions failed: " + e);
        }
        return permissionSet;
    }
}
