/*
 * Asks for the Android 13 notification permission (POST_NOTIFICATIONS) when it is not granted and
 * no rationale is due. handleNotificationPermission is the entry point and branches on device and
 * target SDK. With a target of 33 or higher it goes through requestNotificationPermission, which
 * repeats the same checks and requests with code 100. With a lower target it registers a
 * default-importance notification channel instead, and on Android 13 creating a channel is what
 * makes the system prompt such apps. Below API 33 it only logs.
 */
package com.common.common.permission;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.common.common.utils.LogUtil;

public class NotificationHelper {

    public static String logTag = "NotificationHelper";

    /**
     * Does nothing below API 33, when the permission is granted, or when the platform says a
     * rationale should be shown; the answer arrives in the activity's onRequestPermissionsResult
     * with request code 100.
     */
    public static void requestNotificationPermission(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 首先检测是否已经获得该权限
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // 如果未获得权限，则检查是否应该展示请求权限的理由
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
                }
            }
        }
    }

    /**
     * 创建通知渠道2
     */
    private static void createNotificationChannel2(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 1. 实例化通知创建类
            NotificationChannel channel = new NotificationChannel("NOTICIFICATION_ACTIVATE", "NOTICIFICATION_ACTIVATE", NotificationManager.IMPORTANCE_DEFAULT);
            // 2. 设置通知渠道描述
            channel.setDescription("");
            // 3. 注册通道
            NotificationManager notificationManager =  activity.getSystemService(NotificationManager.class);
            // getSystemService(Class) needs API 23, which the API 26 check above already covers.
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void handleNotificationPermission(Activity activity) {
        //当前targetSdkVersion>=33
        boolean isTargetSdkVersionGE33 = activity.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
        //当前sdkVersion>=33
        boolean isSdkVersionGE33 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

        // The runtime notification permission exists only on API 33 devices; if it is granted or a
        // rationale is due, nothing is done or logged.
        if (isSdkVersionGE33) {
            // 当前满足申请权限的条件
            // 首先检测是否已经获得该权限
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // 如果未获得权限，则检查是否应该展示请求权限的理由
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    if (isTargetSdkVersionGE33) {
                        // 正常的使用上面的代码申请权限的方式处理
                        requestNotificationPermission(activity);
                        LogUtil.log(logTag, "当前满足申请权限的条件，使用正常权限申请的方式处理");
                    } else {
                        // 当前部署版本较低，使用通知渠道的方式开启
                        createNotificationChannel2(activity);
                        LogUtil.log(logTag, "当前满足申请权限的条件，部署版本较低，使用通知渠道方式开启");
                    }
                }
            }
        } else {
            // 当前不满足申请权限的条件
            LogUtil.log(logTag, "当前不满足申请权限的条件");
        }
    }
}
