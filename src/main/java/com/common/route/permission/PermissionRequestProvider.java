package com.common.route.permission;

import android.app.Activity;

import com.common.common.permission.PermissionCallback;
import com.common.common.permission.PermissionRequest;

/**
 * Runtime-permission service, found through AppBootstrap by PermissionDispatcher.
 */
public interface PermissionRequestProvider {

    /**
     * Startup check: asks the app's secondary permissions when the gates allow it; callback
     * completes once, whether anything was asked or not.
     */
    void checkRequestPermission(Activity activity, PermissionCallback callback);

    /**
     * Forwarded from the host activity's onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Asks the permissions of the request; ends with its onDenied (empty when all are granted).
     */
    void requestPermission(PermissionRequest permissionRequest);

    /**
     * As requestPermission, but skipped (ending with onDenied) inside the request frequency limit.
     */
    void requestPermissionWithFrequencyLimit(PermissionRequest permissionRequest);
}
