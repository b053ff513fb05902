/*
 * Requests whichever permissions from a PermissionConfig are not yet granted and passes the
 * outcome to its onGranted or onDenied. CAMERA is dropped when
 * DeviceUtil2.shouldSkipCameraPermission says so. The activity must forward
 * onRequestPermissionsResult here. For each permission, shared preferences keep a count of how
 * often the system dialog appeared (showNum_ prefix) and the last
 * shouldShowRequestPermissionRationale result (canReset_ prefix). Granted permissions are reported
 * as app_permission_agree together with that count.
 */
package com.common.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.utils.DeviceUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PermissionRequester {

    private Activity activity;
    private PermissionConfig callback;
    public static String showNumPrefix = "showNum_";
    public static String canResetPrefix = "canReset_";

    public PermissionRequester(
            @NonNull Activity activity,
            PermissionConfig callback
    ) {
        this.activity = activity;
        this.callback = callback;
        log("初始化完成");
    }

    public void requestPermissions() {
        String[] deniedPermissions = PermissionUtils.filterDeniedPermissions(activity, callback.getPermissions());
        // Only permissions still denied are requested; an empty result skips the system request
        // and calls onGranted at once.
        if (DeviceUtil2.shouldSkipCameraPermission()) {

            if (deniedPermissions != null) {
                List<String> permissions = Arrays.asList(deniedPermissions);

                // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                // before CAMERA can be removed.
                List<String> newPermissions = new ArrayList<>(permissions);
                if (newPermissions.contains(Manifest.permission.CAMERA)) {
                    newPermissions.remove(Manifest.permission.CAMERA);


                    deniedPermissions = newPermissions.toArray(new String[newPermissions.size()]);
                }

            }
        }

        if (deniedPermissions == null || deniedPermissions.length <= 0) {
            callback.onGranted();
        } else {

            PermissionUtils.requestPermissions(activity, deniedPermissions, callback.getRequestCode());
        }
    }

    public boolean onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        log("申请权限回调回来");
        if (requestCode == callback.getRequestCode()) {
            // An empty grantResults array means the request was cut off, so isGranted starts false
            // and onDenied is called.
            boolean isGranted = grantResults.length > 0;

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isGranted = false;
                }
                // Every result is recorded, denied ones too, so the dialog counts stay current.
                handlePermissionResult(permissions[i], grantResults[i]);
            }

            if (!isGranted) {
                callback.onDenied();
            } else {
                callback.onGranted();
            }
            // true tells the caller the request code matched and the result was handled here.
            return true;
        } else {
            return false;
        }
    }

    public static int getShowCount(String permission) {


        // Count of dialogs shown for this permission; 0 means it has never been requested.
        int showCount = UserAppHelper.getSharePrefParamIntValue(showNumPrefix + permission, 0);

        return showCount;
    }

    public static void saveShowCount(String permission, int count) {
        log("记录权限弹框次数  权限：" + permission + " 次数：" + count);
        UserAppHelper.setSharePrefParamIntValue(showNumPrefix + permission, count);

    }

    public static void log(String msg) {
        UserAppHelper.LogD("COM-PermissionHelper", msg);
    }

    /**
     * 统计权限信息
     */
    private void handlePermissionResult(String permission, int result) {

        boolean can = false;
        int dialogShowCount = getShowCount(permission);//在storage中按权限记录弹出次数
        // The rationale flag after this result tells whether the next request will show a dialog.
        // Trace: first request denied with rationale true gives count 1 and flag true; the second
        // request sees the flag, so count becomes 2, and a "don't ask again" denial stores false;
        // a third request shows no dialog and the count stays 2.
        can = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        if (dialogShowCount == 0) {//此权限第一次申请，一定是弹出了权限弹框
            log("第一次申请 一定是弹出了权限弹框");
            dialogShowCount += 1;

            saveShowCount(permission, dialogShowCount);
            if (can) {
                log("能否再次申请： " + can);
                UserAppHelper.setSharePrefParamBooleanValue(canResetPrefix + permission, true);
            }


        } else {//表示上次此权限又申请过了，有两个地方要分析
            //1" 根据记录的上次申请完的能不能置位，我们可以判断是否此次申请是否弹了弹框
            boolean isResetShow = UserAppHelper.getSharePrefParamBooleanValue(canResetPrefix + permission, false);
            log("上次记录的能再次申请： " + isResetShow);
            if (isResetShow) {//如果能被置位，那么表示上次申请完后，这次申请一定弹弹框了
                dialogShowCount += 1;
                saveShowCount(permission, dialogShowCount);
            }

            //此次申请是否弹出了弹框
            log("记录此次申请后能否再次申请：" + can);
            // Stored in every later round, true or false, so the next request reads the flag from
            // this one.
            UserAppHelper.setSharePrefParamBooleanValue(canResetPrefix + permission, can);


        }

        // Only grants are reported, with the number of dialogs it took to get them.
        if (result == PackageManager.PERMISSION_GRANTED) {
            log("触发了app_permission_agree 权限：" + permission + " dialog次数：" + dialogShowCount);

            HashMap<String, Object> map = new HashMap<>();
            map.put("name", permission);
            map.put("count", dialogShowCount);
            BaseActivityHelper.onNewEvent("app_permission_agree", map);
        }


    }
}
