/*
 * Lets a user take the video in an incoming scene, preview it, and export it again with a chosen
 * container format, trim range and output height. onCreate reads the scene from the intent and
 * sets up the preview, the format list, the trim bar and the quality buttons. It then builds a
 * VirtualVideo into the preview view, and the loading dialog it shows closes once the player
 * reports prepared or an error. Playback position flows from the player listener into the time
 * label, the editor seek bar and the trim bar, while touches on either bar seek the player back.
 * Export reads the state the tabs leave behind (formatType, outputHeight and the selected trim
 * range) and hands a config, a format name and a snapshot to ExportDialog, which gets the trimmed
 * scene through addTrimmedScene.
 */
package com.dalrivio.lite.demo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.ExportDialog;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.demo.adapter.FormatAdapter;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.ui.VideoThumbNailAlterView;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.SnapshotCapture;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;

public class VideoTranscodActivity extends LiteBaseActivity {
    private PreviewFrameLayout previewContainer;
    private TextView currentPosView;
    private TextView durationView;
    private VirtualVideoView previewView;
    private SeekBar editorSeekBar;
    /**
     * Scene received through the intent. Its first media object alone is read for aspect ratio and
     * trimming, while the whole scene feeds the preview and the thumbnails.
     */
    private Scene scene;
    /**
     * Video built into previewView by build(); released and nulled in onDestroy.
     */
    private VirtualVideo virtualVideo;
    private ImageView playButton;
    private RadioButton formatRadio;
    private RadioButton trimRadio;
    private RadioButton qualityRadio;
    private RecyclerView formatRecycler;
    private FormatAdapter formatAdapter;
    private final ArrayList<String> formats = new ArrayList<>();
    /**
     * Format code passed to export; set by the format list listener, and 0 for the first entry.
     */
    private int formatType = 0;
    private LinearLayout trimLayout;
    private VideoThumbNailAlterView thumbnailView;
    private InterceptToolTrimRangeSeekbarPlus trimSeekBar;
    private TextView remainDurationView;
    private TextView frontTimeView;
    private TextView interceptBehindTimeView;
    private LinearLayout qualityLayout;
    private TextView lowQualityView;
    private TextView midQualityView;
    private TextView highQualityView;
    private ImageView playerStateView;
    /**
     * Preview position in ms saved by onPause. onResume seeks back to it and then sets it to -1,
     * so a later resume without a pause does not seek again.
     */
    private int savedPosition;
    private final int frameIntervalMs = 1000;

    /**
     * Clamps negative input to 0 before formatting, so a value like -200 shows as zero time.
     */
    private String formatTime(int ms) {
        return TimeFormatUtils.formatTime(Math.max(0, ms), true, true);
    }

    /**
     * Narrows to int before formatting; the values come from the trim bar, which is set up in
     * milliseconds of the video duration.
     */
    private String formatTimeLong(long ms) {
        return formatTime((int) ms);
    }

    /**
     * The order of these six names matters: the adapter's checked index both picks the name passed
     * to export and is mapped to formatType below.
     */
    private void initFormatList() {
        formats.clear();
        formats.add(getResources().getString(R.string.vepub_transcod_MP4));
        formats.add(getResources().getString(R.string.vepub_transcod_MOV));
        formats.add(getResources().getString(R.string.vepub_transcod_ASF));
        formats.add(getResources().getString(R.string.vepub_transcod_3GP));
        formats.add(getResources().getString(R.string.vepub_transcod_MKV));
        formats.add(getResources().getString(R.string.vepub_transcod_WMV));

        formatRecycler = $(R.id.rcFormat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        formatRecycler.setLayoutManager(layoutManager);

        formatAdapter = new FormatAdapter(this);
        // Index 0 starts checked, which matches formatType's initial 0.
        formatAdapter.setItems(formats, 0);
        formatAdapter.setListener(new ValueListener() {
            @Override
            public void onValueChanged(int position, Object filter) {
                // Position 0 maps to code 0 and any other position p maps to p + 3, so the second
                // entry gives 4 and the last (position 5) gives 8.
                if (position == 0) {
                    formatType = 0;
                } else {
                    formatType = position + 3;
                }
            }
        });
        formatRecycler.setAdapter(formatAdapter);
    }

    /**
     * High starts selected to match outputHeight's initial 1080.
     */
    private void initQualityViews() {
        qualityLayout = $(R.id.llQuality);
        lowQualityView = $(R.id.tvLow);
        midQualityView = $(R.id.tvIn);
        highQualityView = $(R.id.tvHigh);
        highQualityView.setSelected(true);
        highQualityView.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
        lowQualityView.setOnClickListener(view -> onLowQualityClick(view));
        midQualityView.setOnClickListener(view -> onMidQualityClick(view));
        highQualityView.setOnClickListener(view -> onHighQualityClick(view));
    }

    // 低质量按钮
    private void onLowQualityClick(View view) {
        resetQualityButtons();
        lowQualityView.setSelected(true);
        lowQualityView.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
        // startExport reads this as the output height it gives to VideoConfig.
        outputHeight = 480;
    }

    // 中质量按钮
    private void onMidQualityClick(View view) {
        resetQualityButtons();
        midQualityView.setSelected(true);
        midQualityView.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
        outputHeight = 720;
    }

    // 高质量按钮
    private void onHighQualityClick(View view) {
        resetQualityButtons();
        highQualityView.setSelected(true);
        highQualityView.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
        outputHeight = 1080;
    }

    /**
     * The listener registered here switches on which thumb was touched; see rangeChangeListener.
     */
    private void initTrimViews() {
        trimLayout = $(R.id.llTrim);
        thumbnailView = $(R.id.split_videoview);
        frontTimeView = $(R.id.tvInterceptFrontTime);
        interceptBehindTimeView = $(R.id.tvInterceptBehindTime);
        remainDurationView = $(R.id.tvRemainDuration);

        trimSeekBar = $(R.id.m_extRangeSeekBar);
        trimSeekBar.setHorizontalFadingEdgeEnabled(false);
        trimSeekBar.setMoveMode(true);
        trimSeekBar.setOnRangSeekBarChangeListener(rangeChangeListener);
    }

    private void initView() {
        AlvaZa.setGlobalFilterFeatherX(0f);
        previewContainer = $(R.id.rlPlayerContainer);
        currentPosView = $(R.id.tvEditorCurrentPos);
        durationView = $(R.id.tvEditorDuration);
        editorSeekBar = $(R.id.sbEditor);
        playerStateView = $(R.id.ivPlayerState);
        previewView = $(R.id.epvPreview);

        $(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setupTitleBar(R.string.veliteuisdk_video_transcoding);

        previewContainer.setClickable(true);

        // The state icon and a tap anywhere on the preview both toggle playback through the same
        // listener.
        $(R.id.ivPlayerState).setOnClickListener(playToggleListener);
        previewContainer.setOnClickListener(playToggleListener);
        editorSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // The preview aspect comes from the first media object. Adding 0.0f forces float division,
        // so 1920 by 1080 gives about 1.78 rather than 1.
        final MediaObject media = scene.getAllMedia().get(0);
        previewContainer.setAspectRatio(media.getWidth() / (media.getHeight() + 0.0f));

        playButton = $(R.id.ivPlay);
        playButton.setOnClickListener(view -> onPlayClick(view));

        formatRadio = $(R.id.rbTranscodFormat);
        trimRadio = $(R.id.rbTranscodTrim);
        qualityRadio = $(R.id.rbTranscodQuality);

        formatRadio.setTypeface(Typeface.DEFAULT_BOLD);

        formatRadio.setOnClickListener(view -> onFormatTabClick(view));
        trimRadio.setOnClickListener(view -> onTrimTabClick(view));
        qualityRadio.setOnClickListener(view -> onQualityTabClick(view));
    }

    private void onPlayClick(View view) {
        togglePlayback();
    }

    private void onFormatTabClick(View view) {
        resetTabTypefaces();
        formatRadio.setTypeface(Typeface.DEFAULT_BOLD);
        formatRecycler.setVisibility(View.VISIBLE);
        qualityLayout.setVisibility(View.GONE);
        trimLayout.setVisibility(View.GONE);
    }

    /**
     * True until the trim tab is first opened; it limits the range setup and the thumbnail load to
     * one run.
     */
    private boolean trimInitialized = true;

    private void onTrimTabClick(View view) {
        resetTabTypefaces();
        trimRadio.setTypeface(Typeface.DEFAULT_BOLD);
        if (trimInitialized) {
            trimInitialized = false;
            // Posted so it runs on a later pass of the main loop, after the visibility changes at
            // the end of this method. The range is then reset to the full duration, from 0 to the
            // preview duration in ms.
            trimSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    int maxValue = MiscUtils.s2ms(previewView.getDuration());
                    trimSeekBar.setDuration(maxValue);
                    trimSeekBar.setSeekBarRangeValues(0, maxValue);
                }
            });
            // Thumbnails load through the handler, which handles the message on the main looper.
            handler.sendEmptyMessage(THUMB_MESSAGE_WHAT);
        }
        formatRecycler.setVisibility(View.GONE);
        trimLayout.setVisibility(View.VISIBLE);
        qualityLayout.setVisibility(View.GONE);
    }

    private void onQualityTabClick(View view) {
        resetTabTypefaces();
        qualityRadio.setTypeface(Typeface.DEFAULT_BOLD);
        formatRecycler.setVisibility(View.GONE);
        trimLayout.setVisibility(View.GONE);
        qualityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Output height for export: 480, 720 or 1080, set by the quality buttons.
     */
    private int outputHeight = 1080;

    /**
     * Pauses the preview and runs the snapshot capture as background work, then opens export from
     * onEnd. The dialog receives the config, the name of the checked format, formatType and the
     * snapshot.
     */
    private void startExport() {
        previewView.pause();
        final ExportDialog exportDialog = new ExportDialog(this, this::addTrimmedScene);
        final VideoConfig vc = new VideoConfig();
        // The aspect is the first media's width over its height, cast to float. For example, a
        // 1280 by 720 source with the mid setting gives height 720 and a ratio of about 1.78.
        vc.setAspectRatio(outputHeight, scene.getAllMedia().get(0).getWidth() / (float) scene.getAllMedia().get(0).getHeight());
        vc.setBackgroundColor(Color.BLACK);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap snapshot = null;

            @Override
            public void onBackground() {
                // The snapshot is sized to the video's own width and height, not to the preview
                // layout.
                snapshot = SnapshotCapture.createSnapshot(VideoTranscodActivity.this, previewView.getVideoWidth(), previewView.getVideoHeight(), video -> addTrimmedScene(video));
            }

            @Override
            public void onEnd() {
                exportDialog.export(exportListener, vc, formats.get(formatAdapter.getChecked()), formatType, snapshot);
            }
        });
    }

    /**
     * Builds the scene that export encodes: a fresh scene that holds just the first media path,
     * cut to the trim bar's selected range converted from ms to seconds, so 2000 to 9500 ms
     * becomes 2 to 9.5 s. If the media rejects its arguments, the trace is printed and no scene is
     * added.
     */
    private void addTrimmedScene(VirtualVideo virtualVideo) {
        try {
            Scene trimmedScene = VirtualVideo.createScene();
            MediaObject object = new MediaObject(scene.getAllMedia().get(0).getMediaPath());
            object.setTimeRange(TimeUtils.msToSeconds(trimSeekBar.getSelectedMinValue()), TimeUtils.msToSeconds(trimSeekBar.getSelectedMaxValue()));
            trimmedScene.addMedia(object);
            virtualVideo.addScene(trimmedScene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private void togglePlayback() {
        if (previewView.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    /**
     * Shows the start, the end and the kept length. The length is floored at 1000 ms, so a
     * selection of 2000 to 2400 ms shows 1000 rather than 400.
     */
    private void updateTrimLabels(long minValue, long maxValue) {
        frontTimeView.setText(formatTimeLong(minValue));
        interceptBehindTimeView.setText(formatTimeLong(maxValue));
        remainDurationView.setText(formatTimeLong(Math.max(1000, maxValue - minValue)));
    }

    /**
     * Builds a separate VirtualVideo that holds the full scene just for the thumbnail strip,
     * shaped by the video's width over height.
     */
    private void updateThumbnails() {
        final float aspect = (previewView.getVideoWidth() + 0.0f) / previewView.getVideoHeight();
        VirtualVideo virtualVideo = new VirtualVideo();
        thumbnailView.setLoadEnabled(true);
        virtualVideo.addScene(scene);
        thumbnailView.setVirtualVideo(aspect, virtualVideo);
        thumbnailView.setStartThumb();
    }

    /**
     * On completion the preview rewinds to 0, and both play icons go back to the play state.
     */
    private void onComplete() {
        onSeekTo(0);
        editorSeekBar.setProgress(0);
        playerStateView.setImageResource(R.drawable.veliteuisdk_btn_play);
        playButton.setImageResource(R.drawable.vepub_btn_edit_play);
    }

    /**
     * Records whether a drag on the editor bar interrupted playback, so that playback resumes only
     * in that case.
     */
    private boolean wasPlayingBeforeTouch;

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek here. Progress set by the player listener is ignored, which
            // avoids seeking on every position update.
            if (fromUser) {
                onSeekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (previewView.isPlaying()) {
                pauseVideo();
                wasPlayingBeforeTouch = true;
            } else {
                wasPlayingBeforeTouch = false;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (wasPlayingBeforeTouch) {
                playVideo();
            }
        }
    };

    private final View.OnClickListener playToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (previewView.isPlaying()) {
                pauseVideo();
            } else {
                playVideo();
            }
        }
    };

    /**
     * Takes milliseconds and gives the player seconds; the current-time label is updated directly
     * from the same value.
     */
    private void onSeekTo(int timeMs) {
        previewView.seekTo(MiscUtils.ms2s(timeMs));
        currentPosView.setText(getTime(timeMs));
    }

    /**
     * Pause is guarded by isPlaying, but the play button icon is always reset, so this call also
     * re-syncs the icon.
     */
    private void pauseVideo() {
        if (previewView.isPlaying()) {
            previewView.pause();
        }
        playButton.setImageResource(R.drawable.vepub_btn_edit_play);
    }

    private void playVideo() {
        previewView.start();
        playButton.setImageResource(R.drawable.vepub_btn_edit_pause);
    }

    @Override
    public ExportConfiguration getExportConfig() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onStorageWithPermissionGranted() {
        startExport();
    }

    /**
     * Pauses first, then starts export, which pauses the preview again itself.
     */
    @Override
    protected void onExport() {
        pauseVideo();
        startExport();
    }

    @Override
    public void onBackPressed() {
        createQuitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized SDK, or without a scene extra, the activity closes before any
        // view is touched.
        if (!BaseSdkEntry.isInitialized()) {
            Log.e(TAG, "onCreate: SdkEntry not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.veliteuisdk_activity_video_transcod);
        scene = getIntent().getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            onToast(R.string.select_media_hint);
            finish();
            return;
        }
        // initView must run after the scene check because it reads the first media. initTrimViews
        // must come before initPlayer because the player listener reads the trim bar. virtualVideo
        // is created before build, which uses it.
        initView();
        initFormatList();
        initTrimViews();
        initQualityViews();
        initPlayer();
        virtualVideo = new VirtualVideo();
        showWatermark(findViewById(R.id.rlPreview));
        build();
    }

    @Override
    protected void onDestroy() {
        // Stops and cleans up the preview before releasing the video built into it. Both fields
        // are nulled, so onPause and onResume skip the player afterwards.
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
            // The player position is converted from seconds to ms before it is stored.
            savedPosition = MiscUtils.s2ms(previewView.getCurrentPosition());
            pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedPosition > 0 && previewView != null) {
            onSeekTo(savedPosition);
            savedPosition = -1;
            playVideo();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, the icon is re-synced with the player: if it is playing, start is
        // called again and the pause icon shows; otherwise the play icon shows.
        if (hasFocus) {
            if (previewView.isPlaying()) {
                playVideo();
            } else {
                pauseVideo();
            }
        }
    }

    private void build() {
        // The loading dialog closes in onPlayerPrepared, in onPlayerError, or in the catch below.
        DialogUtils.showLoading(this, R.string.veliteuisdk_loading);
        pauseVideo();
        // Reset before adding the scene, so that repeated builds do not stack scenes.
        virtualVideo.reset();
        addSceneTo(virtualVideo);

        try {
            virtualVideo.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
            DialogUtils.dismissLoading();
            onToast(R.string.veliteuisdk_preview_error);
        }
    }

    private void addSceneTo(VirtualVideo virtualVideo) {
        virtualVideo.addScene(scene);
    }

    private void resetQualityButtons() {
        lowQualityView.setSelected(false);
        midQualityView.setSelected(false);
        highQualityView.setSelected(false);
        lowQualityView.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
        midQualityView.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
        highQualityView.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
    }

    private void resetTabTypefaces() {
        formatRadio.setTypeface(null);
        trimRadio.setTypeface(null);
        qualityRadio.setTypeface(null);
    }

    /**
     * Each position update drives the time label, the editor bar and the trim bar's progress.
     */
    private void initPlayer() {
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(final float time) {
                int pos = MiscUtils.s2ms(time);
                currentPosView.setText(getTime(pos));
                editorSeekBar.setProgress(pos);
                // Once playback reaches the selected end, the preview is paused and moved back to
                // the selected start, so playing does not run past the trim range.
                if (pos >= trimSeekBar.getSelectedMaxValue()) {
                    onPause();
                    currentPosView.setText(getTime((int) trimSeekBar.getSelectedMinValue()));
                    previewView.seekTo(TimeUtils.msToSeconds(trimSeekBar.getSelectedMinValue()));
                    trimSeekBar.setProgress(trimSeekBar.getSelectedMinValue());
                } else {
                    trimSeekBar.setProgress(pos);
                }
            }

            @Override
            public void onPlayerCompletion() {
                onComplete();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(TAG, "onPlayerError: " + what + " extra:" + extra);
                DialogUtils.dismissLoading();
                onToast(R.string.veliteuisdk_preview_error);
                return false;
            }

            @Override
            public void onPlayerPrepared() {
                DialogUtils.dismissLoading();
                // Both bars use the preview duration in ms as their maximum, and the trim labels
                // start at the full range.
                int maxDur = MiscUtils.s2ms(previewView.getDuration());
                editorSeekBar.setMax(maxDur);
                trimSeekBar.setDuration(maxDur);
                updateTrimLabels(0, maxDur);
                durationView.setText(getTime(maxDur));
                currentPosView.setText(getTime(0));
                fixWatermarkRect();
            }
        });
    }

    /**
     * Message code for the thumbnail load; the handler ignores any other code.
     */
    private final int THUMB_MESSAGE_WHAT = 106;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == THUMB_MESSAGE_WHAT) {
                updateThumbnails();
            }
        }
    };

    /**
     * touchedThumb is 0 while no thumb is touched. Values 1 and 2 seek and refresh the trim
     * labels. Value 3 only seeks. onTouchHandle stores the value, and each change callback switches
     * on it.
     */
    private final RangSeekBarBase.OnRangeSeekBarChangeListener rangeChangeListener = new RangSeekBarBase.OnRangeSeekBarChangeListener() {
        // 0 while no thumb is being touched
        private int touchedThumb;

        // The result goes back to the seek bar. It is true for any touched thumb, except thumb 3
        // when it had to pause playback, which returns false; no thumb (0) also returns false.
        @Override
        public boolean onTouchHandle(int touchedThumb) {
            this.touchedThumb = touchedThumb;
            if (touchedThumb != 0) {
                if (previewView.isPlaying()) {
                    pauseVideo();
                    if (touchedThumb == 3) {
                        return false;
                    }
                }

                return true;
            }
            return false;
        }

        @Override
        public void onValueChanging(long currentMs) {
            // While dragging, thumbs 1 and 2 seek to the current value and refresh the labels from
            // the selected range, and thumb 3 only seeks.
            switch (touchedThumb) {
                case 1:
                case 2:
                    onSeekTo((int) currentMs);
                    final long min = trimSeekBar.getSelectedMinValue();
                    final long max = trimSeekBar.getSelectedMaxValue();
                    updateTrimLabels(min, max);
                    break;
                case 3:
                    onSeekTo((int) currentMs);
                    break;
            }
        }

        @Override
        public void onRangeChanged(long minMs, long maxMs, long currentMs) {
            // On release, thumb 1 seeks to the new start and thumb 2 to the new end, and both
            // refresh the labels; thumb 3 seeks to the current value.
            switch (touchedThumb) {
                case 1:
                    onSeekTo((int) minMs);
                    updateTrimLabels(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                    break;
                case 2:
                    onSeekTo((int) maxMs);
                    updateTrimLabels(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                    break;
                case 3:
                    onSeekTo((int) currentMs);
                    break;
            }

            // Reset after every release, so a later value callback without a new onTouchHandle falls
            // through every case.
            touchedThumb = 0;
        }
    };
}
