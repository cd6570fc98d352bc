/*
 * Checks for, and asks the user for, the permission to draw over other apps, choosing a route by
 * OS level and device vendor. Below Android M a vendor compat class handles both the check and the
 * request, tried in a fixed detector order, with the app-ops route used when no vendor matches.
 * From M on, the check goes to checkOverlayFallback and the request goes to openOverlaySettings,
 * which choose between a vendor route, app ops and the platform settings screens. One eagerly
 * created instance is shared through getInstance.
 */
package com.sr.uisdk.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.sr.uisdk.utils.DeviceCompat.BackgroundPermissionChecker;
import com.sr.uisdk.utils.DeviceCompat.CameraOverlayController;
import com.sr.uisdk.utils.DeviceCompat.OsVersionChecker;
import com.sr.uisdk.utils.DeviceCompat.VendorDetector;
import com.sr.uisdk.utils.DeviceCompat.VendorFiveCompat;
import com.sr.uisdk.utils.DeviceCompat.VendorFourCompat;
import com.sr.uisdk.utils.DeviceCompat.VendorOneCompat;
import com.sr.uisdk.utils.DeviceCompat.VendorThreeCompat;

public class OverlayPermissionHelper {

    private static OverlayPermissionHelper instance = new OverlayPermissionHelper();

    public static OverlayPermissionHelper getInstance() {
        return instance;
    }

    /**
     * Below M the first vendor test that matches decides. With no vendor match and no app ops, the
     * call reaches the fallback, whose tests then all fail below M, so it returns true.
     */
    public boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (VendorDetector.isVendorTwo()) {
                return checkVendorTwo(context);
            } else if (VendorDetector.isVendorThree()) {
                return checkVendorThree(context);
            } else if (VendorDetector.isVendorOne()) {
                return checkVendorOne(context);
            } else if (VendorDetector.isVendorFour()) {
                return checkVendorFour(context);
            } else if (VendorDetector.isVendorFive()) {
                return checkVendorFive(context);
            } else if (OsVersionChecker.usesAppOpsPermission()) {
                return BackgroundPermissionChecker.checkOp(context) == AppOpsManager.MODE_ALLOWED;
            }
        }
        return checkOverlayFallback(context);
    }

    /**
     * Each vendor branch reaches the same compat class that hasOverlayPermission checks for that
     * vendor, though the private helper names differ. Vendor two goes through requestVendorFour to
     * CameraOverlayController, vendor one through requestVendorTwo to VendorOneCompat, and vendor
     * four through requestVendorOne to VendorFourCompat. Below M with no vendor match and no app
     * ops, nothing is started.
     */
    public void requestOverlayPermission(Context context, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (VendorDetector.isVendorTwo()) {
                requestVendorFour(context,requestCode);
            } else if (VendorDetector.isVendorThree()) {
                requestVendorThree(context,requestCode);
            } else if (VendorDetector.isVendorOne()) {
                requestVendorTwo(context,requestCode);
            } else if (VendorDetector.isVendorFour()) {
                requestVendorOne(context,requestCode);
            } else if (VendorDetector.isVendorFive()) {
                requestVendorFive(context,requestCode);
            } else if (OsVersionChecker.usesAppOpsPermission()) {
                requestOverlayFallback(context,requestCode);
            }
        } else {
            openOverlaySettings(context,requestCode);
        }
    }



    private boolean checkVendorOne(Context context) {
        return VendorOneCompat.hasPermission(context);
    }

    private boolean checkVendorTwo(Context context) {
        return CameraOverlayController.hasPermission(context);
    }

    private boolean checkVendorThree(Context context) {
        return VendorThreeCompat.hasPermission(context);
    }

    private boolean checkVendorFour(Context context) {
        return VendorFourCompat.hasPermission(context);
    }

    private boolean checkVendorFive(Context context) {
        return VendorFiveCompat.hasPermission(context);
    }

    /**
     * Tests run in order: vendor three, then app ops, then the platform check. The method returns
     * true when no branch decides, and also when canDrawOverlays throws and the exception is only
     * printed.
     */
    private boolean checkOverlayFallback(Context context) {
        if (VendorDetector.isVendorThree()) {
            return checkVendorThree(context);
        } else if (OsVersionChecker.usesAppOpsPermission()) {
            return BackgroundPermissionChecker.checkOp(context) == AppOpsManager.MODE_ALLOWED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return Settings.canDrawOverlays(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void requestVendorOne(Context context,int requestCode) {
        VendorFourCompat.requestPermission(context,requestCode);
    }

    private void requestVendorTwo(Context context,int requestCode) {
        VendorOneCompat.requestPermission(context,requestCode);
    }

    private void requestVendorThree(Context context,int requestCode) {
        VendorThreeCompat.requestPermission(context,requestCode);
    }

    private void requestVendorFour(Context context,int requestCode) {
        CameraOverlayController.requestPermission(context,requestCode);
    }

    private void requestVendorFive(Context context,int requestCode) {
        VendorFiveCompat.requestPermission(context,requestCode);
    }

    private void requestOverlayFallback(Context context,int requestCode) {
        BackgroundPermissionChecker.openLegacyPermissionSettings(context,requestCode);
    }

    private void requestOverlaySettings(Context context, int requestCode) {
        BackgroundPermissionChecker.openPermissionSettings(context,requestCode);
    }

    /**
     * The context must be an Activity, because every settings screen is opened with
     * startActivityForResult so the caller gets requestCode back in onActivityResult.
     */
    private void openOverlaySettings(Context context, int requestCode) {
        if (VendorDetector.isVendorThree()) {
            requestVendorThree(context,requestCode);
        } else if (OsVersionChecker.usesAppOpsPermission()) {
            requestOverlaySettings(context,requestCode);
        } else if (OsVersionChecker.usesAppDetailsSettings() && !CameraOverlayController.supportsOverlaySettings(context)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            // The package Uri points the settings screen at this app's own entry.
            Uri uri = Uri.parse("package:" + context.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            Uri uri = Uri.parse("package:" + context.getPackageName());
            // If the overlay permission screen cannot be started, the catch opens the app details
            // screen with the same request code instead.
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
                ((Activity) context).startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        }
    }
}
