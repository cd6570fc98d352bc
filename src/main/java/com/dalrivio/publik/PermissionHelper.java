/*
 * Works out which media-read permissions an activity still lacks and asks for them. The lack
 * depends on the device API, the app's target API and a type code: 1 adds video, 2 adds images,
 * anything else adds both. requestMediaPermission builds the missing list with loadPermissions.
 * When the system reports a rationale for the relevant permission, it requests that list directly.
 * Otherwise it shows an alert: the positive button opens app settings under settingsRequestCode,
 * and the negative button requests the same list under requestCode. Every check goes through the
 * activity passed to the constructor.
 */
package com.dalrivio.publik;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tradplus.ads.CameraAlertDialog;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.utils.CameraUtils;

import java.util.ArrayList;
import java.util.List;

class PermissionHelper {
    private Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends to the caller's list only when the permission is not granted. Duplicates are not
     * filtered, so calling this twice with the same permission can add it twice.
     */
    public void addIfDenied(List<String> list, String permission) {
        // Nothing is added below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            list.add(permission);
        }

    }

    public List<String> loadPermissions(int type) {
        Log.e("PermissionHelper", "loadPermission: " + type + " " + CoreUtils.getAppTargetApi());
        ArrayList<String> list = new ArrayList<>();
        // On API 34 and up, the user-selected visual media permission is checked whatever the
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            this.addIfDenied(list, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        }

        // Granular media permissions are used only when both the device and the app target API 33
        // or higher. In every other case the code falls back to the legacy storage read
        // permission, plus the write permission below API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {
            if (type == 2) {
                this.addIfDenied(list, Manifest.permission.READ_MEDIA_IMAGES);
            } else if (type == 1) {
                this.addIfDenied(list, Manifest.permission.READ_MEDIA_VIDEO);
            } else {
                this.addIfDenied(list, Manifest.permission.READ_MEDIA_VIDEO);
                this.addIfDenied(list, Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else {
            this.addIfDenied(list, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                this.addIfDenied(list, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        return list;
    }

    /**
     * True only on API 34 and up, when either images or video read is not granted. Lower APIs
     * always return false.
     */
    public boolean needsMediaPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public void requestMediaPermission(int type, int settingsRequestCode, final int requestCode) {
        List permissions = this.loadPermissions(type);
        // A true rationale result here means the user has refused this permission before without
        // blocking further prompts.
        boolean imagesDenied = ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_MEDIA_IMAGES);
        boolean videoDenied = ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_MEDIA_VIDEO);
        // && binds tighter than ||, so this reads (type 2 and images) or (type 1 and video) or
        // (both). Example: type 0 with only the images rationale true fails all three and takes
        // the dialog branch.
        if (type == 2 && imagesDenied || type == 1 && videoDenied || imagesDenied && videoDenied) {
            // An empty list means nothing is missing, so no request is made.
            if (!permissions.isEmpty()) {
                this.activity.requestPermissions((String[])permissions.toArray(new String[permissions.size()]), requestCode);
            }
        } else {
            CameraAlertDialog.showAlert(this.activity, "", this.getStringRes(R.string.vecamera_permission_media_alert), this.getStringRes(R.string.vecamera_permission_media_pos), this.getStringRes(R.string.vecamera_permission_media_nes)).setPositiveButton((dialog, which) -> {
                this.openAppSettings(settingsRequestCode, dialog, which);
            }).setNegativeButton((dialog, which) -> {
                this.requestMissing(permissions, requestCode, dialog, which);
            });
        }

    }

    private String getStringRes(@StringRes int stringRes) {
        return this.activity.getString(stringRes);
    }

    /**
     * Opens this app's settings page through CameraUtils, passing settingsRequestCode along.
     */
    private void openAppSettings(int requestCode, DialogInterface dialog, int which) {
        CameraUtils.openAppSettings(this.activity, this.activity.getPackageName(), requestCode);
    }

    /**
     * Negative-button path of the dialog; it makes the same request as the direct branch and is
     * skipped when the list is empty.
     */
    private void requestMissing(List<String> missing, int requestCode, DialogInterface dialog, int which) {
        if (!missing.isEmpty()) {
            this.activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        }

    }
}
