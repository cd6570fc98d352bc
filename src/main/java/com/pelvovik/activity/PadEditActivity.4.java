package com.pelvovik.activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.PadCollageFragment;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.ImageActionListener;
import com.pelvovik.listener.BoolProvider;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.aq;
import com.tradplus.ads.kn;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.vp;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Pad editor screen that ties together the preview player, the timeline and the drag overlays.
 * Media placement is stored as fractions of playerContainer.
 */
public class PadEditActivity extends BaseActivity implements
        View.OnClickListener, EditorHost, ImageActionListener, BoolProvider, ImageItemEditListener,
        SimpleActionListener, aq, EditDragCallback,
        TimelineProvider, ToggleListener, PipProvider {

    private ExtSeekBar2 progressSeekBar;
    private VirtualVideoView videoView;
    long durationMs;
    VirtualVideo virtualVideo;
    int currentSceneIndex;
    String pendingPath;
    private ImageView playButton;
    private TextView timeText2;
    private LinearLayout bottomBar;
    ThumbNailLineGroup thumbLineGroup;
    private TemplateInfo templateInfo;
    DataGroupView dataGroupView;
    kn menuProvider;
    EditMenuFragment editMenuFragment;
    rp editController;
    private vp keyframeHelper;
    tp effectHandler;
    private FrameLayout playerContainer;
    private EditDragMediaView dragMediaView;
    private DragBorderLineView dragBorderView;
    private HorizontalEditMenuView editMenuView;
    private EditDragView dragView;
    private HorizontalEditMenuView bottomMenu;
    private FaceView faceView;
    private RelativeLayout albumLayout;
    private ImageView prevPositionButton;
    private PadCollageFragment collageFragment;
    private ImageView nextPositionButton;
    private int menuState;
    private final boolean autoFlag;
    private final ArrayList<AnimInfo> animInfoList;
    private final int cutMenuId;
    private final int cropMenuId;
    private final int copyMenuId;
    private final int filterMenuId;
    private final int exportQuality;
    private final int exportResolution;
    private UIConfiguration uiConfig;
    private ExportConfiguration exportConfig;
    List<Scene> sceneList;
    int audioTrackIndex;
    private String draftSavePath;
    private boolean isLoadingMedia;
    private boolean isDragging;
    private float scaleFactor;
    private int lastPosition;
    int selectedIndex;
    Handler uiHandler;
    private SparseArray<PositionListener> positionListeners;

    private ShortVideoInfoImp restoreShortVideo(MediaObject previewMedia) {
        ShortVideoInfoImp data = null;
        int shortVideoId = -1;
        // While dragging, the template result is returned and no draft is looked up.
        if (isDragging) {
            return applyTemplate(templateInfo);
        }
        // -1 means no draft. A draft id that is not found closes the activity and returns null.
        shortVideoId = getIntent().getIntExtra("intent_extra_short_id", -1);
        if (shortVideoId != -1) {
            data = DraftManager.getInstance().queryOne(shortVideoId);
            if (data == null) {
                finish();
                return null;
            }
            data.restoreData(this);
        }
        if (data != null) {
            ArrayList<Scene> scene = getIntent().getParcelableArrayListExtra("intent_extra_scene");
            // A scene list passed in the intent takes precedence over the draft's own scenes.
            if (scene != null) {
                sceneList = scene;
            } else {
                sceneList.clear();
                sceneList.addAll(data.getSceneList());
            }
            editController.e3(data);
            exportConfig = data.getExportConfiguration();
            uiConfig = data.getUIConfiguration();
            // If either config is missing, both are replaced from the SDK and written back, so the
            // draft always carries a matching pair.
            if (uiConfig == null || exportConfig == null) {
                exportConfig = SdkEntry.getSdkService().getExportConfig();
                uiConfig = SdkEntry.getSdkService().getUIConfig();
                data.setUIConfiguration(uiConfig);
                data.setExportConfiguration(exportConfig);
            }
        } else {
            // Without a draft, a single preview media becomes a one-scene project; otherwise the
            // scenes come from the intent.
            if (previewMedia != null) {
                // 创建场景并添加媒体
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(previewMedia);
                sceneList.add(scene);
            } else {
                sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
            }
            editController.F2(getIntent().getFloatExtra("extra_media_proportion", 0f));
            exportConfig = SdkEntry.getSdkService().getExportConfig();
            uiConfig = SdkEntry.getSdkService().getUIConfig();
        }
        return data;
    }

    private void openEditMenu(int menuId, int subMenuId) {
        editMenuFragment.openMenu(menuId, subMenuId);
    }


    private void trimDataEdge(boolean trimStart) {
        TimeDataInfo<Object> item = dataGroupView.getCurrentData();
        if (item == null)
            return;
        editController.w2(item.getType());
        int[] range;
        if (trimStart) {
            // Trimming the start needs at least 100 ms kept before the end: with the end at 5000,
            // a playhead at 4950 is refused.
            if (getCurrentPosition() >= item.getTimelineEnd() - 100) {
                return;
            }
            // judgmentCorrect may move the requested bounds. Its result holds the timeline start
            // and end in [0] and [1], and the left and right draw bounds in [2] and [3].
            range = dataGroupView.judgmentCorrect(
                    true, dataGroupView.getIndex(), getCurrentPosition(), item.getTimelineEnd());
        } else {
            // Trimming the end needs the playhead at least 100 ms after the start.
            if (getCurrentPosition() < item.getTimelineStart() + 100) {
                return;
            }
            range = dataGroupView.judgmentCorrect(
                    false, dataGroupView.getIndex(), item.getTimelineStart(), getCurrentPosition());
        }
        item.setTimeLine(range[0], range[1]);

        // The row is set by the track level: level 2 spans 2 to 3 times trackIconSmallHeight.
        item.setShowRectF(range[2],
                item.getLevel() * UiSizeConfig.trackIconSmallHeight,
                range[3],
                (item.getLevel() + 1) * UiSizeConfig.trackIconSmallHeight);

        item.apply(false);
        setEditorState(item.getType());
        dataGroupView.invalidate();
        updateSegmentButtons(item, trimStart);
        if (trimStart) {
            // Warns when the corrected start ended up after the playhead.
            if (item.getTimelineStart() > getCurrentPosition()) {
                onToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
            prevPositionButton.setEnabled(false);
        } else {
            // Warns when the corrected end ended up before the playhead.
            if (item.getTimelineEnd() < getCurrentPosition()) {
                onToast(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
            nextPositionButton.setEnabled(false);
        }

    }

    private void setupDragViews() {
        dragMediaView = (EditDragMediaView) $(R.id.drag_media);
        dragBorderView = (DragBorderLineView) $(R.id.dbl_view);
        menuProvider.w3(dragBorderView);//设置虚线框
        dragView = (EditDragView) $(R.id.drag_sticker);
        faceView = (FaceView) $(R.id.face_sticker);
        effectHandler.A0(dragView, dragBorderView, this);
        effectHandler.B0(faceView);
        effectHandler.D0(new tp.g() {
            @Override
            public void f(boolean shown) {
                editMenuView.setEnabled(shown);
            }

            @Override
            public void c(boolean isSubtitle) {
                if (isSubtitle) {
                    menuProvider.Y2(true);
                } else {
                    menuProvider.W2();
                }
            }

            @Override
            public void onDelete() {
                onDeleteClick();
            }

            @Override
            public void a(float x, float y) {
                if (!onTouchIntercept(x, y)) {
                    selectItem(-1);
                }
            }

            @Override
            public void b() {
                dataGroupView.invalidate();
            }
        });
        // Drag handling for the media overlay, with centre snapping and guide lines.
        dragMediaView.setListener(new EditDragMediaView.OnDragListener() {
            // Snapping applies within 6 dp of the centre and within 1000 ms of the last unsnapped
            // move.
            final int snapDistance = CoreUtils.dpToPixel(6);
            final int snapInterval = 1000;
            final RectF showRect = new RectF();
            boolean wasXCentered = false;
            boolean wasYCentered = false;
            long lastXSnapTime = 0;
            long lastYSnapTime = 0;

            @Override
            public float getWidth() {
                return playerContainer.getWidth();
            }

            @Override
            public float getHeight() {
                return playerContainer.getHeight();
            }

            @Override
            public boolean onPointFChange(ArrayList<PointF> points, float angle) {
                if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
                    return false;
                }
                if (null == points || points.size() < 3) {
                    return false;
                }
                PointF lt = points.get(0);
                PointF rt = points.get(1);
                PointF rb = points.get(2);
                PointF lb = points.get(3);
                Scene scene = sceneList.get(currentSceneIndex);
                MediaObject mediaObject = scene.getAllMedia().get(0);
                int width = playerContainer.getWidth();
                int height = playerContainer.getHeight();
                // Points arrive as lt, rt, rb, lb but setShowPointFs takes lt, rt, lb, rb, so the
                // last two swap here. Each coordinate becomes a fraction of the player: x 540 in a
                // 1080-wide player is 0.5.
                mediaObject.setShowPointFs(
                        new PointF(lt.x / width, lt.y / height),
                        new PointF(rt.x / width, rt.y / height),
                        new PointF(lb.x / width, lb.y / height),
                        new PointF(rb.x / width, rb.y / height));
                // The view's angle has the opposite sign to the media's; updateDragView negates it
                // back.
                mediaObject.setShowAngle((int) -angle);
                Object tag = scene.getTag();
                // An existing scene param gets its blurred background recomputed for the new
                // placement; otherwise a fresh param is attached.
                if (tag instanceof ExtSceneParam) {
                    ExtSceneParam sceneParam = (ExtSceneParam) tag;
                    TimeUtils.applyBlurBackground(mediaObject, scene.getBackground(), sceneParam.getBgBlur(), getWidth(), getHeight());
                } else {
                    tag = new ExtSceneParam();
                    scene.setTag(tag);
                }
                ExtSceneParam param = (ExtSceneParam) tag;
                param.setAngle((int) -angle);
                List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
                // With keyframes, the edit is written into the keyframes and the timeline markers
                // are redrawn; without them, refresh applies the static placement.
                if (animGroupList != null && animGroupList.size() > 0) {
                    int[] sceneRange = getSceneRange(currentSceneIndex);
                    keyframeHelper.f(mediaObject, sceneRange, true);
                    keyframeHelper.V(getCurrentPosition(), mediaObject, sceneRange, dragMediaView);
                    thumbLineGroup.freshKeyframe(currentSceneIndex);
                } else {
                    mediaObject.refresh();
                }
                return true;
            }

            @Override
            public boolean onRectChange(RectF rect, float angle) {
                // Converts the pixel rect into fractions of the player, e.g. 270..810 in a
                // 1080-wide player becomes 0.25..0.75.
                showRect.set(rect.left / playerContainer.getWidth(), rect.top / playerContainer.getHeight(),
                        rect.right / playerContainer.getWidth(), rect.bottom / playerContainer.getHeight());
                PointF center = dragMediaView.getCenter();

                boolean isXCenter = Math.abs(center.x - dragMediaView.getWidth() / 2) < snapDistance;
                // true 表示未发生吸附
                boolean tag;
                // Snapping to the horizontal centre only happens while the last unsnapped move is
                // less than snapInterval old. A centred rect of width 0.4 becomes left (1-0.4)/2 =
                // 0.3 and right (1+0.4)/2 = 0.7. If a centred drag lasts longer than the interval,
                // one move goes through unsnapped and refreshes the timestamp.
                if (isXCenter && System.currentTimeMillis() - lastXSnapTime < snapInterval) {
                    showRect.set((1 - showRect.width()) / 2, showRect.top,
                            (showRect.width() + 1) / 2, showRect.bottom);
                    dragMediaView.setMoveShowRect(
                            showRect.left * playerContainer.getWidth(),
                            showRect.top * playerContainer.getHeight(),
                            showRect.right * playerContainer.getWidth(),
                            showRect.bottom * playerContainer.getHeight()
                    );
                    tag = false;
                } else {
                    lastXSnapTime = System.currentTimeMillis();
                    tag = true;
                }
                dragBorderView.drawHorLine(isXCenter);

                boolean isYCenter = Math.abs(center.y - dragMediaView.getHeight() / 2) < snapDistance;
                // Same rule on the vertical axis: a height of 0.5 gives top 0.25 and bottom 0.75.
                // This branch only ever sets tag to false, so a vertical miss keeps whatever the
                // horizontal step decided.
                if (isYCenter && System.currentTimeMillis() - lastYSnapTime < snapInterval) {
                    showRect.set(showRect.left, (1 - showRect.height()) / 2,
                            showRect.right, (showRect.height() + 1) / 2);
                    dragMediaView.setMoveShowRect(
                            showRect.left * playerContainer.getWidth(),
                            showRect.top * playerContainer.getHeight(),
                            showRect.right * playerContainer.getWidth(),
                            showRect.bottom * playerContainer.getHeight()
                    );
                    tag = false;
                } else {
                    lastYSnapTime = System.currentTimeMillis();
                }
                dragBorderView.drawVerLine(isYCenter);
                // Vibrates only when a move enters a centre zone, not on every move while it stays
                // inside.
                if ((isXCenter && !wasXCentered) || (isYCenter && !wasYCentered)) {
                    TimeUtils.vibrate(PadEditActivity.this);
                }

                this.wasXCentered = isXCenter;
                this.wasYCentered = isYCenter;

                if (currentSceneIndex >= 0 && currentSceneIndex < sceneList.size()) {
                    Scene scene = sceneList.get(currentSceneIndex);
                    MediaObject mediaObject = scene.getAllMedia().get(0);

                    List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
                    if (animGroupList != null && animGroupList.size() > 0) {
                        // Media with keyframes get the rect through updateMediaRect instead of a
                        // fixed rect and angle.
                        updateMediaRect(angle, this.showRect);
                    } else {
                        mediaObject.setShowAngle((int) -angle);
                        mediaObject.setShowRectF(showRect);
                    }
                    Object tag1 = scene.getTag();
                    ExtSceneParam param;
                    if (tag1 instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag1;
                        TimeUtils.applyBlurBackground(mediaObject, scene.getBackground(), param.getBgBlur(),
                                getWidth(), getHeight());
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    param.setAngle((int) -angle);
                    param.setMediaShowRectF(showRect);

                    if (animGroupList != null && animGroupList.size() > 0) {
                        int[] sceneRange = getSceneRange(currentSceneIndex);
                        keyframeHelper.f(mediaObject, sceneRange, true);
                        keyframeHelper.V(getCurrentPosition(), mediaObject, sceneRange, dragMediaView);
                        thumbLineGroup.freshKeyframe(currentSceneIndex);
                    } else {
                        mediaObject.refresh();
                    }

                }
                return tag;
            }

            @Override
            public void onDown() {
                editController.z2(getString(R.string.prompt_adjust_show));
                // Cleared so that the first centred move of a new drag vibrates again.
                wasXCentered = false;
                wasYCentered = false;
                onVideoPause();
            }

            @Override
            public void onTouchUp() {
                // Hides the guide lines left over from the last centred move.
                dragBorderView.drawHorLine(false);
                dragBorderView.drawVerLine(false);
                setEditorState(1);
                updateKeyframe(true);
            }

            @Override
            public void onDelete() {
            }

            @Override
            public void onClick(float x, float y) {
            }
        });
    }

    /**
     * Views are bound before the listeners and drag views are set up, and every scene's first
     * media is added before refreshTimeline runs.
     */
    private void initEditor(ShortVideoInfoImp data) {
        initView();
        setupTimelineListeners();
        setupDragViews();
        updatePreviewSize();
        refreshAspectRatio();
        for (Scene scene : sceneList) {
            MediaObject object = scene.getAllMedia().get(0);
            addClipToScene(object, 0, null);
        }
        refreshTimeline();
        // Posted so exitEditMode runs after the drag view has been laid out.
        dragMediaView.post(() -> exitEditMode());
        if (data != null) {
            // An ending clip is appended only for a draft that has one and whose file still
            // exists; it joins the timeline through addEnding, after the loop above.
            if (data.isEnding() && FileUtils.isExist(pendingPath)) {
                try {
                    MediaObject mediaObject = new MediaObject(this, pendingPath);
                    editController.c2(mediaObject);
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(mediaObject);
                    sceneList.add(scene);
                    thumbLineGroup.addEnding(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (data.isTemplate()) {
                MediaCoverInfo coverInfo = data.getCoverInfo();
                // Only a cover video that has not been changed schedules message 31.
                if (coverInfo != null && coverInfo.isCoverVideo() && !coverInfo.isChange()) {
                    uiHandler.sendEmptyMessageDelayed(31, 100);
                }
                isLoadingMedia = false;
            }
        }
        isLoadingMedia = true;
        isLoadingMedia = !uiConfig.hideExportTemplate;
        AnalyzerManager.getInstance().init(this);
        reloadPreview(false, false);
        setMenuEnabled(true);
        ((TextView) $(R.id.tv_save_and_exit)).setText(getString(R.string.vemultitrack_save_and_exit));
    }


    private void enterPipMode() {
        editController.N2(5);
        editMenuFragment.setMenuType(4);
        resetEditorState();
        showEditMenuTitle(getString(R.string.edit_menu_pip));
        playerContainer.setVisibility(View.VISIBLE);
        // The album opens only when the list from O0 is empty.
        if (editController.O0().size() <= 0) {
            editMenuFragment.setAlbumMode(true);
            albumLayout.setVisibility(View.VISIBLE);
            collageFragment.loadAlbum();
        }
    }

    private void addMediaToPreview(MediaObject mediaObject) {
        playButton.getBackground().setAlpha(255);
        timeText2.setTextColor(getResources().getColor(R.color.pad_paly_color));
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(mediaObject);
        // The scene background rect is only updated while the album is showing.
        if (albumLayout.getVisibility() == View.VISIBLE) {
            updateBackgroundRect(scene);
        }
        // Reloads the preview before the new scene is added and the video is rebuilt.
        reloadPreview(false, true);
        virtualVideo.addScene(scene);
        videoView.setPreviewAspectRatio(0);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
        hideEditViews();
        togglePlayback();

    }


    /**
     * 显示当前媒体区域
     */
    private void updateDragView(MediaObject mediaObject) {
        int width = playerContainer.getWidth();
        int height = playerContainer.getHeight();
        // Seconds measured from the start of the current scene, the same base as the frame times
        // compared below.
        float positionSeconds = (MiscUtils.ms2s(getCurrentPosition() -
                getSceneRange(currentSceneIndex)[0]));
        Object o = mediaObject.getTag();
        if (!(o instanceof VideoOb)) {
            return;
        }
        VideoOb ob = (VideoOb) o;
        MediaAnimParam animParam = ob.getAnimParam();
        if (animParam == null) {
            List<AnimationGroup> groupList = mediaObject.getAnimGroupList();
            if (groupList == null || groupList.size() <= 0) {
                // Media are placed either by a rect or by four corner points; each is sent to the
                // drag view in pixels.
                if (mediaObject.isShowByRectF()) {
                    RectF showRectF = mediaObject.getShowRectF();
                    // An empty rect is replaced with the full frame and stored, so later drags
                    // start from it.
                    if (showRectF.isEmpty()) {
                        showRectF = new RectF(0, 0, 1, 1);
                        mediaObject.setShowRectF(showRectF);
                        mediaObject.refresh();
                    }
                    RectF rectF = new RectF(showRectF.left * width,
                            showRectF.top * height,
                            showRectF.right * width,
                            showRectF.bottom * height);
                    dragMediaView.setData(rectF, -mediaObject.getShowAngle());
                } else {
                    ArrayList<PointF> list = new ArrayList<>();
                    list.add(new PointF(mediaObject.getLt().x * width, mediaObject.getLt().y * height));
                    list.add(new PointF(mediaObject.getRt().x * width, mediaObject.getRt().y * height));
                    list.add(new PointF(mediaObject.getRb().x * width, mediaObject.getRb().y * height));
                    list.add(new PointF(mediaObject.getLb().x * width, mediaObject.getLb().y * height));
                    dragMediaView.setData(list, -mediaObject.getShowAngle());
                }
            } else {
                // Media with keyframes but no anim param are placed by seeking to the current
                // position.
                setCurrentPosition(getCurrentPosition());
            }
        } else {
            int size = animParam.getList().size();
            lastPosition = 0;
            // Finds the last frame whose time is at or before the playhead. With frames at 0, 1
            // and 2 s and the playhead at 1.5 s, the loop stops at 2 and the index becomes 1. A
            // playhead before the first frame clamps to 0.
            while (lastPosition < size) {
                MediaAnimParam.IFrame iFrame = animParam.getList().get(lastPosition);
                if (iFrame.getAnimationObject().getAtTime() > positionSeconds) {
                    break;
                }
                lastPosition++;
            }
            lastPosition = Math.max(0, Math.min(size - 1, lastPosition - 1));
            MediaAnimParam.IFrame iFrame = animParam.getList().get(lastPosition);
            float angle = iFrame.getDstAngle();

            // Assumes the group's animation objects line up index for index with the anim param
            // frames.
            AnimationGroup animationGroup = (AnimationGroup) mediaObject.getAnimGroupList().get(0);
            AnimationObject animationObject = (AnimationObject)
                    (animationGroup.getAnimationObjectList().get(lastPosition));
            PointF lt0 = new PointF(animationObject.getLt().x * width,
                    animationObject.getLt().y * height);
            PointF rb0 = new PointF(animationObject.getRb().x * width,
                    animationObject.getRb().y * height);
            PointF c0 = new PointF((lt0.x + rb0.x) * .5f, (lt0.y + rb0.y) * .5f);
            Matrix matrix0 = new Matrix();
            // Rotates both corners about the rect centre by the frame's angle so the drag rect
            // matches what is drawn.
            matrix0.setRotate(-angle, c0.x, c0.y);

            float[] lt0Array = new float[2];
            float[] rb0Array = new float[2];
            matrix0.mapPoints(lt0Array, new float[]{lt0.x, lt0.y});
            matrix0.mapPoints(rb0Array, new float[]{rb0.x, rb0.y});

            RectF lastRect = new RectF(lt0Array[0], lt0Array[1], rb0Array[0], rb0Array[1]);

            // 获取某一动画表示
            AnimationObject objectAtTime = ob.getAnimParam().getList().get(lastPosition).getAnimationObject();
            PointF lt = new PointF(objectAtTime.getLt().x * width, objectAtTime.getLt().y * height);
            PointF rb = new PointF(objectAtTime.getRb().x * width, objectAtTime.getRb().y * height);
            PointF c = new PointF((lt.x + rb.x) * .5f, (lt.y + rb.y) * .5f);
            Matrix matrix = new Matrix();
            matrix.setRotate(-iFrame.getAngle(), c.x, c.y);
            float[] lta = new float[2];
            float[] rba = new float[2];
            matrix.mapPoints(lta, new float[]{lt.x, lt.y});
            matrix.mapPoints(rba, new float[]{rb.x, rb.y});
            Rect src = new Rect((int) lta[0], (int) lta[1], (int) rba[0], (int) rba[1]);
            // Pixel width of the rotated rect of the selected frame.
            scaleFactor = src.width();

            // The angle is passed relative to the media's own show angle.
            dragMediaView.setData(lastRect, angle - mediaObject.getShowAngle());
        }
    }


    private void enterDoodleMode() {
        editController.N2(6);
        editMenuFragment.setMenuType(5);
        resetEditorState();
        showEditMenuTitle(getString(R.string.edit_menu_doodle));
    }


    private enum ExportMode {
        DEFAULT_EXPORT,
        TEMPLATE_EXPORT,
        EXAMPLE_EXPORT,
        EDIT_COVER,
        EXPORT_GIF
    }

}
