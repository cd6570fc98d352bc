/*
 * Asks for the one media read permission the running Android version needs and calls
 * GrantCallback.onGranted once it is held. requestPermissions first checks what is missing. It
 * then either launches the system request or, when Android says a rationale should be shown, opens
 * a dialog, and a denied request leads to the same dialog. Confirming the dialog opens the app's
 * settings page, and on return the permission is checked again, which gives either a toast or
 * onGranted.
 */
package com.tradplus.ads;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.utils.CameraUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionHelper {
	private final Activity activity;
	private final GrantCallback callback;
	private final Fragment fragment;
	/**
	 * Kept so that showRationaleDialog can tell whether a dialog is already on screen.
	 */
	private Dialog settingsDialog;

	private ActivityResultLauncher permissionLauncher;
	private ActivityResultLauncher settingsLauncher;

	public PermissionHelper(Activity activity, Fragment fragment, GrantCallback callback) {
		this.activity = activity;
		this.fragment = fragment;
		this.callback = callback;
		// Launchers are registered on the fragment here, and AndroidX rejects registration once a
		// fragment is past its created state. The helper must therefore be built no later than the
		// fragment's onCreate.
		registerLaunchers();
	}

	public interface GrantCallback {

		void onGranted();

	}

	/**
	 * 系统设置
	 */
	private void openAppSettings() {
		settingsLauncher.launch(CameraUtils.getAppDetailsIntent(activity));
	}

	private String getString(@StringRes int res) {
		return activity.getString(res);
	}

	private void registerLaunchers() {
		permissionLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
			onPermissionsResult(result);
		});
		settingsLauncher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
			onSettingsResult(result);
		});
	}

	private void onPermissionsResult(Map<String, Boolean> result) {
		boolean allGranted = false;
		Set<Map.Entry<String, Boolean>> sets = result.entrySet();
		if (sets != null) {
			for (Map.Entry<String, Boolean> entry : sets) {
				boolean granted = entry.getValue();
				// Stops at the first denied entry, so allGranted ends true only if every entry
				// checked is granted.
				allGranted = granted;
				if (!allGranted) {
					break;
				}
			}
			if (allGranted) {
				callback.onGranted();
			} else {
				showRationaleDialog();
			}
		}
	}

	private void onSettingsResult(ActivityResult result) {
		// The returned result is not read; the permission state is checked again instead.
		List<String> requirdPermissions = getMissingPermissions();
		if (!requirdPermissions.isEmpty()) {
			Toast.makeText(activity, R.string.vecamera_permission_media_audio_failed, Toast.LENGTH_SHORT).show();
		} else {
			callback.onGranted();
		}
	}

	private void onSettingsDialogConfirm(DialogInterface dialog, int which) {
		settingsDialog.dismiss();
		settingsDialog = null;
		openAppSettings();
	}

	/**
	 * 检查权限
	 *
	 * @return
	 */
	private List<String> getMissingPermissions() {
		List<String> requirdPermissions = new ArrayList<>();
		// Both the device and the app's target API must be Android 13 or newer before
		// READ_MEDIA_AUDIO is used. Otherwise READ_EXTERNAL_STORAGE is checked from Android 6 on,
		// and below Android 6 nothing is reported missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {

			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				requirdPermissions.add(Manifest.permission.READ_MEDIA_AUDIO);
			}

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requirdPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
		}
		return requirdPermissions;
	}

	/**
	 * 请求权限
	 */
	public void requestPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> requirdPermissions = getMissingPermissions();
			if (!requirdPermissions.isEmpty()) {
				if (requirdPermissions.size() >= 1) {
					// The list holds at most one permission, so the first entry decides whether
					// the rationale dialog replaces the request.
					boolean showReason = ActivityCompat.shouldShowRequestPermissionRationale(activity, requirdPermissions.get(0));
					if (showReason) {
						showRationaleDialog();
						return;
					}
				}
				permissionLauncher.launch(requirdPermissions.toArray(new String[requirdPermissions.size()]));
			} else {
				callback.onGranted();
			}
		} else {
			// Before Android 6 permissions are granted at install time, so the callback runs at
			// once.
			callback.onGranted();
		}
	}


	protected void showRationaleDialog() {
		// Prevents a second dialog from stacking over one that is still showing.
		if (settingsDialog != null && settingsDialog.isShowing()) {
			return;
		}
		settingsDialog = CameraAlertDialog.showAlert(activity, getString(R.string.vecamera_permission_media_alert_title), getString(R.string.vecamera_permission_media_audio_msg), getString(R.string.vecamera_authorization), getString(R.string.vecamera_cancel))
				.setPositiveButton((dialog, which) -> {
					onSettingsDialogConfirm(dialog, which);
				})
				.setNegativeButton((dialog, which) -> {

				});
	}

}
