/*
 * Empty final class in the permission package; it declares no fields or methods.
 */
package com.common.common.permission;

public final class PermissionConstants {
}
