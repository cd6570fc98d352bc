/*
 * Runs a recording screen whose bottom tabs swap fragments in one container while overlay panels
 * for volume, noise suppression and effects open in a second container. A record click gathers
 * missing runtime permissions and then the notification check, and only after that does
 * startRecording build an AudioRecordConfig from the stored settings and start RecorderFacade. The
 * output goes to a pending MediaStore row on Android 10 and later, or to a plain file below that.
 * The row or file is finalized when recording ends and deleted when it fails. Recorder callbacks
 * write the mic and app levels, which a main-looper Handler loop turns into waveform values every
 * 50 ms. The same Handler also writes the duration text. The activity also serves as
 * RecorderAudioHost, holding the values the panels read and write.
 */
package com.pelvovik.demo.recorder.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.recorder.core.AudioRecordConfig;
import com.pelvovik.demo.recorder.core.RecSdkManager;
import com.pelvovik.demo.recorder.fragment.AudioEffectFragment;
import com.pelvovik.demo.recorder.fragment.AudioNSFragment;
import com.pelvovik.demo.recorder.fragment.FileLibraryFragment;
import com.pelvovik.demo.recorder.fragment.MyFragment;
import com.pelvovik.demo.recorder.fragment.ToolboxFragment;
import com.pelvovik.demo.recorder.fragment.VolumeFragment;
import com.pelvovik.demo.recorder.ui.CustomMenuView;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.ui.WaveformView;
import com.pelvovik.utils.MediaStoreUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.demo.recorder.fragment.RecorderAudioHost;
import com.tradplus.ads.AudioLibraryImporter;
import com.tradplus.ads.AppFileUtils;
import com.tradplus.ads.RecorderFacade;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MusicFilterType;
import com.dalrivio.camera.utils.StoragePathUtils;
import com.dalrivio.camera.utils.UriPathUtils;

import java.util.ArrayList;
import java.util.List;

public class RecorderActivityNew extends BaseActivity implements RecorderAudioHost {

    /**
     * Request code passed to requestPermissions in onRecordClick and matched again in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 1;
    /**
     * Message what for the self-reposting waveform tick in handler.
     */
    private final int waveUpdateWhat = 201;
    /**
     * Used both as the activity request code for the notification check and as the Handler message
     * what that carries a duration in arg1 to durationText.
     */
    private final int notificationRequestCode = 202;
    // Tape controls
    private Fragment containerFragment;
    private WaveformView waveformView;
    private TextView durationText;
    private TextView rightActionText;

    // Selection controls
    private LinearLayout adminLayout;
    private TextView backupsName;
    private ImageView backupsIcon;
    private ImageView selectAllIcon;
    private TextView selectAllText;
    private boolean allSelected;

    // Bottom navigation controls
    private TextView tapeText;

    private TextView fileLibraryText;

    private TextView toolboxText;

    private TextView myText;

    private ImageView tapeIcon;

    private ImageView fileLibraryIcon;

    private ImageView toolboxIcon;

    private ImageView myIcon;

    // Audio control
    private ImageView recordButton;

    private LinearLayout stopLayout;
    private ImageView suspendButton;
    private ImageView stopButton;
    private CustomMenuView audioSourceMenu;

    private VolumeFragment volumeFragment;
    private AudioEffectFragment audioEffectFragment;
    private AudioNSFragment audioNsFragment;
    private FileLibraryFragment fileLibraryFragment;
    /**
     * Tab fragment currently shown in ll_tape_fragment, unlike containerFragment, which is the
     * overlay in fragmentParent. onActivityResult routes results by its type.
     */
    private BaseFragment shownFragment;
    private ToolboxFragment toolboxFragment;
    private MyFragment myFragment;

    private int appLevel;
    private int micLevel;
    private int effectIndex = 0;
    private MusicFilterType filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    /**
     * -1 is passed unchanged to AudioRecordConfig until setNoiseLevel stores a level.
     */
    private int nsLevel = -1;
    private int micFactor = 50;
    private int appFactor = 50;
    /**
     * Last value from onGetRecordStatus, displayed as a duration in milliseconds and compared
     * against the waveform's pushed duration.
     */
    private int recordStatus;
    /**
     * Starts at 1, the value setAudioSource gives menu item 0, which matches the menu's initial
     * selection in initRecordViews.
     */
    private int audioSource = 1;
    /**
     * Holds a content URI string when usesMediaStore is true, otherwise a filesystem path. Finish
     * and failure handling parse it back according to that flag.
     */
    private String outputPath;
    private boolean usesMediaStore;
    /**
     * Non-null only on the MediaStore path. It keeps the insert values so onRecordFinished can
     * reuse them for the final update.
     */
    @Nullable
    private ContentValues pendingValues;

    /**
     * Fallback import when no readable legacy path exists: the path is resolved by querying the
     * URI as audio, and an empty result only shows a parsing-error toast.
     */
    private void openAudioFromUri(Uri uri) {
        String audioPath = UriPathUtils.queryFilePath(this, uri, "audio");
        if (!TextUtils.isEmpty(audioPath)) {
            AudioLibraryImporter.addToLibrary(this, audioPath);
        } else {
            Toast.makeText(this, getString(R.string.vecamera_error_parsing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the mean power in decibels, 10·log10(sum of squares / sampleCount). For example, two
     * samples of 100 give 20000/2 = 10000, log10 = 4, so the result is 40. A zero sum or
     * sampleCount 0 returns 0 without dividing. A mean below 1 gives a negative value, for
     * instance a sum of 1 over 4 samples gives -6.
     */
    private int computeVolume(short[] data, int sampleCount) {
        long volume = 0;
        // Each square is computed in int and fits, since 32768² is 1073741824. The sum is kept in
        // long so that many samples cannot overflow it.
        for (int i = 0; i < sampleCount; i++)
            volume += data[i] * data[i];
        if (volume > 0) {
            volume = (long) (Math.log10(volume / (double) sampleCount) * 10);
        } else
            volume = 0;
        return (int) volume;
    }

    // ======================== UI Initialization ========================

    private void initSelectionViews() {
        // Binds the edit bar shown by the file library tab. Its select-all and delete actions call
        // fileLibraryFragment directly, so they assume that tab has been opened.
        adminLayout = $(R.id.ll_administration);
        backupsName = findViewById(R.id.backups_name);
        backupsIcon = findViewById(R.id.icon_backups);
        selectAllIcon = findViewById(R.id.icon_select_all);
        selectAllText = findViewById(R.id.tv_select_all);

        $(R.id.ll_select_all).setOnClickListener(this::onSelectAllClick);
        $(R.id.ll_delete).setOnClickListener(this::onDeleteClick);
    }

    private void initTabViews() {
        $(R.id.iv_left).setOnClickListener(this::onBackClick);

        tapeText = $(R.id.tvTape);
        fileLibraryText = $(R.id.tvFileLibrary);
        toolboxText = $(R.id.tvToolbox);
        myText = $(R.id.tvMy);
        tapeIcon = $(R.id.ivTape);
        fileLibraryIcon = $(R.id.ivFileLibrary);
        toolboxIcon = $(R.id.ivToolbox);
        myIcon = $(R.id.ivMy);

        // Default selection
        tapeIcon.setSelected(true);
        tapeText.setSelected(true);

        $(R.id.llTape).setOnClickListener(this::onTapeClick);
        $(R.id.llFileLibrary).setOnClickListener(this::onFileLibraryClick);
        $(R.id.llToolbox).setOnClickListener(this::onToolboxClick);
        $(R.id.llMy).setOnClickListener(this::onMyClick);
    }

    /**
     * Called at the start of every startRecording, so each take gets a fresh output target, and
     * pendingValues is reset before the MediaStore branch may refill it.
     */
    private void prepareOutputPath() {
        usesMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        pendingValues = null;
        ExportConfiguration config = SdkEntry.getSdkService().getExportConfig();
        if (usesMediaStore) {
            // Builds the base MediaStore values with a new audio file name and the export artist,
            // then adds the relative folder from the export configuration.
            pendingValues = MediaStoreUtils.createMediaValues(0, 0, 3, config.getArtist(), StoragePathUtils.newAudioFileName(), 0);
            pendingValues.put(MediaStore.MediaColumns.RELATIVE_PATH, config.getRelative_path_audio());
            // IS_PENDING 1 marks the row as still being written. onRecordFinished clears it to 0
            // along with the duration, and onRecordFailed deletes the row.
            pendingValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri insertUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pendingValues);
            outputPath = insertUri.toString();
        } else {
            // Below Android 10 the file is written under config.saveDir and only registered with
            // the media store after recording ends, through insertMediaWithDuration.
            outputPath = StoragePathUtils.newAudioFilePath(config.saveDir);
        }
    }

    /**
     * Binds the recording controls and registers recorderListener with RecorderFacade. onDestroy
     * clears that listener again.
     */
    private void initRecordViews() {
        rightActionText = $(R.id.iv_right);
        durationText = $(R.id.tv_duration);
        waveformView = $(R.id.recording_track);
        waveformView.setTimelineInBottom(true);

        recordButton = $(R.id.btnAudioRecorder);
        stopLayout = $(R.id.ll_stop);
        suspendButton = $(R.id.btnAudioSuspend);
        stopButton = $(R.id.btnAudioStop);

        suspendButton.setOnClickListener(this::onSuspendClick);
        stopButton.setOnClickListener(this::onStopClick);
        rightActionText.setOnClickListener(this::onVolumeClick);
        $(R.id.btnNs).setOnClickListener(this::onNsClick);
        $(R.id.btnEffect).setOnClickListener(this::onEffectClick);
        recordButton.setOnClickListener(this::onRecordClick);

        ArrayList<String> sources = new ArrayList<>();
        sources.add(getString(R.string.vemultitrack_recorder_mic));
        sources.add(getString(R.string.vemultitrack_recorder_all));
        sources.add(getString(R.string.vemultitrack_recorder_mic_all));

        audioSourceMenu = $(R.id.cvAudioSource);
        audioSourceMenu.setUserPoint(false);
        // The three source labels are passed in order. Their positions 0 to 2 become audio source
        // values 1 to 3 in setAudioSource.
        audioSourceMenu.setItems(sources, 0);
        audioSourceMenu.setListener(this::onAudioSourceSelected);

        RecorderFacade.setListener(recorderListener);
    }

    // ======================== Selection/Delete Operations ========================

    private void onSelectAllClick(View view) {
        // Toggles select-all and swaps the label between select all and deselect all.
        if (allSelected) {
            allSelected = false;
            selectAllText.setText(getResources().getText(R.string.vemultitrack_select_all));
        } else {
            allSelected = true;
            selectAllText.setText(getResources().getText(R.string.vemultitrack_deselect_alls));
        }
        // The icon's selected state is the inverse of allSelected, the same rule setEditMode
        // applies when it resets the bar.
        selectAllIcon.setSelected(!allSelected);
        fileLibraryFragment.setCheckAll(allSelected);
    }

    private void onDeleteClick(View view) {
        fileLibraryFragment.deleteChecked();
    }

    // ======================== Tab Operations ========================

    private void onToolboxClick(View view) {
        // Highlights the toolbox tab, shows its fragment and hides any file library player so
        // playback UI does not remain after the tab changes.
        resetTabSelection();
        toolboxText.setSelected(true);
        toolboxIcon.setSelected(true);
        showToolbox();
        if (null != fileLibraryFragment) {
            fileLibraryFragment.hidePlayer();
        }
    }

    private void onMyClick(View view) {
        if (null != fileLibraryFragment) {
            fileLibraryFragment.hidePlayer();
        }
        onToast("该功能暂未实现");
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onTapeClick(View view) {
        resetTabSelection();
        tapeText.setSelected(true);
        tapeIcon.setSelected(true);
        // The tape tab shows no fragment: it hides the tab container, while shownFragment keeps
        // its old value for the next showFragment call.
        hideTapeFragment();
        if (null != fileLibraryFragment) {
            fileLibraryFragment.hidePlayer();
        }
    }

    private void onFileLibraryClick(View view) {
        resetTabSelection();
        fileLibraryText.setSelected(true);
        fileLibraryIcon.setSelected(true);
        showFileLibrary();
    }

    /**
     * Acts only while recording. Pausing stops the waveform tick loop, and resuming restarts it
     * with an immediate message, swapping the button icon each way.
     */
    private void onSuspendClick(View view) {
        if (RecorderFacade.isRecording()) {
            if (RecorderFacade.isPaused()) {
                RecorderFacade.resumeRecording(this);
                suspendButton.setImageResource(R.drawable.vemultitrack_ic_recorder_suspend);
                handler.sendEmptyMessage(waveUpdateWhat);
            } else {
                RecorderFacade.pause(this);
                suspendButton.setImageResource(R.drawable.vemultitrack_ic_recorder_continue);
                handler.removeMessages(waveUpdateWhat);
            }
        }
    }

    private void onStopClick(View view) {
        stopRecording();
    }

    private void onVolumeClick(View view) {
        showVolumeFragment();
    }
    // ======================== Bottom Bar / Recording Controls ========================

    private void onNsClick(View view) {
        showNsFragment();
    }

    private void onEffectClick(View view) {
        showAudioEffectFragment();
    }

    /**
     * With RecorderFacade.isRecording() true the click stops recording. Otherwise it first gathers missing runtime
     * permissions. Storage write is requested only below Android 10, where the output is a plain
     * file. Below API 23 it goes straight to the notification check.
     */
    private void onRecordClick(View view) {
        if (RecorderFacade.isRecording()) {
            stopRecording();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissions = new ArrayList<>();
                // 检查文件读写权限，并将需要权限添加进permissions中去
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    int permissionStatus = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }

                int permissionStatus = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }

                // Only the permissions still missing are requested. The answer arrives in
                // onRequestPermissionsResult under permissionRequestCode, and the notification
                // check runs here only when nothing is missing.
                if (!permissions.isEmpty()) {
                    String[] params = permissions.toArray(new String[permissions.size()]);
                    requestPermissions(params, permissionRequestCode);
                } else {
                    checkNotificationPermission();
                }
            } else {
                checkNotificationPermission();
            }
        }
    }

    private void onAudioSourceSelected(int position) {
        setAudioSource(position);
    }

    private void refreshFileLibrary() {
        fileLibraryFragment.refreshList();
    }

    /**
     * Callback given to AppFileUtils.requestNotificationPermission. Recording starts only when the
     * value it receives equals PackageManager.PERMISSION_GRANTED.
     */
    private void startRecordIfPermitted(int requestCode) {
        if (requestCode == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
    }

    private void resetTabSelection() {
        tapeText.setSelected(false);
        toolboxText.setSelected(false);
        fileLibraryText.setSelected(false);
        myText.setSelected(false);
        tapeIcon.setSelected(false);
        toolboxIcon.setSelected(false);
        fileLibraryIcon.setSelected(false);
        myIcon.setSelected(false);
    }

    // ======================== Fragment Show ========================
    /**
     * 音效列表
     */
    private void showAudioEffectFragment() {
        // The effect panel is created once and reused. Before each show it gets the last
        // effectIndex stored by setAudioEffect, so it opens on the current selection.
        if (null == audioEffectFragment) {
            audioEffectFragment = AudioEffectFragment.newInstance();
        }
        audioEffectFragment.setSelectedPosition(effectIndex);
        showInContainer(audioEffectFragment);
    }

    private void showNsFragment() {
        if (null == audioNsFragment) {
            audioNsFragment = AudioNSFragment.newInstance();
        }
        showInContainer(audioNsFragment);
    }

    /**
     * The first call creates the fragment and wires the edit bar callbacks. Later calls only
     * schedule refreshList after 200 ms on the main handler, then show the same instance.
     */
    private void showFileLibrary() {
        if (null == fileLibraryFragment) {
            fileLibraryFragment = new FileLibraryFragment();
            fileLibraryFragment.setListener(new FileLibraryFragment.EditListener() {
                @Override
                public void onSelectionChanged(boolean condition) {
                    backupsIcon.setSelected(condition);
                    backupsName.setSelected(condition);
                }

                @Override
                public void setEditMode(boolean isEdit) {
                    // When isEdit is false the admin bar is shown with the select-all label.
                    // Otherwise the bar is hidden. In both cases selection state, icons and
                    // allSelected are reset.
                    if (!isEdit) {
                        // 设置为未编辑状态
                        selectAllText.setText(getResources().getText(R.string.vemultitrack_select_all));
                        adminLayout.setVisibility(View.VISIBLE);
                    } else {
                        adminLayout.setVisibility(View.GONE);
                    }
                    allSelected = false;
                    selectAllIcon.setSelected(!allSelected);
                    backupsIcon.setSelected(false);
                    backupsName.setSelected(false);
                }
            });
        } else {
            handler.postDelayed(this::refreshFileLibrary, 200);
        }
        showFragment(fileLibraryFragment);
    }

    /**
     * 音量
     */
    private void showVolumeFragment() {
        if (null == volumeFragment) {
            volumeFragment = VolumeFragment.newInstance();
        }
        showInContainer(volumeFragment);
    }

    /**
     * Finalizes a finished take. getDuration is converted from seconds to milliseconds before it
     * is stored.
     */
    private void onRecordFinished() {
        int durationMs = TimeUtils.secondsToMs(BaseVirtual.createMusic(outputPath).getDuration());
        if (usesMediaStore) {
            // Reuses the values from prepareOutputPath, adding the duration and clearing
            // IS_PENDING, and updates the row addressed by the URI string in outputPath.
            pendingValues.put(MediaStore.MediaColumns.DURATION, durationMs);
            pendingValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            getContentResolver().update(Uri.parse(outputPath), pendingValues, null, null);
        } else {
            // The plain-file branch registers the new file with the same media type 3 and artist
            // used for MediaStore rows.
            MediaStoreUtils.insertMediaWithDuration(this, outputPath, 0, 0, 3, SdkEntry.getSdkService().getExportConfig().getArtist(), durationMs);
        }
        waveformView.deleteAll();
        // Calling the listener with status 0 resets recordStatus and, through the Handler, shows a
        // zero duration.
        recorderListener.onGetRecordStatus(0);
    }

    private void hideTapeFragment() {
        $(R.id.ll_tape_fragment).setVisibility(View.GONE);
    }

    private void showToolbox() {
        if (null == toolboxFragment) {
            toolboxFragment = ToolboxFragment.newInstance();
        }
        showFragment(toolboxFragment);
    }

    /**
     * Runs from onRecordStart. Messages are removed before one is sent so a restart never leaves
     * two tick chains running at once.
     */
    private void onRecordStarted() {
        recordButton.setImageResource(R.drawable.vemultitrack_ic_recorder_tape_stop);
        int emptyDuration = 0;
        durationText.setText(TimeUtils.formatTime(emptyDuration, true, true));
        handler.removeMessages(waveUpdateWhat);
        handler.sendEmptyMessage(waveUpdateWhat);
    }

    /**
     * Swaps between the single record button and the pause/stop pair, which are never visible
     * together.
     */
    private void showRecordingControls(boolean recording) {
        if (recording) {
            stopLayout.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
        } else {
            stopLayout.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the current tab fragment and shows the given one in the tape container.
     */
    private void showFragment(BaseFragment fragment) {
        // A null argument leaves the current tab untouched.
        if (fragment == null) {
            return;
        }
        // Each transaction uses commitAllowingStateLoss, so a commit made after state saving is
        // not rejected, and the change may be lost on restore.
        if (shownFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(shownFragment).commitAllowingStateLoss();
        }
        // A fragment not yet added is first removed and then added into ll_tape_fragment and
        // shown. An added fragment is only shown again.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().add(R.id.ll_tape_fragment, fragment).show(fragment)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        $(R.id.ll_tape_fragment).setVisibility(View.VISIBLE);
        // Remembered so the next call can hide it and onActivityResult can forward results to it.
        shownFragment = fragment;
    }

    // ======================== Permission & Recording Lifecycle ========================

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // Both cases run on the main looper, so waveformView and durationText are touched only
        // from that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case waveUpdateWhat:
                    // The louder of the two channel levels is pushed, so one waveform bar shows
                    // the mixed input.
                    waveformView.putValue(Math.max(micLevel, appLevel));
                    int durationMs = waveformView.getPushedDuration();
                    // Adds one extra value when the recorder's reported duration is more than 50
                    // ms ahead of the waveform. For example, recordStatus 1000 against 900 pushed
                    // gives a gap of 100, so two values are pushed this tick.
                    if (recordStatus - durationMs > 50) {
                        waveformView.putValue(Math.max(micLevel, appLevel));
                    }
                    // Reposts itself every 50 ms and keeps running until waveUpdateWhat is
                    // removed, which stopRecording, onSuspendClick, onRecordFailed and onDestroy do.
                    handler.sendEmptyMessageDelayed(waveUpdateWhat, 50);
                    break;
                case notificationRequestCode:
                    // arg1 carries the status from onGetRecordStatus, formatted as the elapsed
                    // time.
                    long audioDuration = msg.arg1;
                    durationText.setText(TimeUtils.formatTime((int) audioDuration, true, true));
                    break;
            }
        }
    };

    /**
     * Receives RecorderFacade callbacks. The data callbacks only store levels for the Handler to
     * draw, and the status callback posts a Handler message before durationText is changed.
     */
    private RecSdkManager.RecordListener recorderListener = new RecSdkManager.RecordListener() {

        @Override
        public void onRecordEnd() {
            recordButton.setImageResource(R.drawable.vemultitrack_ic_recorder_tape_start);
            onRecordFinished();
        }

        @Override
        public void onRecordFailed(int status, String msg) {
            // On failure the tick loop stops, the controls return to idle and the partial output
            // is removed, by deleting the MediaStore row or the file at outputPath.
            handler.removeMessages(waveUpdateWhat);
            suspendButton.setImageResource(R.drawable.vemultitrack_ic_recorder_suspend);
            recordButton.setImageResource(R.drawable.vemultitrack_ic_recorder_tape_start);
            showRecordingControls(false);
            if (usesMediaStore) {
                getContentResolver().delete(Uri.parse(outputPath), null, null);
            } else {
                FileUtils.deleteAll(outputPath);
            }
        }

        @Override
        public void onRecordStart() {
            onRecordStarted();
            showRecordingControls(true);
        }

        @Override
        public void onAppData(short[] pcm, int length) {
            // Level of app playback audio, read by the next waveform tick.
            appLevel = computeVolume(pcm, length);
        }

        @Override
        public void onGetRecordStatus(int status) {
            // Stored for the tick loop's catch-up check and posted as arg1 so the duration text is
            // set on the main looper.
            recordStatus = status;
            handler.obtainMessage(notificationRequestCode, status, status).sendToTarget();
        }

        @Override
        public void onMICData(short[] data, int length) {
            micLevel = computeVolume(data, length);
        }
    };

    private void checkNotificationPermission() {
        // Passes notificationRequestCode so that, if a settings screen is opened, its result comes
        // back to onActivityResult under that code.
        AppFileUtils.requestNotificationPermission(this, notificationRequestCode,
                this::startRecordIfPermitted);
    }

    /**
     * Returns the UI to idle and resets the pause icon. The media entry is finalized in
     * onRecordFinished, not here.
     */
    private void stopRecording() {
        suspendButton.setImageResource(R.drawable.vemultitrack_ic_recorder_suspend);
        showRecordingControls(false);
        // Removed before RecorderFacade.stopRecording so no waveform value is pushed once stopping begins.
        handler.removeMessages(waveUpdateWhat);
        RecorderFacade.stopRecording(this);
        waveformView.setRecordingPause(true);
        TimeUtils.showToast(this, getResources().getString(R.string.vemultitrack_recording_completed));
    }

    private void removeCurrentFragment() {
        // Removes only the overlay in fragmentParent. Tab fragments in ll_tape_fragment are not
        // affected.
        if (containerFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(containerFragment).commitAllowingStateLoss();
            containerFragment = null;
        }
    }

    private void setAudioSource(int position) {
        // Menu position is shifted by one, so positions 0, 1 and 2 map to sources 1, 2 and 3.
        // Position 2, for example, gives index 3 and source 3. Any value outside -1 to 2 leaves
        // audioSource unchanged.
        int index = position + 1;
        if (index == 0) {
            audioSource = 0;
        } else if (index == 1) {
            audioSource = 1;
        } else if (index == 2) {
            audioSource = 2;
        } else if (index == 3) {
            audioSource = 3;
        }
        // A change made while recording is applied live. Otherwise it only takes effect at the
        // next startRecording.
        if (RecorderFacade.isRecording()) {
            RecorderFacade.switchSource(this, audioSource);
        }
    }

    private void startRecording() {
        // Must run first because config.setPath needs the outputPath it creates.
        prepareOutputPath();

        AudioRecordConfig config = new AudioRecordConfig();
        // Records at 44100 Hz, 16-bit stereo, with a bitrate of 64 * 1024 = 65536.
        config.setInSamplerate(44100);
        config.setBitrate(64 * 1024);
        config.setNumChannels(2);
        config.setBitPerSample(16);
        config.setNsLevel(nsLevel);
        config.setPath(outputPath);
        config.setAudioSource(audioSource);
        config.setFilterType(filterType);
        config.setMicFactor(micFactor);
        config.setAppFactor(appFactor);
        // The noise level and filter are read only here, so changing them during a take affects
        // the next one. The mic and app factors are also pushed live by their setters.
        RecorderFacade.startRecording(this, config);
        waveformView.setRecordingPause(false);
    }

    private void showInContainer(Fragment fragment) {
        // Tracked so onBackPressed can close this overlay before leaving the screen.
        containerFragment = fragment;
        changeFragment(R.id.fragmentParent, fragment);
    }

    @Override
    public int getNoiseLevel() {
        return nsLevel;
    }

    @Override
    public void setMicVolume(int progress) {
        // Stored for the next startRecording, and passed on at once while RecorderFacade.isRecording() is true.
        micFactor = progress;
        if (RecorderFacade.isRecording()) {
            RecorderFacade.setMicFactor(this, micFactor);
        }
    }

    @Override
    public void setNoiseLevel(int progress) {
        // Unlike the volume setters, nothing is sent to RecorderFacade here, so the value waits
        // for the next start.
        nsLevel = progress;
    }

    @Override
    public int getMicVolume() {
        return micFactor;
    }

    @Override
    public int getAppVolume() {
        return appFactor;
    }

    @Override
    public void setAudioEffect(MusicFilterType musicFilterType, int position) {
        // The position is kept so the effect panel can reselect it, and the filter type is used at
        // the next startRecording.
        effectIndex = position;
        filterType = musicFilterType;
    }

    @Override
    public void setAppVolume(int progress) {
        // Stored for the next startRecording, and passed on at once while RecorderFacade.isRecording() is true.
        appFactor = progress;
        if (RecorderFacade.isRecording()) {
            RecorderFacade.setAppFactor(this, progress);
        }
    }

    // ======================== Activity Result & Cleanup ========================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the notification check. From Android 13 a denied POST_NOTIFICATIONS closes the
        // activity after the toast. Below that, disabled notifications only show the toast.
        if (requestCode == notificationRequestCode) { // 提示通知
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int ret = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
                if (ret == PackageManager.PERMISSION_DENIED) {
                    onToast(R.string.vemultitrack_ar_post_notifications);
                    finish();
                }
            } else {
                boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
                if (!enabled) {
                    onToast(R.string.vemultitrack_ar_post_notifications);
                }
            }
        } else {
            // Other request codes go to whichever tab fragment is shown. The file library and
            // toolbox are the only ones that receive them.
            if (shownFragment instanceof FileLibraryFragment) {
                fileLibraryFragment.onActivityResult(requestCode, resultCode, data);
            } else if (shownFragment instanceof ToolboxFragment) {
                toolboxFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible overlay panel. Only when none is open does it stop any
        // recording and finish.
        if (containerFragment instanceof AudioEffectFragment && audioEffectFragment.isVisible()) {
            removeCurrentFragment();
        } else if (containerFragment instanceof AudioNSFragment && audioNsFragment.isVisible()) {
            removeCurrentFragment();
        } else if (containerFragment instanceof VolumeFragment && volumeFragment.isVisible()) {
            removeCurrentFragment();
        } else {
            if (RecorderFacade.isRecording()) {
                stopRecording();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The audio permission is enabled and all permissions requested at startup, before the
        // views are built.
        permissionManager.setAudioPermissionEnabled(true);
        requestAllPermissions();
        RecorderFacade.release(this);
        setContentView(R.layout.activity_recorder_new);
        initTabViews();
        initRecordViews();
        initSelectionViews();
        Intent intent = getIntent();
        // An optional audio URI from the launching intent is imported into the library, and the
        // screen then opens on the file library tab.
        Uri uri = intent.getParcelableExtra("flie_audio");
        if (null != uri) {
            try {
                // A persistable write grant is taken. If it or the lookup throws, the URI is
                // imported through the query-based fallback instead.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                String path = UriPathUtils.getLegacyPath(this, uri);
                if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                    AudioLibraryImporter.addToLibrary(this, path);
                } else {
                    openAudioFromUri(uri);
                }
            } catch (Exception e) {
                openAudioFromUri(uri);
            }
            // Selects the file library tab by hand, as onFileLibraryClick would, without a view
            // click.
            resetTabSelection();
            fileLibraryText.setSelected(true);
            fileLibraryIcon.setSelected(true);
            showFileLibrary();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped before the waveform is recycled, so no queued message draws
        // into it afterwards.
        handler.removeMessages(waveUpdateWhat);
        waveformView.recycle();

        // Detaching the listener first means recorder callbacks no longer reach this activity's
        // views after the SDK is released.
        RecorderFacade.setListener(null);
        RecSdkManager.release(this);

        volumeFragment = null;
        audioEffectFragment = null;
        audioNsFragment = null;
        fileLibraryFragment = null;
        toolboxFragment = null;
        myFragment = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            boolean have_permission = true;
            // Any entry that is not granted sets the result to denied. An empty result array
            // leaves it true, so the notification check still runs.
            for (int i = 0; i < permissions.length; i++) {
                int grantResult = grantResults[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    have_permission = false;
                    break;
                }
            }
            // With every requested permission granted the flow goes on to the notification check.
            // Otherwise an audio permission error toast is shown and recording does not start.
            if (have_permission) {
                checkNotificationPermission();
            } else {
                onToast(R.string.permission_audio_error);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
