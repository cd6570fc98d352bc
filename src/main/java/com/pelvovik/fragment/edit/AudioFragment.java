/*
 * Records a voice-over while the video plays and adds each take to the project through the host's
 * param handler. Touches on the record button pass through handleTouch to a GestureDetector. A
 * single tap toggles a countdown that ends in checkPermissionAndRecord, a long press starts or
 * stops at once, and lifting the finger after a long press stops. RECORD_AUDIO is requested at
 * runtime; if it is refused, a dialog opens the app's settings and the permissions are checked
 * again on return. During a take the music stream is muted, the host plays the video, and position
 * callbacks update the elapsed time; takes longer than 0.1 are kept and can be revoked one by one.
 */
package com.pelvovik.fragment.edit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.AudioTipView;
import com.pelvovik.ui.dialog.PermissionFailDialog;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.AudioTipController;
import com.tradplus.ads.SubtitleInputPanel;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.utils.AudioRecorder;
import com.dalrivio.camera.utils.CameraUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioFragment extends BaseFragment implements PositionListener {
    private EditorHost editorHost;
    private ImageView recordButton;
    /**
     * True between a successful startRecording and the next stopRecording; setRecordCallback also
     * clears it.
     */
    private boolean isRecording;
    /**
     * The take in progress, or the last one started; onBackPressed selects it by id.
     */
    private AudioInfo audioInfo;
    private TextView timeView;
    private TextView promptView;
    private ImageView revokeButton;
    /**
     * Set by onLongPress and cleared by a single tap; while it is set, lifting the finger stops
     * the recording, so a long press works as hold-to-record.
     */
    private boolean isLongPress = false;
    private AudioManager audioManager;
    private AudioRecorder audioRecorder = null;
    private GestureDetector gestureDetector;// 手势识别
    /**
     * Temp file of the current take; it is deleted when the take is too short.
     */
    private File recordFile = null;
    /**
     * Starts true, so position updates and repeated stop calls do nothing until a recording has
     * started.
     */
    private boolean isStopped = true;
    /**
     * Mirrors the mute this fragment last requested on STREAM_MUSIC, so mute and unmute stay
     * paired.
     */
    private boolean isRecordMuted;
    private boolean isPad = false;
    /**
     * Number of takes added since entering this panel, which bounds how many the revoke button can
     * pop.
     */
    private int recordCount = 0;
    private final int mode = 1;
    private AudioTipController audioTipController;
    private AudioTipView.Callback tipCallback = new AudioTipView.Callback() {

        @Override
        public void onEdit() {
            // Text editing through the input panel is offered on phones only.
            if (!isPad) {
                handler.post(() -> {
                    openInputPanel();
                });
            }
        }

        private void openInputPanel() {
            hideTip();
            // A new panel is created for each edit, and its listener receives the typed text.
            subtitleInputPanel = new SubtitleInputPanel();
            subtitleInputPanel.show(AudioFragment.this.getActivity());
            subtitleInputPanel.setListener(s -> {
                applyText(s);
            });
        }

        private void applyText(String s) {
            // The typed text replaces the stored tip, and showTip pushes it to the overlay again.
            tipText = s;
            showTip();
        }
    };
    private TextView countDownView;
    private Switch tipSwitch;
    private SubtitleInputPanel subtitleInputPanel;
    /**
     * Used only to post and delay runnables; handleMessage adds nothing to the default.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    private String tipText;

    public static AudioFragment newInstance() {
        return new AudioFragment();
    }

    /**
     * Kept in a field so onHiddenChanged can detach it and attach it again.
     */
    private CompoundButton.OnCheckedChangeListener switchListener = (buttonView, isChecked) -> {
        onTipSwitchChanged(buttonView, isChecked);
    };
    /**
     * Must be supplied through setRecordCallback; handleTouch ignores every touch while this is
     * null.
     */
    private RecordCallback callback;
    private boolean isCountingDown = false;
    private PermissionFailDialog permissionFailDialog;
    private int countdown = 3;
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Checking the flag makes a tick that was already queued do nothing after the
            // countdown is cancelled.
            if (isCountingDown) {
                countDownView.setText(Integer.toString(countdown));
                // Starting from 3, the view shows 3, 2, 1 and 0 one second apart; the tick that
                // shows 0 finds 0 < 1 and starts recording, leaving countdown at -1 until the next
                // start resets it.
                if (countdown-- < 1) {
                    onCountdownFinished();
                } else {
                    handler.postDelayed(countdownRunnable, 1000);
                }
            }
        }
    };
    /**
     * Launched from the permission dialog to open app settings; the callback runs when the user
     * returns.
     */
    private ActivityResultLauncher permissionLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), this::onPermissionResult);

    private void onTipSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            showTip();
        } else {
            hideTip();
        }
    }

    private void onPermissionResult(ActivityResult result) {
        // Every permission in getRecordPermissions is checked again. Below API 23 the denied list
        // stays empty, so recording starts.
        List<PermissionInfo> permissionInfos = getRecordPermissions();
        List<String> deniedList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (PermissionInfo item : permissionInfos) {
                String permission = item.getPermission();
                int st = getActivity().checkSelfPermission(permission);
                if (st != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permission);
                }
            }
        }
        if (deniedList.isEmpty()) {
            startRecording();
        } else {
            onToast(R.string.permission_audio_error_p_allow);
        }
    }

    public interface RecordCallback {
        void onRecordStart();

        void onRecordStop(boolean isSuccess);
    }

    private void onSureClick(View v) {
        onBackPressed();
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean onAudioTouch(View v, MotionEvent event) {
        return handleTouch(event);
    }

    private void onRevokeClick(View v) {
        // Only takes from this visit are revoked. A clip is popped from the param handler and the
        // preview seeks to that clip's start.
        if (recordCount > 0) {
            recordCount--;
            SoundInfo soundInfo = editorHost.getParamHandler().popAudio();
            editorHost.onSeekTo(soundInfo.getStart(), true);
            editorHost.refreshPreview();
            if (recordCount < 1) {
                revokeButton.setEnabled(false);
            }
        }
    }

    private void sendTip() {
        audioTipController.setText(tipText);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        editorHost = (EditorHost) context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private ArrayList<PermissionInfo> getRecordPermissions() {
        ArrayList<PermissionInfo> permissions = new ArrayList<>();
        // RECORD_AUDIO is listed on every API level.
        permissions.add(new PermissionInfo(R.drawable.ic_permission_storage, Manifest.permission.RECORD_AUDIO,
            getString(R.string.vemultitrack_permission_audio), getString(R.string.vemultitrack_permission_audio_memo)));
        return permissions;
    }

    private void updateRecordButton() {
        if (recordButton == null) {
            return;
        }
        recordButton.setImageResource(isRecording ? R.drawable.voice_text_btn_recording_pause : R.drawable.voice_text_btn_recording);
        promptView.setText(isRecording ? R.string.edit_audio_end : R.string.edit_audio_start);
    }

    @Nullable
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_audio, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_audio, container, false);
        }
        // The tip overlay attaches to the activity's rl_video view, not to this fragment's layout.
        audioTipController = new AudioTipController((ViewGroup) getActivity().findViewById(R.id.rl_video));
        tipSwitch = $(R.id.swAudioTip);
        tipSwitch.setOnCheckedChangeListener(switchListener);
        $(R.id.btnSure).setOnClickListener(this::onSureClick);
        // A single tap starts a countdown, a long press starts or stops recording
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the gesture's later events coming, so taps and long
                // presses can be detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (isRecording) {
                    stopRecording();
                } else {
                    // A tap during the countdown cancels it and resets it to 3.
                    if (isCountingDown) {
                        isCountingDown = false;
                        handler.removeCallbacks(countdownRunnable);
                        countdown = 3;
                        countDownView.setVisibility(View.GONE);
                    } else {
                        countDownView.setVisibility(View.VISIBLE);
                        isCountingDown = true;
                        countdown = 3;
                        handler.post(countdownRunnable);
                    }
                }
                isLongPress = false;
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (isRecording) {
                    stopRecording();
                } else {
                    checkPermissionAndRecord();
                }
                // The flag is set after the start, so lifting the same finger stops the take this
                // long press just began.
                isLongPress = true;
            }
        });
        // Pad layouts have their own prompt view and a fixed title; on phones the title itself
        // serves as the prompt.
        if (isPad) {
            promptView = $(R.id.tv_prompt);
            ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_record);
        } else {
            promptView = $(R.id.tvTitle);
        }
        promptView.setText(R.string.edit_audio_start);

        recordButton = $(R.id.btn_audio);
        recordButton.setOnTouchListener(this::onAudioTouch);

        countDownView = $(R.id.tvCountDown);
        timeView = $(R.id.tvTime);
        revokeButton = $(R.id.ivRevoke);
        revokeButton.setEnabled(false);
        revokeButton.setOnClickListener(this::onRevokeClick);
        // Registered here and unregistered in onDestroy.
        editorHost.registerPositionListener(this);
        return rootView;
    }

    private boolean handleTouch(MotionEvent event) {
        if (callback == null) {
            return false;
        }
        int action = event.getAction();//Detect gestures

        // The check runs before the gesture detector sees the event; stopRecording ignores the
        // call if the take is already stopped.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isLongPress) {
            if (isRecording) {
                stopRecording();
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    private void startRecording() {
        int curPos = editorHost.getCurrentPosition();
        // Both margins come from getNoneIndex, so the same value is trimmed from each end.
        int startTime = editorHost.getParamHandler().getNoneIndex();
        if (curPos < startTime) {
            onToast(getString(R.string.add_head_failed));
            return;
        }

        int endTime = editorHost.getParamHandler().getNoneIndex();
        // Example: a duration of 60000 with margins of 0 gives a total of 60000; positions above
        // 60000 are rejected next.
        int totalDuration = editorHost.getDuration() - startTime - endTime;
        if (curPos > editorHost.getDuration() - endTime) {
            onToast(getString(R.string.add_end_failed));
            return;
        }
        // Keep a minimum length free before the end of the usable range
        int far = Math.min(totalDuration / 20, 500);
        if (curPos > startTime + (totalDuration - far)) {
            onToast(getString(R.string.add_failed));
            return;
        }
        // The callback hears of the start before the recorder is created.
        callback.onRecordStart();
        setRecordMute(true);
        try {
            // Each take gets a fresh file and recorder.
            createRecorder();
            if (audioRecorder != null) {
                audioRecorder.start();
            }
        } catch (Exception e) {
            // On failure the mute is undone and isRecording stays false, so the button keeps its
            // idle look.
            onToast(R.string.error_record_audio_retry);
            isRecording = false;
            setRecordMute(false);
            return;
        }
        isRecording = true;
        audioInfo = new AudioInfo(TimeUtils.getRandomId(), StoragePaths.toCanonicalPath(recordFile));
        // The start time is read after the recorder has started, and onGetPosition measures the
        // elapsed time from it.
        audioInfo.setStartRecordTime(this.editorHost.getCurrentPosition());
        // The host plays the video so the take follows the picture.
        editorHost.onVideoStart();
        isStopped = false;
        updateRecordButton();
    }

    private void showTip() {
        audioTipController.show(isPad, tipCallback);
        // Posted so the text is set after the overlay has been shown.
        tipSwitch.post(() -> sendTip());
    }

    private synchronized void setRecordMute(boolean isMute) {
        // Android stacks repeated mute requests on a stream, so only a change of state reaches
        // setStreamMute, keeping one unmute for each mute.
        if (isRecordMuted != isMute) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
            isRecordMuted = isMute;
        }
    }

    private void checkPermissionAndRecord() {
        // Disabled while a start is attempted; stopRecording enables it again.
        revokeButton.setEnabled(false);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int recordPermission = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            List<String> permissionsList = new ArrayList<>();
            if (recordPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!permissionsList.isEmpty()) {
                String[] permissionStr = new String[permissionsList.size()];
                // Request code 1 is the one handled in onRequestPermissionsResult.
                requestPermissions(permissionsList.toArray(permissionStr), 1);
                return;
            }
        }
        startRecording();
    }

    private void stopRecording() {
        // These two resets happen even when the guard below returns early.
        revokeButton.setEnabled(true);
        timeView.setText(TimeUtils.formatTime(0, false, false));
        // A tap and a finger lift can both call this, and the guard makes the second call do
        // nothing.
        if (audioRecorder == null || isStopped) {
            return;
        }
        isStopped = true;
        if (audioRecorder != null) {
            try {
                audioRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isRecording = false;
            if (recordFile != null) {
                // A missing file counts as length 0, and anything at 0.1 or less is discarded.
                float time = recordFile.exists() ? VirtualVideo.getMediaInfo(StoragePaths.toCanonicalPath(recordFile), null) : 0;
                if (time <= 0.1f) {
                    onToast(R.string.record_audio_too_short_retry);
                    recordFile.delete();
                    callback.onRecordStop(false);
                } else {
                    callback.onRecordStop(true);
                    audioInfo.setEndRecordTime(editorHost.getCurrentPosition());
                    editorHost.getParamHandler().addAudio(audioInfo);
                    recordCount++;
                    editorHost.setEditing(false);
                }
            }
            // The recorder is dropped after each take, and createRecorder makes a new one for the
            // next.
            audioRecorder = null;
        }
        // Playback pauses and music is unmuted only when a take was actually stopped.
        editorHost.onVideoPause();
        setRecordMute(false);
        updateRecordButton();
    }

    private void openPermissionSettings() {
        Intent intent = CameraUtils.getAppDetailsIntent(context);
        permissionLauncher.launch(intent);
    }

    private void hideTip() {
        // The current text is read before dismissing, so the next showTip restores it.
        tipText = audioTipController.getText();
        audioTipController.dismiss();
    }

    private void onCountdownFinished() {
        isCountingDown = false;
        handler.removeCallbacks(countdownRunnable);
        countDownView.setVisibility(View.GONE);
        checkPermissionAndRecord();
    }

    private void createRecorder() {
        recordFile = new File(StoragePaths.getTempFilePath("recording", "mp3"));
        audioRecorder = new AudioRecorder(recordFile);
    }

    /**
     * Takes the position in seconds and converts it to ms before subtracting the start time;
     * unlike onGetPosition, it still updates after the take stops.
     */
    public void updateRecordTime(float currentPosition) {
        if (audioInfo == null) {
            return;
        }
        int currentPos = TimeUtils.secondsToMs(currentPosition);
        int time = currentPos - audioInfo.getStartRecordTime();
        timeView.setText(TimeUtils.formatTime(time, false, false));
    }

    protected void showPermissionFailDialog() {
        // Only one permission dialog is shown at a time.
        if (permissionFailDialog != null && permissionFailDialog.isShowing()) {
            return;
        }
        permissionFailDialog = new PermissionFailDialog.Builder(context)
            .setListener(new PermissionFailDialog.OnClickItemListener() {
                @Override
                public void onCancel() {
                    permissionFailDialog.dismiss();
                    onToast(R.string.permission_audio_error_p_allow);
                }

                @Override
                public void onSure() {
                    permissionFailDialog.dismiss();
                    openPermissionSettings();
                }
            }).create();
        permissionFailDialog.show();
    }

    public void forceStopRecording() {
        stopRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty result means the request was interrupted, so nothing happens.
                if (grantResults.length == 0) {
                    break;
                }
                // Only RECORD_AUDIO is requested, so index 0 is its result.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    showPermissionFailDialog();
                }
                break;
        }
    }

    @Override
    public int onBackPressed() {
        if (isRecording) {
            stopRecording();
        }
        // Resetting the count keeps takes from this visit from being revoked after re-entry.
        recordCount = 0;
        editorHost.exitEdit(false);
        // On phones the last started take is selected in the host after leaving.
        if (audioInfo != null && !isPad) {
            editorHost.selectById(audioInfo.getId());
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editorHost.unregisterPositionListener(this);
    }

    @Override
    public void onGetPosition(int position) {
        if (audioInfo == null || isStopped) {
            return;
        }
        // Elapsed time of the current take, shown only while a take runs.
        int pos = position - audioInfo.getStartRecordTime();
        timeView.setText(TimeUtils.formatTime(pos, false, false));
    }

    public void setRecordCallback(RecordCallback callback) {
        this.callback = callback;
        // A new callback always starts from the idle state and the idle button background.
        isRecording = false;
        if (recordButton != null) {
            if (isPad) {
                recordButton.setBackgroundResource(R.drawable.pad_voice_text_btn_recording);
            } else {
                recordButton.setBackgroundResource(R.drawable.voice_text_btn_recording);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (tipSwitch != null) {
            if (hidden) {
                // The listener is detached before unchecking so the switch doesn't fire it;
                // hideTip is called directly instead.
                tipSwitch.setOnCheckedChangeListener(null);
                tipSwitch.setChecked(false);
                hideTip();
            } else {
                tipSwitch.setOnCheckedChangeListener(switchListener);
            }
        }
        super.onHiddenChanged(hidden);
    }
}
