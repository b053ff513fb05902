/*
 * Describes one permission request: its code, its permissions, and its grant and denial handlers.
 */
package com.common.common.permission;

public interface PermissionConfig {

    int getRequestCode();

    String[] getPermissions();

    void onDenied();

    void onGranted();
}
