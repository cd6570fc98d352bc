package com.pelvovik.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.listener.EffectHandler;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.SnapshotUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.vm.EditActivityViewModel;
import com.tradplus.ads.kn;
import com.tradplus.ads.ln;
import com.tradplus.ads.mn;
import com.tradplus.ads.mq;
import com.tradplus.ads.or;
import com.tradplus.ads.ps;
import com.tradplus.ads.rp;
import com.tradplus.ads.up;
import com.tradplus.ads.vp;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for the editing screen. It owns the scene list, the preview view and the export
 * and draft flow, and it is the listener for clicks, drags, toggles, the timeline and
 * picture-in-picture.
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, SimpleActionListener, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {

    private static final int MSG_REFRESH_PREVIEW = 24;
    private static final int MSG_REFRESH_MEDIA_EFFECT = 33;

    private final int animType;
    private final int minWidth;
    private final int minHeight;
    private final int maxWidth;
    private final int maxHeight;
    private final int maxCount;
    boolean deluxeMode;

    long lastClickTime;


    ThumbNailLineGroup thumbNailGroup;
    int totalDuration;
    kn menuController;
    EditMenuFragment editMenuFragment;
    DataGroupView dataGroupView;
    EffectHandler activityResultHelper;
    LinearLayout bottomLayout2;
    rp paramHandler;

    List<Scene> sceneList;

    Handler handler;
    int lastPosition2;
    int currentIndex;
    VirtualVideo virtualVideo;

    private FrameLayout previewContainer;
    private PreviewFrameLayout previewFrame;
    private ImageView keyframeButton;
    private VirtualVideoView videoView;
    private LinearLayout bottomLayout, clipMenuLayout, rightLayout;

    private ActivityResultLauncher<SafParams> activityLauncher;
    private BaseVirtual.Size previewSize;

    private final ArrayList<AnimInfo> animInfos;
    private int lastSceneIndex;

    private int pendingAction;

    private int editMode;
    private EditActivityViewModel editViewModel;
    private RelativeLayout progressLayout;
    private TextView promptText;


    private int dataGroupHeight;
    private vp sceneEditor;
    private up exportHelper;
    private boolean hasSaved;
    private boolean isExporting;
    private String exportPath;

    private boolean exporting;
    private boolean isPaused;
    private boolean isDrafting;

    private String audioTag;
    private float aspectRatio;
    private float baseScale;

    private static SoundInfo soundInfo;

    private ExportConfiguration exportConfig;


    /**
     * Pauses playback and marks the export as running. A cover bitmap is snapshotted off the UI
     * thread, and the export is started from onEnd only after that snapshot exists.
     */
    private void exportVideo(boolean isWatermark, VideoConfig videoConfig2, boolean isShareAfterExport) {
        exportHelper.p();
        pauseVideo();
        isExporting = true;

        ln helper = new ln(this, new ln.e() {
            // Kept on the callback so onCancel and onSuccess can pass its negation to T, undoing
            // the shift that was made when the cover scene was added.
            float coverLen = 0.0f;
            @Override
            public void a(VirtualVideo virtualVideo) {
                float trueTime = 0.0f;
                // Reset on each call so a run that adds no cover leaves this at zero, and the undo
                // step in onCancel or onSuccess is skipped.
                coverLen = 0.0f;
                CaptionLiteObject captionLiteObject = paramHandler.Q0();
                if (paramHandler.R0().isChange() && captionLiteObject != null) {
                    float aspectRatio = paramHandler.v0();
                    // A ratio of 0 means no fixed ratio was chosen, so the width-to-height ratio
                    // of the playing video is used instead.
                    if (aspectRatio == 0.0f) {
                        aspectRatio = videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight();
                    }
                    MediaObject mediaObject = paramHandler.R0().getMediaCover(aspectRatio);
                    // The cover lasts two frames, for example 2 / 30 fps ≈ 0.067 s. It is added
                    // before the content scenes, so it plays first.
                    float t = 2.0f / videoConfig2.getVideoFrameRate();
                    mediaObject.setTimeRange(0.0f, t);
                    mediaObject.setTimelineRange(0.0f, t);
                    Scene coverScene = VirtualVideo.createScene().addMedia(mediaObject);
                    virtualVideo.addScene(coverScene);
                    coverLen = mediaObject.getDuration();//封面时长
                    paramHandler.T(coverLen);
                }

                // trueTime covers only the content scenes. The cover length is kept separate so
                // later ranges can be offset by it.
                for (Scene scene : sceneList) {
                    virtualVideo.addScene(scene);
                    trueTime += scene.getDuration();
                }
                VirtualVideo virtualVideo1 = virtualVideo;
                com.pelvovik.utils.face.FaceManager.getInstance().attachVideo(virtualVideo1);
                // The total includes the cover. For example, 0.067 s of cover plus 10 s of content
                // gives about 10067 ms.
                paramHandler.O2(TimeUtils.toMilliseconds(coverLen + trueTime));
                DataManager.loadExport(virtualVideo, paramHandler, coverLen);

                AnalyzerManager.getInstance().extraMedia(sceneList, true);
                if (paramHandler.a1() != null && paramHandler.b1() != null) {
                    paramHandler.b1().getCaptionObject().setTimelineRange(trueTime - UiSizeConfig.maxRatio, trueTime + coverLen);
                }

                // The trailer is added only when its file exists. A missing path exports without a
                // trailer.
                if (FileUtils.isExist(exportConfig.trailerPath))
                    virtualVideo.setTrailer(new Trailer(exportConfig.trailerPath, exportConfig.trailerDuration, exportConfig.trailerFadeDuration));
            }

            @Override
            public void onCancel() {
                isExporting = false;
                onToast(getString(R.string.export_canceled));
                // Undo only when a cover was actually added in a().
                if (coverLen > 0.0f) {
                    paramHandler.T(-coverLen);
                    coverLen = 0.0f;
                }
                refreshPosition(true);
            }

            @Override
            public void onSuccess(String outputFile) {
                isExporting = false;
                exportPath = outputFile;
                if (coverLen > 0.0f) {
                    paramHandler.T(-coverLen);
                    coverLen = 0.0f;
                }

                // A successful export is followed by saving the draft.
                saveDraft2();
            }
        });

        boolean isWater = isWatermark;
        // The caller's watermark choice is forced off when P1() returns media whose path does not
        // start with "asset".
        if (paramHandler.P1() != null && !paramHandler.P1().getMediaObject().getMediaPath().startsWith("asset")) {
            isWater = false;
        }

        final boolean finalWater = isWater;
        int copyMode;
        copyMode = or.a(sceneList, paramHandler.w1(), videoView);
        // -1 means no rate was found and the config's frame rate stays unchanged. Otherwise the
        // rate is set on both exportHelper.j() and the config before helper.t runs in onEnd.
        if (copyMode > -1) {
            exportHelper.j().setFps(copyMode);
            videoConfig2.setVideoFrameRate(copyMode);
        }

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap coverBitmap = null;

            private void configure(VirtualVideo virtualVideo) {
                DataManager.loadPreviewCopy(virtualVideo, sceneList, paramHandler, false);
            }

            @Override
            public void onBackground() {
                coverBitmap = SnapshotUtils.createSnapshot(AbstractEditActivity.this, videoView.getVideoWidth(),
                        videoView.getVideoHeight(), virtualVideo -> configure(virtualVideo));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                helper.u(coverBitmap);
                helper.t(finalWater, videoConfig2, isShareAfterExport, exportHelper.j().getVideoType());
            }
        });

    }


    /**
     * Both go to the same handler with no delay, so the refresh message is handled before
     * refreshAfterDelay runs.
     */
    private void refreshPreview() {
        handler.sendEmptyMessage(MSG_REFRESH_PREVIEW);
        handler.post(() -> refreshAfterDelay());
    }

    private void clearEditor() {
        paramHandler.v2();
    }

    private void handleAudioResult(int resultCode, Intent data) {
        // Cancelled results and results without data are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // This local shadows the static soundInfo field, and the field is not changed here.
        SoundInfo soundInfo = activityResultHelper.onAudioResult(this, data, getCurrentPosition(), totalDuration);
        if (soundInfo == null)
            return;
        paramHandler.G(soundInfo, true);
        refreshPosition( false);
    }

    private void applyMenuHeight(ValueAnimator valueAnimator) {
        bottomLayout2.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
        bottomLayout2.requestLayout();
    }

    /**
     * Opens the menu that matches editMode and then clears editMode to 0. If U1() returns null, it
     * returns early and editMode keeps its value. Modes 1 and 5 leave the menu strip visible.
     */
    private void restoreEditMode() {
        SdkEntry.getSdkService().getUIConfig().setMediaLimitMin(0);
        if (editMode != 5 && editMode != 1) {
            findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
            menuController.E2(true);
        }
        editMenuFragment = menuController.U1();
        if (null == editMenuFragment) {
            return;
        }
        lastClickTime = 0L;
        switch (editMode) {
            case 1:
                onTransition(0);
                break;
            case 2:
                showFilterMenu();
                break;
            case 3:
                enterSceneEditMode(true);
                menuController.d3(R.id.btn_speed);
                break;
            case 4:
                openAudioMenu();
                menuController.d3(R.id.btn_audio);
                break;
            case 5:
                saveDraftForCover();
                break;
            case 6:
            case 7:
                showStickerMenu();
                break;
            case 8:
                showFilterMenu();
                break;
            case 9:
                enterEffectMode();
                break;
            case 10:
                previewContainer.setVisibility(View.VISIBLE);
                paramHandler.N2(5);
                editMenuFragment.setTimelineType(4);
                refreshTimeline();
                setMenuTitle(getString(R.string.edit_menu_pip));
                break;
            case 11:
                enterDoodleMode();
                break;
            case 12:
                enterSceneEditMode(true);
                break;
            case 13:
                showMosaicMenu();
                break;
            case 14:
                showWatermarkMenu();
                break;
            case 15:
                enterSceneEditMode(true);
                editMenuFragment.performMenuClick(R.id.btn_beauty);
                break;
            case 16: {
                paramHandler.N2(18);
                menuController.A3();
                setMenuTitle(getString(R.string.edit_menu_theme));
                break;
            }
            case 17:
                enterSceneEditMode(true);
                menuController.d3(R.id.btn_voice_change);
                break;
            case 19:
                enterSceneEditMode(true);
                menuController.d3(R.id.btn_shake);
                break;
            case 18:
                showStickerMenu();
                menuController.c3();
                break;
            case 0:
            default:
                break;
        }
        // Cleared so the pending mode is applied only once.
        editMode = 0;
    }

    /**
     * sceneRect is in fractions of the container, because its center is multiplied by the
     * container size below. An out-of-range currentIndex does nothing. Media without key frames
     * just take the negated rotation and the rect.
     */
    private void applyFrameTransform(float rotation, RectF sceneRect) {
        if (currentIndex < 0 || currentIndex >= sceneList.size()) {
            return;
        }

        int width = previewContainer.getWidth();
        int height = previewContainer.getHeight();
        MediaObject mediaObject = sceneList.get(currentIndex).getAllMedia().get(0);
        MediaObject mediaObject2 = sceneList.get(currentIndex).getAllMedia().get(0);
        MediaAnimParam mediaAnimParam = ((VideoOb) mediaObject2.getTag()).getAnimParam();
        if (mediaAnimParam == null) {
            mediaObject.setShowAngle((int) -rotation);
            mediaObject.setShowRectF(sceneRect);
            return;
        }

        List<MediaAnimParam.IFrame> iFrames = mediaAnimParam.getList();
        int size = iFrames.size();
        // pendingAction is used as the key frame index, so it must lie between 0 and size - 1.
        MediaAnimParam.IFrame frame = iFrames.get(pendingAction);

        AnimationObject animationObject3 = frame.getAnimationObject().copy();
        // Converts fractions to pixels. For example, x 0.25 in an 800 px container gives 200.
        Point animLt = new Point((int) (animationObject3.getLt().x * width), (int) (animationObject3.getLt().y * height));
        Point animRb = new Point((int) (animationObject3.getRb().x * width), (int) (animationObject3.getRb().y * height));
        float dstAngle = frame.getAngle();
        PointF animCenter = new PointF((animLt.x + animRb.x) * 0.5f, (animLt.y + animRb.y) * 0.5f);
        Rect animRect = new Rect(animLt.x, animLt.y, animRb.x, animRb.y);

        // Undo the key frame's rotation around its center before measuring its offset
        Matrix matrix = new Matrix();
        matrix.setRotate(-dstAngle, animCenter.x, animCenter.y);
        float[] inLt = {animLt.x, animLt.y};
        float[] inRb = {animRb.x, animRb.y};
        float[] outLt = new float[2];
        float[] outRb = new float[2];
        matrix.mapPoints(outLt, inLt);
        matrix.mapPoints(outRb, inRb);
        // Rounded toward zero, so the rect can be off by up to one pixel.
        animLt.set((int) outLt[0], (int) outLt[1]);
        animRb.set((int) outRb[0], (int) outRb[1]);
        animRect.set(animLt.x, animLt.y, animRb.x, animRb.y);

        // Turns the new rotation into a change relative to the selected key frame's own angle.
        float mediaAngle = rotation - dstAngle + mediaObject.getShowAngle();
        // For example, a rect width of 0.5 in an 800 px container with baseScale 200 gives a scale
        // of 2.0.
        float scale = sceneRect.width() * width / baseScale;
        // This is the pixel shift from the un-rotated key frame center to the new rect center. The
        // same shift is applied to every frame.
        int offsetX = (int) (sceneRect.centerX() * width - animRect.centerX());
        int offsetY = (int) (sceneRect.centerY() * height - animRect.centerY());

        List<AnimationObject> animationObjects = new ArrayList<>();
        // mn.a works on a copy of each frame's animation object. The frame itself only gets its
        // dst angle set.
        for (int i = 0; i < size; i++) {
            MediaAnimParam.IFrame iFrame = mediaAnimParam.getList().get(i);
            AnimationObject animationObject2 = iFrame.getAnimationObject().copy();
            float angle3 = mn.a(i, animationObject2, offsetX, offsetY, width, height, mediaAngle, iFrame.getAngle(), scale);
            iFrame.setDstAngle(angle3);
            animationObjects.add(animationObject2);
        }

        mediaObject.setAnimationList_2(animationObjects);
    }

    private void applyAspectSize(int[] previewSize2, int[] outputSize) {
        // For example, a 1080×1920 preview gives 0.5625.
        float targetRatio = previewSize2[0] * 1.0f / previewSize2[1];
        activityResultHelper.applyAspectRatio(this, paramHandler, sceneList, targetRatio, outputSize, previewSize, () -> refreshPreview());
    }

    /**
     * When b2() is true, the user chooses between leaving and saving a draft. Otherwise it leaves
     * at once.
     */
    private void confirmExit() {
        if (paramHandler.b2()) {
            new ps().j(this, $(R.id.btnClose), new ps.a() {
                @Override
                public void a() {
                    isDrafting = true;
                    saveAndExit();
                }

                @Override
                public void save() {
                    saveDraft2();
                }
            });
        } else {
            saveAndExit();
        }
    }

    private void updateAspectRatio() {
        float mAspectRatio = paramHandler.v0();

        // 0 means no fixed ratio, so the preview's own width-to-height ratio is used.
        if (mAspectRatio == 0) {
            previewFrame.setAspectRatio((float) previewSize.getWidth() / (float) previewSize.getHeight());
        } else {
            previewFrame.setAspectRatio(mAspectRatio);
        }
    }

    private void refreshDataView() {
        dataGroupView.invalidate();
    }

    /**
     * Shows a loading dialog, names the draft after audioTag when both exist, then saves
     * everything.
     */
    private void saveDraft2() {
        isDrafting = true;
        showLoadingDialog(getString(R.string.isDrafting));
        ShortVideoInfoImp infoImp = DraftManager.getInstance().getShortVideoInfoImp();
        if (infoImp != null && !TextUtils.isEmpty(audioTag)) {
            infoImp.setName(audioTag);
        }

        DraftManager.getInstance().onSaveDraftAll();
    }

    /**
     * Needs at least one scene with media. The display mode and the container size are captured
     * before the ratio changes, because applyPreviewSize compares them with the size after the new
     * layout.
     */
    private void applyAspectChange(float newAspectRatio) {
        boolean showByRect = !sceneList.get(0).getAllMedia().get(0).isShowByRectF();
        float oldRatio = paramHandler.v0();
        paramHandler.F2(newAspectRatio);
        setRefreshMode(2);
        int oldWidth = previewContainer.getWidth();
        int oldHeight = previewContainer.getHeight();
        updateOutputSize();



        if (paramHandler.v0() == 0.0f) {
            MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
            // When following the media ratio and the first media is rotated into landscape, the
            // canvas sides are swapped.
            if (mediaObject.getShowAngle() != 0 && mediaObject.checkIsLandRotate()) { // 旋转了
                setCanvasSize(previewSize.height, previewSize.width);
                aspectRatio = (previewSize.width) / (previewSize.height + 0.0f);
            }
        }
        updateAspectRatio();

        // For example, going from 1.0 to 0.5625 waits 200 ms for the new layout before rescaling,
        // while going from 1.0 to 1.005 only refreshes.
        if (Math.abs(newAspectRatio - oldRatio) > 0.01f) {
            showLoading();
            previewContainer.postDelayed(() -> applyPreviewSize(oldWidth, oldHeight, showByRect), 200);
        } else {
            handler.sendEmptyMessage(MSG_REFRESH_PREVIEW);
        }
    }

    /**
     * The local previewSize array holds the old container size and shadows the field, while
     * this.previewSize is the field. Each scene is adjusted from the old size to the new one
     * before the preview is resized.
     */
    private void applyPreviewSize(int oldWidth, int oldHeight, boolean showByRect) {
        int[] previewSize = {oldWidth, oldHeight};
        int[] displaySize = {previewContainer.getWidth(), previewContainer.getHeight()};
        mq provider = new mq();
        for (int i = 0, size = sceneList.size(); i < size; i++) {
            Scene scene = sceneList.get(i);
            provider.b(this, scene, previewSize, displaySize);
        }

        TimeUtils.resizePreview(previewSize, displaySize, this.previewSize, paramHandler, virtualVideo, videoView,
                () -> applyAspectSize(previewSize, displaySize));
        refreshMediaShowRect(showByRect, displaySize);
    }

    private void updatePreviewRatio() {
        float previewRatio = paramHandler.v0();
        // Without a fixed ratio, the ratio last computed by updateOutputSize is used.
        if (previewRatio != 0f) {
            videoView.setPreviewAspectRatio(previewRatio);
        } else {
            videoView.setPreviewAspectRatio(aspectRatio);
        }
    }

    private void refreshDataViewIfNeeded() {
        // Only acts when W0() is 5. The invalidate is posted to the UI thread so this can be
        // called from any thread.
        if (dataGroupView != null && paramHandler.W0() == 5) {
            runOnUiThread(() -> refreshDataView());
        }


    }


    private void startExport() {
        VideoConfig videoConfig = exportHelper.k();
        // When no ratio is set, the export takes the playing video's ratio, with getMinGIFSide
        // passed as the side.
        if (videoConfig.getAspectRatio() == 0.0f) {
            videoConfig.setAspectRatio(exportHelper.j().getMinGIFSide(), videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight());
        }

        exportVideo(exportConfig.isWatermark(), videoConfig, true);
        progressLayout.setVisibility(View.GONE);
    }

    private void updateOutputSize() {
        // The size is set to the maximum preview side with 0 as the other side, and
        // getMediaObjectOutSize's return becomes aspectRatio.
        previewSize.set(videoView.getPreviewMaxWH(), 0);
        aspectRatio = BaseVirtual.getMediaObjectOutSize(sceneList, paramHandler.v0(), previewSize);

    }


    private void resetMenuState() {
        setDragMode(false);
    }

    /**
     * Edit type 1 rolls back to the snapshot. If that fails, it saves a draft instead of
     * finishing. Other types save the draft info and always finish with RESULT_CANCELED.
     */
    private void saveAndExit() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            boolean ok;

            @Override
            public void onBackground() {
                ShortVideoInfoImp infoImp = DraftManager.getInstance().getShortVideoInfoImp();
                if (editViewModel.getEditType() == 1) {
                    ok = infoImp.reset2Snapshot();
                    if (ok) DraftManager.getInstance().onExit();
                } else {
                    ShortVideoInfoImp infoImp2 = DraftManager.getInstance().getShortVideoInfoImp();
                    editViewModel.saveDraftInfo(infoImp2);
                    DraftManager.getInstance().onExit();
                    ok = true;
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (ok) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else saveDraft2();
            }
        });


    }

    private void applySceneDefaults(Scene scene) {
        for (MediaObject m : scene.getAllMedia()) {
            m.setClearImageDefaultAnimation(true);
            m.setBackgroundVisiable(false);
            m.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        }
    }

    /**
     * A null scene2 does nothing. The settings of the scene at currentIndex are copied onto
     * scene2, which then replaces it. Background priority is blur (a value other than -1 and an
     * existing background), then color (other than -1), then a non-empty path.
     */
    private void replaceSceneSettings(Scene scene1, Scene scene2) {//原来的新的
        if (scene2 != null) {
            paramHandler.z2(getString(R.string.edit_menu_upside_down));
            Scene scene = sceneList.get(currentIndex);
            Object tag = scene.getTag();
            if (tag instanceof ExtSceneParam) {
                ExtSceneParam extSceneParam = (ExtSceneParam) tag;
                ExtSceneParam extSceneParam2 = new ExtSceneParam();
                extSceneParam2.setAngle(extSceneParam.getAngle());
                String bgPath = extSceneParam.getBgPath();
                int color = extSceneParam.getColor();

                float bgBlur = extSceneParam.getBgBlur();
                extSceneParam2.setBgPath(bgPath);
                extSceneParam2.setBgBlur(bgBlur);
                extSceneParam2.setColor(color);
                scene2.setTag(extSceneParam2);

                MediaObject background = scene.getBackground();

                if (bgBlur != -1 && background != null) {//高斯
                    Scene scene3 = scene2;
                    try {
                        MediaObject mediaObject = (MediaObject) scene3.getAllMedia().get(0);
                        MediaObject newObj = new MediaObject(mediaObject.getMediaPath());
                        // The blurred background is built from the new scene's own media path.
                        TimeUtils.applyBlurBackground(mediaObject, newObj, bgBlur, previewContainer.getWidth(), previewContainer.getHeight());
                        scene3.setBackground(newObj);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (color != -1) {
                    scene1.setBackground(color);
                } else if (!TextUtils.isEmpty(bgPath)) {
                    try {
                        Scene scene3 = scene2;
                        MediaObject mediaObject2 = new MediaObject(this, bgPath);
                        mediaObject2.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                        mediaObject2.setAudioMute(true);
                        scene3.setBackground(mediaObject2);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            MediaObject object1 = (MediaObject) scene.getAllMedia().get(0);
            MediaObject o1 = (MediaObject) scene2.getAllMedia().get(0);
            MediaObject object2 = (MediaObject) scene2.getAllMedia().get(0);
            object2.setMaskObject(object1.getMaskObject());

            try {
                // A failed filter copy is only logged, and the rest of the settings are still
                // copied.
                object2.changeFilterList(object1.getFilterList());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }


            // Keeps the same display form, either four corner points or a rect.
            if (!object1.isShowByRectF()) {
                o1.setShowPointFs(object1.getLt(), object1.getRt(), object1.getLb(), object1.getRb());
            } else
                o1.setShowRectF(object1.getShowRectF());

            sceneList.set(currentIndex, scene2);
            refreshPosition( true);
            thumbNailGroup.setSceneList(sceneList);
            setRefreshMode(1);
        }
    }

    /**
     * true shrinks the area to 0 and false grows it to dataGroupHeight. Already being at the
     * target skips the animation. Otherwise it always animates across the full range, whatever the
     * current height.
     */
    final void animateMenuHeight(boolean enable) {
        if (!enable && bottomLayout2.getLayoutParams().height == dataGroupHeight) {
            bottomLayout2.getLayoutParams().height = dataGroupHeight;
            bottomLayout2.requestLayout();
            return;
        }

        if (enable && bottomLayout2.getLayoutParams().height == 0) {
            return;
        }

        ValueAnimator valueAnimator;
        if (enable) {
            valueAnimator = ValueAnimator.ofInt(dataGroupHeight, 0);
        } else {
            valueAnimator = ValueAnimator.ofInt(0, dataGroupHeight);
        }
        valueAnimator.addUpdateListener(animation -> applyMenuHeight(animation));
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }


    /**
     * The single-media path needs a valid index and a sceneEditor. Removing the message before
     * sending it again merges repeated calls into one refresh.
     */
    final void refreshMediaEffects(boolean allMedia) {
        if (allMedia) {
            for (Scene scene : sceneList) {
                vp.w(scene.getAllMedia().get(0));
            }
        } else {
            if (currentIndex >= 0 && currentIndex < sceneList.size() && sceneEditor != null) {
                vp.w(sceneList.get(currentIndex).getAllMedia().get(0));
                handler.removeMessages(MSG_REFRESH_MEDIA_EFFECT);
                handler.sendEmptyMessage(MSG_REFRESH_MEDIA_EFFECT);
            }
        }

    }
}
