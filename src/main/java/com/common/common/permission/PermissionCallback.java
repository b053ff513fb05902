/*
 * Callback that tells the caller the extra permission checks have finished.
 */
package com.common.common.permission;

public interface PermissionCallback {
    /**
     * 当前所有副权限申请结束
     */
    void onComplete();
}
