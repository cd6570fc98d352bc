/*
 * Records audio into a new output and shows a live waveform and elapsed time while recording. On
 * Android Q and later the output is a pending MediaStore entry; on older versions it is a file
 * path. The record button checks runtime permissions, then prepareOutput and startRecording build
 * an AudioRecordConfig from fixed format values plus the source, noise level, filter and volumes
 * that settings fragments set through the AudioRecordController methods. RecordListener callbacks
 * update two level fields, which a 50 ms Handler loop turns into waveform samples, and post
 * durations to the same Handler. onRecordEnd finalizes the output and adds it to AudioDbManager.
 */
package com.dalrivio.lite.demo.audio;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MusicFilterType;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.audio.bean.RecordAudioInfo;
import com.dalrivio.lite.demo.audio.fragment.AudioEffectFragment;
import com.dalrivio.lite.demo.audio.fragment.AudioListFragment;
import com.dalrivio.lite.demo.audio.fragment.AudioNSFragment;
import com.dalrivio.lite.demo.audio.fragment.VolumeFragment;
import com.dalrivio.lite.demo.audiorecord.AudioRecorder;
import com.pelvovik.demo.recorder.core.AudioRecordConfig;
import com.pelvovik.demo.recorder.core.RecSdkManager;
import com.dalrivio.lite.demo.zishuo.WaveformView;
import com.dalrivio.publik.BaseActivity;
import com.pelvovik.demo.recorder.ui.CustomMenuView;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.MediaStoreHelper;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.UriPathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioRecordActivity extends BaseActivity implements AudioRecordController {
    private ImageView recordButton;
    private ImageView pauseButton;
    private TextView durationView;
    private WaveformView waveform;
    private CustomMenuView audioSourceMenu;
    private final int initialMode = 1;

    /**
     * True on Android Q and later. In that case outputPath holds a content Uri string and values
     * holds the columns used to insert and later update it; otherwise outputPath is a plain file
     * path.
     */
    private boolean useMediaStore;
    private ContentValues values;
    private String outputPath;

    /**
     * Static flag that must be set before onCreate to offer the internal-audio sources in the
     * source menu; it only matters on Android Q and later.
     */
    public static boolean supportsInternalAudio;
    private AudioNSFragment nsFragment;
    private VolumeFragment volumeFragment;
    private AudioEffectFragment effectFragment;
    private AudioListFragment audioListFragment;
    private Fragment currentFragment;

    /**
     * Latest levels from the microphone and app-audio callbacks, computed by computeLevel; the
     * waveform loop samples the larger of the two.
     */
    private int leftLevel;
    private int rightLevel;
    private RecSdkManager.RecordListener recorderListener = new RecSdkManager.RecordListener() {
        @Override
        public void onMICData(short[] buffer, int read) {
            leftLevel = computeLevel(buffer, read);
        }


        @Override
        public void onRecordFailed(int state, String msg) {
            recordButton.setEnabled(true);
            pauseButton.setVisibility(View.GONE);
            if (useMediaStore) {
                getContentResolver().delete(Uri.parse(outputPath), null, null);
            } else {
                FileUtils2.deleteAll(outputPath);
            }
        }


        @Override
        public void onAppData(short[] buffer, int read) {
            rightLevel = computeLevel(buffer, read);
        }

        @Override
        public void onGetRecordStatus(int sec) {
            // Posted through the handler so the duration text is set on the handler's looper, with
            // sec carried as arg1.
            handler.obtainMessage(MSG_DURATION, sec, sec).sendToTarget();
        }


        @Override
        public void onRecordStart() {
            startRecordingUi();
        }


        @Override
        public void onRecordEnd() {
            recordButton.setImageResource(R.drawable.velite_ar_start);
            pauseButton.setVisibility(View.GONE);
            saveRecording();
        }

    };

    /**
     * Level is ten times log10 of the mean squared sample over read samples. For example, two
     * samples of 100 give v = 20000, mean 10000, log10 4, level 40. A zero sum, including read of
     * 0, returns 0 and so avoids log10(0) and dividing by zero. Each square fits in an int, even
     * for -32768, and the sum is kept in a long.
     */
    private int computeLevel(short[] buffer, int read) {
        long v = 0;
        for (int i = 0; i < read; i++) {
            v += (buffer[i] * buffer[i]);
        }
        if (v > 0L) {
            return (int) (10.0 * Math.log10(((double) v) / read));
        }
        return 0;
    }

    /**
     * Reads the duration back from the written output. For MediaStore outputs, the pending row is
     * published by setting IS_PENDING to 0 along with the duration, and the Uri is resolved to a
     * path only to get a display file name. Older outputs go to MediaStoreHelper.insertMediaStore
     * with the duration. The stored record keeps outputPath itself, Uri string or file path, and
     * the last call resets the shown duration to zero.
     */
    private void saveRecording() {
        int duration = TimeUtils.toMilliseconds(VirtualVideo.createMusic(outputPath).getDuration());
        String previous = outputPath;
        if (useMediaStore) {
            values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
            values.put(MediaStore.Audio.AudioColumns.IS_PENDING, 0);
            getContentResolver().update(Uri.parse(outputPath), values, null, null);
            String resolved = UriPathResolver.resolvePath(this, outputPath);
            previous = resolved;
        } else {
            MediaStoreHelper.insertMediaStore(this, outputPath, 0, 0, 3,
                    BaseSdkEntry.getSdkService().getExportConfig().getArtist(),
                    duration);
        }
        waveform.reset();
        AudioDbManager.addRecord(new RecordAudioInfo(outputPath, duration, new File(previous).getName(), System.currentTimeMillis()));
        recorderListener.onGetRecordStatus(0);
    }

    private void startRecordingUi() {
        recordButton.setImageResource(R.drawable.velite_ar_stop);
        recordButton.setEnabled(true);
        pauseButton.setImageResource(R.drawable.velite_ar_pause);
        pauseButton.setVisibility(View.VISIBLE);
        durationView.setText(TimeFormatUtils.formatTime(0L, true, true));
        // Old waveform messages are removed before starting a new one, so only one loop runs even
        // if this is called from both onCreate and onRecordStart.
        handler.removeMessages(MSG_WAVEFORM);
        handler.sendEmptyMessage(MSG_WAVEFORM);
    }
    private static final int MSG_WAVEFORM = 201;
    private static final int MSG_DURATION = 202;
    /**
     * Runs on the looper of the thread that creates the activity. MSG_WAVEFORM reschedules itself
     * every 50 ms, about 20 samples a second, until it is removed on pause, stop or destroy.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WAVEFORM:
                    int sampleLevel = Math.max(leftLevel, rightLevel);
                    waveform.addSample(sampleLevel);
                    handler.sendEmptyMessageDelayed(MSG_WAVEFORM, 50);
                    break;
                case MSG_DURATION:
                    String str = TimeFormatUtils.formatTime(msg.arg1, true, true);
                    durationView.setText(str);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The records store and the recorder are set up before any view or the recorder listener,
        // attached further down, can use them.
        AudioDbManager.load(getApplicationContext());
        AudioRecorder.init(this);
        setContentView(R.layout.velite_audio_recorder_layout);
        $(R.id.btnLeft).setOnClickListener(v -> onBackClick(v));
        TextView title = $(R.id.tvTitle);
        title.setText(R.string.velite_audiorecord);
        pauseButton = $(R.id.btnAudioPause);
        waveform = $(R.id.recording_track);
        waveform.setTimelineInBottom(true);
        waveform.setListener(new WaveformView.WaveformListener() {
            @Override
            public void onTimeChanged(long currentTimeMs) {

            }

            @Override
            public void onScrollChanged() {

            }

            @Override
            public void onEdgeChanged(boolean edge_action) {

            }
        });
        recordButton = $(R.id.btnAudioRecorder);
        recordButton.setOnClickListener(v -> onRecordClick(v));
        pauseButton.setOnClickListener(v -> onPauseClick(v));
        durationView = $(R.id.tvDuration);
        audioSourceMenu = $(R.id.cvAudioSource);
        ArrayList<String> strings = new ArrayList<>();
        strings.add(getString(R.string.velite_audio_mic));
        // The two extra sources are offered only on Android Q and later with supportsInternalAudio
        // set. applyAudioSource maps their menu positions, 1 and 2, to source values.
        if (CoreUtils.hasQ() && supportsInternalAudio) {
            strings.add(getString(R.string.velite_audio_all));
            strings.add(getString(R.string.velite_audio_mic_all));
        }
        audioSourceMenu.setUserPoint(false);
        audioSourceMenu.setItems(strings, 0);
        audioSourceMenu.setListener(this::onAudioSourceSelected);
        AudioRecorder.setRecordListener(recorderListener);
        $(R.id.btnNs).setOnClickListener(v -> onNsClick(v));
        $(R.id.btnEffect).setOnClickListener(v -> onEffectClick(v));

        // If AudioRecorder is already recording when the activity is created, the recording UI and
        // the waveform loop are restored.
        if (AudioRecorder.isRecording()) {
            startRecordingUi();
        }

        Button btnRight = $(R.id.btnRight);
        btnRight.setText("");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.velite_config,0);
        btnRight.setOnClickListener(v -> onVolumeClick(v));
        $(R.id.cbRecord).setOnClickListener(v -> onRecordTabClick(v));
        $(R.id.cbFiles).setOnClickListener(v -> onFilesClick(v));
        $(R.id.cbTool).setOnClickListener(v -> onToolClick(v));
        $(R.id.cbMime).setOnClickListener(v -> onMimeClick(v));
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Toggles recording. On Android M and later, runtime permissions are checked first, and
     * storage write is requested only below Q because Q and later write through MediaStore in
     * prepareOutput. Missing permissions are requested with code 1, and recording then starts from
     * onRequestPermissionsResult.
     */
    private void onRecordClick(View v) {
        if (AudioRecorder.isRecording()) {
            stopRecording();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> list = new ArrayList<>();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    int check = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (check != PackageManager.PERMISSION_GRANTED) {
                        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                int check = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                if (check != PackageManager.PERMISSION_GRANTED) {
                    list.add(Manifest.permission.RECORD_AUDIO);
                }
                if (!list.isEmpty()) {
                    String[] array = list.toArray(new String[list.size()]);
                    requestPermissions(array, 1);
                } else {
                    startRecording();
                }
            } else {
                startRecording();
            }
        }
    }

    private void onPauseClick(View v) {
        // Does nothing when no recording is running. Resuming restarts the waveform loop and
        // pausing removes it, so the waveform does not advance while paused.
        if (AudioRecorder.isRecording()) {
            if (AudioRecorder.isPaused()) {
                AudioRecorder.resume(this);
                pauseButton.setImageResource(R.drawable.velite_ar_pause);
                handler.sendEmptyMessage(MSG_WAVEFORM);
            } else {
                AudioRecorder.pause(this);
                pauseButton.setImageResource(R.drawable.velite_ar_continue);
                handler.removeMessages(MSG_WAVEFORM);
            }
        }
    }

    private void onAudioSourceSelected(int position) {
        applyAudioSource(position);
    }

    private void onNsClick(View v) {
        if (nsFragment == null) {
            nsFragment = AudioNSFragment.newInstance();
        }
        showFragment(nsFragment);
    }

    private void onEffectClick(View v) {
        if (effectFragment == null) {
            effectFragment = AudioEffectFragment.newInstance();
        }
        // Passes the last position set through setMusicFilter, so the fragment reopens on the
        // current choice.
        effectFragment.setSelectedPosition(effectStrength);
        showFragment(effectFragment);
    }

    private void onVolumeClick(View v) {
        if (volumeFragment == null) {
            volumeFragment = VolumeFragment.newInstance();
        }
        showFragment(volumeFragment);
    }

    private void onRecordTabClick(View v) {
        $(R.id.audioListParant).setVisibility(View.GONE);
    }

    /**
     * The list fragment lives in its own container and is not tracked as currentFragment, so back
     * does not close it. Its refresh runs 200 ms after the fragment change, and onDestroy drops a
     * refresh that is still pending.
     */
    private void onFilesClick(View v) {
        $(R.id.audioListParant).setVisibility(View.VISIBLE);
        if (audioListFragment == null) {
            audioListFragment = AudioListFragment.newInstance();
        }
        changeFragment(R.id.audioListParant, audioListFragment);
        handler.postDelayed(()->AudioRecordActivity.this.refreshAudioList(), 200);
    }

    private void refreshAudioList() {
        audioListFragment.refreshList();
    }

    private void onToolClick(View v) {
        $(R.id.audioListParant).setVisibility(View.GONE);
    }

    private void onMimeClick(View v) {
        $(R.id.audioListParant).setVisibility(View.GONE);
    }

    private int audioSource = 1;

    /**
     * Maps menu position to source value: 0 gives 1, 1 gives 2, 2 gives 3, and anything else falls
     * back to 1. A running recording switches source at once; otherwise the value only reaches the
     * next startRecording.
     */
    private void applyAudioSource(int position) {
        if (position == 1) {
            audioSource = 2;
        } else if (position == 2) {
            audioSource = 3;
        } else {
            audioSource = 1;
        }
        if (AudioRecorder.isRecording()) {
            AudioRecorder.setAudioSource(this, audioSource);
        }
    }

    /**
     * Mic and app mix volumes, both starting at 80. setVolume and setPlayerVolume apply them live
     * while recording, and startRecording copies them into the next config.
     */
    private int micFactor = 80;
    private int appFactor = 80;

    @Override
    public void setVolume(int volume) {
        this.micFactor = volume;
        if (AudioRecorder.isRecording()) {
            AudioRecorder.setMicFactor(this, micFactor);
        }
    }

    @Override
    public void setPlayerVolume(int volume) {
        this.appFactor = volume;
        if (AudioRecorder.isRecording()) {
            AudioRecorder.setAppFactor(this, appFactor);
        }
    }

    @Override
    public int getVolume() {
        return micFactor;
    }

    @Override
    public int getPlayerVolume() {
        return appFactor;
    }

    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the record request. granted starts at -1 when no results come back, so an
        // interrupted request starts nothing. Any denied permission shows a toast and finishes the
        // activity; for example, storage granted but audio denied ends without recording.
        switch (requestCode) {
            case 1: {
                int granted = grantResults.length == 0 ? -1 : 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        onToast(R.string.permission_audio_error);
                        granted = -1;
                        finish();
                        break;
                    }
                }
                if (granted == 0) {
                    startRecording();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Chooses the output and stores it in outputPath. On Q and later it inserts a MediaStore row
     * with IS_PENDING set to 1, which stays pending until saveRecording clears it, and keeps
     * values for that update. Older versions use a new file path under the export save directory
     * and leave values null.
     */
    private void prepareOutput() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            useMediaStore = true;
        } else {
            useMediaStore = false;
        }
        values = null;
        ExportConfiguration exportConfig = BaseSdkEntry.getSdkService().getExportConfig();
        if (useMediaStore) {
            values = MediaStoreHelper.buildMediaValues(0, 0, 3, exportConfig.getArtist(), PathManager.timestampedAudioName(),
                    0);
            values.put(MediaStore.Audio.AudioColumns.RELATIVE_PATH, exportConfig.getRelative_path_audio());
            values.put(MediaStore.Audio.AudioColumns.IS_PENDING, 1);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            outputPath = uri.toString();
        } else {
            outputPath = PathManager.newAudioPath(exportConfig.saveDir);
        }
    }

    /**
     * Builds the config from fixed format settings (44100 Hz, a bitrate of 64 * 1024 = 65536, two
     * channels, 16 bits per sample) plus the current source, noise level, filter and volumes.
     */
    private void startRecording() {
        prepareOutput();
        // Stays disabled until onRecordStart or onRecordFailed enables it again, so repeated taps
        // cannot start twice.
        recordButton.setEnabled(false);
        AudioRecordConfig config = new AudioRecordConfig();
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
        AudioRecorder.start(this, config);
        waveform.setRecordingPause(false);
    }

    private MusicFilterType filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    /**
     * Position of the chosen filter, kept only so onEffectClick can restore the fragment's
     * selection.
     */
    private int effectStrength = 0;
    @Override
    public void setMusicFilter(MusicFilterType filterType, int position) {
        effectStrength = position;
        this.filterType = filterType;
    }

    /**
     * The waveform loop is stopped before the recorder. The output is finished in onRecordEnd, not
     * here.
     */
    private void stopRecording() {
        handler.removeMessages(MSG_WAVEFORM);
        AudioRecorder.stop(this);
        waveform.setRecordingPause(true);
    }

    @Override
    public void onBackPressed() {
        if (currentFragment instanceof AudioEffectFragment && effectFragment.isVisible()) {
            closeFragment();
        } else if (currentFragment instanceof AudioNSFragment && nsFragment.isVisible()) {
            closeFragment();
        } else if (currentFragment instanceof VolumeFragment && volumeFragment.isVisible()) {
            closeFragment();
        } else {
            String title = getString(R.string.veliteuisdk_dialog_tips);
            String message = getString(AudioRecorder.isRecording() ? R.string.velite_stop_record : R.string.veliteuisdk_cancel_all_changed);
            DialogInterface.OnClickListener l = (dialog, which) -> onExitCancelled(dialog, which);
            DialogInterface.OnClickListener r = (dialog, which) -> onExitConfirmed(dialog, which);
            Dialog dialog = DialogToastHelper.buildTwoButtonDialog(this, title, message,
                    getString(R.string.veliteuisdk_cancel), l,
                    getString(R.string.veliteuisdk_sure), r,
                    false, null);
            dialog.show();
        }
    }

    /**
     * A running recording is stopped before the activity finishes.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (AudioRecorder.isRecording()) {
            stopRecording();
        }
        finish();
    }

    private static void onExitCancelled(DialogInterface dialog, int which) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        waveform.release();
        AudioRecorder.setRecordListener(null);
        RecSdkManager.release(this);
        volumeFragment = null;
        audioListFragment = null;
        effectFragment = null;
        nsFragment = null;
    }

    /**
     * Noise suppression level for the next recording; it stays -1 until a fragment calls
     * setNoiseSuppression.
     */
    private int nsLevel = -1;

    @Override
    public void setNoiseSuppression(int level) {
        nsLevel = level;
    }

    @Override
    public int getNoiseSuppression() {
        return nsLevel;
    }

    /**
     * currentFragment is what onBackPressed and closeFragment act on.
     */
    private void showFragment(Fragment fragment) {
        currentFragment = fragment;
        changeFragment(R.id.fragmentParent, fragment);
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity state has been
     * saved, where commit would throw.
     */
    private void closeFragment() {
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            currentFragment = null;
        }
    }
}
