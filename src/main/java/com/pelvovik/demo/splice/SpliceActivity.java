/*
 * Lets the user lay out two to nine picked media items in a splice grid, preview them together as
 * picture-in-picture layers of one VirtualVideo, and pass the result to the typesetting editor.
 * Media are bound to grid cells on pool threads under the activity lock. The grid views are then
 * built on the main thread, and resetPlayback rebuilds the composition from the bound grids. Grid
 * style, aspect ratio, rotation, mirroring and blend strength arrive through the SpliceCallback
 * methods, and each ends by rebuilding views or refreshing the composition, often after a short
 * delay on mainHandler. bindGrids, previewLayouts, pipObjects and effectList share one index order
 * and are read together when clips and blend effects are applied.
 */
package com.pelvovik.demo.splice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.lite.model.SpliceGridMediaInfo;
import com.dalrivio.lite.model.SpliceStyle;
import com.dalrivio.publik.model.GridInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.BasePictureText;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.ui.DragZoomImageView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.EffectTagHelper;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图拼接的处理
 */
public class SpliceActivity extends BaseActivity implements SpliceCallback {
    private final String TAG = "SpliceActivity";
    /**
     * Request code for the media picker. onActivityResult compares against it to tell a
     * replacement pick apart from the editor result, which uses 0x66.
     */
    private final int requestCode = 0x3e9;
    /**
     * 最小时间
     */
    private final float minDuration = 4;

    /**
     * 拼接帮助类
     */
    private SpliceHelper spliceHelper;

    /**
     * 编辑
     */
    private VirtualVideo virtualVideo;

    /**
     * GridInfo与MediaObject的绑定
     */
    private List<SpliceGridMediaInfo> bindGrids;

    /**
     * 预览的View集合
     */
    private List<VideoPreviewLayout> previewLayouts;

    /**
     * PIP集合
     */
    private List<MediaObject> pipObjects = new ArrayList<>();

    /**
     * 切割外框Layout
     */
    private ExtDragLayout dragLayout;

    /**
     * 预览控件
     */
    private VirtualVideoView playerView;

    /**
     * 状态
     */
    private ImageView playButton;

    /**
     * 当前进度
     */
    private TextView curTimeText;

    /**
     * 总时长
     */
    private TextView totalTimeText;
    private ExtSeekBar2 seekBar;
    /**
     * Sum of all video durations in seconds, raised to at least maxDuration by updateDurations. It
     * is not shown on screen; the UI uses maxDuration.
     */
    private float totalDuration;
    private TextView exportButton;
    private ImageView closeButton;

    /**
     * 选择模式的Fragment
     */
    private SpliceModeFragment modeFragment;
    /**
     * 拼接模式
     **/
    private int mode = 0;

    /**
     * 选中的View
     */
    private VideoPreviewLayout selectedLayout;
    /**
     * Number of load tasks that have finished minus one. loadMedia resets it, and each pool task
     * reads and changes it only while holding the activity lock.
     */
    private int finishedCount = 0;
    /**
     * 选择布局、选择比例
     */
    private TextView layoutButton, proportionButton, blendButton;

    /**
     * 预览crop框架
     **/
    private PreviewFrameLayout previewFrame;

    /**
     * Whether playback was running when onPause ran, so onResume can restart it.
     */
    private boolean wasPlaying = false;
    private int backgroundColor;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Longest video duration in seconds, or minDuration when no video is present. Every PIP layer,
     * every image and every blend effect is given a timeline of 0 to this value.
     */
    private float maxDuration;

    /**
     * Width-to-height ratio of the preview frame. It is passed to the player, the preview frame
     * and the typesetting editor, and it is reported back through getAspectRatio.
     */
    private float aspectRatio = 1.0f;
    /**
     * 目前不改变比例
     */
    private float gapRatio = 0.99f;

    /**
     * Tracks whether dragLayout is visible; togglePreviewPanel flips it together with the play
     * state.
     */
    private boolean panelVisible = false;

    /**
     * One blend effect per PIP layer, in the same order as pipObjects and bindGrids. It stays
     * empty while blendStrength is zero.
     */
    private ArrayList<ExtEffectInfo> effectList = new ArrayList<>();

    private BlendHelper blendHelper;
    /**
     * Zero means no blend. Any value above zero makes addPipObjects rebuild the effects and makes
     * setBlendStrength apply them.
     */
    private float blendStrength = 0.0f;
    private EffectFilterInfo blendFilter;

    /**
     * If the engine is not initialized, the activity closes before any layout or helper is
     * created, so the other methods never run with null views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AlvaZa.isInitialized()) {
            Log.e(TAG, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.activity_splice_layout);
        blendHelper = new BlendHelper(SpliceActivity.this);
        blendFilter = blendHelper.loadBlendFilter(SpliceActivity.this);
        initView();
    }

    private String formatTime(int millisecond) {
        return TimeFormatter.format(millisecond, true, true);
    }

    /**
     * Scans the bound media and keeps the longest video as the clip length. Example: videos of 3 s
     * and 5 s plus one image give maxDuration 5 and totalDuration 8. With images only, both values
     * become minDuration, which is 4.
     */
    private void updateDurations() {
        int count = bindGrids.size();
        maxDuration = 0f;
        totalDuration = 0f;
        for (int i = 0; i < count; i++) {
            MediaObject obj = bindGrids.get(i).getMediaObject();
            // Images do not count toward either duration; addPipObjects later stretches them to
            // maxDuration.
            if (obj.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                maxDuration = Math.max(obj.getDuration(), maxDuration);
                totalDuration += obj.getDuration();
            }
        }
        if (maxDuration == 0) {
            maxDuration = minDuration;
        }
        if (totalDuration < maxDuration) {
            totalDuration = maxDuration;
        }
        // This may run on a pool thread from loadMedia, so the label and seek bar are updated
        // through a main-thread post.
        setTotalDuration(maxDuration);
    }

    /**
     * Turns the current grid into typesetting input. The first grid's media becomes the base
     * scene, and every other grid becomes a CollageInfo that carries its image path and clip
     * rectangle.
     */
    private void exportTypesetting() {
        if (isPlaying()) {
            pause();
        }
        ArrayList<Scene> baseSceneInfos = new ArrayList<>();
        ArrayList<BasePictureText> pictUsed = new ArrayList<>();
        int size = bindGrids.size();
        for (int i = 0; i < size; i++) {
            MediaObject item = bindGrids.get(i).getMediaObject();
            if (i == 0) {
                Scene baseSceneInfo = VirtualVideo.createScene();
                // The base scene's media gets a timeline range of 0 to 0, while the collage items
                // below get their full duration.
                item.setTimelineRange(0, 0);
                baseSceneInfo.addMedia(item);
                baseSceneInfos.add(baseSceneInfo);
            } else {
                item.setTimelineRange(0, item.getDuration());
                CollageInfo pictureText = new CollageInfo(item, null, null);
                pictureText.setAddTextOriginalImageUrl(item.getMediaPath());
                pictureText.setAddTextCrop(item.getClipRectF());
                pictUsed.add(pictureText);
            }
        }
        // Only the first blend effect is changed here: applyRange is set to 1 and its PIP object
        // is detached before the list is passed on.
        if (effectList.size() > 0) {
            EffectInfo effectInfo = effectList.get(0);
            ((ExtEffectInfo) effectInfo).setApplyRange(1);
            ((ExtEffectInfo) effectInfo).setPIPMediaobject(null);
        }
        // The editor's answer comes back in onActivityResult under code 0x66.
        SdkEntry.editTypesetting(SpliceActivity.this, baseSceneInfos, pictUsed, effectList, aspectRatio, 0x66);
    }

    /**
     * Runs on a pool thread after a picker result. It holds the activity lock, like loadMedia and
     * onDestroy, so bindGrids cannot be cleared while the new media is bound to the selected grid.
     */
    private synchronized void replaceMedia(MediaObject mediaObject) {
        if (null == bindGrids) {
            return;
        }
        // Keeps the old thumbnail so BitmapRefreshTask can recycle it after the view has taken the
        // new one.
        Bitmap bmp = selectedLayout.getBindGrid().getThumbBmp();
        spliceHelper.bindMedia(this, mediaObject, selectedLayout.getBindGrid());
        mainHandler.post(new BitmapRefreshTask(bmp, 0));
    }

    private void clearCheckBoxes() {
        int len = previewLayouts.size();
        for (int i = 0; i < len; i++) {
            VideoPreviewLayout view = previewLayouts.get(i);
            view.getDragZoomImageView().setCheckBox(false);
            view.getDragZoomImageView().setShadowMode(false);
        }
    }

    /**
     * Player callbacks: preparation and info code 4 dismiss the loading dialog, completion rewinds
     * to 0 and pauses, and position updates drive the time label and seek bar in milliseconds.
     */
    private void initPlayer() {
        playerView.setOnInfoListener((what, extra, obj) -> handleInfo(what, extra, obj));
        playerView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                hideLoading();
                setTotalDuration(playerView.getDuration());
            }

            @Override
            public void onPlayerCompletion() {
                seekTo(0);
                pause();
            }

            @Override
            public void onGetCurrentPosition(float timeMS) {
                onSeekTo(TimeUtils.secondsToMs(timeMS));
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(TAG, "onPlayerError: " + extra + "..." + what);
                onToast(getString(R.string.preview_error));
                hideLoading();
                return false;
            }
        });
    }

    /**
     * Binds each media item to a new grid on its own pool task. The task that finds finishedCount
     * equal to count minus one is the last to finish. It computes durations and calls the
     * listener, on that pool thread. Example with count 3: the first two tasks raise finishedCount
     * to 1 and then 2, and the third sees 2 and fires.
     */
    private void loadMedia(List<MediaObject> list, OnLoadedListener listener) {
        final int count = list.size();
        finishedCount = 0;
        bindGrids = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            final int index = i;
            ThreadPoolUtils.executeEx(new Runnable() {
                @Override
                public void run() {
                    SpliceGridMediaInfo bindGrid = new SpliceGridMediaInfo();
                    SpliceHelper helper = spliceHelper;
                    // spliceHelper is set to null in onDestroy, so a task that starts after
                    // destruction stops before binding.
                    if (null == helper) {
                        return;
                    }
                    helper.bindMedia(SpliceActivity.this, list.get(index), bindGrid);
                    synchronized (SpliceActivity.this) {
                        // bindGrids is null only after onDestroy. The freshly made thumbnail is
                        // then recycled here, because nothing else holds it.
                        if (null == bindGrids) {
                            bindGrid.recycleThumb();
                            return;
                        }
                        bindGrids.add(bindGrid);
                        if (finishedCount == count - 1) {
                            updateDurations();
                            if (null != listener) {
                                listener.onLoaded();
                            }
                        } else {
                            finishedCount++;
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts to the main looper, so callers on pool threads may use it.
     */
    private void setTotalDuration(final float duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setTotalTime(duration);
            }
        });
    }

    private void clearSelectionState() {
        clearCheckBoxes();
    }

    private int getGridShowCount() {
        return bindGrids.size();
    }

    /**
     * Order matters: applyAllLayouts copies each view's current crop into its bound grid, and
     * resetPreview then rebuilds the composition from those grids. The UI is then set to time 0
     * and paused.
     */
    private void resetPlayback() {
        applyAllLayouts();
        resetPreview();
        onSeekTo(0);
        pause();
    }

    /**
     * Builds the grid views on the main thread, then waits one second before dismissing the
     * loading dialog and rebuilding playback from the new views.
     */
    private class GridRebuildTask implements Runnable {
        @Override
        public void run() {
            buildGridLayout();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout();
                }
            }, 1000);
        }

        private void refreshLayout() {
            DialogToastUtils.dismissLoading();
            resetPlayback();
        }
    }

    /**
     * Recreates one VideoPreviewLayout and DragZoomImageView per bound grid, placed by
     * spliceHelper.getShowRectF inside previewFrame's current size. It wires touch, click and swap
     * handling, and it does not rebuild the composition; callers follow it with resetPlayback.
     */
    private void buildGridLayout() {
        previewLayouts.clear();
        dragLayout.removeAllViews();
        // mutate gives this view its own drawable state, so setting its alpha to 0 does not change
        // other users of the same drawable.
        Drawable background = dragLayout.getBackground().mutate();
        background.setAlpha(0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        final int count = getGridShowCount();
        final int width = previewFrame.getWidth();
        final int height = previewFrame.getHeight();
        // The same gap is used in addPipObjects, so the views and the PIP show rectangles line up.
        final float gap = computeGap(width);
        for (int i = 0; i < count; i++) {
            final SpliceGridMediaInfo bindGrid = bindGrids.get(i);
            //---------- 切图layout
            final VideoPreviewLayout layout = new VideoPreviewLayout(this, null);
            // The view id is the grid's index in bindGrids.
            layout.setId(i);

            RectF initRect = spliceHelper.getShowRectF(width, height, bindGrid.getGridInfo().getRect(), gap,
                    bindGrid.getGridInfo().isAlien());
            layout.setCustomRect(initRect);
            dragLayout.addView(layout, layoutParams);
            // ---------- 切图View
            final DragZoomImageView zoomImageView = new DragZoomImageView(this);
            zoomImageView.setCallback(new DragZoomImageView.Callback() {
                @Override
                public void onTouchBegin() {
                    if (!activityReady) {
                        return;
                    }
                    // While one cell is being touched, every other cell is disabled so only one
                    // drag or zoom is active.
                    setOthersEnabled(false, zoomImageView);
                }

                @Override
                public void onTouchMove() {
                    // On each move this grid's media is removed from the composition and the
                    // player is refreshed. onTouchUp then calls updatePIPMediaObject once a
                    // non-empty clip exists.
                    virtualVideo.deletePIPMediaObject(bindGrid.getMediaObject(), true);
                    playerView.refresh();
                }

                @Override
                public void onTouchUp() {
                    if (!activityReady) {
                        return;
                    }
                    setOthersEnabled(true, zoomImageView);

                    // spliceHelper is null after onDestroy, so no clip computation is attempted
                    // then.
                    if (spliceHelper == null) {
                        return;
                    }
                    // Same clip logic as applyRectToBind, but the result is also pushed straight
                    // to the media object and the composition.
                    RectF cropRectF = zoomImageView.getClip();
                    int angle = (int) zoomImageView.getRotateAngle();
                    // 获取当前旋转角度，动态更新到
                    bindGrid.getMediaObject().setAngle(angle);
                    // An empty or missing crop clears both clip rectangles and the saved matrix.
                    if (null == cropRectF || cropRectF.isEmpty()) {
                        bindGrid.setClipRects(null, null);
                        bindGrid.setClipValue(null);
                    } else {
                        bindGrid.setClipValue(zoomImageView.getMatrixValue());
                        RectF videoRectF = layout.getVideoRectF();
                        Rect rect = bindGrid.getSize();
                        // 获取裁剪的坐标
                        RectF srcClipRect = spliceHelper.computeClipRectF(rect.left, rect.top, cropRectF, videoRectF, angle);
                        // computeClipRectF is called twice, once with the left/top and once with
                        // the right/bottom values of getSize, and the two results are stored as
                        // the grid's pair of clip rectangles.
                        RectF destClipRect = spliceHelper.computeClipRectF(rect.right, rect.bottom, cropRectF, videoRectF, angle);
                        bindGrid.setClipRects(srcClipRect, destClipRect);
                    }
                    // The composition is updated only for a non-empty clip; otherwise the state is
                    // only logged.
                    if (null == bindGrid.getClipRect() || bindGrid.getClipRect().isEmpty()) {
                        Log.e(TAG, "onTouchUp: xxx" + bindGrid.getClipRect());
                    } else {
                        MediaObject obj = bindGrid.getMediaObject();
                        obj.setClipRectF(bindGrid.getClipRect());
                        virtualVideo.updatePIPMediaObject(obj, true);

                        // 如果是多层特效,改变对应那层数据
                        refreshEffects();
                    }
                }
            });
            zoomImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLayout(layout, v);
                }
            });
            String imagePath = bindGrid.getGridInfo().getGrayPath();
            zoomImageView.setPointFList(bindGrid.getGridInfo().getPoints());
            // The shape mask is loaded from the grid's gray image path and drawn over the
            // thumbnail at the media's current angle.
            zoomImageView.setBitmap(bindGrid.getThumbBmp(), bindGrid.getMediaObject().getAngle(),
                    spliceHelper.loadShape(SpliceActivity.this, imagePath));
            layout.setBindGrid(bindGrid);
            layout.setDragZoomImageView(zoomImageView);
            layout.addView(zoomImageView, layoutParams);
            previewLayouts.add(layout);
        }
        // A drag between cells swaps the media, thumbnail, thumbnail path and size of the two
        // bound grids. Each view keeps its own GridInfo, so the shapes stay in place while the
        // content moves.
        dragLayout.setListener(new ExtDragLayout.OnDragListener() {
            @Override
            public void onDragStart() {
                pause();
            }

            @Override
            public void onSwap(VideoPreviewLayout fromView, VideoPreviewLayout toView) {
                Log.e(TAG, "initGridLayout: " + fromView + "  to:" + toView);

                // 拿出from的被交换View的数据
                SpliceGridMediaInfo fromBindGrid = fromView.getBindGrid();
                MediaObject obj = fromBindGrid.getMediaObject();
                Bitmap bmp = fromBindGrid.getThumbBmp();
                String info = fromBindGrid.getThumbPath();
                Rect rect = fromBindGrid.getSize();

                // 拿出to的数据
                SpliceGridMediaInfo toBindGrid = toView.getBindGrid();

                // 将from的数据改为to
                fromBindGrid.setMediaAndThumb(toBindGrid.getMediaObject(), toBindGrid.getThumbBmp(), toBindGrid.getThumbPath());
                // The sizes are swapped too, because computeClipRectF reads them for the media
                // they belong to.
                fromBindGrid.setSize(toBindGrid.getSize());

                // 将to的数据改为from
                toBindGrid.setMediaAndThumb(obj, bmp, info);
                toBindGrid.setSize(rect);
                // Playback is rebuilt 200 ms after the swap rather than inside the drag callback.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetAfterDrag();
                    }
                }, 200);
            }

            private void resetAfterDrag() {
                resetPlayback();
            }
        });
    }

    /**
     * Rebuilds the whole composition: clears VirtualVideo, resets the player at a 1920 base with
     * the current ratio, adds one PIP layer per grid plus any blend effects, and builds into the
     * player. An InvalidStateException is only printed.
     */
    private void resetPreview() {
        virtualVideo.reset();
        try {
            playerView.reset();
            playerView.setPreviewAspectRatio(1920, aspectRatio);
            playerView.setBackgroundColor(backgroundColor);
            addPipObjects(virtualVideo);
            virtualVideo.build(playerView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private boolean isPlaying() {
        return playerView.isPlaying();
    }

    /**
     * 重置网格
     *
     * @param group
     */
    private void resetGrids(@Nullable SpliceStyle group) {
        // With a style, grid i takes GridInfo i from the style's list, so the list needs at least
        // as many entries as there are bound grids. With null, the grid shapes stay and only the
        // crops are cleared.
        final int count = getGridShowCount();
        for (int i = 0; i < count; ++i) {
            SpliceGridMediaInfo bindGrid = bindGrids.get(i);
            if (null != group) {
                bindGrid.setGridInfo((GridInfo) group.getGridInfoList().get(i));
            }
            bindGrid.setClipValue(null);
            bindGrid.setClipRects(null, null);
            MediaObject object = bindGrid.getMediaObject();
            if (null != object) {
                object.setClipRect(null);
            }
        }
    }


    /**
     * Half of the share of width not covered by gapRatio. Example: a width of 1000 with gapRatio
     * 0.99 gives 1000 × 0.01 / 2 = 5 pixels.
     */
    private float computeGap(int frameWidth) {
        return frameWidth * (1f - gapRatio) / 2f;
    }

    /**
     * 重新设置预览区域
     */
    private void applyAllLayouts() {
        // Copies the crop of every view into its bound grid. resetPlayback calls this before
        // resetPreview reads the clips.
        final int count = previewLayouts.size();
        for (int i = 0; i < count; ++i) {
            VideoPreviewLayout layout = previewLayouts.get(i);
            applyRectToBind(layout);
        }
    }

    /**
     * Reads the media list from the intent, and accepts only two to nine items. Example: one or
     * ten items show a toast and finish, and an empty list finishes earlier. It then binds the
     * views and starts loading the media.
     */
    private void initView() {
        ArrayList<MediaObject> mediaObjects = getIntent().getParcelableArrayListExtra("extra_media_list");
        if (null == mediaObjects || mediaObjects.isEmpty()) {
            Log.e(TAG, "onCreate: mediaList is null");
            onToast(R.string.select_media_hint);
            finish();
            return;
        }
        if (mediaObjects.size() == 1 || mediaObjects.size() > 9) {
            Log.e(TAG, "onCreate: mediaList.size() must 1<?< 9  ");
            onToast(getString(R.string.media_un_exceed_num, 9));
            finish();
            return;
        }
        TextView titleTextView = $(R.id.tvTitle);
        // The title string is chosen by the typesetting flag that launch puts in the intent.
        boolean isTypesetting = getIntent().getBooleanExtra("typesetting", false);
        titleTextView.setText(isTypesetting ? getResources().getString(R.string.vemultitrack_spliceSample)
                : getResources().getString(R.string.vemultitrack_typesetting));

        previewLayouts = new ArrayList<>();
        backgroundColor = getResources().getColor(R.color.black);
        virtualVideo = new VirtualVideo();
        playerView = $(R.id.splicePlayer);
        playButton = $(R.id.btnPlayerState);
        curTimeText = $(R.id.tvCurTime);
        totalTimeText = $(R.id.tvTotalTime);
        closeButton = $(R.id.btnClose);
        exportButton = $(R.id.btnExport);
        seekBar = $(R.id.sb_time);
        seekBar.setHidePrompt();
        // Seek bar progress is in milliseconds; seekTo converts it to seconds for the player.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean resumeAfterTouch = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused while the thumb is dragged and resumed on release only if it
                // was playing when the touch began.
                resumeAfterTouch = playerView.isPlaying();
                if (resumeAfterTouch) {
                    resumeAfterTouch = true;
                    pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (resumeAfterTouch) {
                    start();
                }
            }
        });
        layoutButton = $(R.id.btn_splice_layout);
        layoutButton.setSelected(true);
        proportionButton = (TextView) $(R.id.btn_splice_proportion);
        blendButton = (TextView) $(R.id.btn_blend);
        previewFrame = $(R.id.previewFrame);
        dragLayout = $(R.id.spliceParent);
        dragLayout.setBackgroundColor(backgroundColor);

        // Both the play button and the player view toggle the overlay and the play state.
        playButton.setOnClickListener(v -> togglePanelFromPlayer(v));
        playerView.setOnClickListener(v -> togglePanelFromPreview(v));

        spliceHelper = new SpliceHelper();
        // The first style offered for this media count is the initial grid.
        List<SpliceStyle> groups = spliceHelper.getSpliceGroups(this, mediaObjects.size());
        SpliceStyle group = groups.get(0);

        modeFragment = SpliceModeFragment.newInstance();
        modeFragment.setSpliceGroups(groups);
        modeFragment.switchPage(0);
        changeFragment(R.id.fl_fragment_container, modeFragment);
        // The loading dialog stays up until GridRebuildTask or a player callback dismisses it.
        DialogToastUtils.showLoadingDialog(SpliceActivity.this, getString(R.string.loading), false, null);
        previewFrame.setAspectRatio(aspectRatio);
        initPlayer();
        // The listener fires on a pool thread. onMediaLoaded assigns the grid shapes there and
        // moves view building to the main thread.
        loadMedia(mediaObjects, new OnLoadedListener() {
            @Override
            public void onLoaded() {
                onMediaLoaded(group);
            }
        });
        closeButton.setOnClickListener(v -> onCloseClick(v));
        exportButton.setOnClickListener(v -> onExportClick(v));
    }

    private void togglePanelFromPlayer(View view) {
        togglePreviewPanel();
    }

    private void togglePanelFromPreview(View view) {
        togglePreviewPanel();
    }

    private void onMediaLoaded(SpliceStyle group) {
        resetGrids(group);
        mainHandler.post(new GridRebuildTask());
    }

    /**
     * Closing returns result code 2, which is separate from the RESULT_CANCELED that onBackPressed
     * sets.
     */
    private void onCloseClick(View view) {
        setResult(2);
        finish();
    }

    private void onExportClick(View view) {
        exportTypesetting();
    }

    /**
     * Info code 4 dismisses the loading dialog and counts as handled. Every other code returns
     * false.
     */
    private boolean handleInfo(int what, int extra, Object obj) {
        switch (what) {
            case 4:
                hideLoading();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Selecting a cell pauses playback, checks only that cell, and opens the blend menu, whose
     * callback clears all checks and shadows.
     */
    private void selectLayout(final VideoPreviewLayout layout, final View view) {
        blendHelper.showMenu(view, () -> clearSelectionState());
        setSelectedLayout(layout);
    }



    private interface OnLoadedListener {
        // 加载完成的回调
        void onLoaded();
    }

    /**
     * Three outcomes: a picker result replaces the selected cell's media on a pool thread; an
     * editor result under 0x66 is forwarded as edit_result and closes this screen; a non-OK editor
     * result backs out with RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // 从相册里覆盖当前的视频
            if (requestCode == this.requestCode) {
                // Only the first picked item is used.
                ArrayList<MediaObject> list = data.getParcelableArrayListExtra("album_result");
                MediaObject obj = list.get(0);
                if (null == obj || null == selectedLayout) {
                    return;
                }
                // BitmapRefreshTask dismisses this dialog once the replacement is shown.
                DialogToastUtils.showLoadingDialog(SpliceActivity.this, getString(R.string.isloading), false, null);
                ThreadPoolUtils.executeEx(new Runnable() {
                    @Override
                    public void run() {
                        replaceMedia(obj);
                    }
                });
                return;
            } else if (requestCode == 0x66) {
                Intent backIntent = new Intent();
                backIntent.putExtra("edit_result", data.getStringExtra("edit_result"));
                setResult(RESULT_OK, backIntent);
                finish();
            }
        } else {
            if (requestCode == 0x66) {
                onBackPressed();
            }
        }
    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void start() {
        playerView.start();
        playButton.setBackgroundResource(R.drawable.btn_edit_pause);
    }


    /**
     * Moves the player and updates the label and bar with the same millisecond value.
     */
    private void seekTo(int time) {
        playerView.seekTo(TimeUtils.msToSeconds(time));
        onSeekTo(time);
    }

    private void onSeekTo(int time) {
        curTimeText.setText(formatTime(time));
        seekBar.setProgress(time);
    }

    /**
     * 设置当前的View
     *
     * @param v
     */
    private void setSelectedLayout(VideoPreviewLayout v) {
        if (playerView.isPlaying()) {
            pause();
        }
        selectedLayout = v;
        final int len = previewLayouts.size();
        for (int i = 0; i < len; i++) {
            VideoPreviewLayout layout = previewLayouts.get(i);
            layout.getDragZoomImageView().setShadowMode(false);
            // Only the chosen layout is checked, and shadow mode is switched off on every layout.
            layout.getDragZoomImageView().setCheckBox(layout == v);
        }
    }

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void onSpliceChanged(int mode, SpliceStyle group) {
        // The new mode is stored first, so getMode reports it to callers during the rebuild.
        this.mode = mode;
        if (playerView.isPlaying()) {
            pause();
        }
        DialogToastUtils.showLoadingRes(SpliceActivity.this, R.string.isloading);
        // Grid shapes are reassigned and crops cleared before the views are rebuilt, so no old
        // clip is applied to a new shape.
        resetGrids(group);
        buildGridLayout();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAfterRebuild();
            }
        }, 200);
    }

    @Override
    public void openMediaPicker() {
        // The result comes back in onActivityResult under requestCode and replaces the selected
        // cell's media.
        SelectMediaActivity.startForResult(this, 0, false, requestCode, true);
    }

    @Override
    public float getBlendStrength() {
        return blendStrength;
    }

    @Override
    public void clickView(View view) {
        // Exactly one of the three tab buttons is selected, matching the clicked view.
        layoutButton.setSelected(view.getId() == R.id.btn_splice_layout);
        proportionButton.setSelected(view.getId() == R.id.btn_splice_proportion);
        blendButton.setSelected(view.getId() == R.id.btn_blend);
        if (view.getId() == R.id.btn_splice_layout) {
            modeFragment.switchPage(0);
        } else if (view.getId() == R.id.btn_splice_proportion) {
            modeFragment.switchPage(1);
        } else if (view.getId() == R.id.btn_blend) {
            modeFragment.switchPage(2);
            // Opening the blend page also pauses playback.
            pause();
        }
    }


    @Override
    public void rotateSelected() {
        // 旋转角度，并且适配框
        float rotateAngle = selectedLayout.getDragZoomImageView().getRotateAngle();
        // Rotates by a quarter turn and wraps. Example: 270 becomes (270 + 90) % 360 = 0.
        selectedLayout.getDragZoomImageView().setRotateAngle((rotateAngle + 90) % 360);

        // The clip is fixed 300 ms later, after the view has applied the new angle.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fixClipAfterRotate();
            }
        }, 300);
    }

    // 重置它的ClipRectF
    private void fixClipAfterRotate() {
        MediaObject mo = selectedLayout.getBindGrid().getMediaObject();
        // Pulls the rotated view's angle and crop into the bound grid before the media's clip is
        // recomputed.
        applyRectToBind(selectedLayout);
        // 修正cliprectF，因为frame已经变化，所以不能继续使用原来的clipRect
        Rect clipRect = new Rect();
        // 当前页面Frame的比例，注意Frame要减去显示范围rectF的比例
        float screenRatio = (mo.getShowRectF().width() * 1f) / mo.getShowRectF().height() * aspectRatio;
        // At 90 or 270 degrees the width and height are passed swapped, so the clip is fitted to
        // the rotated image. Example: a show rectangle of 0.5 × 1.0 at aspect ratio 1 gives a
        // screenRatio of 0.5.
        if (mo.getAngle() == 90 || mo.getAngle() == 270) {
            MiscUtils.fixClipRect(screenRatio, mo.getHeight(), mo.getWidth(), clipRect);
        } else {
            MiscUtils.fixClipRect(screenRatio, mo.getWidth(), mo.getHeight(), clipRect);
        }
        mo.setClipRect(clipRect);
        // The flip is reset to none along with the new clip.
        mo.setFlipType(FlipType.FLIP_TYPE_NONE);
        virtualVideo.updatePIPMediaObject(mo);
    }

    @Override
    public void setBlendStrength(float strength) {
        pause();
        blendStrength = strength;
        // Zero removes all effects and rebuilds the preview without them. Any other value updates
        // or creates the per-layer blend parameters and re-adds the effects.
        if (strength == 0) {
            virtualVideo.clearEffects(playerView);
            effectList.clear();
            // 恢复原始状态
            resetPreview();
        } else {
            applyBlendToLayers();
            refreshEffects();
        }
    }

    @Override
    public void setAspectRatio(float ratio) {
        if (playerView.isPlaying()) {
            pause();
        }
        // The stored ratio is read by resetPreview and addPipObjects when rebuilding.
        aspectRatio = ratio;
        final int size = previewLayouts.size();
        for (int i = 0; i < size; i++) {
            VideoPreviewLayout layout = previewLayouts.get(i);
            // Every layout is marked first before the views are removed; buildGridLayout then
            // creates new layouts anyway.
            layout.setIsFirst(true);
        }
        dragLayout.removeAllViews();
        previewFrame.setAspectRatio(ratio);
        DialogToastUtils.showLoadingRes(SpliceActivity.this, R.string.isloading);
        // buildGridLayout reads previewFrame's width and height, so it runs 200 ms after the frame
        // is given the new ratio.
        previewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 这时候已经有宽高了
                rebuildAfterRatioChange();
            }
        }, 200);
    }

    @Override
    public void mirrorHorizontal() {
        // The view toggles its own mirror state. blendHelper.applyMirror then changes the media
        // object, with true for horizontal and false for vertical, and the media is refreshed.
        selectedLayout.getDragZoomImageView().onMirrorH(!selectedLayout.getDragZoomImageView().getMirrorH());
        MediaObject obj = selectedLayout.getBindGrid().getMediaObject();
        blendHelper.applyMirror(true, obj);
        obj.refresh();
    }

    @Override
    public void mirrorVertical() {
        selectedLayout.getDragZoomImageView().onMirrorV(!selectedLayout.getDragZoomImageView().getMirrorV());
        MediaObject obj = selectedLayout.getBindGrid().getMediaObject();
        blendHelper.applyMirror(false, obj);
        obj.refresh();
    }

    private void refreshAfterRebuild() {
        resetPlayback();
    }

    private void refreshAfterRatio() {
        resetPlayback();
    }

    /**
     * Does nothing after onDestroy. Otherwise it keeps the current grid shapes, clears the crops
     * and rebuilds the views at the new size.
     */
    private void rebuildAfterRatioChange() {
        if (null == bindGrids) {
            return;
        }
        resetGrids(null);
        buildGridLayout();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAfterRatio();
            }
        }, 200);
    }

    private void pause() {
        playerView.pause();
        playButton.setBackgroundResource(R.drawable.btn_edit_play);
    }

    /**
     * Converts seconds to milliseconds, so the seek bar maximum and the label share the unit used
     * by onSeekTo.
     */
    private void setTotalTime(float duration) {
        int totalMs = TimeUtils.secondsToMs(duration);
        seekBar.setMax(totalMs);
        totalTimeText.setText(formatTime(totalMs));
    }

    /**
     * Adds one PIP layer per bound grid, in bindGrids order, and records it in pipObjects. Each
     * layer gets a show rectangle from the frame size and gap, the grid's clip, mix factor and a
     * timeline of 0 to maxDuration. Blend effects are then rebuilt when blendStrength is above
     * zero.
     */
    private void addPipObjects(VirtualVideo sdkEntry) {
        pipObjects.clear();
        int gridCount = getGridShowCount();
        int width = previewFrame.getWidth();
        int height = previewFrame.getHeight();
        final float gap = computeGap(width);
        for (int i = 0; i < gridCount; ++i) {
            SpliceGridMediaInfo bindGrid = bindGrids.get(i);
            MediaObject obj = bindGrid.getMediaObject();
            // 是否循环播放
            obj.enableRepeat(false);
            obj.setClearImageDefaultAnimation(true);
            // Each layer's mix factor comes from its bound grid.
            obj.setMixFactor(bindGrid.getMixFactor());
            GridInfo gridInfo = bindGrid.getGridInfo();
            // 设置显示区域
            obj.setShowRectF(spliceHelper.getShowRectF(width, height,
                    gridInfo.getRect(), gap, gridInfo.isAlien()));
            // The grid's clip is set only when it is non-empty; otherwise the media keeps its
            // current clip.
            if (null != bindGrid.getClipRect() && !bindGrid.getClipRect().isEmpty()) {
                obj.setClipRectF(bindGrid.getClipRect());
            }

            // Images are given maxDuration as their intrinsic length, so they can fill the whole
            // timeline.
            if (obj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                obj.setIntrinsicDuration(maxDuration);
            }
            obj.setTimelineRange(0, maxDuration);
            sdkEntry.addPIPMediaObject(obj);
            pipObjects.add(obj);
        }

        // Effects are built from pipObjects, which was just refilled, so each effect points at a
        // layer of the new composition.
        effectList.clear();
        if (blendStrength > 0) {
            buildEffects(false);
        }
        for (ExtEffectInfo effectInfo : effectList) {
            try {
                virtualVideo.addEffect(effectInfo);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    private void hideLoading() {
        DialogToastUtils.dismissLoading();
    }

    /**
     * Enables or disables every cell except the one being touched.
     */
    private void setOthersEnabled(boolean enable, DragZoomImageView self) {
        for (VideoPreviewLayout layout : previewLayouts) {
            View view = layout.getDragZoomImageView();
            if (self != view) {
                view.setEnabled(enable);
            }
        }
    }

    /**
     * The overlay and playback change together: showing or hiding dragLayout also pauses playback
     * if it was playing or starts it if not.
     */
    private void togglePreviewPanel() {
        if (panelVisible) {
            panelVisible = false;
            dragLayout.setVisibility(View.GONE);
        } else {
            panelVisible = true;
            dragLayout.setVisibility(View.VISIBLE);
        }
        if (playerView.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Stores the view's rotation on the media, then turns the view's crop into the grid's clip
     * rectangles and matrix. A view without an image or with an empty crop clears them. The
     * composition itself is not touched.
     */
    private void applyRectToBind(VideoPreviewLayout layout) {
        SpliceGridMediaInfo bindGrid = layout.getBindGrid();
        if (layout.getDragZoomImageView() != null) {
            RectF cropRectF = layout.getDragZoomImageView().getClip();
            int angle = (int) layout.getDragZoomImageView().getRotateAngle();
            bindGrid.getMediaObject().setAngle(angle);
            if (null == cropRectF || cropRectF.isEmpty()) {
                bindGrid.setClipRects(null, null);
                bindGrid.setClipValue(null);
            } else {
                bindGrid.setClipValue(layout.getDragZoomImageView().getMatrixValue());
                RectF videoRectF = layout.getVideoRectF();
                // See onTouchUp in buildGridLayout: left/top and right/bottom of getSize each give
                // one of the two clip rectangles.
                Rect rect = bindGrid.getSize();
                // 获取裁剪的坐标
                RectF srcClipRect = spliceHelper.computeClipRectF(rect.left, rect.top, cropRectF, videoRectF, angle);
                RectF destClipRect = spliceHelper.computeClipRectF(rect.right, rect.bottom, cropRectF, videoRectF, angle);
                bindGrid.setClipRects(srcClipRect, destClipRect);
            }
        } else {
            bindGrid.setClipRects(null, null);
            bindGrid.setClipValue(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so touch callbacks that still arrive return early.
        activityReady = false;
        if (null != playerView) {
            playerView.setOnPlaybackListener(null);
            playerView.stop();
            playerView.cleanUp();
        }

        if (null != virtualVideo) {
            virtualVideo.release();
            virtualVideo = null;
        }
        // Taken under the same lock as loadMedia and replaceMedia. After bindGrids becomes null,
        // any load task that finishes later recycles its own thumbnail instead of adding it.
        synchronized (this) {
            if (null != bindGrids) {
                final int size = bindGrids.size();
                for (int i = 0; i < size; ++i) {
                    SpliceGridMediaInfo grid = bindGrids.get(i);
                    grid.recycleThumb();
                }
                bindGrids.clear();
                bindGrids = null;
            }
        }
        // Drops the queued rebuild, refresh and duration posts, so none of them runs against the
        // released player or the cleared lists.
        mainHandler.removeCallbacksAndMessages(null);

        if (null != previewLayouts) {
            previewLayouts.clear();
            previewLayouts = null;
        }

        if (null != modeFragment) {
            modeFragment.recycle();
            modeFragment = null;
        }
        selectedLayout = null;
        spliceHelper = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remembers the play state before pausing, so onResume knows whether to restart.
        wasPlaying = playerView.isPlaying();
        if (wasPlaying) {
            pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPlaying) {
            // A resumed preview restarts from the beginning, not from where it paused.
            playerView.seekTo(0f);
            start();
        }
    }

    /**
     * The context is cast to Activity to start this screen for a result, so it must be an
     * Activity.
     */
    public static void launch(Context context, ArrayList<MediaObject> mediaObjects, boolean flag, int requestCode) {
        Intent intent = new Intent(context, SpliceActivity.class);
        intent.putExtra("typesetting", flag);
        intent.putParcelableArrayListExtra("extra_media_list", mediaObjects);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Creates one blend effect per PIP layer from a copy of the loaded blend filter. Each effect
     * spans 0 to maxDuration, is tied to its layer and has its parameters set by blendHelper from
     * the grid shape and blendStrength. The flag is passed on to applyBlend.
     */
    private void buildEffects(boolean boo) {
        int gridCount = pipObjects.size();
        for (int i = 0; i < gridCount; i++) {
            SpliceGridMediaInfo bindGrid = bindGrids.get(i);
            GridInfo gridInfo = bindGrid.getGridInfo();

            // Each effect gets its own copy of the filter, so changing one layer's parameters
            // leaves the others unchanged.
            EffectFilterInfo filterInfo = blendFilter.copy();
            MediaObject obj = pipObjects.get(i);
            ExtEffectInfo effectInfo = new ExtEffectInfo();
            effectInfo.setFilterId(filterInfo.getCoreFilterId());
            effectInfo.setTimelineRange(0, maxDuration);
            effectInfo.setUniformParamList(filterInfo.getAllParamList());
            effectInfo.setEffectRepeats(filterInfo.getEffectRepeats());
            EffectTagHelper.setTag(effectInfo, blendFilter);
            // Apply range 0 with a PIP object ties the effect to one layer; exportTypesetting
            // changes the first effect to range 1 with no layer.
            effectInfo.setApplyRange(0);
            effectInfo.setPIPMediaobject(obj);
            blendHelper.applyBlend(bindGrid.getMediaObject(), effectInfo.getUniformParamList(), gridInfo, blendStrength, boo);
            effectList.add(effectInfo);
        }
    }

    /**
     * Reuses existing effects when present, updating their parameters in place, and matches effect
     * i to grid i. With no effects yet it builds them.
     */
    private void applyBlendToLayers() {
        if (effectList.size() > 0) {
            int size = effectList.size();
            for (int i = 0; i < size; i++) {
                EffectInfo effectInfo = effectList.get(i);
                SpliceGridMediaInfo bindGrid = bindGrids.get(i);
                GridInfo gridInfo = bindGrid.getGridInfo();
                Log.e(TAG, "applyBlend: ===>" + bindGrid.getMediaObject());
                blendHelper.applyBlend(bindGrid.getMediaObject(), effectInfo.getUniformParamList(), gridInfo, blendStrength, true);
            }
        } else {
            buildEffects(true);
        }
    }

    /**
     * Removes every effect from the player, adds the current list again and pushes the update.
     * Failures to add are printed and skipped.
     */
    private void refreshEffects() {
        virtualVideo.clearEffects(playerView);
        int size = effectList.size();
        for (int i = 0; i < size; i++) {
            EffectInfo info = effectList.get(i);
            try {
                virtualVideo.addEffect(info);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        virtualVideo.updateEffects(playerView);
    }

    /**
     * Main-thread step after replaceMedia: shows the new thumbnail in the selected cell with its
     * shape mask and a default matrix, recomputes durations, recycles the old bitmap, and then
     * rebuilds playback.
     */
    private class BitmapRefreshTask implements Runnable {
        private Bitmap bitmap = null;
        private int angle = 0;

        public BitmapRefreshTask(Bitmap bitmap, int angle) {
            this.bitmap = bitmap;
            this.angle = angle;
        }

        @Override
        public void run() {
            if (selectedLayout != null) {
                selectedLayout.getBindGrid().setClipValue(null);
                Bitmap bmp = selectedLayout.getBindGrid().getThumbBmp();
                // The new thumbnail is shown at the angle given to this task; replaceMedia passes
                // 0.
                selectedLayout.getDragZoomImageView().setBitmap(bmp, angle,
                        spliceHelper.loadShape(SpliceActivity.this, selectedLayout.getBindGrid().getGridInfo().getGrayPath()));
                // setDefaultMatrix, with the clip value already cleared, drops the previous
                // media's pan and zoom from the cell.
                selectedLayout.getDragZoomImageView().setDefaultMatrix();
                updateDurations();
                // The old bitmap is recycled only after the view has been given the new one.
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
            // Playback is rebuilt and the loading dialog closed even when no cell is selected.
            resetPlayback();
            DialogToastUtils.dismissLoading();
        }
    }
}
