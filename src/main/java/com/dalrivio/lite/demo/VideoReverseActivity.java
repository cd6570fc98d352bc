/*
 * Lets the user preview a picked video played in reverse and export that reversed clip. The
 * preview path runs from a button click through previewReverse to exportReversed, which writes a
 * reversed file for the chosen mode, caches its path in reversedPaths and rebuilds the player so
 * attachScene loads that file. Export runs onExport, then the storage permission callback, then
 * prepareReverse, then a background snapshot, then message 100 on exportHandler, then
 * exportReversed, and finally ExportDialog, whose onVideoReady calls attachScene again. The fields
 * reverseReady, outputPath and exportCancelled are shared state between these paths and the export
 * callbacks.
 */
package com.dalrivio.lite.demo;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.ui.LoadingDialog;
import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.ExportUtils;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.ExportDialog;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.publik.ui.LoadingDialog2;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.PathManager;

import java.util.HashMap;

/**
 * 视频倒放功能
 */
public class VideoReverseActivity extends LiteBaseActivity {

    private PreviewFrameLayout playerContainer;
    private TextView playTimeView;
    private SeekBar timeSeekBar;
    private TextView totalTimeView;
    private VirtualVideoView previewView;
    private ImageView playButton;

    private Scene scene;
    private VirtualVideo virtualVideo;

    /**
     * Playback position in milliseconds saved in onPause. It is set to -1 once onResume has used
     * it, and a value of 0 causes no seek.
     */
    private int savedPosition;
    private RadioGroup reverseModeGroup;
    private TextView previewReverseButton;
    private String outputPath;
    private Bitmap snapshot;
    /**
     * When true, attachScene builds from the reversed file at outputPath instead of the original
     * scene.
     */
    private boolean reverseReady = false;
    /**
     * Read by the onExporting callbacks, which return its negation so that setting it stops a
     * running reverse export.
     */
    private boolean exportCancelled = false;
    /**
     * 保存已经生成过的反转路径
     */
    private HashMap<Integer, String> reversedPaths = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velite_activity_video_reverse_layout);
        // A missing scene ends the activity at once, before any view or player is set up, so
        // onDestroy must handle null previewView and virtualVideo.
        scene = getIntent().getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            onToast(R.string.select_media_hint);
            finish();
            return;
        }
        // initView must run before initPlayer and build, because both use previewView and
        // playButton, which it looks up.
        initView();
        initPlayer();
        virtualVideo = new VirtualVideo();
        // Only the first media of the scene is used, both for the aspect ratio here and as the
        // source of every reverse export.
        MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
        playerContainer.setAspectRatio(mediaObject.getWidth() / (float) mediaObject.getHeight());
        showWatermark((RelativeLayout) findViewById(R.id.rlPreview));
        // The loading dialog is dismissed in onPlayerPrepared, in onPlayerError or when build fails.
        DialogUtils.showLoading(this, R.string.veliteuisdk_loading);
        build();
        // The reverse mode group is bound after build, which is safe because build never reads the
        // selected mode.
        bindPreviewControls();
    }

    @Override
    protected void onDestroy() {
        if (previewView != null) {
            previewView.stop();
            previewView.cleanUp();
            previewView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (previewView != null) {
            // The player reports position in seconds, converted here to milliseconds to match the
            // seek bar and onSeekTo.
            savedPosition = MiscUtils.s2ms(previewView.getCurrentPosition());
            pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedPosition > 0) {
            if (previewView != null) {
                onSeekTo(savedPosition);
            }
            savedPosition = -1;
        }

    }

    @Override
    protected void onExport() {
        pauseVideo();
        // If permission is granted, control comes back in onStorageWithPermissionGranted, which
        // starts prepareReverse.
        checkStoragePermission(0);
    }

    private void initPlayer() {
        // Positions and durations from the player are in seconds and are converted to
        // milliseconds, so the seek bar max and progress are both in milliseconds.
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            @Override
            public void onGetCurrentPosition(float position) {
                int time = MiscUtils.s2ms(position);
                playTimeView.setText(getTime(time));
                // This programmatic setProgress reaches the seek listener with fromUser false, so
                // it does not trigger a seek back.
                timeSeekBar.setProgress(time);
            }

            @Override
            public void onPlayerPrepared() {
                DialogUtils.dismissLoading();
                //获取资源总长度
                float duration = previewView.getDuration();
                int duration_new = MiscUtils.s2ms(duration);
                timeSeekBar.setMax(duration_new);
                totalTimeView.setText(getTime(duration_new));
                playTimeView.setText(getTime(0));
                fixWatermarkRect();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(TAG, "onPlayerError: " + what + " extra:" + extra);
                DialogUtils.dismissLoading();
                onToast(R.string.veliteuisdk_preview_error);
                // Returns false after hiding the loading dialog and showing the error toast.
                return false;
            }

            @Override
            public void onPlayerCompletion() {
                // At the end of playback the video is paused and rewound to 0 instead of looping.
                onComplete();
            }
        });
    }

    private void initView() {
        playerContainer = $(R.id.rlPlayerContainer);
        playTimeView = $(R.id.tvPlayTime);
        totalTimeView = $(R.id.tvTotalTime);
        timeSeekBar = $(R.id.seekBarTime);
        playButton = $(R.id.btnPlay);
        previewView = $(R.id.epvPreview);
        setupTitleBar(R.string.veliteuisdk_reverse_play);
        // The whole player area toggles play and pause, just like the play button.
        playerContainer.setClickable(true);
        playButton.setOnClickListener(playToggleListener);
        playerContainer.setOnClickListener(playToggleListener);
        timeSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private void onComplete() {
        pauseVideo();
        onSeekTo(0);
        timeSeekBar.setProgress(0);
    }

    private void onSeekTo(int mesc) {
        // Takes milliseconds and converts to seconds for the player, so 1500 ms seeks to 1.5 s.
        previewView.seekTo(MiscUtils.ms2s(mesc));
        playTimeView.setText(getTime(mesc));
    }

    private void pauseVideo() {
        if (previewView.isPlaying()) {
            previewView.pause();
        }
        // The icon is reset to "play" even when the player was already paused, keeping button and
        // state in step.
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
    }

    private void playVideo() {
        previewView.start();
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_pause);
    }

    /**
     * Rebuilds the player from scratch: reset clears the previous scenes, attachScene picks the
     * original or the reversed source by reverseReady, and playback starts right away.
     */
    private void build() {
        pauseVideo();
        virtualVideo.reset();
        attachScene(virtualVideo);
        try {
            virtualVideo.build(previewView);
            playVideo();
        } catch (InvalidStateException e) {
            e.printStackTrace();
            DialogUtils.dismissLoading();
            onToast(R.string.veliteuisdk_preview_error);
        }
    }

    private void attachScene(VirtualVideo vv) {
        // The reversed clip is wrapped in a new one-media scene built from outputPath, so
        // outputPath must hold a written file whenever reverseReady is true.
        if (reverseReady) {
            try {
                MediaObject mediaObject = new MediaObject(outputPath);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mediaObject);
                vv.addScene(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            vv.addScene(scene);
        }
    }

    /**
     * Reads the source's media info into videoConfig and passes it with the mode type to
     * ExportUtils.reverseExport. All three callbacks are forwarded unchanged to the caller's
     * listener.
     */
    private void exportReversed(final int type, final String outputPath, final ExportListener exportListener) {
        VideoConfig videoConfig = new VideoConfig();
        String mediaPath = ((MediaObject) scene.getAllMedia().get(0)).getMediaPath();
        VirtualVideo.getMediaInfo(mediaPath, videoConfig, true);
        ExportUtils.reverseExport(this, mediaPath, outputPath, videoConfig, type, new ExportListener() {
            @Override
            public void onExportEnd(int resultCode, int errorValue, String outFile) {
                exportListener.onExportEnd(resultCode, errorValue, outFile);
            }

            @Override
            public void onExportStart() {
                exportListener.onExportStart();

            }

            @Override
            public boolean onExporting(int currentDuration, int totalDuration) {
                return exportListener.onExporting(currentDuration, totalDuration);
            }
        });
    }

    /**
     * Used on the export path: the cached file for the current mode is reused as the target if
     * known, else a temp path named for the mode is made. The snapshot is then taken off the UI
     * thread.
     */
    private void prepareReverse() {
        pauseVideo();
        int type = getReverseMode();
        outputPath = reversedPaths.get(type);
        exportCancelled = false;
        if (TextUtils.isEmpty(outputPath)) {
            outputPath = PathManager.tempFilePath(tempFileName(getReverseMode()), "mp4");
        }
        // captureSnapshot starts the export itself by posting message 100, so nothing after this
        // line waits for it.
        ThreadPoolUtils.executeEx(this::captureSnapshot);
    }

    private void setupReverseGroup() {
        reverseModeGroup = $(R.id.rgReverse);
        reverseModeGroup.setOnCheckedChangeListener(this::onReverseModeChanged);
    }

    private int getReverseMode() {
        int id = reverseModeGroup.getCheckedRadioButtonId();
        // Maps the checked button to the mode type: rbOriginal gives 1, rbOriginalReverse gives 2,
        // and any other checked id gives 0.
        return id == R.id.rbOriginal ? 1 : id == R.id.rbOriginalReverse ? 2 : 0;
    }

    /**
     * Switching mode refreshes the preview button so that it shows "reset" only when the player is
     * already showing the reversed file of the newly chosen mode.
     */
    private void onReverseModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbOriginal) {
            updatePreviewButton(1, false);
        } else if (checkedId == R.id.rbOriginalReverse) {
            updatePreviewButton(2, false);
        } else {
            updatePreviewButton(0, false);
        }
    }

    private void captureSnapshot() {
        // The bitmap matches the video's pixel size and is filled with the frame at time 0, later
        // shown as the export dialog's thumbnail.
        snapshot = Bitmap.createBitmap(previewView.getVideoWidth(), previewView.getVideoHeight(), Bitmap.Config.ARGB_8888);
        if (virtualVideo.getSnapshot(this, 0f, snapshot, true)) {
            // This runs on a pool thread, so the export UI is started by posting to exportHandler,
            // which handles it on the thread the activity was created on. Removing any queued 100
            // first leaves at most one pending export start.
            exportHandler.removeMessages(100);
            // If getSnapshot returns false no message is sent and the export does not start.
            exportHandler.sendEmptyMessage(100);
        }
    }

    /**
     * The button text doubles as state for onPreviewButtonClick: "reset" means the reversed clip
     * is playing, "preview" means it is not.
     */
    private void updatePreviewButton(int type, boolean showPreview) {
        if (showPreview) {
            previewReverseButton.setText(R.string.vepub_reverse_preview);
            previewReverseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.velite_reverse_preview_draw_left, 0, 0, 0);
        } else {
            if (reversedPaths.containsKey(type) && reverseReady) {
                // For type 2 the name checked is "temp_reverse_2". Because types are single
                // digits, no type's name is a prefix of another's, so the contains test matches
                // only that mode's file.
                if (!TextUtils.isEmpty(outputPath) && outputPath.contains(tempFileName(type))) {
                    previewReverseButton.setText(R.string.vepub_reverse_reset);
                    previewReverseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.velite_reverse_restore, 0, 0, 0);
                } else {
                    previewReverseButton.setText(R.string.vepub_reverse_preview);
                    previewReverseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.velite_reverse_preview_draw_left, 0, 0, 0);
                }
            } else {
                previewReverseButton.setText(R.string.vepub_reverse_preview);
                previewReverseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.velite_reverse_preview_draw_left, 0, 0, 0);
            }
        }
    }

    private void bindPreviewControls() {
        previewReverseButton = $(R.id.btnPreviewReverse);
        previewReverseButton.setOnClickListener(this::onPreviewButtonClick);
        setupReverseGroup();
    }

    private void onPreviewButtonClick(View v) {
        int type = getReverseMode();
        // The action is chosen by comparing the visible label, so the label set by
        // updatePreviewButton must stay in step with reverseReady.
        if (previewReverseButton.getText().equals(getString(R.string.vepub_reverse_preview))) {
            previewReverse(type);
        } else {
            // Reset goes back to the original scene but keeps the cached reversed file and its map
            // entry, so a later preview of this mode skips the export.
            reverseReady = false;
            build();
            updatePreviewButton(type, true);
        }
    }

    private void showExportResult(LoadingDialog2 dialog) {
        ExportDialog exportDialog = new ExportDialog(this, this::onVideoReady);
        // The aspect ratio is width over height as a float, for example 1080 / 1920 = 0.5625, with
        // black as background. The open progress dialog is passed along.
        exportDialog.startExport((float) previewView.getVideoWidth() / previewView.getVideoHeight(), exportOptions, Color.BLACK, dialog);
    }

    private void previewReverse(int type) {
        pauseVideo();
        // The export runs only if no file exists yet at the chosen path, so a reversed clip left
        // over from an earlier preview or export is reused.
        outputPath = (reversedPaths.get(type));
        if (TextUtils.isEmpty(outputPath)) {
            outputPath = PathManager.tempFilePath(tempFileName(type), "mp4");
        }
        if (!FileUtils.isExist(outputPath)) {
            exportCancelled = false;
            // Cancelling this dialog calls onProgressCancel, which sets exportCancelled so the
            // next onExporting call returns false.
            LoadingDialog progressDialog = new LoadingDialog.Builder(this).setCanceledOnTouchOutside(false).setIsShake(false).setListener(this::onProgressCancel).create();
            progressDialog.show();
            final String progressPrefix = getString(R.string.reversing_video);
            progressDialog.setProgress(progressPrefix + "0%");
            exportReversed(type, outputPath, new ExportListener() {
                @Override
                public void onExportEnd(int resultCode, int errorValue, String outFile) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // virtualVideo is null after onDestroy, so a result arriving after the
                    // activity is torn down does not rebuild the player.
                    if (resultCode >= BaseVirtual.RESULT_SUCCESS && virtualVideo != null) {
                        reverseReady = true;
                        reversedPaths.put(type, outputPath);
                        build();
                        // With the path now cached and reverseReady true, the button switches to
                        // "reset".
                        updatePreviewButton(type, false);
                    } else {
                        reverseReady = false;
                        outputPath = null;
                    }
                }

                @Override
                public void onExportStart() {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                @Override
                public boolean onExporting(int currentDuration, int totalDuration) {
                    // Integer percentage, so 1500 of 6000 shows 25%.
                    progressDialog.setProgress(progressPrefix + (currentDuration * 100 / totalDuration) + "%");
                    return !exportCancelled;
                }
            });
        } else {
            reverseReady = true;
            build();
            updatePreviewButton(type, false);
        }
    }

    private String tempFileName(int type) {
        return "temp_reverse_" + type;
    }

    /**
     * Callback from ExportDialog: the scene it adds to the export's VirtualVideo follows the same
     * reverseReady rule as the preview.
     */
    private void onVideoReady(VirtualVideo vv) {
        attachScene(vv);
    }

    private void onProgressCancel() {
        resetAfterCancel();
    }

    /**
     * Clearing outputPath and reverseReady makes the next preview or export choose its path again
     * from the cache or a new temp name.
     */
    private void resetAfterCancel() {
        exportCancelled = true;
        reverseReady = false;
        outputPath = null;
    }

    private View.OnClickListener playToggleListener = v -> {
        if (previewView.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    };

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity from this method.
        createQuitDialog();
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Remembers whether playback was running when the drag began, so it resumes after the drag
        // only in that case.
        private boolean wasPlaying;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only user drags seek. Progress set by the position callback passes fromUser
                // false, so it does not seek back.
                onSeekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (previewView.isPlaying()) {
                pauseVideo();
                wasPlaying = true;
            } else {
                wasPlaying = false;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (wasPlaying) {
                playVideo();
            }
        }
    };

    /**
     * Has one message, 100, sent by captureSnapshot, which opens the export progress dialog and
     * runs the reverse export for the mode checked at that moment.
     */
    private Handler exportHandler = new Handler() {

        // Sets the cancel flag and closes the dialog; the export itself stops at its next
        // onExporting call.
        private void cancelAndDismiss(LoadingDialog2 dialog) {
            exportCancelled = true;
            dialog.dismiss();
        }

        // Only sets the flag, leaving the dialog for the export end callback to dismiss.
        private void markExportCancelled(DialogInterface dlg) {
            exportCancelled = true;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    LoadingDialog2 dialog = DialogUtils.showProgressDialog(VideoReverseActivity.this, getResources().getString(R.string.exporting), false, true, this::markExportCancelled);
                    dialog.setThumbnail(snapshot);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelAction(() -> this.cancelAndDismiss(dialog));
                    dialog.setMax(1000);
                    exportReversed(getReverseMode(), outputPath, new ExportListener() {
                        @Override
                        public void onExportEnd(int resultCode, int errorValue, String outFile) {
                            if (exportCancelled || resultCode < BaseVirtual.RESULT_SUCCESS) {
                                dialog.dismiss();
                            }
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                                reverseReady = true;
                                // The path is cached under the mode read again now, so a preview
                                // of the same mode later reuses this file.
                                reversedPaths.put(getReverseMode(), outputPath);
                                // The progress dialog stays open and is handed to the export
                                // dialog. It is dismissed here only when the export was cancelled or failed.
                                showExportResult(dialog);
                            } else {
                                reverseReady = false;
                                outputPath = null;
                            }
                        }

                        @Override
                        public void onExportStart() {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }

                        @Override
                        public boolean onExporting(int currentDuration, int totalDuration) {
                            // The bar's max is 1000, so currentDuration is scaled to that range by
                            // totalDuration.
                            dialog.setProgress((int) (currentDuration * 1000f / totalDuration));
                            // A false return asks the exporter to stop, which is how both cancel
                            // actions take effect.
                            return !exportCancelled;
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public ExportConfiguration getExportConfig() {
        // The export settings come from the SDK service, not from this activity.
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onStorageWithPermissionGranted() {
        // Reached only after the permission request started in onExport succeeds.
        prepareReverse();
    }
}
