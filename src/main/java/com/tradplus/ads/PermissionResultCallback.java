package com.tradplus.ads;

/**
 * Result of AppFileUtils.requestNotificationPermission: PackageManager.PERMISSION_GRANTED or
 * PERMISSION_DENIED.
 */
public interface PermissionResultCallback {
    void onResult(int result);
}
