/*
 * Lazily created singleton that extends the base template's permission set with phone-state and
 * storage permissions, plus package installs from API 23.
 */
package com.common.common.permission;

import android.Manifest;
import android.os.Build;

import androidx.annotation.Keep;

import java.util.Set;

@Keep
public class ReplaceManagerTest extends ReplaceManagerTemplate {

    private ReplaceManagerTest(){}

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ReplaceManagerTest replacemanager;
    public static ReplaceManagerTest getInstance(){
        if(replacemanager == null){
            synchronized (ReplaceManagerTest.class){
                if(replacemanager == null)
                    replacemanager = new ReplaceManagerTest();
            }
        }
        return replacemanager;
    }


    @Override
    public Set<String> getPermissions(){
        // The additions go into whatever set the base class returns, so that set must accept add;
        // a permission already present is not added twice.
        Set<String> permissionSet = super.getPermissions();
        permissionSet.add(Manifest.permission.READ_PHONE_STATE);
        permissionSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);                  // 写入存储
        permissionSet.add(Manifest.permission.READ_EXTERNAL_STORAGE);                   // 读取存储

        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 23) {
            permissionSet.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);            // 安装App权限
        }
        return permissionSet;
    }

}
