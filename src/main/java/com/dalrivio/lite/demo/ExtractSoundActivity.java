/*
 * Lets the user preview the audio of a media file passed in the launching Intent, pick a sub-range
 * with a range seek bar, choose an output format, and export the trimmed audio. onCreate builds a
 * Music from the extra, then init binds a preview VirtualVideo to the player. When the player is
 * prepared, initTimeline sizes the seek bar. Seek bar callbacks move the player and time labels,
 * and playback callbacks stop at the selected end. onExport checks for an audio track and storage
 * permission before startExport runs a VirtualAudio export, whose callbacks drive the handler's
 * progress and cancel dialogs and finally return the output path as the result.
 */
package com.dalrivio.lite.demo;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.dalrivio.publik.ui.VideoThumbNailAlterView;
import com.dalrivio.publik.ui.LoadingDialog2;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.DialogUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.MediaStoreHelper;
import com.dalrivio.publik.utils.ViewAnimHelper;

/**
 * 提取音频
 */
public class ExtractSoundActivity extends LiteBaseActivity {
    /**
     * Clears the selected state and background of both format options, so the click handlers can
     * then highlight exactly one of them.
     */
    private void resetFormatSelection() {
        mp4Option.setSelected(false);
        aacOption.setSelected(false);
        aacOption.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
        mp4Option.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
    }

    /**
     * The path goes back under "edit_result" with RESULT_OK; in album mode it is a content Uri
     * string, not a filesystem path.
     */
    private void finishWithResult(String outputPath) {
        Intent intent = new Intent();
        intent.putExtra("edit_result", outputPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Probes the source's media info into a throwaway VideoConfig; onExport relies on this to
     * refuse export when the file carries no audio.
     */
    private boolean hasAudioTrack(Music music) {
        VideoConfig cfg = new VideoConfig();
        VirtualVideo.getMediaInfo(music.getMusicPath(), cfg, true);
        return cfg.hasAudio();
    }

    private void onPlayButtonClick(View view) {
        togglePlayback();
    }

    /**
     * Stores "mp3" as the format, which startExport later hands to FileUtils2 for the MIME type or
     * the output file name.
     */
    private void onMp4Click(View view) {
        format = "mp3";
        resetFormatSelection();
        mp4Option.setSelected(true);
        mp4Option.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
    }

    /**
     * Stores "AAC" as the format used by the next startExport call.
     */
    private void onAacClick(View view) {
        format = "AAC";
        resetFormatSelection();
        aacOption.setSelected(true);
        aacOption.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
    }

    /**
     * The player may already be null if the activity was torn down, hence the check before
     * pausing.
     */
    private void onQuitConfirmed(DialogInterface dialog, int which) {
        if (player != null)
            player.pause();
        finish();
    }

    /**
     * 开始导出
     */
    private void startExport() {

        // 导出前暂停预览
        if (player.isPlaying()) {
            pause();
        }

        ExportConfiguration config = BaseSdkEntry.getSdkService().getExportConfig();

        // Album output needs Android Q or newer and the config flag; this field also decides which
        // success and failure branch onExportEnd takes.
        saveToAlbum = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && config.saveToAlbum;
        // Cleared so values from an earlier export are not reused when this export writes to a
        // plain file.
        mediaValues = null;

        // IS_PENDING 1 keeps the new MediaStore row hidden while it is written; outputPath then
        // holds the inserted row's Uri string, which later update and delete calls parse back.
        if (saveToAlbum) {
            mediaValues = MediaStoreHelper.buildMediaValues(0, 0, 3,
                    config.getArtist(), FileUtils2.getMimeType(format), 0);
            mediaValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, config.getRelative_path_audio());
            mediaValues.put(MediaStore.Files.FileColumns.IS_PENDING, 1);
            Uri insert = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaValues);
            outputPath = insert.toString();

        } else {

            // 导出路径
            outputPath = FileUtils2.createOutputPath(config.saveDir, format);
        }

        // Encoding parameters are fixed whatever format was chosen; 128 * 1000 gives 128000.
        AudioConfig audioConfig = new AudioConfig();
        audioConfig.setAudioEncodingParameters(2, 44100, 128 * 1000);
        audioExporter = new VirtualAudio(this);
        // A fresh Music is trimmed instead of the preview's one. The seek bar works in
        // milliseconds and the range in seconds, clamped to [0, duration]. For example, if 9000 ms
        // converts to 9.0 and the source lasts 8.0 s, the end becomes 8.0.
        Music trimmedMusic = BaseVirtual.createMusic(music.getMusicPath());
        trimmedMusic.setTimeRange(Math.max(0.0F, TimeUtils.millisToSeconds(trimSeekBar.getSelectedMinValue())),
                Math.min(music.getDuration(), TimeUtils.millisToSeconds(trimSeekBar.getSelectedMaxValue())));

        // An InvalidArgumentException is only printed, and export is still attempted afterwards.
        try {
            audioExporter.addMusic(trimmedMusic, true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        audioExporter.export(this, outputPath, audioConfig, new ExportListener() {
            @Override
            public void onExportStart() {
                // Cover capture runs on the thread pool, so the snapshot is taken off the
                // callback's thread.
                ThreadPoolUtils.executeEx(() -> captureCover());
            }

            // Snapshots time 0 into a bitmap sized like the preview. Only a successful snapshot
            // posts message 100, so the progress dialog appears only once a cover exists;
            // removeMessages keeps at most one such message queued.
            private void captureCover() {
                // 以预览显示宽高截取封面图
                coverBitmap = Bitmap.createBitmap(player.getVideoWidth(), player.getVideoHeight(), Bitmap.Config.ARGB_8888);
                if (video.getSnapshot(ExtractSoundActivity.this, 0.f, coverBitmap, true)) {
                    handler.removeMessages(100);
                    handler.sendEmptyMessage(100);
                }
            }

            @Override
            public void onExportEnd(int resultCode, int what, String exportedPath) {

                // Nulling the progress dialog stops onExporting from updating it after the export
                // has ended.
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }

                DialogUtils.dismissDialog();

                // Any result code at or above RESULT_SUCCESS counts as success.
                if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                    // Measures the exported file to fill in DURATION in milliseconds, then sets
                    // IS_PENDING to 0 so the row becomes visible.
                    if (saveToAlbum) {
                        Music exportedMusic = BaseVirtual.createMusic(outputPath);
                        mediaValues.put(MediaStore.Audio.Media.DURATION, TimeUtils.s2ms(exportedMusic.getDuration()));
                        mediaValues.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
                        getContentResolver().update(Uri.parse(outputPath), mediaValues, null, null);
                    } else {
                        // Plain-file output is registered with the media store separately, with
                        // its duration converted to milliseconds.
                        Music exportedMusic = BaseVirtual.createMusic(outputPath);
                        MediaStoreHelper.insertMediaStore(ExtractSoundActivity.this, outputPath, 0, 0, 3,
                                BaseSdkEntry.getSdkService().getExportConfig().getArtist(),
                                TimeUtils.s2ms(exportedMusic.getDuration()));
                    }
                    finishWithResult(outputPath);
                } else {
                    // On failure or cancel, the "canceling" dialog is closed, a toast tells cancel
                    // from failure, and the partial output is removed, either the MediaStore row
                    // or the file.
                    if (cancelDialog != null) {
                        cancelDialog.cancel();
                        cancelDialog.dismiss();
                        cancelDialog = null;
                    }
                    if (resultCode == BaseVirtual.WHAT_EXPORT_CANCEL) {
                        onToast(getString(R.string.veliteuisdk_export_canceled));
                    } else {
                        onToast(getString(R.string.export_failed));
                    }
                    if (saveToAlbum)
                        getContentResolver().delete(Uri.parse(outputPath), null, null);
                    else
                        FileUtils.deleteAll(outputPath);
                }
            }

            @Override
            public boolean onExporting(int progress, int max) {
                // Mirrors exporter progress into the dialog while it exists; before the cover
                // arrives there is no dialog, so progress is dropped.
                if (progressDialog != null) {
                    progressDialog.setMax(max);
                    progressDialog.setProgress(progress);
                }

                return true;
            }

        });

    }

    /**
     * Shared by the play button; the view listener below uses the same branch.
     */
    private void togglePlayback() {
        if (player.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Runs from onPlayerPrepared because it needs the player's size and duration. A separate
     * VirtualVideo feeds the thumbnail strip, and the seek bar spans 0 to the full length in ms.
     * For example, 12.5 s gives 12500, shown as both end and remaining time, with the start shown
     * as 0.
     */
    private void initTimeline() {
        VirtualVideo timeline = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        try {
            scene.addMedia(music.getMusicPath());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        timeline.addScene(scene);

        // Adding 0F forces float division: 1280 x 720 gives about 1.78, where integer division
        // would give 1.
        float aspect = (player.getVideoWidth() + 0F) / player.getVideoHeight();
        thumbView.setVirtualVideo(aspect, timeline);
        thumbView.setStartThumb();

        int timelineLength = TimeUtils.s2ms(player.getDuration());
        trimSeekBar.setDuration(timelineLength);
        trimSeekBar.setSeekBarRangeValues(0, timelineLength);
        trimSeekBar.setProgress(0);

        behindTimeText.setText(getTime(timelineLength));
        remainDurationText.setText(getTime(timelineLength));
        frontTimeText.setText(getTime(0));
    }

    /**
     * Remaining time is floored at 1000 ms, so a 3000 to 3400 ms selection still shows 1000.
     */
    private void updateTimeLabels(long startMs, long endMs) {

        frontTimeText.setText(getTime((int) startMs));

        behindTimeText.setText(getTime((int) endMs));

        remainDurationText.setText(getTime((int) Math.max(1000, endMs - startMs)));
    }

    private void refreshTimeLabels(long longLow, long longHigh) {
        updateTimeLabels(longLow, longHigh);
    }

    /**
     * The scene is added only if addMedia succeeded; on exception the timeline stays without
     * scenes.
     */
    private void addSceneTo(VirtualVideo timeline) {
        Scene s = VirtualVideo.createScene();
        try {
            s.addMedia(music.getMusicPath());
            timeline.addScene(s);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last position, in ms, actually sent to the player; seekPlayer compares new positions against
     * it.
     */
    private long lastSeekPos = 0;
    private final int updateIntervalMs = 1000;

    /**
     * Skips the seek when pos is at least 500 and within 150 ms of the last seek, but still
     * updates the label. With a last seek of 2000, 2100 is skipped and 2200 seeks. Below 500 every
     * call seeks, so returning to 0 always lands.
     */
    private void seekPlayer(long posMs) {
        int pos = (int) posMs;
        if (pos >= 500 && (Math.abs((lastSeekPos - pos)) <= 150)) {
            // 与上次seek位置相差较小时不seek，降低更新频率
        } else {
            player.seekTo(TimeUtils.ms2s(pos));
            lastSeekPos = pos;
        }
        currentPosText.setText(getTime(pos));
    }

    /**
     * Built in startExport and reused in onExportEnd to update the same MediaStore row.
     */
    private ContentValues mediaValues;

    private VirtualVideoView player;
    /**
     * A new exporter is created for each export; the handler's cancel confirmation uses the latest
     * one.
     */
    private VirtualAudio audioExporter;
    private VirtualVideo video;

    private void init() {
        player = $(R.id.mPlayer);
        player.setOnClickListener(playToggleListener);

        player.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            @Override
            public void onGetCurrentPosition(float time) {
                // Keeps the seek bar cursor on playback. Once playback reaches the selected end,
                // it pauses and jumps back to the selected start, so preview never plays past the
                // range.
                int progressMs = TimeUtils.s2ms(time);
                currentPosText.setText(getTime(progressMs));
                trimSeekBar.setProgress(progressMs);

                if (progressMs >= trimSeekBar.getSelectedMaxValue()) {
                    pause();
                    int progressInMillis = (int) trimSeekBar.getSelectedMinValue();
                    trimSeekBar.setProgress(progressInMillis);
                    player.seekTo(TimeUtils.ms2s(progressInMillis));
                }
            }

            @Override
            public void onPlayerPrepared() {
                // Dismisses the loading dialog, then fills the duration labels and timeline now
                // that the duration is known.
                DialogUtils.dismissDialog();
                int duration = MiscUtils.s2ms(player.getDuration());
                durationText.setText(getTime(duration));
                currentPosText.setText(getTime(0));
                initTimeline();
            }

            @Override
            public void onPlayerCompletion() {
                Log.i(TAG, "onPlayerCompletion:  ->" + player.getDuration());
                // At natural end, rewinds to the selected start rather than 0 and pauses.
                int progressInMillis = (int) trimSeekBar.getSelectedMinValue();
                trimSeekBar.setProgress(progressInMillis);
                player.seekTo(TimeUtils.ms2s(progressInMillis));
                pause();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(TAG, "mute-onPlayerError: " + what + "..." + extra);
                // Errors are only logged; false is returned to the player.
                return false;
            }

        });


        // The preview plays the music's path as the media of a single scene.
        video = new VirtualVideo();
        //这里可以直接用music作为视频源来使用预览。
        addSceneTo(video);
        try {
            video.build(player);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * mp4Option starts selected, which matches the default format "mp3".
     */
    private void initView() {

        playerStateIcon = findViewById(R.id.ivPlayerState);
        playerStateIcon.setOnClickListener(playToggleListener);

        setupTitleBar(R.string.veliteuisdk_extract_sound);
        currentPosText = $(R.id.tvEditorCurrentPos);
        durationText = $(R.id.tvEditorDuration);
        playButton = $(R.id.ivPlay);
        mp4Option = $(R.id.rbSoundMP4);
        mp4Option.setSelected(true);
        aacOption = $(R.id.rbSoundAAC);
        playButton.setOnClickListener(this::onPlayButtonClick);
        mp4Option.setOnClickListener(this::onMp4Click);
        aacOption.setOnClickListener(this::onAacClick);
    }

    /**
     * Attached to both the player view and the state icon, so tapping either toggles playback.
     */
    private View.OnClickListener playToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (player.isPlaying())
                pause();
            else
                start();

        }
    };

    /**
     * Shows the state icon with the play image and swaps the button to its play image.
     */
    private void pause() {
        player.pause();
        playerStateIcon.clearAnimation();
        playerStateIcon.setImageResource(R.drawable.veliteuisdk_btn_play);

        playButton.setImageResource(R.drawable.vepub_btn_edit_play);
        playerStateIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the state icon out while playing; pause shows it again.
     */
    private void start() {
        player.start();
        playButton.setImageResource(R.drawable.vepub_btn_edit_pause);
        ViewAnimHelper.hideWithFade(this, playerStateIcon);
    }

    private VideoThumbNailAlterView thumbView;
    private Bitmap coverBitmap;

    /**
     * timeline时间
     */
    private TextView currentPosText;
    /**
     * timeline时长
     */
    private TextView durationText;
    private ImageView playButton;
    /**
     * 导出格式mp3
     */
    private TextView mp4Option;
    /**
     * 导出格式aac
     */
    private TextView aacOption;

    private ImageView playerStateIcon;
    private Dialog cancelDialog;

    private LoadingDialog2 progressDialog;

    private InterceptToolTrimRangeSeekbarPlus trimSeekBar;

    // 截取区间结束时间
    private TextView behindTimeText;
    // 剩余时长
    private TextView remainDurationText;
    // 截取区间起始时间
    private TextView frontTimeText;
    /**
     * -1 means no saved position; onPause sets it and onResume seeks back only when it is not -1.
     */
    private float savedPosition = -1;

    /**
     * 取消导出消息
     */
    private final int cancelExportWhat = 233;

    /**
     * Bound to the main looper, so dialogs are created on the UI thread even though message 100 is
     * sent from the thread pool.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // The progress dialog shows the captured cover, and its cancel button asks for
                    // confirmation instead of cancelling directly.
                    progressDialog = DialogUtils.showProgressDialog(ExtractSoundActivity.this, getResources().getString(R.string.veliteuisdk_extract_sound), false, false, d -> {
                    });
                    progressDialog.setCover(coverBitmap);
                    progressDialog.setCanceledOnTouchOutside(false);

                    progressDialog.setOnCancelClickListener(this::showCancelConfirm);
                    break;
                case cancelExportWhat:
                    // The "canceling" dialog starts non-cancelable and becomes cancelable after
                    // 5000 ms; its dismiss callback clears the field so onExportEnd skips it.
                    cancelDialog = DialogUtils.showLoadingDialog(ExtractSoundActivity.this, R.string.veliteuisdk_canceling, false,
                            this::clearCancelDialog);
                    handler.postDelayed(this::makeCancelDialogCancelable, 5000L);
                    break;
            }
        }

        private void makeCancelDialogCancelable() {
            if (cancelDialog != null) {
                cancelDialog.setCancelable(true);
            }
        }

        private void clearCancelDialog(DialogInterface dialog) {
            cancelDialog = null;
        }

        private void showCancelConfirm() {
            DialogUtils.showAlertDialog(ExtractSoundActivity.this, "", getString(R.string.cancel_export), getString(R.string.veliteuisdk_no), (d, w) -> {
            }, getString(R.string.veliteuisdk_yes), this::confirmCancelExport);
        }

        // Closes the progress dialog, asks the exporter to cancel, then queues the "canceling"
        // dialog; onExportEnd later closes it when the cancel result arrives.
        private void confirmCancelExport(DialogInterface dialog, int which) {
            progressDialog.cancel();
            progressDialog.dismiss();
            audioExporter.cancelExport();
            handler.obtainMessage(cancelExportWhat).sendToTarget();
        }
    };

    private String outputPath;
    private Music music;
    private boolean saveToAlbum;

    private String format = "mp3";

    @Override
    public ExportConfiguration getExportConfig() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    /**
     * Pauses preview first, then starts the export.
     */
    @Override
    public void onStorageWithPermissionGranted() {
        pause();
        startExport();
    }

    /**
     * Export goes on only when the source has an audio track; otherwise a warning toast is shown
     * and nothing else happens.
     */
    @Override
    protected void onExport() {
        pause();
        if (hasAudioTrack(music)) {
            checkStoragePermission(3);
        } else {
            onToast(R.string.velite_extract_video_warning);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; the activity closes only when the user confirms in the
        // dialog.
        DialogUtils.showAlertDialog(this, "", getString(R.string.veliteuisdk_quit_edit), getString(R.string.veliteuisdk_cancel), (d, w) -> d.dismiss(), getString(R.string.veliteuisdk_sure), this::onQuitConfirmed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is set before the init check so the error log carries it.
        TAG = "ExtractSoundActivity";
        if (!BaseSdkEntry.isInitialized()) {
            Log.e(TAG, "onCreate: SdkEntry not initialized!");
            finish();
            return;
        }
        // Keeps the screen on while this activity is shown, including during long exports.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.veliteuisdk_activity_extract_sound);

        // The source arrives as a MediaObject under "extra_media_list"; without it there is
        // nothing to work on, so the activity closes.
        MediaObject extraMedia = getIntent().getParcelableExtra("extra_media_list");

        if (null == extraMedia) {
            finish();
            return;
        }
        // The trim, thumbnail and label views are looked up before init, because the player
        // callbacks set up there use them.
        music = BaseVirtual.createMusic(extraMedia.getMediaPath());
        thumbView = $(R.id.split_videoview);//thumb
        trimSeekBar = findViewById(R.id.m_extRangeSeekBar);
        behindTimeText = findViewById(R.id.tvInterceptBehindTime);
        remainDurationText = findViewById(R.id.tvRemainDuration);
        remainDurationText.setTextColor(getResources().getColor(R.color.vepub_setting_color));
        frontTimeText = findViewById(R.id.tvInterceptFrontTime);

        initView();
        init();

        trimSeekBar.setHorizontalFadingEdgeEnabled(false);
        trimSeekBar.setMoveMode(true);
        // onTouchHandle stores touchType, and onRangeChanged consumes it and resets it to 0. Type
        // 1 seeks to the low value, type 2 to the high value and type 3 to the offset; only types
        // 1 and 2 refresh the range labels.
        trimSeekBar.setOnRangSeekBarChangeListener(new RangSeekBarBase.OnRangeSeekBarChangeListener() {

            private int touchType;

            @Override
            public void onRangeChanged(long longLow, long longHigh, long offset) {

                switch (touchType) {
                    case 1:
                        seekPlayer(longLow);
                        refreshTimeLabels(trimSeekBar.getSelectedMinValue(),
                                trimSeekBar.getSelectedMaxValue());
                        break;
                    case 2:
                        seekPlayer(longHigh);
                        refreshTimeLabels(trimSeekBar.getSelectedMinValue(),
                                trimSeekBar.getSelectedMaxValue());
                        break;
                    case 3:
                        seekPlayer(offset);
                }

                touchType = 0;
            }

            // While dragging, every type seeks to the reported value; types 1 and 2 also refresh
            // the range labels.
            @Override
            public void onValueChanging(long longLow) {

                switch (touchType) {
                    case 1:
                    case 2:
                        seekPlayer((int) longLow);
                        final long start = trimSeekBar.getSelectedMinValue();
                        final long end = trimSeekBar.getSelectedMaxValue();
                        updateTimeLabels(start, end);
                        break;
                    case 3:
                        seekPlayer((int) longLow);
                        break;
                }
            }

            // Returns false for type 0, and for type 3 when it had to pause playback. Every other
            // type returns true after pausing any playback.
            @Override
            public boolean onTouchHandle(int touchType) {
                this.touchType = touchType;
                boolean handled = true;
                switch (touchType) {
                    case 0:
                        handled = false;
                        break;
                    case 3:
                        if (player.isPlaying()) {
                            pause();
                            handled = false;
                        }
                        break;
                    default:
                        if (player.isPlaying()) {
                            pause();
                        }
                }

                return handled;
            }
        });

    }

    /**
     * Stops and cleans up the player before releasing the preview timeline. Clearing handler
     * messages keeps a queued dialog message or the delayed cancelable runnable from running after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        if (player != null) {
            player.stop();
            player.cleanUp();
            player = null;
        }

        if (video != null) {
            video.release();
            video = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (thumbView != null) {
            thumbView.recycle();
            thumbView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reset first so a null player leaves no stale position for onResume.
        savedPosition = -1;
        if (player != null) {
            if (player.isPlaying()) {
                pause();
            }
            savedPosition = player.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedPosition != -1)
            player.seekTo(savedPosition);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, the UI is re-synced with the player: start() while it plays, pause()
        // otherwise.
        if (hasFocus) {
            if (player.isPlaying()) {
                start();
            } else {
                pause();
            }
        }
    }

}
