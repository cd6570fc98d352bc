/*
 * Requests only the runtime permissions an activity does not yet hold, and reports success at once
 * when none are missing.
 */
package com.sr.uisdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class PermissionRequester {

    public interface PermissionCallback {
        // code == 0 表示所需权限均已允许
        void onPermission(int code);
    }

    public static void requestPermissions(Activity activity, int requestCode, PermissionCallback cb, String... permissions) {
        ArrayList<String> needPermissionList = new ArrayList<>();
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    needPermissionList.add(permissions[i]);
                }
            }
        }
        // When a permission is missing, the callback is not called here; the answer arrives
        // through the activity's onRequestPermissionsResult with requestCode. A null or empty
        // permission list counts as all granted and yields code 0.
        if (needPermissionList.size() > 0) {
            activity.requestPermissions(needPermissionList.toArray(new String[needPermissionList.size()]),
                    requestCode);
        } else {
            if (cb != null) {
                cb.onPermission(0);
            }
        }
    }
}
