package com.sr.uisdk.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.alvaza.base.lib.utils.OSUtil;

import java.lang.reflect.Method;

/**
 * Where each vendor system keeps the floating window (overlay) and background start permissions:
 * how to check them and which settings screen asks for them. A vendor screen that can't be opened
 * gives way to the app's details screen.
 */
public class DeviceCompat {
    /**
     * AppOpsManager's op for drawing over other apps.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;
    /**
     * MIUI's op for opening screens while running in the background.
     */
    private static final int OP_MIUI_BACKGROUND_START = 10021;
    /**
     * vivo's permission manager answers for "background pop-ups" here (currentstate 0: allowed).
     */
    private static final Uri VIVO_BACKGROUND_START = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");

    /**
     * The op's mode for this app; MODE_ERRORED when the system doesn't answer.
     */
    static int checkOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (manager == null) {
            return AppOpsManager.MODE_ERRORED;
        }
        try {
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            return (Integer) method.invoke(manager, op, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            return AppOpsManager.MODE_ERRORED;
        }
    }

    private static boolean opAllowed(Context context, int op) {
        return checkOp(context, op) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens the vendor's screen for a result; the app's details screen where it can't be opened.
     */
    static void openSettings(Context context, Intent intent, int requestCode) {
        try {
            startForResult(context, intent, requestCode);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            try {
                startForResult(context, details, requestCode);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private static void startForResult(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static Intent component(String pkg, String cls) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, cls));
        return intent;
    }

    /**
     * Which vendor system this is: one EMUI, two MIUI, three Flyme, four 360, five ColorOS.
     */
    public static class VendorDetector {
        public static boolean isVendorOne() {
            return OSUtil.isEmui();
        }

        public static boolean isVendorTwo() {
            return OSUtil.isMiui();
        }

        public static boolean isVendorThree() {
            return OSUtil.isFlyme();
        }

        public static boolean isVendorFour() {
            return OSUtil.is360();
        }

        public static boolean isVendorFive() {
            return OSUtil.isOppo();
        }
    }

    /**
     * Which way the system asks for the permissions.
     */
    public static class OsVersionChecker {
        /**
         * vivo keeps the floating window switch as an app op of its own.
         */
        public static boolean usesAppOpsPermission() {
            return OSUtil.isVivo();
        }

        /**
         * Vendor systems whose floating window switch may only be in the app's details screen.
         */
        public static boolean usesAppDetailsSettings() {
            return OSUtil.isMiui() || OSUtil.isEmui() || OSUtil.isSmartisan();
        }

        /**
         * vivo also asks for "background pop-ups" before a floating window can open screens.
         */
        public static boolean needsBackgroundPermission() {
            return OSUtil.isVivo();
        }

        /**
         * MIUI asks for its own overlay permission beside Android's.
         */
        public static boolean needsOverlayPermission() {
            return OSUtil.isMiui();
        }

        public static boolean isAndroidQOrAbove() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        }
    }

    /**
     * vivo: the floating window op, its permission screens and background starts.
     */
    public static class BackgroundPermissionChecker {
        public static int checkOp(Context context) {
            return DeviceCompat.checkOp(context, OP_SYSTEM_ALERT_WINDOW);
        }

        /**
         * Older i Manager's permission screen.
         */
        public static void openLegacyPermissionSettings(Context context, int requestCode) {
            Intent intent = component("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
            intent.putExtra("packagename", context.getPackageName());
            openSettings(context, intent, requestCode);
        }

        public static void openPermissionSettings(Context context, int requestCode) {
            Intent intent = component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
            intent.putExtra("packagename", context.getPackageName());
            openSettings(context, intent, requestCode);
        }

        /**
         * vivo's "background pop-ups" permission.
         */
        public static boolean hasPermission(Context context) {
            try (Cursor cursor = context.getContentResolver().query(VIVO_BACKGROUND_START, new String[]{"currentstate"},
                    "pkgname = ?", new String[]{context.getPackageName()}, null)) {
                return cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 0;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * From Android 10 an app starts screens from the background only while it may draw over
         * other apps.
         */
        public static boolean isBackgroundStartAllowed(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return true;
            }
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * MIUI: its overlay op, its permission editor, and its background start op.
     */
    public static class CameraOverlayController {
        public static boolean hasPermission(Context context) {
            return opAllowed(context, OP_SYSTEM_ALERT_WINDOW);
        }

        public static void requestPermission(Context context, int requestCode) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", context.getPackageName());
            openSettings(context, intent, requestCode);
        }

        /**
         * Whether Android's own "draw over other apps" screen is there to open.
         */
        public static boolean supportsOverlaySettings(Context context) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            return intent.resolveActivity(context.getPackageManager()) != null;
        }

        public static boolean checkBackgroundPermission(Context context) {
            return opAllowed(context, OP_MIUI_BACKGROUND_START);
        }
    }

    /**
     * EMUI.
     */
    public static class VendorOneCompat {
        public static boolean hasPermission(Context context) {
            return opAllowed(context, OP_SYSTEM_ALERT_WINDOW);
        }

        public static void requestPermission(Context context, int requestCode) {
            openSettings(context, component("com.huawei.systemmanager",
                    "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"), requestCode);
        }
    }

    /**
     * Flyme.
     */
    public static class VendorThreeCompat {
        public static boolean hasPermission(Context context) {
            return opAllowed(context, OP_SYSTEM_ALERT_WINDOW);
        }

        public static void requestPermission(Context context, int requestCode) {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
            intent.putExtra("packageName", context.getPackageName());
            openSettings(context, intent, requestCode);
        }
    }

    /**
     * 360.
     */
    public static class VendorFourCompat {
        public static boolean hasPermission(Context context) {
            return opAllowed(context, OP_SYSTEM_ALERT_WINDOW);
        }

        public static void requestPermission(Context context, int requestCode) {
            openSettings(context, component("com.qihoo360.mobilesafe",
                    "com.qihoo360.mobilesafe.ui.index.AppEnterActivity"), requestCode);
        }
    }

    /**
     * ColorOS.
     */
    public static class VendorFiveCompat {
        public static boolean hasPermission(Context context) {
            return opAllowed(context, OP_SYSTEM_ALERT_WINDOW);
        }

        public static void requestPermission(Context context, int requestCode) {
            openSettings(context, component("com.coloros.safecenter",
                    "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"), requestCode);
        }
    }
}
