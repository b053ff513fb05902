package com.common.common.permission;

/**
 * 需要申请的权限及申请结果回调
 *
 * @see com.common.route.permission.PermissionRequestProvider#requestPermission(PermissionRequest)
 */
public interface PermissionRequest {

    /**
     * 获取应用需要申请的权限
     *
     * @return 权限
     */
    String[] getPermissions();

    /**
     * 获取需要申请的特殊权限
     *
     * @return 权限
     */
    String[] getExtraPermissions();

    /**
     * 申请权限回调
     *
     * @param permissionErr 失败的权限
     */
    void onDenied(String[] permissionErr);

}
