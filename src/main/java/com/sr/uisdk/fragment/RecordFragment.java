/*
 * Screen-recording control panel: the user picks orientation and quality, toggles mute and a
 * floating controller, and starts, pauses, resumes or stops recording through SRUISdkEntry.
 * Starting runs a chain of gates: the overlay permission check, then an interstitial ad unless the
 * user is VIP, then the audio permission check, and finally the start call. Overlay-permission
 * screens report back through onActivityResult, where the request code tells which flow asked.
 * Recording state comes back as local broadcasts handled by statusReceiver, which swaps the idle
 * and recording layouts and refreshes the duration and the pause button.
 */
package com.sr.uisdk.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sr.callback.Action;
import com.sr.core.ScreenRecorder;
import com.sr.uisdk.SRVipActivity;
import com.sr.uisdk.UiResourceIds;
import com.sr.uisdk.api.SRUISdkEntry;
import com.sr.uisdk.utils.MediaUtils;
import com.sr.uisdk.utils.OverlayPermissionHelper;
import com.sr.uisdk.utils.PermissionRequester;
import com.sr.uisdk.utils.RecordController;
import com.sr.uisdk.utils.RecordHelper;
import com.sr.uisdk.utils.RecordSettings;
import com.sr.uisdk.utils.StorageHelper;
import com.sr.uisdk.utils.DeviceCompat.BackgroundPermissionChecker;
import com.sr.uisdk.utils.DeviceCompat.CameraOverlayController;
import com.sr.uisdk.utils.DeviceCompat.OsVersionChecker;
import com.sr.uisdk.utils.popup.OnChangeListener;
import com.sr.uisdk.utils.popup.OrientationPopup;
import com.sr.uisdk.utils.popup.SizePopup;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.pelvovik.utils.TimeFormatter;
import com.synerel.AppConfig;
import com.synerel.ad.AdListener;
import com.synerel.ad.InterstitialManager;

public class RecordFragment extends BaseFragment {

    private final static String TAG = "RecordFragment";

    /**
     * Separate request codes let onActivityResult tell which flow opened an overlay-permission
     * screen: the switch, a recording start, the watermark button or the VIP screen. The audio
     * code is also used for the runtime permission request.
     */
    private final int floatSwitchRequestCode = 600, recordRequestCode = 601, floatRequestCode = 603, vipRequestCode = 604, audioRequestCode = 0x65;

    private Switch floatWindowSwitch, muteSwitch;
    private TextView orientationText, qualityText, stopButton, pauseButton, durationText, sdSizeText;

    /**
     * Whether the floating controller should be shown. It is set from the controller's state when
     * the view is created and from the watermark-button permission result, and refreshMainUi
     * applies it.
     */
    private boolean floatWindowEnabled = false;
    /**
     * Elapsed recording value shown in the duration text. It comes from the status broadcast, or
     * from RecordHelper when the view is created during a recording, and it is reset to 0 on stop
     * or failure.
     */
    private int recordProgress = 0;

    public RecordFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty arguments bundle, so no parameters are passed.
     */
    public static RecordFragment newInstance() {
        Bundle args = new Bundle();
        RecordFragment fragment = new RecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Run by onRequestPermissionsResult only after every requested permission is granted. When it
     * is null, a fully granted result does nothing more.
     */
    private Action callback;

    /**
     * Start of the chain. If a recording is already in progress, only a toast is shown. Below
     * Android M, or with overlay permission, the ad gate runs and then the audio check. Otherwise
     * the overlay dialog opens with recordRequestCode, and a granted result calls this method
     * again from onActivityResult.
     */
    private void startRecord() {
        if (RecordHelper.getInstance().isRecording()) {
            showToastById(UiResourceIds.string.sr_record_prepareing);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || OverlayPermissionHelper.getInstance().hasOverlayPermission(getContext())) {
            showAdThenRun(() -> {
                onAdPassed();
            });
        } else {
            showFloatPermissionDialog(recordRequestCode);
        }
    }

    private void onAdPassed() {
        checkAudioPermissionAndRecord();
    }

    /**
     * Runs listener at most once, depending on the state. VIP users skip the ad. A ready
     * interstitial is shown, and listener runs when it closes. If no ad is ready and
     * checkNetworkInfo returns 0, a toast is shown, a preload starts and listener does not run, so
     * the user has to tap again. If no ad is ready but there is a network, listener runs at once.
     */
    private void showAdThenRun(AdListener listener) {
        if (AppConfig.isVip()) {
            listener.onAdClosed();
        } else {
            if (InterstitialManager.getInstance().isReady()) {
                InterstitialManager.getInstance().show(getActivity(), () -> {
                    onAdFinished(listener);
                });
            } else { //广告未准备好
                if (CoreUtils.checkNetworkInfo(getActivity()) == 0) { //无网络
                    Toast.makeText(getContext(), getString(UiResourceIds.string.free_fun_limit), Toast.LENGTH_SHORT).show();
                    InterstitialManager.getInstance().preLoad(getActivity());
                } else { //有网络
                    LogUtil.i(TAG, "watchAd: ad not prepared...");
                    listener.onAdClosed();
                }
            }
        }
    }

    /**
     * The pending action runs before the preload starts, so the next start can show a fresh ad.
     */
    private void onAdFinished(AdListener listener) {
        listener.onAdClosed();
        InterstitialManager.getInstance().preLoad(getActivity()); //重新加载广告
    }

    /**
     * An audio source of -1, or a device below M, starts recording without asking for
     * RECORD_AUDIO. Otherwise the request goes through PermissionRequester, and its callback
     * decides whether to start.
     */
    private void checkAudioPermissionAndRecord() {
        if (RecordSettings.getAudioSource() == -1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SRUISdkEntry.startScreenRecord(getContext());
            return;
        }
        PermissionRequester.requestPermissions(getActivity(), audioRequestCode, this::onAudioPermissionResult, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Only a result code of 0 starts recording; any other code leaves the panel idle.
     */
    private void onAudioPermissionResult(int code) {
        if (code == 0) {
            SRUISdkEntry.startScreenRecord(getContext());
        }
    }

    /**
     * The end drawable becomes sr_close while the popup is open. The change callback first
     * refreshes the label from the newly stored quality, then sets the drawable back to sr_open.
     */
    private void showQualityMenu() {
        qualityText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, UiResourceIds.drawable.sr_close, 0);
        new SizePopup(getActivity(), new OnChangeListener() {
            @Override
            public void onChanged() {
                updateQualityText();
                qualityText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, UiResourceIds.drawable.sr_open, 0);
            }
        }).show(qualityText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews runs, because findView reads from it.
        rootView = inflater.inflate(UiResourceIds.layout.sr_fragment_record_layout, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        sdSizeText = findView(UiResourceIds.id.tvSdSize);
        muteSwitch = findView(UiResourceIds.id.ivMute);
        muteSwitch.setChecked(RecordSettings.isMuted());
        muteSwitch.setOnClickListener(muteClickListener);
        durationText = findView(UiResourceIds.id.tvRecordDuration);
        orientationText = findView(UiResourceIds.id.tvOrientation);
        qualityText = findView(UiResourceIds.id.tvQuality);
        findView(UiResourceIds.id.btnLeft).setOnClickListener(v -> {
                    onBackClicked(v);
                }
        );
        findView(UiResourceIds.id.startRecord).setOnClickListener((v) -> onRecordClicked(v));
        floatWindowSwitch = findView(UiResourceIds.id.swFloatWind);

        findView(UiResourceIds.id.orientationLayout).setOnClickListener(layoutClickListener);
        findView(UiResourceIds.id.qualityLayout).setOnClickListener(layoutClickListener);
        updateOrientationText();


        stopButton = findView(UiResourceIds.id.ivStop);
        stopButton.setOnClickListener(v -> onStopClicked(v));
        pauseButton = findView(UiResourceIds.id.ivPause);
        pauseButton.setOnClickListener(v -> onPauseClicked(v));
        // When the view is created while a recording runs, the current progress is taken from
        // RecordHelper and the recording layout is shown, so the panel matches the running session
        // without waiting for a broadcast.
        if (ScreenRecorder.isRecording()) {
            recordProgress = RecordHelper.getInstance().getRecordProgress();
            updateDurationText();
            onRecordStarted();
        }

        // The controller counts as enabled only on M and above with overlay permission, and then
        // it follows whether the controller is active now. Below M the flag stays false.
        floatWindowEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && OverlayPermissionHelper.getInstance().hasOverlayPermission(getContext())) {
            floatWindowEnabled = RecordController.getInstance().isActive();
        }
        refreshMainUi();

        findView(UiResourceIds.id.btnWmPermission).setOnClickListener(v -> onWatermarkPermissionClicked(v));
        findView(UiResourceIds.id.ivVip).setOnClickListener(v -> onVipClicked(v));
        updateOrientationText();
        updateQualityText();
    }

    private void onBackClicked(View v) {
        // Hands the click to the host activity's back handling.
        getActivity().onBackPressed();
    }

    private void onRecordClicked(View v) {
        startRecord();
    }

    private void onStopClicked(View v) {
        SRUISdkEntry.stopRecording(getContext());
    }

    private void onPauseClicked(View v) {
        // Does nothing when no recording is running. The pause button is refreshed right away from
        // ScreenRecorder.isPaused(), and again when the pause broadcast arrives.
        if (ScreenRecorder.isRecording()) {
            if (ScreenRecorder.isPaused()) {
                SRUISdkEntry.resumeRecording(getContext());
            } else {
                SRUISdkEntry.pauseRecording(getContext());
            }
            updatePauseButton();
        }
    }

    /**
     * The Switch flips its own checked state on click, while the handler flips the stored setting.
     */
    private View.OnClickListener muteClickListener = view -> onMuteClicked(view);

    private void onWatermarkPermissionClicked(View v) {
        requestOverlayPermission(floatRequestCode);
    }

    private void onVipClicked(View v) {
        openVip();
    }

    private void openVip() {
        // Opens the VIP screen for a result under vipRequestCode.
        startActivityForResult(new Intent(getContext(), SRVipActivity.class), vipRequestCode);
    }

    private void updateOrientationText() {
        // Stored orientation 0, 1 and 2 map to the auto, landscape and portrait labels; any other
        // value leaves the current text as it is.
        int orientation = RecordSettings.getOrientation();
        if (orientation == 0) {
            orientationText.setText(UiResourceIds.string.sr_orientation_auto);
        } else if (orientation == 1) {
            orientationText.setText(UiResourceIds.string.sr_orientation_landscape);
        } else if (orientation == 2) {
            orientationText.setText(UiResourceIds.string.sr_orientation_portrait);
        }
    }

    private void updateQualityText() {
        // Quality levels 0, 1 and 2 map to the three size labels; any other value keeps the
        // existing text.
        final int quality = RecordSettings.getQuality();
        if (quality == 0) {
            qualityText.setText(UiResourceIds.string.select_sr_size_h);
        } else if (quality == 1) {
            qualityText.setText(UiResourceIds.string.select_sr_size_x);
        } else if (quality == 2) {
            qualityText.setText(UiResourceIds.string.select_sr_size_xx);
        }
    }

    private View.OnClickListener layoutClickListener = view -> onOptionLayoutClicked(view);

    /**
     * Both option rows share this handler. While recording is enabled, changes are refused with a
     * toast; otherwise the id of the clicked row picks the popup.
     */
    private void onOptionLayoutClicked(View v) {
        if (SRUISdkEntry.isRecordEnabled()) {
            showToastById(UiResourceIds.string.sr_recording_cannot_update_param);
        } else {
            final int id = v.getId();
            if (id == UiResourceIds.id.orientationLayout) {
                showOrientationMenu();
            } else if (id == UiResourceIds.id.qualityLayout) {
                showQualityMenu();
            }
        }
    }

    private void showOrientationMenu() {
        orientationText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, UiResourceIds.drawable.sr_close, 0);
        // Same drawable swap as the quality menu: sr_close while the popup is open, sr_open once
        // the change callback runs.
        new OrientationPopup(getActivity(), () -> {
            onOrientationChanged();
        }).show(orientationText);
    }

    private void onOrientationChanged() {
        updateOrientationText();
        orientationText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, UiResourceIds.drawable.sr_open, 0);
    }

    /**
     * Hides the frame layout and shows the main layout. It then asks for storage and camera
     * permissions when CoreUtils.hasM() is true, sets the switch from floatWindowEnabled, and
     * shows the controller if it should be enabled but is not active yet.
     */
    private void refreshMainUi() {
        findView(UiResourceIds.id.frameLayout).setVisibility(View.GONE);
        findView(UiResourceIds.id.mainLayout).setVisibility(View.VISIBLE);
        if (CoreUtils.hasM()) {
            requestStoragePermissions();
        }

        floatWindowSwitch.setChecked(floatWindowEnabled);
        if (floatWindowEnabled && !RecordController.getInstance().isActive()) {
            RecordController.getInstance().show(getContext());
        }
    }

    /**
     * Turning the switch off dismisses the controller directly; turning it on goes through the
     * permission check in onFloatWindowOn.
     */
    private void onFloatWindowToggled(boolean on) {
        if (on) {
            onFloatWindowOn();
        } else {
            RecordController.getInstance().dismiss();
        }
    }

    private void onMuteClicked(View v) {
        // Flips the stored mute flag. A recording in progress gets the new value at once;
        // otherwise it applies only to the next recording.
        RecordSettings.setMuted(!RecordSettings.isMuted());
        if (SRUISdkEntry.isRecordEnabled()) {
            ScreenRecorder.setMuted(getContext(), RecordSettings.isMuted());
        }
    }

    private void requestStoragePermissions() {
        // onRequestPermissionsResult matches 602 as a literal. Below Android Q, write access is
        // requested, and from Q on, read access; CAMERA is requested in both cases.
        final int RC_WRITE_EXTERNAL_STORAGE = 602;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PermissionRequester.requestPermissions(getActivity(), RC_WRITE_EXTERNAL_STORAGE, RecordFragment::onStoragePermissionResult,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        } else {
            PermissionRequester.requestPermissions(getActivity(), RC_WRITE_EXTERNAL_STORAGE, RecordFragment::onStoragePermissionResult,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    private static void onStoragePermissionResult(int code) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // If overlay permission was revoked while the user was away, the controller can no longer
        // be shown, so it is dismissed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!OverlayPermissionHelper.getInstance().hasOverlayPermission(getContext()) && RecordController.getInstance().isActive()) {
                RecordController.getInstance().dismiss();
            }
        }
        // floatWindowSwitch is still null before the view exists. Once it exists, on each resume
        // the switch is set to the controller's actual state and the change listener is attached.
        if (floatWindowSwitch != null) {
            floatWindowSwitch.setChecked(RecordController.getInstance().isActive());
            floatWindowSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFloatSwitchChanged(buttonView, isChecked));
        }
        updateSdSize();
    }

    private void onFloatSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        onFloatWindowToggled(isChecked);
    }

    /**
     * Shows free and total space of the save directory, turning MB into GB by dividing by 1024:
     * 30720 MB free of 61440 MB becomes 30.0 and 60.0. With no activity, or on M and above without
     * READ_EXTERNAL_STORAGE, both values stay 0.
     */
    private void updateSdSize() {
        float sdAvailableSize = 0;
        float sdTotal = 0;
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                sdAvailableSize = (float) MediaUtils.getAvailableMB(StorageHelper.getSaveDirectory()) / 1024;
                sdTotal = (float) MediaUtils.getTotalMB(StorageHelper.getSaveDirectory()) / 1024;
            }
        }
        sdSizeText.setText(getString(UiResourceIds.string.sr_sd_size, sdAvailableSize, sdTotal));
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Unregistering first keeps a recreated view from registering the same receiver twice.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(statusReceiver);
        IntentFilter filter = new IntentFilter();
        // These five actions are the ones statusReceiver handles.
        filter.addAction("action_record_begin");
        filter.addAction("action_record_end");
        filter.addAction("action_record_status");
        filter.addAction("action_record_failed");
        filter.addAction("action_record_pause");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(statusReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onViewCreated, so broadcasts stop reaching this fragment
        // once its view is gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(statusReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Watermark-button flow: if permission was granted, the controller is enabled and
        // refreshMainUi shows it; if not, a toast is shown and floatWindowEnabled is cleared.
        if (requestCode == floatRequestCode) {
            if (!OverlayPermissionHelper.getInstance().hasOverlayPermission(getContext())) {
                showToastById(UiResourceIds.string.permission_failed);
                floatWindowEnabled = false;
            } else {
                floatWindowEnabled = true;
                refreshMainUi();
            }
        } else if (requestCode == floatSwitchRequestCode) {
            if (!OverlayPermissionHelper.getInstance().hasOverlayPermission(getContext())) {
                showToastById(UiResourceIds.string.permission_failed);
                if (floatWindowSwitch != null) {
                    floatWindowSwitch.setChecked(false);
                }
            } else {
                if (floatWindowSwitch != null) {
                    floatWindowSwitch.setChecked(true);
                }
                RecordController.getInstance().show(getContext());
            }
        } else if (requestCode == recordRequestCode) {
            if (!OverlayPermissionHelper.getInstance().hasOverlayPermission(getContext())) {
                showToastById(UiResourceIds.string.permission_failed);
            } else {
                if (floatWindowSwitch != null) {
                    floatWindowSwitch.setChecked(true);
                }
                RecordController.getInstance().show(getContext());
                startRecord();
            }
        } else if (requestCode == audioRequestCode) {
            startRecord();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first denied permission shows a matching toast, finishes the host activity and
        // returns; only a result where every permission is granted runs callback. An empty
        // grantResults array counts as fully granted.
        if (requestCode == audioRequestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                        showToast(getString(UiResourceIds.string.permission_audio_error));
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return;
                }
            }
            if (callback != null) {
                callback.invoke();
            }
        } else if (requestCode == 602) {
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        showToast(getString(UiResourceIds.string.permission_camera_error));
                    } else if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showToast(getString(UiResourceIds.string.permission_write_exteranal_error));
                    } else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                        showToast(getString(UiResourceIds.string.permission_audio_error));
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return;
                }
            }
            if (callback != null) {
                callback.invoke();
            }
        }
    }

    /**
     * The alternative dialog text is used when the OS needs a background permission that is
     * missing, or an overlay permission that CameraOverlayController reports as missing.
     */
    private void showFloatPermissionDialog(int requestCode) {
        int tipResId = UiResourceIds.string.float_button_dialog;
        if ((OsVersionChecker.needsBackgroundPermission() && !BackgroundPermissionChecker.hasPermission(getContext()))
                || (OsVersionChecker.needsOverlayPermission() && !CameraOverlayController.hasPermission(getContext()))) {
            tipResId = UiResourceIds.string.float_bg_button_dialog;
        }
        showPermissionDialog(tipResId, (dialog, which) -> onFloatDialogPositive(requestCode, dialog, which), (dialog, which) -> onFloatDialogNegative(dialog, which));
    }

    private void onFloatDialogPositive(int requestCode, DialogInterface dialog, int which) {
        requestOverlayPermission(requestCode);
    }

    private void onFloatDialogNegative(DialogInterface dialog, int which) {
        showToast(getString(UiResourceIds.string.sr_no_float_permission));
    }

    /**
     * The request code is carried through the permission screen and picks the branch in
     * onActivityResult.
     */
    private void requestOverlayPermission(int requestCode) {
        OverlayPermissionHelper.getInstance().requestOverlayPermission(getContext(), requestCode);
    }

    /**
     * Without permission, the dialog opens and the switch is unchecked until onActivityResult
     * confirms; unchecking fires the change listener, which dismisses the controller. With
     * permission, the controller is shown directly.
     */
    private void onFloatWindowOn() {
        if (!OverlayPermissionHelper.getInstance().hasOverlayPermission(getContext())) { // 弹出对话框申请权限
            showFloatPermissionDialog(floatSwitchRequestCode);
            floatWindowSwitch.setChecked(false);
        } else {
            floatWindowSwitch.setChecked(true);
            RecordController.getInstance().show(getContext());
        }
    }

    private void showPermissionDialog(int message, DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener noClick) {
        showConfirmDialog(message, UiResourceIds.string.dialog_pos, okClick, UiResourceIds.string.dialog_neg, noClick);
    }

    /**
     * Neither the back key nor a touch outside closes the dialog, so the user has to press one of
     * the two buttons; each button dismisses the dialog before passing the click to its listener.
     */
    private void showConfirmDialog(int message, int okText, DialogInterface.OnClickListener okClick, int noText, DialogInterface.OnClickListener noClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        builder.setMessage(message);
        builder.setPositiveButton(okText, (dialog, which) -> onPositiveClick(okClick, dialog, which));
        builder.setNegativeButton(noText, (dialog, which) -> onNegativeClick(noClick, dialog, which));
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    private static void onPositiveClick(DialogInterface.OnClickListener okClick, DialogInterface dialog, int which) {
        dialog.dismiss();
        okClick.onClick(dialog, which);
    }

    private static void onNegativeClick(DialogInterface.OnClickListener noClick, DialogInterface dialog, int which) {
        dialog.dismiss();
        noClick.onClick(dialog, which);
    }

    /**
     * Resets progress to 0 so the duration reads zero, and brings back the start layout.
     */
    private void onRecordStopped() {
        recordProgress = 0;
        updateDurationText();
        findView(UiResourceIds.id.recStartLayout).setVisibility(View.VISIBLE);
        findView(UiResourceIds.id.recStartIngLayout).setVisibility(View.GONE);
    }

    /**
     * Shows the recording layout and sets the pause button to match the current paused state.
     */
    private void onRecordStarted() {
        findView(UiResourceIds.id.recStartLayout).setVisibility(View.GONE);
        findView(UiResourceIds.id.recStartIngLayout).setVisibility(View.VISIBLE);
        updatePauseButton();
    }

    /**
     * The label and the top drawable both follow ScreenRecorder.isPaused(): resume while paused,
     * pause otherwise.
     */
    private void updatePauseButton() {
        pauseButton.setText(ScreenRecorder.isPaused() ? UiResourceIds.string.sr_record_resume : UiResourceIds.string.sr_record_pause);
        pauseButton.setCompoundDrawablesWithIntrinsicBounds(0, ScreenRecorder.isPaused() ? UiResourceIds.drawable.sr_main_resume : UiResourceIds.drawable.sr_main_pause, 0, 0);
    }

    private void updateDurationText() {
        durationText.setText(TimeFormatter.format(recordProgress, false, true));
    }

    /**
     * Turns recording broadcasts into UI updates. Events that arrive after onDestroy has cleared
     * rootView are logged and dropped, because every handler looks up views through it.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (rootView == null) {
                Log.e(TAG, "onReceive: " + rootView);
                return;
            }
            if ("action_record_begin".endsWith(action)) {
                onRecordStarted();
            } else if ("action_record_end".endsWith(action)) {
                // The list extra of the end event is only logged.
                LogUtil.i(TAG, "onReceive: " + intent.getStringArrayListExtra("intent_extra_end"));
                onRecordStopped();
            } else if ("action_record_pause".endsWith(action)) {
                updatePauseButton();
            } else if ("action_record_failed".endsWith(action)) {
                // A missing code reads as 0 and is reported; code -5 resets the UI without a
                // toast.
                final int failedCode = intent.getIntExtra("intent_extra_failed_code", 0);
                onRecordStopped();
                if (failedCode != -5) {
                    showToast(String.format("Record failed! code :%d！", failedCode));
                }
            } else if ("action_record_status".endsWith(action)) {
                // The progress extra defaults to 0 when it is missing.
                recordProgress = intent.getIntExtra("intent_extra_progress", 0);
                updateDurationText();
            }
        }
    };
}
