/*
 * Lets the user choose a cover either from a video frame, by dragging a thumbnail timeline that
 * seeks the host editor, or from an imported image. For an import, the picker result goes through
 * onImagesPicked, which builds a one-media Scene and opens the crop screen. onCropResult then
 * hands the cropped scene to generateSnapshot on ThreadPoolUtils, which renders a frame to a temp
 * file and posts the path to snapshotHandler to update the view and CoverData. The activity passed
 * to onAttach serves as both EditorHost and CoverHost, and aspectRatio must be set in
 * onImagesPicked before generateSnapshot reads it.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.tradplus.ads.GlideUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.R;
import com.dalrivio.publik.contracts.CoverContact;
import com.dalrivio.publik.contracts.CoverCropContact;
import com.dalrivio.publik.model.CoverData;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;
import com.dalrivio.publik.widgets.TimelineScrollListener;
import com.dalrivio.publik.widgets.TimelineTouchListener;

import java.util.List;

/**
 * 设置封面
 *
 */
public class CoverFragment extends BaseFragment implements View.OnClickListener {
    private RadioGroup coverModeGroup;
    private ImageView importImage;
    private EditorHost editorHost;
    private CoverHost coverHost;
    private ActivityResultLauncher pickImageLauncher;
    private ActivityResultLauncher cropImageLauncher;
    private TimelineHorizontalScrollView timelineView;
    private OSDThumbNailLines thumbnailLines;
    private float aspectRatio;
    /**
     * Tags snapshot-ready messages; the handler ignores any other what value.
     */
    private final int snapshotMessageWhat = 1900;
    private final int snapshotMessageArg = 200;
    /**
     * Created in a field initializer, so it runs on the looper of the thread that constructs the
     * fragment; results from the pool thread reach the UI through it.
     */
    private Handler snapshotHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Skipped when the view is already gone, so a snapshot that finishes after
            // onDestroyView does not touch released widgets.
            if (msg.what == snapshotMessageWhat && getView() != null) {
                showImportView();
                String coverPath = (String) msg.obj;
                // msg.obj is the temp file path from generateSnapshot, shown with corner radius 5.
                GlideUtils.loadRoundedImage(Glide.with(CoverFragment.this), importImage, coverPath, 5);
                DialogUtils.dismissLoading();
                // The rendered temp file becomes the cover path, while the import path set in
                // generateSnapshot keeps the source media path.
                setCoverPath(coverPath);
                editorHost.setControlsVisible(false);
            }
            return false;
        }
    });

    public static CoverFragment newInstance() {
        Bundle args = new Bundle();
        CoverFragment fragment = new CoverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取封面的临时地址
     *
     * @return 返回临时文件地址
     */
    public String getCoverTempPath() {
        return PathManager.tempFilePath("Temp_virtual_cover", "png");
    }

    public boolean isImportMode() {
        return coverModeGroup != null && coverModeGroup.getCheckedRadioButtonId() == R.id.btnImport;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts need the attaching context to implement EditorHost and CoverHost, else a
        // ClassCastException is thrown here.
        editorHost = (EditorHost) context;
        coverHost = (CoverHost) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnVideoFrame) {
            // The mode is remembered and forwarded to openAddText on the add-text click.
            useVideoFrame = true;
            // Deferred by 100 ms through snapshotHandler, so onDestroyView's
            // removeCallbacksAndMessages cancels it if the view goes first.
            snapshotHandler.postDelayed(() -> showThumbnailAndPause(), 100);
        } else if (id == R.id.btnImport) {
            useVideoFrame = false;
            // With an earlier import on record, the fragment just shows it again instead of
            // reopening the picker.
            if (coverHost.getCover().getImportPath() == null) {
                launchImagePicker();
            } else {
                snapshotHandler.postDelayed(() -> showImportAndPause(), 100);
            }
        } else if (id == R.id.tvAddText) {
            coverHost.openAddText(useVideoFrame);
        }
    }

    /**
     * True until the import button is clicked; only onClick changes it.
     */
    private boolean useVideoFrame = true;
    /**
     * Pixel position of the last thumbnail redraw caused by programmatic scrolling, kept apart
     * from the scroll listener's own counter.
     */
    private int lastSeekPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because the Activity Result API requires launchers to be
        // registered before the fragment is started.
        pickImageLauncher = registerForActivityResult(
                new CoverContact(), images -> onImagesPicked(images));
        cropImageLauncher = registerForActivityResult(
                new CoverCropContact(), scene -> onCropResult(scene));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_cover_layout, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending delayed view switches, the reset scroll and snapshot messages tied to this
        // view.
        snapshotHandler.removeCallbacksAndMessages(null);
        if (thumbnailLines != null) {
            thumbnailLines.releaseResources(true);
            thumbnailLines = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        coverModeGroup = $(R.id.rgCover);
        importImage = $(R.id.ivImport);
        $(R.id.btnVideoFrame).setOnClickListener(this);
        $(R.id.btnImport).setOnClickListener(this);
        timelineView = $(R.id.priview_subtitle_line);
        thumbnailLines = $(R.id.subline_view);
        timelineView.setExcludeTimelineView(true);
        // Drag scrolling seeks the editor to the timeline's progress on every progress and end
        // event, ignoring events flagged outOfSize.
        timelineView.addScrollListener(new TimelineScrollListener() {
            private
            int lastScrollPosition;

            @Override
            public void onScrollProgress(View view, int position, int totalDistance,
                    boolean outOfSize) {
                if (!outOfSize) {
                    int seekTo = timelineView.getProgress();
                    seekTo(seekTo);
                    if (thumbnailLines.getVisibility() == View.VISIBLE
                            && Math.abs(position - lastScrollPosition) > 500) {
                        thumbnailLines.postInvalidate();
                        lastScrollPosition = position;
                    }
                }
            }

            @Override
            public void onScrollEnd(View view, int scrollX, int totalDistance, boolean outOfSize) {
                if (!outOfSize) {
                    int seekTo = timelineView.getProgress();
                    seekTo(seekTo);
                    if (thumbnailLines.getVisibility() == View.VISIBLE) {
                        thumbnailLines.postInvalidate();
                    }
                }
            }

            @Override
            public void onScrollBegin(View view, int scrollX, int totalDistance, boolean outOfSize) {
                if (!outOfSize) {
                    // Pausing at drag start lets the following progress events position the editor
                    // by seeking.
                    editorHost.pause();
                }
            }
        });
        timelineView.setViewTouchListener(new TimelineTouchListener() {

            @Override
            public void onActionMove() {
                int seekTo = timelineView.getProgress();
                seekTo(seekTo);
            }

            @Override
            public void onActionDown() {

            }

            @Override
            public void onActionUp() {
                // Lifting the finger ends the drag so the scroll view can report its end.
                timelineView.endDrag();
            }
        });
        $(R.id.ivEdit).setOnClickListener((view) -> onEditClick(view));
        $(R.id.ivReplace).setOnClickListener((view) -> onReplaceClick(view));
        $(R.id.tvAddText).setOnClickListener(this);
        // The thumbnail strip draws from the host's scene list, which must be available by view
        // creation.
        thumbnailLines.setSceneList(coverHost.getSceneList2());
        setupCoverView();
    }

    private void setupThumbnailLayout() {
        int halfParentWidth = CoreUtils.getMetrics().widthPixels / 2;
        timelineView.setHalfParentWidth(halfParentWidth);
        int duration = editorHost.getDuration();
        // Returns the strip size, with [0] as width and [1] as height, used for both the layout
        // and the timeline line width.
        int[] imageSize = thumbnailLines.setTimelineDuration(duration,
                timelineView.getHalfParentWidth());
        timelineView.setLineWidth(imageSize[0]);
        timelineView.setDuration(duration);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                imageSize[0], imageSize[1]);
        // Both sides get half the screen width minus the strip padding: a 1080 px wide screen with
        // padding 20 gives margins of 520.
        int marginStart = halfParentWidth - thumbnailLines.getpadding();
        ll.setMargins(marginStart, 0, marginStart, 0);
        thumbnailLines.setLayoutParams(ll);
        thumbnailLines.reloadScenes();
        $(R.id.word_hint_view).setVisibility(View.GONE);
        thumbnailLines.postInvalidateDelayed(500);
    }

    private void showImportView() {
        $(R.id.cover_thumbnail).setVisibility(View.GONE);
        $(R.id.cover_import).setVisibility(View.VISIBLE);
    }

    /**
     * 滚动到某个时间
     *
     * @param time 毫秒
     */
    private void scrollToTime(int time) {
        // Milliseconds are converted with timeToPixel, then the view scrolls to that pixel.
        int pixelMs = timeToPixel(time);
        updateTimelinePosition(pixelMs);
    }

    private void updateTimelinePosition(int position) {
        timelineView.scrollToX(position, true);
        // Same 500 px redraw threshold as drag scrolling, tracked in lastSeekPosition.
        if (thumbnailLines.getVisibility() == View.VISIBLE && Math.abs(lastSeekPosition - position) > 500) {
            thumbnailLines.postInvalidate();
            lastSeekPosition = position;
        }
    }

    private void setupCoverView() {
        showThumbnailView();
        thumbnailLines.setVirtualVideo(editorHost.getVideo());
        setupThumbnailLayout();
        // After 100 ms the timeline scrolls back to time 0; the post goes through snapshotHandler
        // so view teardown cancels it.
        snapshotHandler.postDelayed(() -> {
            this.resetToStart();
        }, 100);
    }

    private void showThumbnailView() {
        $(R.id.cover_thumbnail).setVisibility(View.VISIBLE);
        $(R.id.cover_import).setVisibility(View.GONE);
    }

    private void selectVideoFrameMode() {
        // Falls back only when no image was ever imported; otherwise the current selection and
        // view stay.
        if (coverHost.getCover().getImportPath() == null) {
            coverModeGroup.check(R.id.btnVideoFrame);
            showThumbnailView();
        }
    }

    private void setCoverPath(String path) {
        coverHost.getCover().setCoverPath(path);
    }

    private void launchImagePicker() {
        pickImageLauncher.launch(null);
    }

    /**
     * 时间转像素
     *
     * @param time 毫秒
     * @return 像素
     */
    private int timeToPixel(long time) {
        // Scales by thumb width over the editor duration; time 0 always maps to pixel 0.
        return (int) (time * (thumbnailLines.getThumbWidth() / editorHost.getDuration()));
    }

    /**
     * 切换到视频中一帧
     */
    private void showThumbnailAndPause() {
        showThumbnailView();
        editorHost.setControlsVisible(false);
    }

    /**
     * 切换自定义图片
     */
    private void showImportAndPause() {
        showImportView();
        editorHost.setControlsVisible(false);
    }

    private void onImagesPicked(List images) {
        if (images != null && images.size() > 0) {
            try {
                // Only the first picked item is used, and it must be a path String.
                MediaObject mediaObject = new MediaObject((String) images.get(0));
                mediaObject.setClearImageDefaultAnimation(true);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mediaObject);
                // The crop uses the project's frame shape, e.g. 1920 by 1080 gives about 1.778;
                // the field is read again in generateSnapshot.
                aspectRatio = editorHost.getEditor().getVideoWidth() * 1.0f
                        / editorHost.getEditor().getVideoHeight();
                cropImageLauncher.launch(new CoverCropContact.CropParam(scene, aspectRatio));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                selectVideoFrameMode();
            }
        } else {
            selectVideoFrameMode();
        }
    }

    private void generateSnapshot(Scene scene) {
        VirtualVideo virtualVideo = new VirtualVideo();
        scene.setDisAspectRatio(aspectRatio);
        virtualVideo.addScene(scene);
        // The frame is taken two thirds in, e.g. a scene lasting 3 gives time 2.
        float snapshotTime = scene.getDuration()*2.0f/3.0f;
        // Zero size is a placeholder; getVideoOutputSize fills width and height for the aspect
        // ratio.
        BaseVirtual.Size size = new BaseVirtual.Size(0, 0);
        BaseSdkEntry.getSdkService().getExportConfig()
                .getVideoOutputSize(aspectRatio, size);
        Context context = getContext();
        // The fragment may detach while this runs on the pool thread; the video is released before
        // returning.
        if (context == null) {
            virtualVideo.release();
            return;
        }
        Bitmap coverBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        boolean snapshotTaken = virtualVideo.getSnapshot(context, snapshotTime, coverBitmap);
        if (snapshotTaken) {
            String coverTempPath = getCoverTempPath();
            try {
                MediaObject mediaObject = scene.getAllMedia().get(0);
                BitmapUtils.saveBitmapToFile(coverBitmap,
                        mediaObject.getMediaPath().toLowerCase().endsWith("png"), 100, coverTempPath);
                // The source path is stored so a later import click reshows this image without
                // picking again.
                coverHost.getCover().setImportPath(mediaObject.getMediaPath());
                snapshotHandler.obtainMessage(snapshotMessageWhat,
                        snapshotMessageArg, 0, coverTempPath).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                // On a save failure the loading dialog is closed on the handler thread, and the
                // mode reverts only if the view still exists.
                snapshotHandler.post(() -> {
                    DialogUtils.dismissLoading();
                    if (getView() != null) {
                        selectVideoFrameMode();
                    }
                });
            }
        }
        // Safe to recycle here because the handler receives only the file path, not the bitmap.
        coverBitmap.recycle();
        virtualVideo.release();
    }

    private void onCropResult(@Nullable Scene scene) {
        if (scene != null) {
            // Rendering and file writing run off the calling thread through ThreadPoolUtils.
            ThreadPoolUtils.executeEx(() -> generateSnapshot(scene));
        } else { /* 用户取消导入，继续使用视频帧 */
            selectVideoFrameMode();
        }
    }

    private void seekTo(int timeMs) {
        editorHost.seekTo(timeMs);
    }

    private void resetToStart() {
        this.scrollToTime(0);
    }

    /**
     * Edit and replace both relaunch the picker, so any new image runs through the full crop and
     * snapshot flow.
     */
    private void onEditClick(View v) {
        reopenImagePicker();
    }

    private void onReplaceClick(View v) {
        launchImagePicker();
    }

    private void reopenImagePicker() {
        launchImagePicker();
    }

    /**
     * 设置封面的接口
     */
    public interface CoverHost {
        /**
         * 跳转到添加文字界面
         */
        void openAddText(boolean useVideoCover);

        /**
         * Shared cover state: holds the import path checked by onClick and selectVideoFrameMode,
         * and the cover path set after a snapshot.
         */
        CoverData getCover();

        List<Scene> getSceneList2();
    }
}
