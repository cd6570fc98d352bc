/*
 * Builds a GIF-style preview from the media paths passed in the intent under "extra_media_list"
 * and exports it through ExportDialog, returning the output path as "edit_result". onCreate picks
 * one of two modes. A single non-image item sets isMotionMode and is cut by the trim range
 * seekbar. Images, or several items, become mediaObjects: rebuildScenes wraps each in its own
 * Scene and shows them in a draggable horizontal list, with each item's duration set from
 * timeSeekBar. Both modes rebuild the shared virtualVideo through reload, and the player listener
 * then sets totalDuration, which bounds every seekTo. addSceneToVideo feeds the same content to
 * both the cover snapshot and the export.
 */
package com.dalrivio.lite.demo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.ExportDialog;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.dalrivio.publik.adapter.GifAdapter;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.listener.RecycItemTouchHelperCallback;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.ui.HighLightSeekBar;
import com.dalrivio.publik.ui.VideoThumbNailAlterView;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;
import com.dalrivio.publik.utils.SnapshotCapture;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;

/**
 * GIF 制作页：将图片/短视频/实况动态图合并为 GIF，
 * 支持导出尺寸、时长、缩略图等设置。
 */
public class GIFActivity extends LiteBaseActivity {

    // —— 播放控制 ——
    private ImageView playButton;

    // —— 当前播放时间 / 总时长 ——
    private TextView currentPosView;
    private TextView durationView;

    // —— 裁剪区间 UI ——
    private TextView frontTimeView;
    /**
     * Labels for the trim range start and end, filled by updateRangeLabels.
     */
    private TextView behindTimeView;
    /**
     * Shows the length of the selected range, with a one-second floor applied in
     * updateRangeLabels.
     */
    private TextView remainDurationView;

    // —— 主体 ——
    private VideoThumbNailAlterView thumbnailView;
    /**
     * Custom export size slider; it is visible only after selectCustomSize, and exportVideo reads
     * its progress as the height only while it is visible.
     */
    private ExtSeekBar2 sizeSeekBar;
    private View bottomMenuView;
    /**
     * Size option buttons; resetBackgrounds gives them all the transparent background, then the
     * selected one gets the orange one.
     */
    private RelativeLayout emoticonLayout;
    private RelativeLayout standardLayout;
    private RelativeLayout highLayout;
    private RelativeLayout customLayout;

    /** 单个非图片素材（视频）模式：按裁剪区间截取导出 */
    private boolean isMotionMode = false;

    /** 可编辑的媒体素材列表，每个 item 占 1 个 scene */
    private ArrayList<MediaObject> mediaObjects = new ArrayList<>();
    /**
     * One Scene per entry of mediaObjects, in the same order, refilled by rebuildScenes; in motion
     * mode it holds only the scene made in onCreate.
     */
    private ArrayList<Scene> scenes = new ArrayList<>();

    // —— 导出尺寸 ——
    private int exportHeight = 480;

    private final int minRangeDuration = 1000;

    /** 点击播放按钮 / 画面区域 → 播放或暂停 */
    private final View.OnClickListener previewClickListener = this::togglePlay;

    // —— 预览总时长 ——
    private int totalDuration;

    // —— 首次准备完成时设置预览比例 ——
    private boolean firstPrepared = true;

    // —— 播放器回调 ——
    private final PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        // Runs when the built virtual video is ready: it reads the duration, resets the trim range
        // to cover all of it and syncs the labels and seekbars.
        @Override
        public void onPlayerPrepared() {
            setupAspectRatio();
            // totalDuration is kept in milliseconds and clamps every seekTo, so seeks made before
            // this callback clamp to 0 while it still has its default of 0.
            totalDuration = TimeUtils.toMillis(videoView.getDuration());
            TimelineStore.getInstance().setCurrentTime(totalDuration);
            currentPosView.setText(formatTime(0));

            // 裁剪区间
            trimSeekBar.setDuration(totalDuration);
            // Sets a full range from 0 to totalDuration; for a 3000 ms preview the labels show
            // start 0, end 3000 ms and remaining 3000 ms.
            trimSeekBar.setSeekBarRangeValues(0, totalDuration);
            updateRangeLabels(0, totalDuration);

            // 右侧时长 / 编辑SeekBar
            durationView.setText(formatTime(totalDuration));
            // The editor bar runs in milliseconds, matching the values updateProgress passes to
            // it.
            editorSeekBar.setMax(totalDuration);

            // 单素材视频模式下为缩略图控件装载一个临时 video
            if (isMotionMode) {
                // The thumbnail strip gets a separate VirtualVideo, built from
                // scenes.get(0).copy(), rather than the preview's virtualVideo.
                VirtualVideo tmp = new VirtualVideo();
                tmp.addScene(scenes.get(0).copy());
                // Adding 0.0f forces float division, so a 1920 by 1080 source gives about 1.78
                // instead of the integer result 1.
                thumbnailView.setVirtualVideo(mediaFile.getWidth() / (mediaFile.getHeight() + 0.0f), tmp);
                thumbnailView.setStartThumb();
            }
        }

        /** 首次准备好后设置长宽比 + 水印定位（延迟 200ms） */
        private void setupAspectRatio() {
            // firstPrepared lets this run once per onCreate; later prepares after reload keep the
            // first aspect ratio.
            if (firstPrepared) {
                firstPrepared = false;
                previewLayout.setAspectRatio(
                        videoView.getVideoWidth() / (videoView.getVideoHeight() + 0.0f));
                // The watermark position is set 200 ms after the aspect ratio change rather than
                // in the same pass.
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fixWatermarkRect(0);
                    }
                }, 200);
            }
        }

        @Override
        public boolean onPlayerError(int what, int extra) {
            // Hides any loading dialog and shows a preview error toast.
            DialogUtils.dismissLoading();
            onToast(R.string.veliteuisdk_preview_error);
            return false;
        }

        @Override
        public void onPlayerCompletion() {
            // 播放完成后回到起点并暂停
            updateProgress(0);
            // seekTo also calls updateProgress, and pause then puts the play icon back on the
            // button.
            seekTo(0);
            pause();
        }

        @Override
        public void onGetCurrentPosition(float position) {
            // The reported position is converted to milliseconds; once it reaches or passes the
            // trim end, playback pauses, so play stops at the selected end.
            int ms = TimeUtils.toMillis(position);
            // 播放到区间终点时暂停
            if (ms >= trimSeekBar.getSelectedMaxValue()) pause();
            updateProgress(ms);
        }
    };

    /** 裁剪区间拖动回调 */
    private final RangSeekBarBase.OnRangeSeekBarChangeListener rangeSeekListener = new RangSeekBarBase.OnRangeSeekBarChangeListener() {
        /** 未拖动 */
        private static final int TOUCH_NONE = 0;
        /** 拖动起点 */
        private static final int TOUCH_MIN = 1;
        /** 拖动终点 */
        private static final int TOUCH_MAX = 2;
        /** 拖动进度 */
        private static final int TOUCH_PROGRESS = 3;

        /** 拖动类型：0 无，1 起点，2 终点，3 进度 */
        private int touchType;

        // Returns false for type 0. A drag on either end pauses playback if it is running and
        // returns true. A progress drag returns true when paused, but if playback was running it
        // pauses and returns false.
        @Override
        public boolean onTouchHandle(int type) {
            touchType = type;
            if (type != TOUCH_NONE) {
                if (isPlaying()) {
                    pause();
                    if (touchType == TOUCH_PROGRESS) return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public void onValueChanging(long value) {
            // Seeks live while dragging; only end drags refresh the range labels, reading the
            // seekbar's current selected values.
            if (touchType == TOUCH_MIN || touchType == TOUCH_MAX) {
                seekTo((int) value);
                long minVal = trimSeekBar.getSelectedMinValue();
                long maxVal = trimSeekBar.getSelectedMaxValue();
                updateRangeLabels(minVal, maxVal);
            } else if (touchType == TOUCH_PROGRESS) {
                seekTo((int) value);
            }
        }

        @Override
        public void onRangeChanged(long minValue, long maxValue, long currentValue) {
            // On release the preview lands on the moved end, or on the point where the progress
            // marker was dropped.
            if (touchType == TOUCH_MAX) {
                seekTo((int) maxValue);
                updateRangeLabels(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
            } else if (touchType == TOUCH_MIN) {
                seekTo((int) minValue);
                updateRangeLabels(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
            } else if (touchType == TOUCH_PROGRESS) {
                seekTo((int) currentValue);
            }
            // Clear the touch type after release so later value callbacks are ignored until the
            // next onTouchHandle.
            touchType = TOUCH_NONE;
        }
    };

    /**
     * Index into mediaObjects of the item whose duration timeSeekBar edits; onDelete clamps it to
     * 0 through size - 1.
     */
    private int selectedMediaObject = 0;

    /** 重置所有尺寸按钮背景，并隐藏自定义尺寸滑条 */
    private void resetBackgrounds() {
        // Hiding the custom slider here means only selectCustomSize shows it again, which is what
        // exportVideo checks.
        sizeSeekBar.setVisibility(View.GONE);
        emoticonLayout.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
        standardLayout.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
        highLayout.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
        customLayout.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
    }

    /** 将每个 MediaObject 包入单独 scene，添加到 virtual video 并重建合成 */
    private void rebuildScenes() {
        // Stops playback before the player is reset and rebuilt.
        pause();
        // scenes is emptied and refilled so its order matches mediaObjects after a delete, a move
        // or a duration change.
        scenes.clear();
        for (MediaObject media : mediaObjects) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(media);
            scenes.add(scene);
        }
        // reload builds from scenes, so it must follow the loop; seekTo(0) then also resets the
        // progress UI.
        reload();          // 重建播放器
        seekTo(0);         // 回到起点
    }

    /** 将所有 scene 添加到给定 vv，用于预览和导出 */
    private void addAllScenes(VirtualVideo vv) {
        for (Scene scene : scenes) vv.addScene(scene);
    }

    /** 仅当「应用到全部」打勾时，将所有 scene 的显示时长统一，并重建 */
    private void applyAllDuration() {
        // Does nothing when unchecked, so every item keeps its current duration.
        if (allCheckBox.isChecked()) {
            // Duration in seconds is the slider fraction of motionDuration, at least 0.1; if max
            // were 100, progress 50 with motionDuration 6 gives 3.0.
            float dur = Math.max(0.1f, timeSeekBar.getProgress() / (timeSeekBar.getMax() + 0.0f) * motionDuration);
            for (MediaObject obj : mediaObjects) obj.setIntrinsicDuration(dur);
            // Every list item shows a new duration, so the whole adapter is refreshed before the
            // preview is rebuilt.
            gifAdapter.notifyDataSetChanged();
            rebuildScenes();
        }
    }

    /** 时间格式化 */
    private String formatTime(int seconds) {
        // The value goes straight to TimeFormatUtils; callers pass milliseconds such as
        // totalDuration and playback positions.
        return TimeFormatUtils.formatDuration(seconds, true, true);
    }

    /** 导出：生成封面后交给导出对话框，成功后返回结果路径 */
    private void exportVideo() {
        // Playback is paused before the cover snapshot and the export start.
        if (videoView.isPlaying()) pause();

        // The export builds its own VirtualVideo through onBuildVideo, so preview, cover and
        // export all take their content from addSceneToVideo.
        final ExportDialog dialog = new ExportDialog(this, new ExportDialog.ExportListener3() {
            @Override
            public void onBuildVideo(VirtualVideo vv) {
                addSceneToVideo(vv);
            }

            @Override
            public void onSuccess(String path) {
                finishWithResult(path);
            }

            @Override
            public void onCancel() {
            }
        });

        // 「自定义」状态：直接使用 SeekBar 的数值作为导出尺寸
        if (sizeSeekBar.getVisibility() == View.VISIBLE) {
            // In custom mode the slider's progress replaces the preset height at export time.
            int maxHeight = sizeSeekBar.getProgress();
            exportHeight = maxHeight;
        }

        // The cover snapshot is made on a background thread; onEnd then hands the cover to the
        // dialog and starts the export.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap cover;

            /** 后台生成封面图 */
            @Override
            public void onBackground() {
                // The snapshot uses the preview's video width and height, with content filled by
                // addSceneToVideo.
                cover = SnapshotCapture.createSnapshot(GIFActivity.this, videoView.getVideoWidth(), videoView.getVideoHeight(),
                        vv -> GIFActivity.this.addSceneToVideo(vv));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                dialog.setCover(cover);
                // Float width over height; a 1080 by 1920 source gives 0.5625.
                float srcRatio = videoView.getVideoWidth() / (videoView.getVideoHeight() + 0.0f);
                // 按宽高比换算，取较小值作为导出尺寸
                int h = (int) (exportHeight / srcRatio);
                int scaledWidth = Math.min(exportHeight, h);
                dialog.export(scaledWidth, srcRatio, 5, exportPath);
            }
        });
    }

    // —— 「应用到全部」勾选框 ——
    private CheckBox allCheckBox;

    /** 获取第 scene 对应的起止时间 (ms)：累加之前 scene 直到目标 scene */
    private int[] sceneRange(int scene) {
        // Out-of-range indexes are clamped, so they return the first or last item's range; on an
        // empty list, get(0) throws IndexOutOfBoundsException.
        scene = Math.max(0, Math.min(scene, mediaObjects.size() - 1));
        int start = 0;
        // Start is the sum of the earlier items' durations; with durations of 1 s, 2 s and 1.5 s,
        // index 2 gives a start of 3000 ms.
        for (int i = 0; i < scene; i++) start += TimeUtils.toMillis(mediaObjects.get(i).getDuration());
        // The end adds the item's own duration, so index 2 in that example returns 3000 and 4500.
        return new int[]{start, start + TimeUtils.toMillis(mediaObjects.get(scene).getDuration())};
    }

    /** 格式化时间，负值按 0 处理 */
    private String formatSeconds(int milliseconds) {
        return TimeFormatUtils.formatDuration(Math.max(0, milliseconds), true, true);
    }

    /** 格式化时间字符串，供 textView.setText 使用 */
    private String formatMillis(long milliseconds) {
        // Narrows the long to int before formatting; the values come from the trim seekbar, in
        // milliseconds.
        return formatSeconds((int) milliseconds);
    }

    /* ===== 导出完成后回调 ===== */

    private void finishWithResult(String path) {
        Intent intent = new Intent();
        // The caller reads the exported file path from the "edit_result" extra along with
        // RESULT_OK.
        intent.putExtra("edit_result", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    // ===========================================================
    // 标签页切换：时间 / 尺码 / 缩略图
    // ===========================================================

    /** 显示「时间」编辑面板 */
    private void showTimeTab(View v) {
        // Each tab method shows one of rl_time, rl_size and ll_video, colors its own button white
        // and dims the other two.
        $(R.id.rl_time).setVisibility(View.VISIBLE);
        $(R.id.rl_size).setVisibility(View.GONE);
        $(R.id.ll_video).setVisibility(View.GONE);
        ((TextView) $(R.id.btn_time)).setTextColor(ContextCompat.getColor(this, R.color.veliteuisdk_white));
        ((TextView) $(R.id.btn_size)).setTextColor(ContextCompat.getColor(this, R.color.veliteuisdk_transparent_white));
        ((TextView) $(R.id.btn_thumbnail)).setTextColor(ContextCompat.getColor(this, R.color.veliteuisdk_transparent_white));
    }

    /** 显示「尺码」编辑面板 */
    private void showSizeTab(View v) {
        $(R.id.rl_time).setVisibility(View.GONE);
        $(R.id.rl_size).setVisibility(View.VISIBLE);
        $(R.id.ll_video).setVisibility(View.GONE);
        ((TextView) $(R.id.btn_time)).setTextColor(ContextCompat.getColor(this, R.color.veliteuisdk_transparent_white));
        ((TextView) $(R.id.btn_size)).setTextColor(ContextCompat.getColor(this, R.color.veliteuisdk_white));
        ((TextView) $(R.id.btn_thumbnail)).setTextColor(ContextCompat.getColor(this, R.color.veliteuisdk_transparent_white));
    }

    /** 显示「缩略图」编辑面板 */
    private void showThumbnailTab(View v) {
        $(R.id.rl_time).setVisibility(View.GONE);
        $(R.id.rl_size).setVisibility(View.GONE);
        $(R.id.ll_video).setVisibility(View.VISIBLE);
        ((TextView) $(R.id.btn_time)).setTextColor(ContextCompat.getColor(this, R.color.veliteuisdk_transparent_white));
        ((TextView) $(R.id.btn_size)).setTextColor(ContextCompat.getColor(this, R.color.veliteuisdk_transparent_white));
        ((TextView) $(R.id.btn_thumbnail)).setTextColor(ContextCompat.getColor(this, R.color.veliteuisdk_white));
    }

    /**
     * 「应用到全部」checkbox 的状态变化回调：
     * 勾选时统一所有 scene 的显示时长。
     */
    private void onAllCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) applyAllDuration();
    }

    // ===========================================================
    // 初始化：列表 / UI 绑定 / 播放器
    // ===========================================================

    private GifAdapter gifAdapter;
    /**
     * Shows the duration in seconds that timeSeekBar currently maps to.
     */
    private TextView timeValueView;
    private RecyclerView recyclerView;
    /** 时长滑条对应的最大时长 */
    private int motionDuration = 6;
    private final int fixedDuration = 5;

    /**
     * Motion mode only builds the preview; list mode sets up the adapter, the selection and drag
     * reordering, then builds scenes from mediaObjects.
     */
    private void init() {
        if (isMotionMode) {
            reload();
            seekTo(0);
        } else {
            gifAdapter = new GifAdapter(this, Glide.with(this));
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            gifAdapter.setData(mediaObjects);
            // The adapter's highlight and selectedMediaObject are kept equal by the selection
            // callback.
            gifAdapter.setSelectedIndex(selectedMediaObject);
            gifAdapter.setOnItemActionListener(new GifAdapter.OnItemActionListener() {
                @Override
                public void onItemSelected(int index) {
                    selectedMediaObject = index;
                    gifAdapter.setSelectedIndex(selectedMediaObject);
                    // For motion images the slider's top value is the item's own duration
                    // truncated to whole seconds; for other items it is 6.
                    if (mediaObjects.get(selectedMediaObject).isMotionImage()) {
                        motionDuration = (int) mediaObjects.get(selectedMediaObject).getDuration();
                    } else {
                        motionDuration = 6; // 默认时长
                    }
                    // Places the slider at the item's duration over motionDuration of its max; a 3
                    // s still image with a max of 100 sets progress 50.
                    int progress = (int) (mediaObjects.get(selectedMediaObject).getDuration() / motionDuration * timeSeekBar.getMax());
                    timeSeekBar.setProgress(progress);
                    // The label is read back from the slider's integer progress, so it shows the
                    // rounded value, at least 0.1 s.
                    float duration = Math.max(0.1f, timeSeekBar.getProgress() / (timeSeekBar.getMax() + 0.0f) * motionDuration);
                    timeValueView.setText(TimeFormatUtils.formatFloatDuration(duration));
                    // Moves the preview to the start of the chosen item's scene.
                    int[] range = sceneRange(index);
                    seekTo(range[0]);
                }

                @Override
                public void onDelete(int index) {
                    mediaObjects.remove(index);
                    // Deleting an item before the selection shifts the index down so the same item
                    // stays selected; deleting the selected item keeps the index, which then
                    // points at the next item.
                    if (index < selectedMediaObject) {
                        selectedMediaObject--;
                    }
                    // On the last item the index is clamped to the new last one; if the list
                    // becomes empty, min gives -1 and max lifts it to 0.
                    selectedMediaObject = Math.max(0, Math.min(selectedMediaObject, mediaObjects.size() - 1));
                    rebuildScenes();
                }

                @Override
                public void onMove() {
                    // Take the order the adapter now holds after a drag. selectedMediaObject follows
                    // the selected item to its new index, as the adapter's highlight does.
                    MediaObject selected = mediaObjects.get(selectedMediaObject);
                    // mediaObjects is refilled from the adapter's data, which holds the dragged
                    // order.
                    mediaObjects.clear();
                    mediaObjects.addAll(gifAdapter.getData());
                    selectedMediaObject = mediaObjects.indexOf(selected);
                    // Moves the slider to the selected item's duration against the current
                    // motionDuration; the label is not rewritten here.
                    int progress = (int) (mediaObjects.get(selectedMediaObject).getDuration() / motionDuration * timeSeekBar.getMax());
                    timeSeekBar.setProgress(progress);
                    rebuildScenes();
                }
            });
            recyclerView.setAdapter(gifAdapter);
            // ItemTouchHelper attaches the touch callback built around gifAdapter to recyclerView.
            ItemTouchHelper.Callback callback = new RecycItemTouchHelperCallback(gifAdapter, false, false);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            // Builds the first list preview; the player listener then sets totalDuration.
            rebuildScenes();
        }
    }

    /** 初始化 UI 控件引用，绑定事件监听器 */
    private void initView() {
        // 裁剪区间
        trimSeekBar = $(R.id.m_extRangeSeekBar);
        frontTimeView = $(R.id.tvInterceptFrontTime);
        behindTimeView = $(R.id.tvInterceptBehindTime);
        remainDurationView = $(R.id.tvRemainDuration);
        trimSeekBar.setHorizontalFadingEdgeEnabled(false);
        trimSeekBar.setMoveMode(true);
        // rangeSeekListener turns trim bar touches into seeks and label updates.
        trimSeekBar.setOnRangSeekBarChangeListener(rangeSeekListener);

        // 预览播放器
        virtualVideo = new VirtualVideo();
        // One listener toggles play for taps on both the video and the play button.
        videoView = $(R.id.epvPreview);
        videoView.setOnClickListener(previewClickListener);
        videoView.setOnPlaybackListener(playerListener);

        // 标题栏
        setupTitleBar(R.string.veliteuisdk_gif);
        // The left title button gets the cancel icon and 25 px of left padding.
        ExtButton leftButton = $(R.id.btnLeft);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.veliteuisdk_public_menu_cancel, 0, 0, 0);
        leftButton.setPadding(25, 0, 0, 0);

        // 播放进度
        currentPosView = $(R.id.tvEditorCurrentPos);
        durationView = $(R.id.tvEditorDuration);
        editorSeekBar = $(R.id.sbEditor);
        editorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Records whether playback was running when the drag began, so release resumes only in
            // that case.
            private boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the setProgress calls from updateProgress arrive with
                // fromUser false and are ignored, which avoids a seek loop.
                if (fromUser) seekTo(progress);
            }

            // Pauses for the drag and stops any running animation on the bottom menu.
            @Override public void onStartTrackingTouch(SeekBar seekBar) { wasPlaying = isPlaying() ? true : false; pause(); clearAnimDelayControl(bottomMenuView);}
            @Override public void onStopTrackingTouch(SeekBar seekBar) { if (wasPlaying) start(); }
        });

        // 播放按钮
        playButton = $(R.id.ivPlay);
        playButton.setOnClickListener(previewClickListener);

        // 标签切换
        $(R.id.btn_time).setOnClickListener(this::showTimeTab);
        $(R.id.btn_size).setOnClickListener(this::showSizeTab);
        $(R.id.btn_thumbnail).setOnClickListener(this::showThumbnailTab);

        sizeSeekBar = $(R.id.sb_size);
        // Motion mode hides the time tab and shows the thumbnail panel; list mode shows the time
        // panel, hides the thumbnail tab and binds the list and duration controls.
        if (isMotionMode) {
            setViewVisibility(R.id.btn_time, false);
            setViewVisibility(R.id.rl_time, false);
            setViewVisibility(R.id.ll_video, true);
            thumbnailView = $(R.id.video_thumb);
        } else {
            setViewVisibility(R.id.rl_time, true);
            setViewVisibility(R.id.btn_thumbnail, false);
            recyclerView = $(R.id.rv_data);
            timeSeekBar = $(R.id.sb_time);
            timeValueView = $(R.id.tvTime);
            if (!isMotionMode) {
                // Posted, so this runs after onCreate returns. onCreate finishes early when no
                // path parsed into a media object, so get(0) has an item.
                timeSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        // 第一个素材默认选中，按其时长初始化滑条
                        if (mediaObjects.get(0).isMotionImage()) {
                            motionDuration = (int) mediaObjects.get(selectedMediaObject).getDuration();
                        } else {
                            motionDuration = 6; // 默认时长
                        }
                        // Uses the same duration-to-progress mapping as onItemSelected, for item
                        // 0, then fills the label from the slider.
                        int progress = (int) (mediaObjects.get(0).getDuration() / motionDuration * timeSeekBar.getMax());
                        timeSeekBar.setProgress(progress);

                        float duration = Math.max(0.1f, timeSeekBar.getProgress() / (timeSeekBar.getMax() + 0.0f) * motionDuration);
                        timeValueView.setText(TimeFormatUtils.formatFloatDuration(duration));
                    }
                });
            }
            timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Programmatic changes and an empty list are skipped; the label updates during
                    // the drag, but nothing is stored until release.
                    if (!fromUser || mediaObjects.isEmpty()) return;
                    // For motion images the label is the intrinsic duration divided by a speed
                    // that runs from 5 at progress 0 to 1 at max; a 4 s clip at half way shows 4 /
                    // 3, about 1.33 s. Other items show the slider fraction of motionDuration.
                    float dur = mediaObjects.get(selectedMediaObject).isMotionImage() ?
                            mediaObjects.get(selectedMediaObject).getIntrinsicDuration() / (5 - (seekBar.getProgress() / (seekBar.getMax() + 0.0f) * 4)) :
                            Math.max(0.1f, progress / (seekBar.getMax() + 0.0f) * motionDuration);
                    timeValueView.setText(TimeFormatUtils.formatFloatDuration(dur));
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mediaObjects.isEmpty()) return;
                    // With apply to all checked, every item gets the same duration; otherwise only
                    // the selected item changes.
                    if (allCheckBox.isChecked()) {
                        applyAllDuration();
                    } else {
                        // Used only for non-motion items; motion images store a speed instead.
                        float progress = Math.max(0.1f, seekBar.getProgress() / (seekBar.getMax() + 0.0f) * motionDuration);
                        if (mediaObjects.get(selectedMediaObject).isMotionImage()) {
                            // Uses the same mapping from 5 down to 1 as the label, so progress at
                            // max stores speed 1.
                            mediaObjects.get(selectedMediaObject).setSpeed(5 - (seekBar.getProgress() / (seekBar.getMax() + 0.0f) * 4));
                        } else {
                            mediaObjects.get(selectedMediaObject).setIntrinsicDuration(progress);
                        }
                        // Refreshes just this list item, then rebuilds the preview so the total
                        // duration changes.
                        gifAdapter.updateItem(selectedMediaObject, mediaObjects.get(selectedMediaObject));
                        rebuildScenes();
                    }
                }
            });
            allCheckBox = $(R.id.btn_all);
            // Checking the box applies the current slider duration to every item at once.
            allCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onAllCheckChanged(buttonView, isChecked);
            });
        }

        // 导出尺寸
        emoticonLayout = $(R.id.llEemoticon);
        standardLayout = $(R.id.llSstandard);
        highLayout = $(R.id.llHhigh);
        customLayout = $(R.id.llCustom);
        // Each size option highlights its button and sets exportHeight; the custom option also
        // shows sizeSeekBar.
        emoticonLayout.setOnClickListener(view -> selectEmoticonSize(view));
        standardLayout.setOnClickListener(view -> selectStandardSize(view));
        highLayout.setOnClickListener(view -> selectHighSize(view));
        customLayout.setOnClickListener(view -> selectCustomSize(view));
    }

    /**
     * Stops the control's running animation, so that it stays as it is while the bar is dragged.
     */
    private void clearAnimDelayControl(View control) {
        // A null view is skipped.
        if (control != null) {
            control.clearAnimation();
        }
    }

    /** 当前是否正在播放 */
    private boolean isPlaying() {
        return videoView.isPlaying();
    }

    /** 暂停播放 */
    private void pause() {
        // Also shows the play icon; start switches the button to the pause icon.
        videoView.pause();
        playButton.clearAnimation();
        playButton.setImageResource(R.drawable.vepub_btn_edit_play);
        playButton.setVisibility(View.VISIBLE);
    }

    /** 播放 / 暂停切换 */
    private void togglePlay(View v) {
        if (isPlaying()) pause();
        else start();
    }

    /** 重新加载播放器：重置 video & virtualVideo，用当前 scenes 重新构建 */
    private void reload() {
        // Both player and virtualVideo are reset before each scene is added back and the video is
        // built into videoView.
        videoView.reset();
        virtualVideo.reset();
        addAllScenes(virtualVideo);
        try {
            // An InvalidStateException is caught and printed, so reload returns normally.
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /** 跳转到指定时间(ms)：clamp 到 [0, totalDuration] → seekTo + updateProgress */
    private void seekTo(int progress) {
        // Clamped to 0 through totalDuration; with totalDuration 5000, a request of 7000 goes to
        // 5000 and -20 goes to 0.
        int target = Math.min(totalDuration, Math.max(0, progress));
        // The player takes the time converted by toSeekTime, while updateProgress gets
        // milliseconds.
        videoView.seekTo(TimeUtils.toSeekTime(target));
        updateProgress(target);
    }

    /** 播放视频 / GIF：若当前的播放位置 ≥ 选定结束时间，先跳回起点 */
    private void start() {
        // Playing from the trim end or beyond first jumps back to the trim start, so each play
        // covers the selected range again.
        if (TimeUtils.toMillis(videoView.getCurrentPosition()) >= trimSeekBar.getSelectedMaxValue()) {
            seekTo((int) trimSeekBar.getSelectedMinValue());
        }
        videoView.start();
        playButton.setImageResource(R.drawable.vepub_btn_edit_pause);
    }

    /** 退出确认弹窗「确定」点击 → 直接退出，不保存 */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        // Closes without returning a result, so the caller gets no "edit_result".
        finish();
        dialog.dismiss();
    }

    /**
     * 将当前内容添加到指定的 video 对象，供封面和导出使用
     * <p>
     * 单素材视频模式：构造新的 MediaObject，设置时间区间后加入单个 scene；
     * 其他模式：将所有 scenes 添加到目标 video。
     */
    private void addSceneToVideo(VirtualVideo target) {
        // Motion mode builds a fresh MediaObject from the same path on each call, trimmed to the
        // selected range, instead of reusing mediaFile.
        if (isMotionMode) {
            try {
                Scene scene = VirtualVideo.createScene();
                MediaObject obj = new MediaObject(mediaFile.getMediaPath());
                if (obj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    // 图片去掉默认动画
                    obj.setClearImageDefaultAnimation(true);
                }
                // The trim values are milliseconds; toSeconds converts them for setTimeRange, so
                // 1500 to 2500 ms becomes 1.5 to 2.5 s.
                obj.setTimeRange(TimeUtils.toSeconds(trimSeekBar.getSelectedMinValue()),
                                 TimeUtils.toSeconds(trimSeekBar.getSelectedMaxValue()));
                scene.addMedia(obj);

                // A parse failure is caught below and printed, which leaves target without a
                // scene.
                target.addScene(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // List mode adds the same Scene objects the preview uses.
            addAllScenes(target);
        }
    }

    /**
     * 同步 UI 状态：更新 SeekBar 进度、当前时间显示、区间进度标记
     * 用于 seekTo / 播放进度 / completion 等多处调用
     */
    private void updateProgress(int time) {
        // Moves the editor bar, the time label and the trim bar marker together.
        editorSeekBar.setProgress(time);
        currentPosView.setText(formatTime(time));
        // The trim marker is kept at or after the range start; a time of 200 with a start of 1000
        // sets it to 1000.
        trimSeekBar.setProgress(Math.max(trimSeekBar.getSelectedMinValue(), time));
    }

    /** 「时间」面板的时长滑条 */
    private ExtSeekBar2 timeSeekBar;

    /** 退出确认弹窗 */
    private void showExitDialog() {
        // Cancel only closes the dialog; confirm goes to onExitConfirmed.
        DialogUtils.showConfirmDialog(this, getString(R.string.veliteuisdk_dialog_tips),
                getString(R.string.veliteuisdk_cancel_all_changed),
                getString(R.string.veliteuisdk_cancel), (d, w) -> { },
                getString(R.string.veliteuisdk_sure), this::onExitConfirmed, false, null).show();
    }

    // ===========================================================
    // 裁剪区间时间标签
    // ===========================================================
    private void updateRangeLabels(long minValue, long maxValue) {
        frontTimeView.setText(formatMillis(minValue));
        behindTimeView.setText(formatMillis(maxValue));
        // Shows a range of 400 ms as 1000 ms.
        long remain = Math.max(1000, maxValue - minValue); // 至少 1 秒
        remainDurationView.setText(formatMillis(remain));
    }

    @Override
    public ExportConfiguration getExportConfig() {
        // Export settings come from the SDK service rather than from this page.
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    /** 导出按钮点击：停止播放 → 开始导出 */
    @Override
    public void onStorageWithPermissionGranted() {
        // Export starts here, after storage permission is granted, with playback paused first.
        pause();
        exportVideo();
    }

    /** 停止播放，携带结果码退出 */
    @Override
    protected void onExport() {
        pause();
        checkStoragePermission(2);
    }

    /** 系统返回键拦截 → 弹出退出确认弹窗 */
    @Override
    public void onBackPressed() {
        // Back does not finish directly; the confirm dialog decides.
        showExitDialog();
    }

    /* ===== Activity 生命周期 ===== */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized SDK the page closes before any layout is set.
        if (!BaseSdkEntry.isInitialized()) {
            Log.e(TAG, "onCreate: SdkEntry not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.veliteuisdk_activity_gif);

        ArrayList<String> mediaList = getIntent().getStringArrayListExtra("extra_media_list");
        // A missing or empty media list also closes the page.
        if (mediaList == null || mediaList.size() <= 0) {
            finish();
            return;
        }

        // The bottom menu is the view whose animation clearAnimDelayControl stops during editor
        // bar drags.
        bottomMenuView = $(R.id.rlPlayerBottomMenu);
        // 初始化首次准备标记，重置为 true
        firstPrepared = true;

        // 取得预览布局，供水印/播放器使用
        previewLayout = findViewById(R.id.rlPreviewLayout);

        // 单媒体：创建一个 scene 包含唯一的 MediaObject
        if (mediaList.size() == 1) {
            // A single path is parsed here; an image stays in list mode, while any other type sets
            // isMotionMode and keeps this scene.
            try {
                mediaFile = new MediaObject(mediaList.get(0));
                if (mediaFile.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    mediaFile.setClearImageDefaultAnimation(true);
                }
                // 非图片素材时进入单素材视频模式
                isMotionMode = mediaFile.getMediaType() != MediaType.MEDIA_IMAGE_TYPE;
                // A single image also adds a scene here, but rebuildScenes replaces it in list
                // mode.
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mediaFile);
                scenes.add(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        // 多素材模式：为每个路径创建 MediaObject
        if (!isMotionMode) {
            // In list mode every path, including a single image, becomes a MediaObject; paths that
            // fail to parse are skipped.
            for (String path : mediaList) {
                try {
                    MediaObject obj = new MediaObject(path);
                    // Non-motion images lose their default animation and are given a duration of 1
                    // s each.
                    if (!obj.isMotionImage()) {
                        obj.setClearImageDefaultAnimation(true);
                        obj.setIntrinsicDuration(1.0F);
                    }
                    mediaObjects.add(obj);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            // If no path parsed, there is nothing to preview.
            if (mediaObjects.isEmpty()) {
                finish();
                return;
            }
        }

        initView();  // 绑定 UI 控件
        init();      // 初始化列表与播放器
        // The watermark is shown on the preview layout that the player listener later resizes.
        showWatermark(previewLayout);  // 在预览布局上显示水印
    }

    /** 离开页面时暂停播放 */
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page pauses playback and resets the play icon.
        if (videoView.isPlaying()) pause();
    }

    /** 窗口获得焦点时同步播放状态 */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // On regaining focus, the button and position are updated to match whether the player
            // is still running.
            if (videoView.isPlaying()) start();
            else pause();
        }
    }

    /* ===== 其余控件与状态 ===== */

    /** 单素材模式下的媒体 */
    private MediaObject mediaFile;
    /**
     * Preview video, rebuilt by reload from scenes.
     */
    private VirtualVideo virtualVideo;
    /** 预览播放器 */
    private VirtualVideoView videoView;
    /**
     * Trim range selector; its selected min and max, in milliseconds, bound playback and the
     * motion-mode export.
     */
    private InterceptToolTrimRangeSeekbarPlus trimSeekBar;
    /**
     * Editor progress bar; its max is set to totalDuration when the player is prepared.
     */
    private HighLightSeekBar editorSeekBar;
    private PreviewFrameLayout previewLayout;

    /**
     * Highlights the custom option and shows the slider; exportVideo reads the slider again at
     * export time.
     */
    private void selectCustomSize(View view) {
        resetBackgrounds();
        sizeSeekBar.setVisibility(View.VISIBLE);
        customLayout.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
        exportHeight = sizeSeekBar.getProgress() / 100 * 1080;
    }

    /**
     * The presets set exportHeight to 480, 720 or 1080, which exportVideo then compares with the
     * height scaled by the aspect ratio.
     */
    private void selectEmoticonSize(View view) {
        resetBackgrounds();
        emoticonLayout.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
        exportHeight = 480;
    }

    private void selectStandardSize(View view) {
        resetBackgrounds();
        standardLayout.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
        exportHeight = 720;
    }

    private void selectHighSize(View view) {
        resetBackgrounds();
        highLayout.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
        exportHeight = 1080;
    }
}
