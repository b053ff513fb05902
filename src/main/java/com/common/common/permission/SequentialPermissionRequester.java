/*
 * Asks for runtime permissions one dialog at a time instead of all at once. startRequest narrows
 * the callback's permissions to ungranted ones that can still prompt, collapses storage and
 * location pairs into one entry each, and requests the first entry. Each result must be forwarded
 * to onRequestPermissionsResult, which requests the next entry and records denials until the list
 * is exhausted. It then hands every denial to callback.onDenied. Each result also bumps a
 * per-permission counter in SharedPreferences, which later runs use to skip permissions that can
 * no longer prompt.
 */
package com.common.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.common.common.utils.DeviceUtil2;
import com.common.common.utils.LogUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 逐个申请权限
 */
public class SequentialPermissionRequester {

    /**
     * Pair flags are captured in startRequest before the pairs are collapsed;
     * requestSinglePermission uses them to decide which halves of a storage or location pair to
     * request.
     */
    private boolean hasReadStorage;
    private boolean hasWriteStorage;
    private boolean hasFineLocation;
    private boolean hasCoarseLocation;
    /**
     * Must not be null, because onDenied is called on every completion path, even when nothing was
     * denied.
     */
    private final PermissionRequest callback;
    private final Activity activity;
    /**
     * Denials collected across every dialog of one sequence and passed to onDenied at the end.
     */
    private final List<String> deniedPermissions = new ArrayList<>();

    /**
     * Preference key prefix for the per-permission dialog counter, e.g.
     * showNum_android.permission.CAMERA.
     */
    public static String dialogCountPrefix = "showNum_";
    private int requestIndex = 0;
    private String currentPermission;
    private final ArrayList<String> pendingPermissions = new ArrayList<>();

    public SequentialPermissionRequester(@NonNull Activity activity, PermissionRequest callback) {
        this.activity = activity;
        this.callback = callback;
    }

    // 上报权限申请回调
    private void reportPermissionResult(String permissionReport, int grantReport) {
        // The counter grows for every result, granted or denied. Only grants emit
        // app_permission_agree, together with the new count, so a first grant reports count 1.
        int dialogCount = getDialogCount(permissionReport);
        dialogCount += 1;
        saveDialogCount(permissionReport, dialogCount);
        if (grantReport == PermissionChecker.PERMISSION_GRANTED) {
            //权限同意则上报打点
            logMessage("触发了app_permission_agree 权限：" + permissionReport + " dialog次数：" + dialogCount);
            HashMap<String, Object> extInfo = new HashMap<>();
            extInfo.put("name", permissionReport);
            extInfo.put("count", dialogCount);
            StatisticUtils.onNewEvent("app_permission_agree", extInfo);
        }
    }

    private void saveDialogCount(String permission, int showNum) {
        logMessage("记录权限弹框次数  权限：" + permission + " 次数：" + showNum);
        SharedPreferencesUtil.getInstance().setInt(dialogCountPrefix + permission, showNum);
    }

    /**
     * Returns true while the sequence continues. With pending [A, B], the first result moves the
     * index to 1, requests B, records A and returns true. The second result moves the index to 2,
     * equal to the size, records B and returns false. An empty grantResults records nothing but
     * still advances the index.
     */
    private boolean processNextPermission(@NonNull String[] permissions, @NonNull int[] grantResults) {
        logMessage("开始 doRequestPermis：" + requestIndex + "<deniedPermissions.size>" + pendingPermissions.size());
        ++requestIndex;

        if (requestIndex < pendingPermissions.size()) {
            logMessage("开始申请：" + pendingPermissions.get(requestIndex));
            requestSinglePermission(pendingPermissions.get(requestIndex));
            for (int i = 0; i < grantResults.length; i++) {
                int permission = grantResults[i];
                if (permission == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(permissions[i]);
                }
                reportPermissionResult(permissions[i], permission);
            }
            return true;
        } else if (requestIndex == pendingPermissions.size()) {
            // 最后一个权限申请结束
            for (int i = 0; i < grantResults.length; i++) {
                int permission = grantResults[i];

                if (permission == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(permissions[i]);
                }
                reportPermissionResult(permissions[i], permission);
            }
        }
        return false;
    }

    /**
     * currentPermission keeps the list entry even when two permissions are requested for it.
     */
    private void requestSinglePermission(String permission) {
        currentPermission = permission;
        String[] needRequestPermissions;
        // A name containing _EXTERNAL_STORAGE stands for the storage pair: both halves when both
        // were pending, WRITE when only WRITE was, and READ otherwise. Location works the same
        // way, with FINE as the fallback.
        if (permission.contains("_EXTERNAL_STORAGE")) {
            if (hasWriteStorage && hasReadStorage) {
                needRequestPermissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            } else if (hasWriteStorage) {
                needRequestPermissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            } else {
                needRequestPermissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
            }
        } else if (permission.contains("_LOCATION")) {
            if (hasCoarseLocation && hasFineLocation) {
                needRequestPermissions = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
            } else if (hasCoarseLocation) {
                needRequestPermissions = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
            } else {
                needRequestPermissions = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
            }
        } else {
            needRequestPermissions = new String[]{
                    permission
            };
        }

        // 0x0981 must match the code checked in onRequestPermissionsResult, because results with
        // other codes are ignored.
        PermissionUtils.requestPermissions(activity, needRequestPermissions, 0x0981);
    }

    /**
     * Returns true only when the sequence has finished and onDenied has been called. It returns
     * false for other request codes and while more dialogs remain.
     */
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        logMessage("申请权限回调回来1");
        if (requestCode != 0x0981) {
            return false;
        }

        if (processNextPermission(permissions, grantResults)) {
            logMessage("申请权限回调回来2");
            return false;
        }

        logMessage("申请权限回调回来3");
        callback.onDenied(getDeniedPermissionArray());
        return true;
    }

    public String getCurrentPermission() {
        if (currentPermission == null || TextUtils.isEmpty(currentPermission)) {
            return "";
        }
        return currentPermission;
    }

    /**
     * Only the first dialog is requested here; each later one is started from
     * onRequestPermissionsResult. With nothing to ask, onDenied gets an empty array at once.
     */
    public void startRequest() {
        requestIndex = 0;
        currentPermission = "";
        // A reused requester starts each sequence with no denials left from the previous one.
        deniedPermissions.clear();
        // 获取申请的权限
        String[] permissions = getPermissionsToRequest();
        if (permissions == null || permissions.length == 0) {
            callback.onDenied(getDeniedPermissionArray());
            return;
        }

        pendingPermissions.clear();
        pendingPermissions.addAll(Arrays.asList(permissions));

        // CAMERA dropped on low-end devices is neither requested nor reported as denied.
        if (DeviceUtil2.isLowEndDevice()) {
            pendingPermissions.remove(Manifest.permission.CAMERA);
        }

        // 存储、定位权限成对出现时只保留一个，申请时再一起申请
        hasWriteStorage = pendingPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        hasReadStorage = pendingPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE);
        hasFineLocation = pendingPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION);
        hasCoarseLocation = pendingPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION);

        // The flags are read after the CAMERA removal and before this collapse, so they still see
        // both halves. For example, [READ, WRITE, FINE, COARSE] becomes [READ, FINE], and each
        // entry later requests its full pair.
        if (hasWriteStorage && hasReadStorage) {
            pendingPermissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (hasFineLocation && hasCoarseLocation) {
            pendingPermissions.remove(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        //从第一个开始逐个申请
        if (pendingPermissions.size() > 0) {
            requestSinglePermission(pendingPermissions.get(0));
        } else {
            // Reached when filtering left nothing, e.g. only CAMERA was left on a low-end device.
            callback.onDenied(getDeniedPermissionArray());
        }
    }

    /**
     * 获取需要申请的权限
     *
     * @return null 表示无需申请，否则返回需要申请的权限数组
     */
    public String[] getPermissionsToRequest() {
        // Null means nothing is ungranted or the API is below 23. An empty array means every
        // ungranted permission was dropped below. startRequest treats both as nothing to ask.
        String[] denied = PermissionUtils.filterDeniedPermissions(activity, callback.getPermissions());
        if (denied == null) {
            return null;
        }
        List<String> deniedPermissions = new ArrayList<>(Arrays.asList(denied));
        List<String> needRemovePermissions = new ArrayList<>();
        for (int i = 0; i < deniedPermissions.size(); i++) {
            String permission = deniedPermissions.get(i);
            boolean beforeCanShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            int dialogCount = getDialogCount(permission);
            logMessage("canRepeatLast..>" + permission + "<..>" + beforeCanShowRationale + "<>" + dialogCount);
            // A permission shown at least once whose rationale flag is now false is dropped, as
            // after the user chose not to be asked again. With a count of 0 it is kept even though
            // the flag is false, as before any first request.
            if ((dialogCount) != 0 && !beforeCanShowRationale) {
                needRemovePermissions.add(permission);
            }
        }
        deniedPermissions.removeAll(needRemovePermissions);
        String[] left = deniedPermissions.toArray(new String[0]);
        logMessage("left..size...>" + left.length);
        return left;
    }

    private void logMessage(String message) {
        LogUtil.log("COM-CommonPermissionHelper", message);
    }

    private int getDialogCount(String permission) {
        return SharedPreferencesUtil.getInstance().getInt(dialogCountPrefix + permission, 0);
    }

    private String[] getDeniedPermissionArray() {
        return deniedPermissions.toArray(new String[0]);
    }
}
