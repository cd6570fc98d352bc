/*
 * Runs runtime permission requests for a FragmentActivity or Fragment and reports success or
 * cancel through a callback. It shows an in-app explanation dialog before the system prompt, and a
 * failure dialog that offers the system app-settings screen. The constructor registers two result
 * launchers, one for the multi-permission request and one for the settings screen; their callbacks
 * end in notifySuccess, the failure dialog, or finishing the activity. requestPermissions stores
 * the requested list in permissionList, which the settings callback checks again on return. On
 * Android 14 and later, partial access through READ_MEDIA_VISUAL_USER_SELECTED counts as enough
 * for the image and video permissions.
 */
package com.tradplus.ads;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvovik.R;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.ui.dialog.PermissionDialog;
import com.pelvovik.ui.dialog.PermissionFailDialog;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.dalrivio.camera.utils.CameraUtils;

import java.util.ArrayList;
import java.util.Map;

public class PermissionHelper2 {
    private PermissionDialog permissionDialog;
    private PermissionFailDialog permissionFailDialog;
    private FragmentActivity activity;
    private PermissionResultCallback resultCallback;
    private ActivityResultLauncher settingsLauncher;
    private ActivityResultLauncher permissionsLauncher;
    /**
     * Copy of the list given to the latest requestPermissions call, minus any image and video
     * entries dropped for partial access. The settings callback checks it, and
     * requestMediaPermissions leaves it unchanged.
     */
    private ArrayList<PermissionInfo> permissionList = new ArrayList<>();
    private Fragment fragment;
    private boolean audioPermissionEnabled = false;

    /**
     * The launchers are registered here, so the helper must be created before its activity or
     * fragment reaches STARTED, as the Activity Result API requires. When fragment is non-null the
     * launchers follow the fragment's lifecycle, otherwise the activity's.
     */
    public PermissionHelper2(FragmentActivity activity, Fragment fragment, PermissionResultCallback resultCallback) {
        this.activity = activity;
        this.fragment = fragment;
        this.resultCallback = resultCallback;
        registerLaunchers();
    }

    private String[] toPermissionArray(ArrayList<PermissionInfo> list) {
        String[] perms = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            perms[i] = list.get(i).getPermission();
        }
        return perms;
    }


    /**
     * Runs on return from the settings screen, whatever the result code. If every permission in
     * permissionList is now granted it reports success; otherwise it logs the missing ones and
     * finishes the activity. Below Android 6 nothing is checked and success is reported.
     */
    private ActivityResultCallback settingsResultCallback = new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object result) {
            ArrayList<String> needRequest = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (PermissionInfo permissionInfo : permissionList) {
                    String per = permissionInfo.getPermission();
                    int grantResult = checkPermission(per);
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        needRequest.add(per);
                    }
                }
            }
            if (needRequest.isEmpty()) {
                notifySuccess();
            } else {
                LogUtil.w("PermissionHelper", "mSettingLauncher: " + needRequest);
                activity.finish();
            }
        }
    };

    private void openAppSettings() {
        settingsLauncher.launch(CameraUtils.getAppDetailsIntent(activity));
    }

    /**
     * Both callbacks are field initializers, which run before the constructor body, so they are
     * already set when they are passed in here.
     */
    private void registerLaunchers() {
        if (this.fragment != null) {
            settingsLauncher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), settingsResultCallback);
        } else {
            settingsLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), settingsResultCallback);
        }
        if (this.fragment != null) {
            permissionsLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissionsResultCallback);
        } else {
            permissionsLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissionsResultCallback);
        }

    }

    /**
     * Success needs a non-empty result in which every remaining entry is granted. If partial media
     * access is granted on Android 14+, the image and video entries are removed first. For
     * example, {IMAGES:false, VIDEO:false, VISUAL_USER_SELECTED:true} leaves only a granted entry
     * and succeeds.
     */
    private void onPermissionResult(Map<String, Boolean> isGranted) {
        boolean answered = !isGranted.isEmpty();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && checkPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
            isGranted.remove(Manifest.permission.READ_MEDIA_IMAGES);
            isGranted.remove(Manifest.permission.READ_MEDIA_VIDEO);
        }

        // An empty map from the launcher means the request was interrupted and is not a success.
        boolean allGranted = answered;
        for (String permission : isGranted.keySet()) {
            boolean granted = isGranted.get(permission);
            if (!granted) {
                allGranted = false;
                break;
            }
        }
        if (!allGranted) {
            showPermissionFailDialog();
        } else {
            notifySuccess();
        }

    }

    private ActivityResultCallback permissionsResultCallback = (ActivityResultCallback<Map<String, Boolean>>) isGranted -> onPermissionResult(isGranted);

    @RequiresApi(api = Build.VERSION_CODES.M)
    private int checkPermission(String permission) {
        return activity.checkSelfPermission(permission);
    }


    /**
     * Positive button of the alert from requestMediaPermissions. It goes straight to app settings,
     * and the result is handled by settingsResultCallback.
     */
    private void onRationaleConfirm(DialogInterface dialog, int which) {
        openAppSettings();
    }

    /**
     * Negative button: rebuilds the media permission list and shows the in-app dialog, whose
     * confirm button launches the system request.
     */
    private void onRationaleDecline(DialogInterface dialog, int which) {
        ArrayList<PermissionInfo> permissionArrayList = new ArrayList<>();
        addMediaPermissions(permissionArrayList);
        showPermissionDialog(permissionArrayList);
    }

    /**
     * Returns early while this dialog is already visible, so repeated calls do not stack dialogs.
     * Cancel reports onCancel; confirm launches the system request for exactly the permissions
     * listed in the dialog.
     */
    private void showPermissionDialog(ArrayList<PermissionInfo> permissionInfos) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        // 弹出对话框，请求权限
        permissionDialog = new PermissionDialog.Builder(activity)
                .setPermissionList(permissionInfos)
                .setListener(new PermissionDialog.OnClickItemListener() {
                    @Override
                    public void onCancel() {
                        permissionDialog.dismiss();
                        notifyCancelled();
                    }

                    @Override
                    public void onSure() {
                        //请求组件需要的权限
                        permissionDialog.dismiss();
                        permissionsLauncher.launch(toPermissionArray(permissionInfos));
                    }
                })
                .create();
        permissionDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public void requestMediaPermissions() {
        // When the system would show a rationale for images or video, the in-app dialog leads to a
        // normal request. Otherwise an alert offers the settings screen or, on decline, the same
        // in-app dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO)) {

            ArrayList<PermissionInfo> permissionArrayList = new ArrayList<>();
            addMediaPermissions(permissionArrayList);
            showPermissionDialog(permissionArrayList);
            return;
        }
        CameraAlertDialog.showAlert(activity,
                        "",
                        this.getString(R.string.vecamera_permission_media_alert),
                        this.getString(R.string.vecamera_permission_media_pos),
                        this.getString(R.string.vecamera_permission_media_nes))
                .setPositiveButton((dialog, which) -> onRationaleConfirm(dialog, which))
                .setNegativeButton((dialog, which) -> onRationaleDecline(dialog, which));

    }

    private String getString(@StringRes int resId) {
        return activity.getString(resId);
    }

    /**
     * Always adds video and images, adds the partial-selection permission on Android 14+, and adds
     * audio only if setAudioPermissionEnabled(true) was called beforehand. All entries share the
     * storage icon.
     */
    private void addMediaPermissions(ArrayList<PermissionInfo> permissionInfos) {
        int image = R.drawable.ic_permission_storage;
        permissionInfos.add(new PermissionInfo(image,
                Manifest.permission.READ_MEDIA_VIDEO,
                this.getString(R.string.vemultitrack_permission_video),
                this.getString(R.string.vemultitrack_permission_videos)));
        permissionInfos.add(new PermissionInfo(image,
                Manifest.permission.READ_MEDIA_IMAGES,
                this.getString(R.string.vemultitrack_permission_image),
                this.getString(R.string.vemultitrack_permission_images)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissionInfos.add(new PermissionInfo(image,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                    this.getString(R.string.vemultitrack_permission_visual_user),
                    this.getString(R.string.vemultitrack_permission_visual_user_s)));
        }

        if (audioPermissionEnabled) {
            permissionInfos.add(new PermissionInfo(image,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    this.getString(R.string.vemultitrack_permission_media_audio),
                    this.getString(R.string.vemultitrack_permission_media_audios)));
        }
    }

    public void setAudioPermissionEnabled(boolean audioPermissionEnabled) {
        this.audioPermissionEnabled = audioPermissionEnabled;
    }

    /**
     * Only permissions reported as denied go into needRequestList. A null list, or a device below
     * Android 6, reports success at once with no dialog.
     */
    public void requestPermissions(ArrayList<PermissionInfo> permissionList, boolean showDialog) {
        this.permissionList.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionList != null) {
            this.permissionList.addAll(permissionList);
            ArrayList<PermissionInfo> needRequestList = new ArrayList<>();
            for (PermissionInfo permissionInfo : permissionList) {
                String per = permissionInfo.getPermission();
                int grantResult = activity.checkSelfPermission(per);
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    needRequestList.add(permissionInfo);
                }
            }
            if (!needRequestList.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // True only when a rationale is due for both images and video.
                boolean showCheckRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.READ_MEDIA_IMAGES) && ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.READ_MEDIA_VIDEO);

                // 未询问用户过
                if (!showCheckRequest &&
                        activity.checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
                    // Without that rationale and with partial access granted, images and video
                    // count as satisfied and are removed from both lists. The i-- keeps the index
                    // on the element that slid into the removed slot.
                    for (int i = 0; i < needRequestList.size(); i++) {
                        PermissionInfo requestInfo = needRequestList.get(i);
                        String permission = requestInfo.getPermission();
                        if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission) || Manifest.permission.READ_MEDIA_VIDEO.equals(permission)) {
                            needRequestList.remove(i--);
                            this.permissionList.remove(requestInfo);
                        }
                    }
                }
            }
            // If nothing is left to request, success is reported without any prompt.
            if (needRequestList.isEmpty()) {
                notifySuccess();
            } else {
                // show dialog
                if (showDialog) {
                    showPermissionDialog(needRequestList);
                } else {
                    // Without the dialog, the launcher gets the caller's list parameter, which
                    // shadows the field. So every permission passed in is requested, including
                    // granted ones and those dropped above.
                    permissionsLauncher.launch(toPermissionArray(permissionList));
                }
            }
        } else {
            notifySuccess();
        }
    }

    /**
     * True on Android 14+ when images or video is not granted, as when the user picked only
     * selected items. Always false below Android 14.
     */
    public boolean hasLimitedMediaAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                (checkPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ||
                        checkPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Below Android 10, asks for storage write. From Android 10 on, asks for media permissions
     * only when both the device and the app's target API are at least 13; otherwise asks for
     * storage read.
     */
    public ArrayList<PermissionInfo> getRequiredPermissions() {
        ArrayList<PermissionInfo> permissionArrayList = new ArrayList<>();
        int image = R.drawable.ic_permission_storage;
        int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.Q) {
            permissionArrayList.add(new PermissionInfo(image,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    this.getString(R.string.vemultitrack_permission_storage_write),
                    this.getString(R.string.vemultitrack_permission_storage_write_memo)));
        } else {
            if (version >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {
                addMediaPermissions(permissionArrayList);
            } else {
                permissionArrayList.add(new PermissionInfo(image,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        this.getString(R.string.vemultitrack_permission_storage),
                        this.getString(R.string.vemultitrack_permission_storage_memo)));
            }
        }
        return permissionArrayList;
    }

    /**
     * Both notify methods do nothing when no callback was supplied.
     */
    protected void notifyCancelled() {
        if (resultCallback != null)
            resultCallback.onCancel();
    }

    /**
     * Guarded against duplicates like showPermissionDialog. Cancel finishes the activity without
     * calling onCancel. Confirm opens settings, and settingsResultCallback judges the return.
     */
    protected void showPermissionFailDialog() {
        if (permissionFailDialog != null && permissionFailDialog.isShowing()) {
            return;
        }
        permissionFailDialog = new PermissionFailDialog.Builder(activity)
                .setListener(new PermissionFailDialog.OnClickItemListener() {
                    @Override
                    public void onCancel() {
                        permissionFailDialog.dismiss();
                        //取消
                        activity.finish();
                    }

                    @Override
                    public void onSure() {
                        permissionFailDialog.dismiss();
                        openAppSettings();
                    }
                })
                .create();

        permissionFailDialog.show();
    }

    protected void notifySuccess() {
        if (resultCallback != null)
            resultCallback.onSuccess();
    }

    public interface PermissionResultCallback {
        public void onCancel();

        public void onSuccess();
    }

}
