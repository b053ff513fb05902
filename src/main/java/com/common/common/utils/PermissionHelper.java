package com.common.common.utils;

import android.app.Activity;

import com.common.common.permission.PermissionConfig;
import com.common.common.permission.PermissionRequester;

/**
 * Runs one PermissionRequester at a time and hands it the activity's permission results.
 */
public class PermissionHelper {

    private static final PermissionHelper INSTANCE = new PermissionHelper();
    private PermissionRequester current;

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    /** Starts a request; its result arrives through onRequestPermissionsResult. */
    public synchronized void requestPermissions(Activity activity, PermissionConfig config) {
        current = new PermissionRequester(activity, config);
        current.requestPermissions();
    }

    /** Passes a result to the request in flight; true when it was that request's. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequester r;
        synchronized (this) {
            r = current;
        }
        if (r == null || !r.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return false;
        }
        synchronized (this) {
            if (current == r) {
                current = null;
            }
        }
        return true;
    }
}
