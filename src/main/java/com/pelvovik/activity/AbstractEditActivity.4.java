package com.pelvovik.activity;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.pelvovik.R;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.whisper.ResultText;
import com.tradplus.ads.kn;
import com.tradplus.ads.mn;
import com.tradplus.ads.or;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.up;
import com.tradplus.ads.uu;
import com.tradplus.ads.vp;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditActivity extends BaseActivity implements
        View.OnClickListener,
        EditorHost,
        SimpleActionListener,
        EditDragCallback,
        TimelineProvider,
        ToggleListener,
        PipProvider {

    private static SoundInfo soundInfo;

    VirtualVideo virtualVideo;

    private EditDragView dragView;
    private FaceView faceView;

    int currentIndex;
    boolean deluxeMode;
    private View iconsCentre;

    private DragBorderLineView dragBorderLineView;
    private EditDragMediaView dragMediaView;
    private EditMenuView editMenuView;

    private float baseScale;
    private int keyFrameIndex;
    int pendingAction;

    private FrameLayout previewContainer;
    private VirtualVideoView videoView;
    private RelativeLayout tutorialLayout;
    private NoviceTutorialFragment tutorialFragment;
    LinearLayout bottomLayout2;
    kn menuController;
    EditMenuFragment editMenuFragment;
    rp paramHandler;
    private vp sceneEditor;
    private tp captionHelper;
    private up exportHelper;

    private void initDragViews() {
        dragMediaView = (EditDragMediaView) $(R.id.drag_media);
        dragBorderLineView = (DragBorderLineView) $(R.id.dbl_view);
        menuController.w3(dragBorderLineView);
        dragView = (EditDragView) $(R.id.drag_sticker);
        faceView = (FaceView) $(R.id.face_sticker);
        captionHelper.A0(dragView, dragBorderLineView, this);
        captionHelper.B0(faceView);
        RulerInfo rulerInfo = DraftManager.getInstance().getShortVideoInfoImp().getRulerInfo();
        // Without ruler info, the drag view keeps its default visible-area setting.
        if (rulerInfo != null) {
            dragView.setVisibleArea(rulerInfo.isVisibleArea());
        }
        captionHelper.D0(new tp.g() {
            @Override
            public void a(float x, float y) {
                // A tap that hits no data clears the selection with -1.
                if (!dispatchTouch(x, y)) {
                    onTimeDataSelected(-1);
                }
            }

            @Override
            public void b() {
                dataGroupView.invalidate();
            }

            @Override
            public void c(boolean subtitle) {
                if (subtitle) {
                    menuController.Y2(true);
                }else {
                    menuController.W2();
                }
            }

            @Override
            public void f(boolean visible) {
                setToolIconsVisible(visible);
                // Outside deluxeMode, the current timeline data is selected again after the tool
                // icons change.
                if (!deluxeMode)
                    onTimeLineSelected(dataGroupView.getCurrentData());
            }

            @Override
            public void onDelete() {
                deleteSelectedItem();
            }
        });

        dragMediaView.setListener(new EditDragMediaView.OnDragListener() {
            final int dragThreshold = CoreUtils.dpToPixel(6f);
            final int holdTime = 1000;
            final RectF mediaRect = new RectF();
            boolean wasCenterX = false;
            boolean wasCenterY = false;
            long lastCenterXTime = 0L;
            long lastCenterYTime = 0L;

            // Applies the current drag rect and angle to the selected scene's media
            private void applyMediaRect(float angle) {
                // Out-of-range currentIndex makes the drag a no-op. Only the first media of the
                // scene is edited.
                if (currentIndex >= 0 && currentIndex < sceneList.size()) {
                    final Scene scene = sceneList.get(currentIndex);
                    final MediaObject mediaObject = scene.getAllMedia().get(0);
                    final List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
                    // Media with animation groups goes through the keyframe transform instead of
                    // getting the rect and angle directly.
                    if (animationGroupList != null && animationGroupList.size() > 0)
                        applyFrameTransform(angle, mediaRect);
                    else {
                        mediaObject.setShowAngle((int) -angle);
                        mediaObject.setShowRectF(mediaRect);
                    }

                    Object tag = scene.getTag();
                    // An ExtSceneParam is created on first edit. Background blur is reapplied only
                    // when a param already existed.
                    ExtSceneParam param;
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                        TimeUtils.applyBackgroundBlur(mediaObject, scene.getBackground(), param.getBgBlur(), getWidth(), getHeight());
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    // The drag view's angle has the opposite sign to the media show angle. Loading
                    // passes -getShowAngle() back the same way.
                    param.setAngle((int) -angle);
                    param.setMediaShowRectF(mediaRect);

                    // With keyframes, the scene's range is rebuilt and the thumbnail keyframe
                    // marks are redrawn; otherwise a plain refresh is enough.
                    if (animationGroupList != null && animationGroupList.size() > 0) {
                        final int[] points = getSceneRange(currentIndex);
                        sceneEditor.f(mediaObject, points, true);
                        sceneEditor.V(getCurrentPosition(), mediaObject, points, dragMediaView);
                        thumbNailGroup.freshKeyframe(currentIndex);
                    } else
                        mediaObject.refresh();
                }
            }

            @Override
            public float getHeight() {
                return previewContainer.getHeight();
            }

            @Override
            public float getWidth() {
                return previewContainer.getWidth();
            }

            @Override
            public void onClick(float x, float y) {
                selectMediaAt(x, y, true);
            }

            @Override
            public void onDown() {
                paramHandler.z2(getString(R.string.prompt_adjust_show));
                // Cleared on each new touch so reaching the center during this drag vibrates, even
                // if the last drag ended there.
                wasCenterX = false;
                wasCenterY = false;
                // Playback is paused so the scene being dragged stays on screen.
                onVideoPause();
            }

            @Override
            public boolean onPointFChange(ArrayList<PointF> pointFS, float angle) {
                if (currentIndex >= 0 && currentIndex < sceneList.size() && pointFS != null && pointFS.size() >= 3) {
                    PointF tl, tr, bl, br;
                    tl = pointFS.get(0);
                    tr = pointFS.get(1);
                    bl = pointFS.get(2);
                    br = pointFS.get(3);

                    final Scene scene = sceneList.get(currentIndex);
                    List<MediaObject> mediaList = scene.getAllMedia();
                    MediaObject mediaObject = mediaList.get(0);
                    final int width = previewContainer.getWidth();
                    final int height = previewContainer.getHeight();
                    // Corners come in preview pixels and are stored as fractions of the container.
                    // For example, x 540 on width 1080 gives 0.5.
                    mediaObject.setShowPointFs(new PointF(tl.x / width, tl.y / height),
                            new PointF(tr.x / width, tr.y / height),
                            new PointF(br.x / width, br.y / height),
                            new PointF(bl.x / width, bl.y / height));
                    mediaObject.setShowAngle((int) -angle);

                    Object tag = scene.getTag();
                    ExtSceneParam param;
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                        TimeUtils.applyBackgroundBlur(mediaObject, scene.getBackground(), param.getBgBlur(), getWidth(), getHeight());
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    param.setAngle((int) -angle);

                    final List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
                    if (animationGroupList != null && animationGroupList.size() > 0) {
                        final int[] points = getSceneRange(currentIndex);
                        sceneEditor.f(mediaObject, points, true);
                        sceneEditor.V(getCurrentPosition(), mediaObject, points, dragMediaView);
                        thumbNailGroup.freshKeyframe(currentIndex);
                    } else
                        mediaObject.refresh();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onRectChange(RectF rectF, float angle) {
                // Pixel rect to fractions of the container. For example, left 270 on a 1080-wide
                // preview gives 0.25.
                mediaRect.set(rectF.left / previewContainer.getWidth(),
                        rectF.top / previewContainer.getHeight(),
                        rectF.right / previewContainer.getWidth(),
                        rectF.bottom / previewContainer.getHeight());
                PointF centerXY = dragMediaView.getCenter();

                // Snap to the horizontal center while it was reached within the hold time
                boolean canTranslate = false;
                boolean translateX;
                boolean useCentreX = Math.abs(centerXY.x - dragMediaView.getWidth() / 2) < dragThreshold;
                // Snapping lasts at most holdTime (1000 ms) after the last unsnapped event on this
                // axis. Any event that does not snap resets lastCenterXTime to now, so a drag that
                // has just reached the center snaps at once. After a full second of snapping, one
                // event passes unsnapped, then snapping starts again.
                if (useCentreX && System.currentTimeMillis() - lastCenterXTime < holdTime) {
                    // The rect is in fractions of the preview container, so centering keeps the
                    // width. For example, width 0.4 gives left 0.3 and right 0.7.
                    mediaRect.set((1 - mediaRect.width()) / 2f, mediaRect.top,
                            (1 + mediaRect.width()) / 2f, mediaRect.bottom);
                    // The snapped rect is pushed back in preview pixels so the drag view shows the
                    // snapped position.
                    dragMediaView.setMoveShowRect(mediaRect.left * previewContainer.getWidth(),
                            mediaRect.top * previewContainer.getHeight(),
                            mediaRect.right * previewContainer.getWidth(),
                            mediaRect.bottom * previewContainer.getHeight());
                    translateX = false;
                } else {
                    lastCenterXTime = System.currentTimeMillis();
                    translateX = true;
                }
                dragBorderLineView.drawHorLine(useCentreX);

                // Same for the vertical center
                boolean useCentreY = Math.abs(centerXY.y - dragMediaView.getHeight() / 2) < dragThreshold;
                if (useCentreY && System.currentTimeMillis() - lastCenterYTime < holdTime) {
                    mediaRect.set(mediaRect.left, (1 - mediaRect.height()) / 2f,
                            mediaRect.right, (1 + mediaRect.height()) / 2f);
                    dragMediaView.setMoveShowRect(mediaRect.left * previewContainer.getWidth(),
                            mediaRect.top * previewContainer.getHeight(),
                            mediaRect.right * previewContainer.getWidth(),
                            mediaRect.bottom * previewContainer.getHeight());
                } else {
                    lastCenterYTime = System.currentTimeMillis();
                    // canTranslate stays false if either axis snapped, so true is returned only
                    // when neither axis was moved here.
                    canTranslate = translateX;
                }
                dragBorderLineView.drawVerLine(useCentreY);
                // Vibrates only when an axis goes from off-center to centered, not on every event
                // spent at the center.
                if ((useCentreX && !wasCenterX) || (useCentreY && !wasCenterY)) {
                    TimeUtils.vibrate(AbstractEditActivity.this);
                }
                wasCenterX = useCentreX;
                wasCenterY = useCentreY;
                // Applied after both snaps so the media gets the final snapped rect.
                applyMediaRect(angle);
                return canTranslate;
            }

            @Override
            public void onTouchUp() {
                // Guide lines are cleared when the finger lifts, whether or not the media was
                // snapped.
                dragBorderLineView.drawHorLine(false);
                dragBorderLineView.drawVerLine(false);
                updateDragMedia(1);
                refreshCurrentScene(true);
            }

            @Override
            public void onDelete() {
            }
        });
    }

    private final boolean exportMode;
    private String exportPath;
    private final ArrayList<AnimInfo> animInfos;
    private boolean dataGroupEnabled;
    private final int animType;
    private boolean isAutoPlayPending;
    private boolean autoAdjust;
    private boolean isAfreshApplyPending;
    private final int minHeight;
    private final int maxWidth;
    private final int defaultSpacing;

    List<Scene> sceneList;
    ThumbNailLineGroup thumbNailGroup;
    AudioView audioView;
    DataTimeLineView dataTimeLineView;
    DataGroupView dataGroupView;
    private ArrayList<ResultText> resultTexts;

    Handler handler;
    private Runnable resultRunnable;

    private void postRefreshEditData() {
        if (dataGroupView != null && paramHandler.W0() == 5) {
            // runOnUiThread runs at once on the UI thread and posts from any other thread.
            runOnUiThread(() -> refreshEditData());
        }
    }

    private void refreshAndStart(boolean resetOffsets) {
        dataTimeLineView.invalidate();
        thumbNailGroup.invalidate();
        audioView.invalidate();
        // The data group is restarted only on request or while the second bottom layout is
        // visible.
        boolean canPerformDrag = resetOffsets || bottomLayout2.getVisibility() == View.VISIBLE;
        if (canPerformDrag) {
            dataGroupView.start(paramHandler, null);
        }
    }

    private void scheduleResultHide() {
        // Removing first makes repeated calls collapse into one run 300 ms after the last call.
        // With no results, a pending run is still cancelled.
        handler.removeCallbacks(resultRunnable);
        if (resultTexts != null && resultTexts.size() > 0)
            handler.postDelayed(resultRunnable, 300);
    }

    /**
     * 根据当前播放位置加载拖动数据（含关键帧动画）
     */
    private void loadAnimDragData(MediaObject mediaObject) {
        final int previewWidth = previewContainer.getWidth();
        final int previewHeight = previewContainer.getHeight();
        // Playback position relative to the scene start, in seconds. For example, position 5000 ms
        // with scene start 3000 ms gives 2.0.
        float progress = MiscUtils.ms2s(getCurrentPosition() - getSceneRange(currentIndex)[0]);
        Object tag = mediaObject.getTag();
        // Media without a VideoOb tag leaves the drag view untouched.
        if (!(tag instanceof VideoOb)) {
            return;
        }
        MediaAnimParam animParam = ((VideoOb) tag).getAnimParam();
        if (animParam == null) {
            List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
            if (animationGroupList != null && animationGroupList.size() > 0) {
                refreshDragAt(getCurrentPosition());
            } else {
                // An empty show rect is replaced by the full frame (0,0,1,1) and written back
                // before the drag view loads it.
                if (mediaObject.isShowByRectF()) {
                    RectF showRectF = mediaObject.getShowRectF();
                    if (showRectF.isEmpty()) {
                        showRectF = new RectF(0, 0, 1, 1);
                        mediaObject.setShowRectF(showRectF);
                        mediaObject.refresh();
                    }
                    RectF dragRectF = new RectF(showRectF.left * previewWidth, showRectF.top * previewHeight, showRectF.right * previewWidth, showRectF.bottom * previewHeight);
                    dragMediaView.setData(dragRectF, -mediaObject.getShowAngle());
                } else {
                    ArrayList<PointF> pointFS = new ArrayList<>();
                    pointFS.add(new PointF(mediaObject.getLt().x * previewWidth, mediaObject.getLt().y * previewHeight));
                    pointFS.add(new PointF(mediaObject.getRt().x * previewWidth, mediaObject.getRt().y * previewHeight));
                    pointFS.add(new PointF(mediaObject.getRb().x * previewWidth, mediaObject.getRb().y * previewHeight));
                    pointFS.add(new PointF(mediaObject.getLb().x * previewWidth, mediaObject.getLb().y * previewHeight));
                    dragMediaView.setData(pointFS, -mediaObject.getShowAngle());
                }
                dragMediaView.setImportMorph(((VideoOb) mediaObject.getTag()).isImportMorph());
            }
            return;
        }
        // Find the last key frame at or before the current time
        int size = animParam.getList().size();
        keyFrameIndex = 0;
        // The loop stops at the first frame whose time is after progress, and the step back picks
        // the one before it. For example, times 0, 1, 2 with progress 1.5 give index 1. Progress
        // before the first frame clamps to 0.
        while (keyFrameIndex < size
                && !(((MediaAnimParam.IFrame) animParam.getList().get(keyFrameIndex)).getAnimationObject().getAtTime() > progress)) {
            keyFrameIndex++;
        }
        keyFrameIndex = Math.max(0, Math.min(size - 1, keyFrameIndex - 1));
        MediaAnimParam.IFrame frame = (MediaAnimParam.IFrame) animParam.getList().get(keyFrameIndex);
        float dstAngle = frame.getDstAngle();
        // The animation group's object list is read at the same index as the keyframe list, so
        // both lists are expected to line up.
        AnimationObject groupObject = (AnimationObject) ((AnimationGroup) mediaObject.getAnimGroupList().get(0))
                .getAnimationObjectList().get(keyFrameIndex);
        float width = previewWidth;
        float height = previewHeight;
        PointF lt = new PointF(groupObject.getLt().x * width, groupObject.getLt().y * height);
        PointF rb = new PointF(groupObject.getRb().x * width, groupObject.getRb().y * height);
        PointF center = new PointF((lt.x + rb.x) * 0.5F, (lt.y + rb.y) * 0.5F);
        Matrix matrix = new Matrix();
        // The box is rotated about its own center by -dstAngle, and the rotated corners become the
        // drag rect.
        matrix.setRotate(-dstAngle, center.x, center.y);
        float[] dstLt = new float[2];
        float[] dstRb = new float[2];
        float[] srcLt = {lt.x, lt.y};
        float[] srcRb = {rb.x, rb.y};
        matrix.mapPoints(dstLt, srcLt);
        matrix.mapPoints(dstRb, srcRb);
        RectF dragRectF = new RectF(dstLt[0], dstLt[1], dstRb[0], dstRb[1]);
        AnimationObject animationObject = frame.getAnimationObject();
        PointF frameLt = new PointF(animationObject.getLt().x * width, animationObject.getLt().y * height);
        PointF frameRb = new PointF(animationObject.getRb().x * width, animationObject.getRb().y * height);
        PointF frameCenter = new PointF((frameLt.x + frameRb.x) * 0.5F, (frameLt.y + frameRb.y) * 0.5F);
        Matrix frameMatrix = new Matrix();
        frameMatrix.setRotate(-frame.getAngle(), frameCenter.x, frameCenter.y);
        float[] frameDstLt = new float[2];
        float[] frameDstRb = new float[2];
        float[] frameSrcLt = {frameLt.x, frameLt.y};
        float[] frameSrcRb = {frameRb.x, frameRb.y};
        frameMatrix.mapPoints(frameDstLt, frameSrcLt);
        frameMatrix.mapPoints(frameDstRb, frameSrcRb);
        // baseScale is the pixel width of the keyframe's own box after rotating by -getAngle(),
        // truncated to int.
        baseScale = new Rect((int) frameDstLt[0], (int) frameDstLt[1], (int) frameDstRb[0], (int) frameDstRb[1]).width();
        // The drag angle is the keyframe's target angle relative to the media show angle.
        dragMediaView.setData(dragRectF, dstAngle - mediaObject.getShowAngle());
        dragMediaView.setImportMorph(((VideoOb) mediaObject.getTag()).isImportMorph());
    }

    private void hideTutorial() {
        tutorialLayout.setVisibility(View.GONE);
        // commitAllowingStateLoss lets this run after the activity state is saved without throwing
        // IllegalStateException.
        getSupportFragmentManager().beginTransaction().remove(tutorialFragment).commitAllowingStateLoss();
    }

    private void refreshMediaShowRect(boolean reset, int[] endPoints) {
        // Does nothing unless reset is true.
        if (reset) {
            final Scene scene = getCurrentScene();
            final MediaObject mediaObject = scene.getAllMedia().get(0);
            // Dropping the animation list removes all keyframes, so the thumbnails are refreshed
            // to clear their marks.
            mediaObject.setAnimationList(null);
            thumbNailGroup.refresh();
            RectF showRectF = mediaObject.getShowRectF();
            if (showRectF.isEmpty())
                showRectF.set(mn.d(mediaObject, endPoints[0], endPoints[1]));
            mediaObject.setShowPointFs(new PointF(showRectF.left, showRectF.top),
                    new PointF(showRectF.right, showRectF.top),
                    new PointF(showRectF.left, showRectF.bottom),
                    new PointF(showRectF.right, showRectF.bottom));
            mediaObject.refresh();
            getEditor().refresh();

            VideoOb ob = (VideoOb) mediaObject.getTag();
            // Media without a tag shows the morph state as off.
            if (ob == null)
                editMenuFragment.updateMorphState(false);
            else
                editMenuFragment.updateMorphState(ob.isImportMorph());
        }
    }

    /**
     * 使用数据填充到相应的对象中
     **/
    private void fillVideoScenes(VirtualVideo virtualVideo, boolean build) {
        float duration = 0;
        // Scenes are added before loadPreview binds the other data. The summed duration places the
        // caption below.
        for (Scene scene : sceneList) {
            virtualVideo.addScene(scene);
            duration += scene.getDuration();
        }
        // 绑定数据到预览对象里面
        DataManager.loadPreview(virtualVideo, paramHandler, 0, build);
        // 初始化面部识别
        uu.c().b(this, FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE);
        // 分析媒体资源
        AnalyzerManager.getInstance().extraMedia(sceneList, build);

        // 推荐平均帧率
        int fps = or.a(sceneList, paramHandler.w1(), videoView);
        // The recommended rate is applied only when building and only when it is above -1.
        if (fps > -1 && build) {
            exportHelper.j().setFps(fps);
        }

        if (paramHandler.a1() != null && paramHandler.b1() != null) {
            // The caption occupies the last MIN_DURATION of the timeline, [duration -
            // MIN_DURATION, duration].
            paramHandler.b1().getCaptionObject().setTimelineRange(duration - UiSizeConfig.MIN_DURATION, duration);
        }
    }

    private void loadDragData(MediaObject mediaObject) {
        final int previewWidth = previewContainer.getWidth();
        final int previewHeight = previewContainer.getHeight();

        if (mediaObject.isShowByRectF()) {
            RectF rectF = mn.d(mediaObject, previewWidth, previewHeight);
            // An empty computed rect becomes the full frame and is saved on the media. Otherwise a
            // non-empty stored show rect takes priority over the computed one.
            if (rectF.isEmpty()) {
                rectF = new RectF(0, 0, 1, 1);
                mediaObject.setShowRectF(rectF);
                mediaObject.refresh();
            } else {
                final RectF showRectF = mediaObject.getShowRectF();
                if (showRectF != null && !showRectF.isEmpty())
                    rectF = showRectF;
            }

            RectF dragRectF = new RectF(rectF.left * previewWidth, rectF.top * previewHeight, rectF.right * previewWidth, rectF.bottom * previewHeight);
            dragMediaView.setData(dragRectF, -mediaObject.getShowAngle());
        } else {
            ArrayList<PointF> pointFS = new ArrayList<>();
            pointFS.add(new PointF(mediaObject.getLt().x * previewWidth, mediaObject.getLt().y * previewHeight));
            pointFS.add(new PointF(mediaObject.getRt().x * previewWidth, mediaObject.getRt().y * previewHeight));
            pointFS.add(new PointF(mediaObject.getRb().x * previewWidth, mediaObject.getRb().y * previewHeight));
            pointFS.add(new PointF(mediaObject.getLb().x * previewWidth, mediaObject.getLb().y * previewHeight));
            dragMediaView.setData(pointFS, -mediaObject.getShowAngle());
        }
        // The morph flag is set only when a tag exists, and that tag is cast to VideoOb.
        if (mediaObject.getTag() != null)
            dragMediaView.setImportMorph(((VideoOb) mediaObject.getTag()).isImportMorph());
    }

    /**
     * 重建Video对象
     */
    final void rebuildVideo(boolean refresh, float backScale) {
        // While dataGroupEnabled is false every rebuild is ignored. The build path clears it
        // itself, so later calls do nothing until it is set true again.
        if (!dataGroupEnabled)
            return;
        isAutoPlayPending = false;
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        if (refresh) {
            onVideoPause();
            // The refresh path reloads preview data and music into the existing video without
            // rebuilding its scenes.
            DataManager.loadPreview(virtualVideo, paramHandler, 2, false);
            virtualVideo.updateMusic(videoView);
            onVideoReady();
        } else {
            // With no video view there is nothing to build, so only the ready callback runs.
            if (videoView == null) {
                onVideoReady();
                return;
            }
            videoView.setBackgroundColor(Color.BLACK);
            updatePreviewRatio();
            // Both the view and the video are reset before the scenes are added again, so scenes
            // are not added twice.
            videoView.reset();
            virtualVideo.reset();
            fillVideoScenes(virtualVideo, false);
            dataGroupEnabled = false;
            try {
                // A failed build is only logged, and dataGroupEnabled stays false.
                virtualVideo.build(videoView, backScale);
            } catch (InvalidStateException e) {
                e.printStackTrace();
            }
        }
    }
}
