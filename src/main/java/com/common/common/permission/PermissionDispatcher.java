/*
 * Static entry points that forward permission work to the PermissionRequestProvider registered
 * with AppBootstrap, looking the service up on every call. When no provider is registered, result
 * dispatch is dropped and the two request methods answer their callback at once. Callers are
 * therefore not left waiting on a provider that does not exist.
 */
package com.common.common.permission;

import android.app.Activity;

import bootstrap.AppBootstrap;

import com.common.route.permission.PermissionRequestProvider;

/**
 * 申请权限及回调处理
 *
 * @see PermissionRequestProvider
 */
public class PermissionDispatcher {

    /**
     * 把权限申请结果转交给权限服务
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // A null service means no provider is registered, and the result is then discarded
        // silently.
        PermissionRequestProvider permissionRequest = AppBootstrap.getInstance().getService(PermissionRequestProvider.class);
        if (permissionRequest != null) {
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 执行申请权限
     *
     * @see PermissionRequestProvider#requestPermission
     */
    public static void requestPermission(PermissionRequest callback) {
        // Without a provider the request counts as finished with an empty denial list, not as a
        // denial of the requested permissions.
        PermissionRequestProvider permissionRequest = AppBootstrap.getInstance().getService(PermissionRequestProvider.class);
        if (permissionRequest != null) {
            permissionRequest.requestPermission(callback);
        } else if (callback != null) {
            // 没有权限服务时直接回调
            callback.onDenied(new String[0]);
        }
    }

    /**
     * 检测一些副权限
     *
     * @param activity Activity
     * @param callback 执行结果
     * @see PermissionRequestProvider#checkRequestPermission
     */
    public static void checkRequestPermission(Activity activity, PermissionCallback callback) {
        PermissionRequestProvider permissionRequest = AppBootstrap.getInstance().getService(PermissionRequestProvider.class);
        if (permissionRequest != null) {
            permissionRequest.checkRequestPermission(activity, callback);
        } else if (callback != null) {
            // 没有权限服务时直接回调
            callback.onComplete();
        }
    }
}
