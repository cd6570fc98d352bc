/*
 * Lets the user capture still frames from the edited video, arrange them, and save them to the
 * album one by one or stitched into a single tall image. It builds a zoomable timeline of
 * thumbnails whose scroll position seeks the editor, and it overlays a draggable view on the
 * host's preview that rewrites the first media object's display rectangle. Each capture runs on a
 * thread pool, then posts its file path and bitmap back through the handler. The paths, the
 * bitmaps and the adapter are then kept in step by the MSG_REFRESH message. The host activity
 * supplies the editor and scene list, and recycle() undoes the temp files, the overlay and the
 * global zoom scale.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.utils.cache.BitmapCache;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.adapter.VideoScreenshotAdapter;
import com.dalrivio.publik.listener.RecycItemTouchHelperCallback;
import com.dalrivio.publik.listener.IndexProvider;
import com.dalrivio.publik.listener.MarkerListener;
import com.dalrivio.publik.listener.SelectionListener;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.ui.DragMediaView;
import com.dalrivio.publik.ui.edit.EditZoomRelativeLayout;
import com.dalrivio.publik.ui.editNew.ThumbHorizontalScrollView;
import com.dalrivio.publik.ui.editNew.ThumbNailLineGroupNew;
import com.dalrivio.publik.ui.editNew.TimelineViewNew;
import com.dalrivio.publik.ui.editNew.PriorityTaskExecutor;
import com.tradplus.ads.MediaShowRectHelper;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.UiConfig;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.widgets.TimelineTouchListener;
import com.dalrivio.publik.widgets.TimelineScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 截取关键帧
 */
public class VideoCaptureFragment extends BaseFragment implements IndexProvider {
    private LinearLayout timelineContainer;
    /**
     * 时间线控件
     */
    private TimelineViewNew timeline;
    /**
     * 缩略图线性布局(存放缩略图控件)
     */
    private ThumbNailLineGroupNew thumbnailGroup;
    /**
     * 时间轴滑动控件
     */
    private ThumbHorizontalScrollView scrollView;

    /**
     * 背景拖动画面
     */
    private DragMediaView dragView;

    /**
     * 预览窗口宽度
     */
    private int viewWidth;
    /**
     * 预览窗口高度
     */
    private int viewHeight;
    private EditorHost editorHost;
    private SceneProvider sceneProvider;

    private int duration;

    private TextView spliceButton;
    private TextView interceptButton;

    private RecyclerView screenshotRecycler;
    private VideoScreenshotAdapter screenshotAdapter;

    /**
     * 截图
     */
    private ArrayList<String> screenshotPaths = new ArrayList<>();

    /**
     * Parallel to screenshotPaths: index i of both lists is the same capture, so every add and
     * remove must touch both.
     */
    private ArrayList<Bitmap> screenshotBitmaps = new ArrayList<>();

    /**
     * -1 means no zoom step has been applied yet; otherwise it holds the last clamped scale
     * written to UiConfig.
     */
    private float zoomValue = -1;

    /**
     * True after onZoom applied a new scale, false when a zoom step repeated the previous value.
     */
    private boolean zooming = false;

    /**
     * 时间轴滚动监听
     */
    private TimelineScrollListener scrollListener = new TimelineScrollListener() {
        // Only scrolls not driven by the user seek the editor here. User drags seek through
        // the selection listener set in initView instead.
        @Override
        public void onScrollBegin(View view, int page, int pageWidth, boolean byUser) {
            if (!byUser) {
                editorHost.seekTo(scrollView.getProgress());
            }
        }

        @Override
        public void onScrollProgress(View view, int page, int position, boolean byUser) {
            if (!byUser) {
                editorHost.seekTo(scrollView.getProgress());
            }
        }

        @Override
        public void onScrollEnd(View view, int page, int pageWidth, boolean byUser) {
            if (!byUser) {
                editorHost.seekTo(scrollView.getProgress());
            }
        }
    };

    /**
     * 时间轴滑动监听
     */
    private TimelineTouchListener dragListener = new TimelineTouchListener() {
        @Override
        public void onActionDown() {
            pausePlayback();
        }

        @Override
        public void onActionMove() {
            editorHost.seekTo(scrollView.getProgress());
        }

        @Override
        public void onActionUp() {

        }
    };
    /**
     * Message codes for the handler below; a pending MSG_REFRESH is removed before each send so
     * bursts of changes collapse into one adapter update.
     */
    private static int MSG_REFRESH = 1;
    private static int MSG_RESET = 2;


    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; captureScreenshot relies on this to move list changes off its
     * worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Pushes both lists to the adapter. The splice button shows once there is at least one
            // screenshot and is deselected below two, because splicing needs two images (see
            // onSpliceClick).
            if (msg.what == MSG_REFRESH) {
                screenshotAdapter.setPaths(screenshotPaths);
                screenshotAdapter.setBitmaps(screenshotBitmaps);
                if (screenshotPaths.size() > 0) {
                    spliceButton.setVisibility(View.VISIBLE);
                } else {
                    spliceButton.setVisibility(View.GONE);
                }
                if (screenshotPaths.size() < 2) {
                    spliceButton.setSelected(false);
                }
            } else if (msg.what == MSG_RESET) {
                // Clears the capture lists before handing control back to the host via onSure.
                screenshotBitmaps.clear();
                screenshotPaths.clear();
                editorHost.onSure();
            }
        }
    };

    private void onInterceptClick(View v) {
        captureInBackground();
    }


    /**
     * Runs on a pool thread (see captureInBackground). It snapshots a fresh VirtualVideo holding a
     * copy of only the first scene, so the live editor is not disturbed. The snapshot is taken at
     * the editor's current position in seconds, into a bitmap sized to the editor's video
     * dimensions.
     */
    private void captureScreenshot() {
        VirtualVideo mVirtualVideo;
        mVirtualVideo = new VirtualVideo();
        mVirtualVideo.addScene(sceneProvider.getSceneList().get(0).copy());
        Bitmap bitmap = Bitmap.createBitmap(editorHost.getEditor().getVideoWidth(), editorHost.getEditor().getVideoHeight(), Bitmap.Config.ARGB_8888);
        boolean result = mVirtualVideo.getSnapshot(context, TimeUtils.msToSeconds(editorHost.getCurrentPosition()), bitmap, true);
        // On a failed snapshot nothing is saved or added, and the bitmap is simply dropped.
        if (result) {
            String path = newTempPath();
            try {
                BitmapUtils.saveBitmapToFile(bitmap, 100, path);
                // The lists are only mutated on the handler's thread, which also keeps them in the
                // same order as the adapter refresh that follows.
                handler.post(() -> {
                    screenshotPaths.add(path);
                    screenshotBitmaps.add(bitmap);
                    handler.removeMessages(MSG_REFRESH);
                    handler.sendEmptyMessage(MSG_REFRESH);
                });
            } catch (Exception e) {
                // A failed file write leaves the lists untouched, so the path and bitmap are never
                // added separately.
                e.printStackTrace();
            }
        }
    }

    public static VideoCaptureFragment newInstance() {
        Bundle args = new Bundle();
        VideoCaptureFragment fragment = new VideoCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void captureInBackground() {
        ThreadPoolUtils.executeEx(() -> captureScreenshot());
    }

    /**
     * Requires a non-empty list, since element 0 sets the starting size. The canvas is as wide as
     * the widest bitmap and as tall as all heights summed. For example, bitmaps of 1080x1920 and
     * 720x1280 give a 1080x3200 canvas. The first image is drawn at the top-left.
     */
    private void spliceAndSave(ArrayList<Bitmap> bitmaps) {
        int width = bitmaps.get(0).getWidth();
        int height = bitmaps.get(0).getHeight();

        // 来求取多图高度之和
        for (int i = 1; i < bitmaps.size(); i++) {
            if (width < bitmaps.get(i).getWidth()) {
                width = bitmaps.get(i).getWidth();
            }
            height += bitmaps.get(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmaps.get(0), 0, 0, null);
        height = 0;

        for (int i = 1; i < bitmaps.size(); i++) {
            height += bitmaps.get(i).getHeight();
            canvas.drawBitmap(bitmaps.get(i), 0, height, null);
        }
        // The spliced image goes through a temp file only to reach the album; the temp file is
        // deleted right after.
        String screenTemp = newTempPath();
        try {
            BitmapUtils.saveBitmapToFile(bitmap, 100, screenTemp);
            TimeUtils.saveToAlbum(context, screenTemp);
            PathManager.deleteFile(screenTemp);
            showToast(getResources().getString(R.string.vepub_splicing_Save_to_album));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void pausePlayback() {
        editorHost.pause();
    }

    /**
     * Converts a rectangle given as fractions of the preview into pixels by scaling x by width and
     * y by height. For example, (0.1, 0.1, 0.9, 0.9) on 1000x500 gives (100, 50, 900, 450). The
     * casts truncate toward zero.
     */
    private Rect toViewRect(RectF showRectF, int viewWidth, int viewHeight) {
        int left = (int) (showRectF.left * viewWidth);
        int top = (int) (showRectF.top * viewHeight);
        int right = (int) (showRectF.right * viewWidth);
        int bottom = (int) (showRectF.bottom * viewHeight);

        return new Rect(left, top, right, bottom);
    }

    private void updateSceneList() {
        thumbnailGroup.setSceneList(sceneProvider.getSceneList());
    }

    private void refreshThumbnails() {
        thumbnailGroup.invalidate();
    }

    /**
     * The editor receives the raw position, while the scroll target is clamped to [0, duration].
     * For example, 12000 with a duration of 10000 scrolls to the end of the line at 10000.
     */
    private void seekToPosition(int position) {
        editorHost.seekTo(position);
        position = Math.max(0, Math.min(position, duration));
        scrollView.scrollToPosition(scrollView.progressToScroll(position), true);
    }

    /**
     * The scrollable line is the screen width plus one toolbar item width per
     * getItemDuration(scale) of video, rounded up. For example, with a 10000 ms duration, an item
     * duration of 2000 and an item width of 60, lineWidth = 300 and on a 1080 px screen totalWidth
     * = 1380. The container, ruler and thumbnail row all get this same width, so they scroll
     * together.
     */
    private void updateTimelineWidth(int durationValue) {
        DisplayMetrics metrics = CoreUtils.getMetrics();
        int viewWidth = metrics.widthPixels;

        int lineWidth = (int) Math.ceil(((durationValue * 1.0f) / TimeUtils.getItemDuration(UiConfig.scale)) * UiConfig.toolbarItemWidth);
        int totalWidth = viewWidth + lineWidth;
        scrollView.setDuration(durationValue);
        scrollView.setLineWidth(lineWidth);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (timelineContainer.getLayoutParams());
        params.width = totalWidth;
        timelineContainer.setLayoutParams(params);

        LinearLayout.LayoutParams timelineParams = (LinearLayout.LayoutParams) (timeline.getLayoutParams());
        timelineParams.width = totalWidth;
        timeline.setLayoutParams(timelineParams);

        LinearLayout.LayoutParams thumbnailParams = (LinearLayout.LayoutParams) (thumbnailGroup.getLayoutParams());
        thumbnailParams.width = totalWidth;
        thumbnailGroup.setLayoutParams(thumbnailParams);
    }

    /**
     * true while the user drives the scroll, false for programmatic scrolls.
     */
    private void setThumbnailScrolling(boolean scrolling) {
        if (scrolling) {
            thumbnailGroup.onThumbReady();
        } else {
            thumbnailGroup.updateSceneLayout(2);
        }
    }


    private void initView() {
        // duration must be read before updateTimelineWidth below, which sizes the timeline from
        // it.
        duration = editorHost.getDuration();
        timelineContainer = (LinearLayout) findView(R.id.rl_timeline);

        timeline = (TimelineViewNew) findView(R.id.timeline);

        scrollView = (ThumbHorizontalScrollView) findView(R.id.hsv_timeline);

        thumbnailGroup = (ThumbNailLineGroupNew) findView(R.id.thumbnail);


        updateTimelineWidth(duration);

        updateSceneList();

        // Every selection change seeks the editor to the scroll progress and keeps the thumbnail
        // row's progress in step. The byUser flag picks how the thumbnails refresh.
        scrollView.setScrollViewListener(new SelectionListener() {
            @Override
            public void onSelectionChanged(int index, boolean toEnd, boolean byUser) {
                editorHost.seekTo(scrollView.getProgress());
                setThumbnailScrolling(byUser);
                thumbnailGroup.setProgress(scrollView.getProgress());
            }
        });

        GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent ev) {
                onPause();
                return false;
            }
        };
        scrollView.setGestureDetector(onGestureListener);

        EditZoomRelativeLayout editZoomRelativeLayout = (EditZoomRelativeLayout) findView(R.id.ed_thumbnail);
        // Pinch zoom on the thumbnail area changes the global UiConfig scale and rebuilds the
        // timeline at the new width.
        editZoomRelativeLayout.setListener(new EditZoomRelativeLayout.ZoomListener() {
            float mRatio = 1;
            int positon = 0;

            // Captures the scale and playhead at gesture start, so each onZoom ratio is applied to
            // the starting scale rather than compounding.
            @Override
            public void onZoomStart() {
                pausePlayback();
                mRatio = UiConfig.scale;
                positon = sceneProvider.getCurrentPosition();
            }

            @Override
            public void onZoom(double ratio) {
                // The new scale is the start scale times the gesture ratio, clamped to [0.1, 10].
                // For example, 1.5 × 2 = 3, and 8 × 2 = 16 becomes 10. After relayout, the view
                // scrolls back to the position saved at zoom start so the playhead stays put.
                float scale = (float) (mRatio * ratio);
                if (zoomValue != scale) {
                    scale = Math.max(0.1f, Math.min(10f, scale));
                    UiConfig.setScale(scale);
                    thumbnailGroup.disableEditing();
                    updateTimelineWidth(duration);
                    seekToPosition(positon);
                    refreshThumbnails();
                    zoomValue = scale;
                    zooming = true;
                } else {
                    zooming = false;
                    zoomValue = -1;
                }
            }

            @Override
            public void onZoomEnd() {
            }
        });
        // Of the callbacks, only onSeekTo, getSceneList and getScroll are wired to this fragment;
        // the rest return neutral values (0, false, null).
        thumbnailGroup.setListener(new ThumbNailLineGroupNew.Callback2() {
            int srcStart = 0;
            int srcEnd = 0;

            @Override
            public void onScene(int clickIndex) {

            }

            @Override
            public void onLoad(int clickIndex, boolean isVideo) {
            }

            @Override
            public int getIndexStartTime(int index) {
                return 0;
            }

            @Override
            public void onTransition(int position) {

            }

            @Override
            public void onEnding() {
            }

            @Override
            public MediaObject getEnding() {
                return null;
            }

            @Override
            public void onLongSort(int fromPosition, int toPosition) {

            }

            @Override
            public boolean onLongBegin(int position) {
                return false;
            }

            @Override
            public void onLongUp(boolean isVideo, int startTime) {
            }

            @Override
            public boolean isShowMenu() {
                return false;
            }

            @Override
            public void onMute(boolean islongClick) {
            }

            @Override
            public void onSeekTo(int position) {
                seekToPosition(position);
            }

            @Override
            public void onClickCover() {

            }

            @Override
            public List<Scene> getSceneList() {
                return sceneProvider.getSceneList();
            }

            @Override
            public void attachView(MarkerListener markerView) {
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return scrollView;
            }

            @Override
            public ArrayList<Float> getTimeList() {
                return null;
            }
        });

        spliceButton = (TextView) findView(R.id.tv_splicing);
        interceptButton = (TextView) findView(R.id.tv_intercept);
        // Buttons go through method references so the click handling lives in onSpliceClick and
        // onInterceptClick.
        spliceButton.setOnClickListener(v -> onSpliceClick(v));
        interceptButton.setOnClickListener(v -> onInterceptClick(v));

        screenshotRecycler = (RecyclerView) findView(R.id.rvData);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        screenshotRecycler.setLayoutManager(layoutManager);
        // ItemTouchHelper lets the user drag items to reorder them inside the adapter.
        // spliceAndSave later reads the bitmaps from the adapter, not from screenshotBitmaps, so
        // that the spliced order follows the user's arrangement.
        screenshotAdapter = new VideoScreenshotAdapter(com.bumptech.glide.Glide.with(context));
        //触摸排序回调
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new RecycItemTouchHelperCallback(screenshotAdapter, false));
        mItemTouchHelper.attachToRecyclerView(screenshotRecycler);
        screenshotRecycler.setAdapter(screenshotAdapter);
        screenshotAdapter.setOnDeleteListener(new VideoScreenshotAdapter.DeleteListener() {
            @Override
            public void onDelete(int index) {
                // The adapter's index removes the same entry from both parallel lists, then a
                // coalesced refresh updates the adapter and the splice button.
                screenshotPaths.remove(index);
                screenshotBitmaps.remove(index);
                handler.removeMessages(MSG_REFRESH);
                handler.sendEmptyMessage(MSG_REFRESH);

            }
        });
    }


    /**
     * Replaces any existing overlay so only one drag view is attached to the preview. viewWidth
     * and viewHeight must be read before createDragView, which maps the stored fractional
     * rectangle with them.
     */
    private void showDragView(MediaObject mediaObject) {
        if (dragView != null) {
            editorHost.getPreviewContainer().removeView(dragView);
            dragView.release();
            dragView = null;
        }
        viewWidth = editorHost.getPreviewContainer().getWidth();
        viewHeight = editorHost.getPreviewContainer().getHeight();

        createDragView(mediaObject, new int[]{editorHost.getPreviewContainer().getWidth(), editorHost.getPreviewContainer().getHeight()});
        dragView.setControl(true);
        dragView.setDrawLine(false);
        dragView.setTouchListener(new DragMediaView.TouchListener() {
            private long lastTime = 0;
            private int lastX = 0;
            private int lastY;
            private final int slop = CoreUtils.dpToPixel(20);

            @Override
            public void onTouchUp() {

            }

            // On each move or resize, it writes the view's source rectangle back to the media
            // object and refreshes the editor, so the preview follows the drag.
            @Override
            public void onRectChange() {
                if (dragView == null) {
                    return;
                }
                RectF dragRect = dragView.getSrcRectF();
                int midX = editorHost.getPreviewContainer().getWidth() / 2;
                Point centerRect = dragView.getCenter();
                boolean isH = Math.abs(centerRect.x - midX) < slop;
                int midY = editorHost.getPreviewContainer().getHeight() / 2;
                boolean isV = Math.abs(centerRect.y - midY) < slop;
                // It vibrates when the view's center is within 20 dp of the preview's horizontal
                // or vertical midline. This happens at most once per second, and only if the
                // center has moved more than 20 dp from where it last vibrated, so lingering near
                // a guide does not buzz repeatedly.
                if (isH || isV) {
                    long curTime = System.currentTimeMillis();
                    if (curTime - lastTime > 1000
                            && ((Math.abs(lastX - centerRect.x) > slop)
                            || (Math.abs(lastY - centerRect.y) > slop))) {
                        lastTime = curTime;
                        lastX = centerRect.x;
                        lastY = centerRect.y;
                        TimeUtils.vibrate(context);
                    }
                }
                dragView.getRotateAngle();
                mediaObject.setShowRectF(dragRect);
                mediaObject.refresh();
                editorHost.getEditor().refresh();
            }

        });

        editorHost.getPreviewContainer().addView(dragView);
    }

    /**
     * An empty rectangle, or one whose width and height both equal 1, is replaced by the full
     * preview scaled by 0.8 through MiscUtils.zoomRectF. That rectangle is stored on the media
     * object. Otherwise the media's own non-empty show rectangle takes precedence over the
     * helper's result.
     */
    private void createDragView(MediaObject mediaObject, int[] view) {
        RectF rectF = MediaShowRectHelper.getShowRect(mediaObject, viewWidth, viewHeight);
        if (rectF.isEmpty() || rectF.width() == rectF.height() && rectF.width() == 1) {
            rectF = new RectF(0, 0, 1, 1);
            rectF = MiscUtils.zoomRectF(rectF, 0.8f, 0.8f);
            mediaObject.setShowRectF(rectF);
            mediaObject.refresh();
        } else {
            RectF rectTemp = mediaObject.getShowRectF();
            if (rectTemp != null && !rectTemp.isEmpty()) {
                rectF = rectTemp;
            }
        }
        Rect rect = toViewRect(rectF, viewWidth, viewHeight);
        // The media's show angle is negated for the view's initial rotation, with no flip.
        dragView = new DragMediaView(editorHost.getPreviewContainer().getContext(), -mediaObject.getShowAngle(), view, rect, FlipType.FLIP_TYPE_NONE);
    }


    /**
     * With fewer than two screenshots it only shows a hint; otherwise each click flips the
     * selected state, which saveScreenshots reads as the choice to splice.
     */
    private void onSpliceClick(View v) {
        if (screenshotPaths.size() < 2) {
            showToast(getResources().getString(R.string.vepub_two_pictures));
        } else {
            if (spliceButton.isSelected()) {
                spliceButton.setSelected(false);
            } else {
                spliceButton.setSelected(true);
            }
        }
    }

    /**
     * Every captured file is saved to the album individually. When splicing is selected, a
     * stitched image is saved as well, and spliceAndSave shows the toast in that case. Nothing
     * happens with no screenshots.
     */
    public void saveScreenshots() {
        if (screenshotPaths.size() > 0) {
            for (int i = 0; i < screenshotPaths.size(); i++) {
                //保存到相册
                TimeUtils.saveToAlbum(context, screenshotPaths.get(i));
            }
            if (spliceButton.isSelected()) {
                spliceAndSave(screenshotAdapter.getBitmaps());
            } else {
                showToast(getResources().getString(R.string.vepub_splicing_Save_to_album));
            }
        }
    }


    @Override
    public int getSelectedIndex() {
        // Reports the editor's current playback position as the selected index.
        return editorHost.getCurrentPosition();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast to SceneProvider is unchecked, so the host activity must implement it.
        // editorHost is only assigned when the activity implements EditorHost, yet the rest of the
        // fragment calls it directly.
        this.context = getContext();
        sceneProvider = (SceneProvider) getActivity();
        if (getActivity() instanceof EditorHost) {
            editorHost = (EditorHost) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_video_capture, container, false);
        // The bitmap cache and task executor are initialised before initView, because the
        // thumbnail row built there uses them.
        BitmapCache.getInstance().init(PathManager.getTempDir());
        PriorityTaskExecutor.getInstance().init();
        initView();
        // Deferred with post because showDragView sizes the overlay from the preview container's
        // current width and height. It overlays the first media of the first scene.
        thumbnailGroup.post(new Runnable() {
            @Override
            public void run() {
                showDragView(sceneProvider.getSceneList().get(0).getAllMedia().get(0));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void recycle() {
        // Deletes every temp capture file before the lists are cleared below.
        for (int i = 0; i < screenshotPaths.size(); i++) {
            PathManager.deleteFile(screenshotPaths.get(i));
        }
        if (null != thumbnailGroup) {
            thumbnailGroup = null;
        }
        if (dragView != null) {
            editorHost.getPreviewContainer().removeView(dragView);
            dragView.release();
            dragView = null;
        }
        BitmapCache.getInstance().release();
        // Zoom gestures here write the shared UiConfig scale, so it is reset to 1 for other
        // screens.
        UiConfig.setScale(1.0f);
        screenshotPaths.clear();
        screenshotBitmaps.clear();
    }

    /**
     * Each capture and each spliced image gets its own temp PNG path from PathManager under the
     * same name prefix.
     */
    public String newTempPath() {
        return PathManager.tempFilePath("Temp_virtual_screenshot", "png");
    }


}
