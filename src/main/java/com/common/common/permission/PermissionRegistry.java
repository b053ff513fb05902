/*
 * Copies the permission names held by ReplaceManagerTemplate into a new array sized to the set, in
 * the set's iteration order.
 */
package com.common.common.permission;

import java.util.Set;

public class PermissionRegistry {

    public static String[] getPermissionArray() {

        Set<String> permissionName = ReplaceManagerTemplate.getInstance().getPermissions();
        String[] permissionArray = new String[permissionName.size()];
        permissionName.toArray(permissionArray);
        return permissionArray;
    }
}
