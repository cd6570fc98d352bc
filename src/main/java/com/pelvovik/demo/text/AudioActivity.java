/*
 * Records microphone audio in pausable segments, or turns typed lines into speech, and hands the
 * result to TextAnimActivity. A mode value held in AudioActivityViewModel.getProgress() switches
 * the screen: 0 is text mode (type lines, pick an anchor voice, generate speech) and 1 is record
 * mode. Recording runs through a main-thread Handler that starts the MediaRecorder and then polls
 * its amplitude every 50 ms into the WaveformView. Each pause closes a segment and adds it as a
 * Music clip placed right after the previous one. Results come back through ViewModel LiveData
 * observers, which open TextAnimActivity; its OK result is passed back before this screen
 * finishes.
 */
package com.pelvovik.demo.text;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TextCallback;
import com.pelvovik.demo.text.fragment.InscriptionLibraryFragment;
import com.pelvovik.demo.text.helper.Audio2TextHelper;
import com.pelvovik.demo.text.vm.AudioActivityViewModel;
import com.pelvovik.demo.text.widget.WaveformView;
import com.pelvovik.demo.textToSpeech.fragment.AnchorListFragment;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.demo.textToSpeech.fragment.AnchorHost;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.CoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioActivity extends BaseActivity implements AnchorHost {
    /**
     * Holds the view with id ll_inscription, which hosts both the anchor list and the inscription
     * library fragments; its visibility decides what the back button does.
     */
    private ViewGroup container;
    private ActivityResultLauncher activityLauncher;

    private Handler handler;

    private View deleteButton;
    private TextView sureButton;
    private ImageView recordButton;
    private EditText subtitleEdit;

    /**
     * Built by recognizeText and read later by openTextAnim when the generated audio arrives, so
     * it must not be replaced between those two steps.
     */
    private ArrayList<TextNode> textNodes;

    private AudioActivityViewModel audioViewModel;
    private AudioManager audioManager;

    private TextView anchorLabel;

    private AnchorListFragment anchorListFragment;
    private InscriptionLibraryFragment inscriptionFragment;

    private TTSViewModel ttsViewModel;

    private TextView durationView;
    private WaveformView waveform;
    private RadioGroup durationGroup;
    //录制开始时间
    private long recordStartTime;

    /**
     * Message that starts the first recording segment on the handler; updateWaveMsg drives the 50
     * ms amplitude polling loop.
     */
    @Deprecated
    private final int startRecordMsg = 500; //开始录制
    private final int updateWaveMsg = 501;  //更新幅度
    /**
     * Set to 3 on every recording start, and toggleRecording does nothing unless it is 3.
     */
    private int mode = 3;
    /**
     * Tracks the last value passed to setStreamMute so that setMuted only calls AudioManager when
     * the state actually changes.
     */
    private boolean muted;//默认非静音状态
    /**
     * Counts amplitude polls from 0 to 20 and then wraps back to 0; it is set to 1 when recording
     * starts.
     */
    private int amplitudeTick = 0;
    private int recordStatus = 0; // 0无录音      1 暂停录音   2正在录音


    private TextView audioTypeView;
    private MediaRecorder mediaRecorder = null;
    /**
     * The output file of the segment being recorded now; a new one is made for each segment by
     * prepareRecorder.
     */
    private File recordFile = null;
    /**
     * Completed segments in timeline order; each one starts where the previous one ends, and this
     * list is what the audio-to-text and TextAnim steps receive.
     */
    private final ArrayList<Music> musicSegments = new ArrayList<>();

    /**
     * Every segment file written, including those whose stop failed, so that resetRecording can
     * delete them all.
     */
    private final ArrayList<File> tempFiles = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private Dialog inscriptionDialog;

    /**
     * Receives the TextNode list posted by the audio-to-text callback; a null or empty list counts
     * as a failed recognition and shows a toast instead of opening the next screen.
     */
    private void showRecognizedText(ArrayList list) {
        dismissLoading();
        if (list != null && list.size() > 0) {
            Intent intent = TextAnimActivity.createIntent(AudioActivity.this, 0, ttsViewModel.getSelectedVoice().getValue(), musicSegments, list, null, null);
            activityLauncher.launch(intent);
        } else {
            onToast(getResources().getString(R.string.vemultitrack_ai_recognition_failed));
        }
    }

    /**
     * The subtitle-text LiveData is used here as the error channel of the audio-to-text callback;
     * an empty message only dismisses the loading dialog.
     */
    private void showRecognizeError(String err) {
        dismissLoading();
        if (!TextUtils.isEmpty(err)) {
            onToast(err);
        }
    }

    /**
     * Called when speech generation for the typed text finishes; it pairs the generated clips with
     * the textNodes field built in recognizeText.
     */
    private void openTextAnim(ArrayList musicList) {
        dismissLoading();
        Intent intent = TextAnimActivity.createIntent(AudioActivity.this, 0, ttsViewModel.getSelectedVoice().getValue(), musicList, textNodes, null, null);
        activityLauncher.launch(intent);
    }

    private void showErrorToast(String message) {
        if (message != null) {
            dismissLoading();
            onToast(message);
        }
    }

    /**
     * Runs whenever the mode LiveData changes, including the re-post made by resetRecording. A
     * value of 1 shows the record UI; any other value shows text mode, where the confirm button is
     * enabled only when the text has at least one non-blank character.
     */
    private void updateRecordModeUi(Integer progress) {
        if (progress == 1) {
            audioTypeView.setText(R.string.vemultitrack_text_anim_audio_record);
            anchorLabel.setVisibility(View.INVISIBLE);
            recordButton.setImageResource(R.drawable.vemultitrack_text_anim_rec_start);
            sureButton.setVisibility(View.GONE);
        } else {
            audioTypeView.setText(R.string.vemultitrack_text_anim_audio_zishuo);
            anchorLabel.setVisibility(View.VISIBLE);
            recordButton.setImageResource(R.drawable.vemultitrack_text_anim_type_zishuo);
            sureButton.setEnabled(subtitleEdit.getText().toString().trim().length() >= 1);
            sureButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only refreshes the label in text mode (0); in record mode the label stays hidden. With a
     * null voice it shows the format string with an empty title.
     */
    private void updateAnchorLabel(ItemVoice item) {
        if (audioViewModel.getProgress().getValue() == 0) {
            anchorLabel.setText(getString(R.string.vemultitrack_text_text_anchor, item != null ? item.getTitle() : ""));
            anchorLabel.setVisibility(View.VISIBLE);
            sureButton.setEnabled(subtitleEdit.getText().toString().trim().length() >= 1);
            sureButton.setVisibility(View.VISIBLE);
        }
    }

    private void onProgressChanged(Float progress) {
        if (progress != null) {
            showProcessingProgress(progress);
        }
    }

    /**
     * Item 0 of the inscription menu opens the library and item 1 clears the text; other indexes
     * only close the dialog.
     */
    private void onInscriptionMenuClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == 0) {
            showInscriptionLibrary();
        } else if (which == 1) {
            subtitleEdit.setText("");
        }
    }

    private void onInscriptionDialogDismiss(DialogInterface dialog) {
        inscriptionDialog = null;
    }

    /**
     * Clears the reference even when the dialog is not showing, so the next showLoading builds a
     * new dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Confirmed exit: stop() can throw a RuntimeException, for example when nothing was captured
     * yet, so it is caught and release() still runs. The stream is then unmuted before finishing,
     * since recording mutes it.
     */
    private void exitActivity(DialogInterface dialog, int which) {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        recordStatus = 0;
        setMuted(false);
        finish();
    }

    /**
     * Passes the TextAnimActivity result data upward only on RESULT_OK, but finishes in every
     * case, so returning from that screen always closes this one as well.
     */
    private void handleActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, result.getData());
        }
        finish();
    }

    private void discardRecordings(DialogInterface dialog, int which) {
        resetRecording();
    }

    /**
     * Listener of the loading dialog's own cancel control: it stops the ViewModel work and drops
     * the dialog so a later showLoading creates a fresh one.
     */
    private void onLoadingCancel() {
        audioViewModel.cancel();
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    /**
     * System cancel path, set in showLoading; it also cancels the ViewModel job.
     */
    private void onLoadingDismiss(DialogInterface dialog) {
        audioViewModel.cancel();
        loadingDialog = null;
    }

    /**
     * Creates the anchor list only once, using URLs from the SDK UI configuration, and shows it in
     * the shared container.
     */
    private void showAnchorList() {
        if (anchorListFragment == null) {
            UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
            anchorListFragment = AnchorListFragment.newInstance(uiConfiguration.mResTypeUrl, uiConfiguration.filterUrl);
        }
        container.setVisibility(View.VISIBLE);
        changeFragment(container.getId(), anchorListFragment);
    }

    /**
     * Reuses an existing dialog and only updates its message, so repeated calls while processing
     * do not stack dialogs.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
                    .setListener(this::onLoadingCancel)
                    .create();
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        loadingDialog.setProgress(message);
        // Set on every call, so the cancel listener stays attached even when the dialog is reused.
        loadingDialog.setOnCancelListener(this::onLoadingDismiss);
    }

    /**
     * The runtime microphone check only applies on API 23 and above. When the permission is
     * missing, it requests it with request code 1, resets the state and returns, so this tap
     * records nothing.
     */
    private void startRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkSelfPermission_mic = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            List<String> permissionList = new ArrayList<>();
            if (checkSelfPermission_mic != PackageManager.PERMISSION_GRANTED)
                permissionList.add(android.Manifest.permission.RECORD_AUDIO);

            if (!permissionList.isEmpty()) { //没有打开可用权限，则进行权限申请
                requestPermissions(permissionList.toArray(new String[0]), 1);
                resetRecording();
                return;
            }
        }
        // The status is set to 2 after posting, and that is safe because the handler runs the
        // message on this same looper only after this method returns; by then the wave loop will
        // see status 2.
        if (recordStatus == 0) {
            mode = 3;
            handler.sendEmptyMessage(startRecordMsg);
            recordStatus = 2;
        }
    }

    private void confirmCancelAll() {
        showCancelDialog();
    }

    /**
     * Discards every segment: deletes its files, empties both lists, clears the waveform and
     * returns to status 0. The last line re-posts the current mode so updateRecordModeUi restores
     * the buttons for that mode.
     */
    private void resetRecording() {
        //删除所有临时音频文件
        for (File file : tempFiles) {
            if (file.exists()) {
                file.delete();
            }
        }
        tempFiles.clear();//清空临时文件记录
        musicSegments.clear();//清空音乐片段记录
        recordFile = null;//移除当前文件记录
        waveform.reset();//重置波形
        recordStatus = 0;
        deleteButton.setVisibility(View.GONE);
        sureButton.setVisibility(View.GONE);
        audioTypeView.setVisibility(View.VISIBLE);
        audioViewModel.getProgress().postValue(audioViewModel.getProgress().getValue());//手动修改值让其触发UI的重绘制
    }

    private void showCancelDialog() {
        Dialog dialog = DialogToastUtils.showAlertDialog(this, getString(R.string.cancel_all_changed),
                getString(R.string.cancel), (dialog1, which) -> {//取消
                },
                getString(R.string.sure), //确定
                this::discardRecordings
        );
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The fragment and its listener are created and committed into ll_inscription only once; later
     * calls just make the container visible again.
     */
    private void showInscriptionLibrary() {
        if (inscriptionFragment == null) {
            inscriptionFragment = new InscriptionLibraryFragment();
            inscriptionFragment.setListener(new InscriptionLibraryFragment.InscriptionSelectListener() {
                @Override
                public void onSelected(ArrayList<String> list) {
                    subtitleEdit.setText("");
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        subtitleEdit.append(list.get(i));
                        if (i != size - 1) {
                            subtitleEdit.append("\n");
                        }
                    }
                    AudioActivity.this.onBackPressed();
                }
            });

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.ll_inscription, inscriptionFragment);
            transaction.commit();
        }
        View inscriptionLayout = findViewById(R.id.ll_inscription);
        inscriptionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches between pause (1) and recording (2). Resuming is refused once the waveform duration
     * reaches the selected maximum, so a full recording cannot grow beyond it.
     */
    private void toggleRecording() {
        if (mode != 3) {
            return;
        }
        if (recordStatus == 1) { //暂停录音进行录音操作
            if (waveform.getDuration() >= getMaxDuration()) {
                return;
            }
            recordStatus = 2;
            startRecordingInternal();
        } else if (recordStatus == 2) {//正在录音进行暂停操作
            // Sets the UI to paused before stopRecording runs; stopRecording may still reset
            // everything if the segment turns out empty or failed.
            recordButton.setImageResource(R.drawable.vemultitrack_text_anim_rec_pause);
            deleteButton.setVisibility(View.VISIBLE);
            sureButton.setEnabled(true);
            sureButton.setVisibility(View.VISIBLE);

            recordStatus = 1;
            stopRecording();
        }
    }

    /**
     * The AudioManager is needed by setMuted, so this must run before any recording starts.
     */
    private void init() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private void initView() {
        container = $(R.id.ll_inscription);

        $(R.id.btnClose).setOnClickListener(this::onCloseClick);

        deleteButton = $(R.id.ivDelete);
        deleteButton.setOnClickListener(this::onDeleteClick);

        sureButton = $(R.id.ivSure);
        sureButton.setOnClickListener(this::onSureClick);

        recordButton = $(R.id.ivRecord);
        recordButton.setOnClickListener(this::onRecordClick);

        subtitleEdit = $(R.id.subtitle_et);
        // The watcher reads audioViewModel, which is only set in initViewModel; it must not fire
        // before that.
        subtitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is tied to the text only in text mode; in record mode recording state
                // controls it.
                if (audioViewModel.getProgress().getValue() == 0) {
                    sureButton.setEnabled(subtitleEdit.getText().toString().trim().length() >= 1);
                }
            }
        });

        durationView = $(R.id.tvDuration);
        waveform = $(R.id.wave);

        $(R.id.btnExport).setOnClickListener(this::onExportClick);

        anchorLabel = $(R.id.tvTTSAuthor);

        audioTypeView = $(R.id.tvAudioType);
        audioTypeView.setOnClickListener(this::onAudioTypeClick);
    }

    /**
     * Observers fire once the activity starts with their current values, so they read views that
     * initView has already bound.
     */
    private void initViewModel() {
        audioViewModel = new ViewModelProvider(this).get(AudioActivityViewModel.class);
        ttsViewModel = new ViewModelProvider(this).get(TTSViewModel.class);
        ttsViewModel.loadVoices(this);

        audioViewModel.getTextNodes().observe(this, this::showRecognizedText);
        audioViewModel.getSubtitleText().observe(this, this::showRecognizeError);
        audioViewModel.getMusicList().observe(this, this::openTextAnim);
        audioViewModel.getErrorMessage().observe(this, this::showErrorToast);
        audioViewModel.getProgress().observe(this, this::updateRecordModeUi);
        ttsViewModel.getSelectedVoice().observe(this, this::updateAnchorLabel);
        audioViewModel.getProgressValue().observe(this, this::onProgressChanged);
    }

    /**
     * Returns the limit in milliseconds for the checked radio button; when no button or another
     * one is checked, it falls back to 300000 (5 minutes).
     */
    private int getMaxDuration() {
        int checkedRadioButtonId = durationGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.rbDuration15) {
            return 15000;
        } else if (checkedRadioButtonId == R.id.rbDuration30) {
            return 30000;
        } else if (checkedRadioButtonId == R.id.rbDuration60) {
            return 60000;
        } else {
            return 300000;
        }
    }

    private void initHandler() {
        // The handler is made on the thread running onCreate, the main thread, so its callbacks
        // can touch views and the recorder created there.
        handler = new Handler(msg -> {
            if (msg.what == startRecordMsg) {//开始录制
                mode = 3;
                startRecordingInternal();
                amplitudeTick = 1;
            } else if (msg.what == updateWaveMsg) {//延时更新
                // The loop re-posts itself every 50 ms only while status is 2; pausing or
                // resetting changes the status, and the next tick then stops rescheduling.
                if (recordStatus == 2) {//只有录制状态下才可有这些消息
                    handler.sendEmptyMessageDelayed(updateWaveMsg, 50);
                    if (mediaRecorder != null) {
                        int peak = mediaRecorder.getMaxAmplitude();
                        // Converts the peak to decibels, 20·log10(peak); for example, a peak of
                        // 1000 gives 60. A peak of 0 maps to 0 to avoid log10(0).
                        final int amp = peak > 0 ? (int) (20.0 * Math.log10(peak)) : 0;
                        waveform.addAmplitude(amp);
                    }
                    if (amplitudeTick == 20) {
                        amplitudeTick = 0;
                    } else {
                        amplitudeTick++;
                    }
                }
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        });
    }

    //开始一段录音
    private void startRecordingInternal() {
        // Mutes the music stream during capture and hides the buttons that only make sense while
        // paused.
        audioTypeView.setVisibility(View.GONE);
        setMuted(true);
        recordButton.setImageResource(R.drawable.vemultitrack_text_anim_rec_stop);
        deleteButton.setVisibility(View.GONE);
        sureButton.setVisibility(View.GONE);
        try {
            prepareRecorder();
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordStartTime = System.currentTimeMillis();
            // Removes any tick already queued before posting a new one, so resuming after a pause
            // runs one polling loop, not two.
            handler.removeMessages(updateWaveMsg);
            handler.sendEmptyMessage(updateWaveMsg);
        } catch (Exception e1) {
            e1.printStackTrace();
            onToast(R.string.vemultitrack_error_record_audio_retry);
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            setMuted(false);
            if (musicSegments.size() == 0) {
                resetRecording();
            } else {
                recordStatus = 1;
                recordButton.setImageResource(R.drawable.vemultitrack_text_anim_rec_pause);
                deleteButton.setVisibility(View.VISIBLE);
                sureButton.setVisibility(View.VISIBLE);
            }
            return;
        }
        waveform.setRecordingPause(false);
    }

    /**
     * Each segment writes to a new temp AAC file in an MPEG-4 container at 44.1 kHz and 96 kbps.
     * The setter order (source, format, encoder, then parameters and output) is the order
     * MediaRecorder requires.
     */
    private void prepareRecorder() {
        recordFile = new File(StoragePaths.getTempFilePath("tts", "aac"));
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(96000);
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
    }

    //停止当前这段录音
    private void stopRecording() {
        // On a failed stop the file is still recorded in tempFiles for cleanup, but no Music
        // segment is added. If no earlier segment exists, everything resets.
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();// 停止录音
        } catch (RuntimeException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            tempFiles.add(recordFile);
            setMuted(false);
            waveform.setRecordingPause(true);
            if (musicSegments.size() == 0) {
                resetRecording();
            }
            return;
        }
        // The stop time is taken before release, so the segment length measures capture time only.
        long time = System.currentTimeMillis();
        mediaRecorder.release();
        mediaRecorder = null;
        // 保存录音文件
        tempFiles.add(recordFile);
        // The segment is dropped and the state reset only when the waveform has no data and there
        // is no earlier segment.
        if (!waveform.hasWaveData() && musicSegments.size() == 0) {//无数据处理
            onToast(R.string.vemultitrack_text_anim_text_null);
            setMuted(false);
            resetRecording();
        } else {
            Music music = BaseVirtual.createMusic(recordFile.getAbsolutePath());
            float start = 0;
            // Segments are laid back to back: a second segment starts at the timeline end of the
            // first one, and its length is its wall-clock duration converted with TimeUtils.ms2s.
            if (musicSegments.size() > 0)
                start = musicSegments.get(musicSegments.size() - 1).getTimelineEnd();
            music.setTimelineRange(start, start + TimeUtils.ms2s(time - recordStartTime));
            musicSegments.add(music);
            setMuted(false);
            waveform.setRecordingPause(true);
        }

    }

    /**
     * The dismiss listener clears inscriptionDialog so onExportClick can tell whether the menu is
     * open.
     */
    private void showInscriptionMenu() {
        inscriptionDialog = DialogToastUtils.showListDialog(AudioActivity.this, null, getResources().getStringArray(R.array.vemultitrack_text_anim_inscription_library), this::onInscriptionMenuClick);
        inscriptionDialog.setOnDismissListener(this::onInscriptionDialogDismiss);
    }

    /**
     * Rejects blank text and having no network before showing the 0% loading dialog. Each line is
     * then split into nodes, and each line starts at the end of the last node so far; for
     * "ab\ncd", the nodes of "cd" begin where those of "ab" end. If earlier lines gave no nodes,
     * the line starts at 0.
     */
    private void recognizeText() {
        String subtitle = subtitleEdit.getText().toString().trim();
        if (subtitle.isEmpty()) {
            onToast(R.string.vemultitrack_text_anim_word_empty);
            return;
        }
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            onToast(R.string.vecamera_please_check_network);
            return;
        }

        String[] split = subtitle.split("\n");
        int len = split.length;
        showLoading(getString(R.string.vemultitrack_text_text_processing, "0%"));

        ArrayList<String> resultList = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            resultList.add(split[i]);
        }

        textNodes = new ArrayList<>();
        for (int i = 0; i < resultList.size(); i++) {
            if (i == 0) {
                audioViewModel.splitTextIntoNodes(textNodes, resultList.get(0), 0);
            } else {
                if (textNodes.size() > 0) {
                    audioViewModel.splitTextIntoNodes(textNodes, resultList.get(i), textNodes.get(textNodes.size() - 1).getEnd());
                } else {
                    audioViewModel.splitTextIntoNodes(textNodes, resultList.get(i), 0);
                }
            }
        }

        // The result arrives later through getMusicList (openTextAnim), getErrorMessage or
        // getProgressValue, not as a return value.
        audioViewModel.startAudioGeneration(this, textNodes, ttsViewModel.getSelectedVoice().getValue());
    }

    /**
     * Turns a 0–1 fraction into a whole percent for the dialog; for example, 0.427 gives "42%".
     * Updates that arrive with no dialog open are ignored.
     */
    private void showProcessingProgress(float progress) {
        if (loadingDialog != null) {
            loadingDialog.setProgress(getString(R.string.vemultitrack_text_text_processing, ((int) (progress * 100)) + "%"));
        }
    }

    /**
     * With no saved segments this does nothing. The callback posts its result to LiveData, so the
     * result is handled on the main thread by the observers set in initViewModel.
     */
    private void recognizeRecordedAudio() {
        if (musicSegments.size() == 0) {
            return;
        }
        Audio2TextHelper audio2TextHelper = new Audio2TextHelper(this, musicSegments, new TextCallback() {
            @Override
            public void onFailed(String err) {
                audioViewModel.getSubtitleText().postValue(err);
            }

            @Override
            public void onSuccess(ArrayList<TextNode> nodes) {
                audioViewModel.getTextNodes().postValue(nodes);
            }
        });
        audio2TextHelper.process(true);
    }

    /**
     * In text mode confirm generates speech from the text; in record mode it transcribes the
     * recorded segments.
     */
    private void onSureClick(View v) {
        if (audioViewModel.getProgress().getValue() == 0) {
            recognizeText();
        } else {
            recognizeRecordedAudio();
        }
    }

    /**
     * In text mode the record button opens the anchor voice picker instead of recording.
     */
    private void onRecordClick(View v) {
        if (audioViewModel.getProgress().getValue() == 0) {
            showAnchorList();
        } else if (recordStatus == 0) {
            startRecording();
        } else if (recordStatus == 1) {
            toggleRecording();
        } else if (recordStatus == 2) {
            toggleRecording();
        }
    }

    /**
     * With text present, the button opens or closes the inscription menu; with empty text it goes
     * straight to the library.
     */
    private void onExportClick(View v) {
        if (!subtitleEdit.getText().toString().trim().isEmpty()) {
            if (inscriptionDialog != null && inscriptionDialog.isShowing()) {
                inscriptionDialog.dismiss();
                inscriptionDialog = null;
            } else {
                showInscriptionMenu();
            }
        } else {
            showInscriptionLibrary();
        }
    }

    /**
     * Flips between text mode (0) and record mode (1); any value other than 0 becomes 0.
     */
    private void onAudioTypeClick(View v) {
        int progress = audioViewModel.getProgress().getValue();
        audioViewModel.getProgress().postValue(progress == 0 ? 1 : 0);
    }

    private void onCloseClick(View v) {
        onBackPressed();
    }

    private void onDeleteClick(View v) {
        confirmCancelAll();
    }

    @Override
    public ItemVoice getSelectedVoice() {
        return ttsViewModel.getSelectedVoice().getValue();
    }

    /**
     * Falls back to a fixed preview string when the text is blank.
     */
    @Override
    public String getPreviewText() {
        String text = subtitleEdit.getText().toString().trim();
        return TextUtils.isEmpty(text) ? getString(R.string.vemultitrack_text_text_anchor_preview) : text;
    }

    /**
     * Synchronized, and only acts on a real change, so repeated mute or unmute calls from several
     * paths leave the stream in the last requested state.
     */
    public synchronized void setMuted(boolean mute) {
        if (muted != mute) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            muted = mute;
        }
    }

    @Override
    public void selectVoice(ItemVoice item) {
        ttsViewModel.getSelectedVoice().postValue(item);
    }

    @Override
    public void onBackPressed() {
        // While the shared container is showing, each child fragment may consume back first (a
        // nonzero return). Otherwise both fragments are removed and the container is hidden;
        // commitAllowingStateLoss lets this run even after state has been saved.
        if (container.getVisibility() == View.VISIBLE) {
            if (anchorListFragment != null && anchorListFragment.onBackPressed() != 0) {
                return;
            }
            if (inscriptionFragment != null && inscriptionFragment.onBackPressed() != 0) {
                return;
            }
            if (anchorListFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(anchorListFragment).commitAllowingStateLoss();
                anchorListFragment = null;
            }
            if (inscriptionFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(inscriptionFragment).commitAllowingStateLoss();
                inscriptionFragment = null;
            }
            container.setVisibility(View.GONE);
        } else {
            // With no overlay open, back asks for confirmation, and exitActivity stops recording
            // and unmutes before finishing.
            Dialog dialog = DialogToastUtils.showAlertDialog(AudioActivity.this, getString(R.string.cancel_all_changed),
                    getString(R.string.cancel),//取消
                    (dialog1, which) -> {
                    },
                    getString(R.string.sure), //确定
                    this::exitActivity
            );
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vemultitrack_text_anim_record_layout);

        // Bound first because getMaxDuration reads it from the waveform callbacks and from
        // toggleRecording.
        durationGroup = $(R.id.rgDuration);

        //初始化
        init();
        initView();
        // Registered during onCreate, as the Activity Result API requires registration before the
        // activity is started.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::handleActivityResult);
        initViewModel();

        waveform.setListener(new WaveformView.WaveformListener() {
            @Override
            public void onDrag() {

            }

            @Override
            public void onTime(long time) {
                durationView.setText(TimeFormatter.formatTime(time));
                if (time >= getMaxDuration()) {
                    toggleRecording();
                }
            }

            @Override
            public void onCanRecording(boolean canRecording) {

            }
        });

        //初始化录音消息处理
        initHandler();

    }

    @Override
    public void onSure() {
        // Called by the anchor list after a choice is confirmed; it removes that fragment and
        // hides the shared container.
        if (anchorListFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(anchorListFragment).commitAllowingStateLoss();
            anchorListFragment = null;
        }
        container.setVisibility(View.GONE);
    }

}
