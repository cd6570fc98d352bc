package com.pelvovik.activity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.fragment.cover.PadCoverFragment;
import com.pelvovik.fragment.edit.CropFragment;
import com.pelvovik.listener.EffectHandler;
import com.pelvovik.listener.PlayerListener;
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
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.BackgroundView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.SnapshotUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.face.FaceStickerManager;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.utils.AppPrefs;
import com.tradplus.ads.aq;
import com.tradplus.ads.jr;
import com.tradplus.ads.kn;
import com.tradplus.ads.ln;
import com.tradplus.ads.mn;
import com.tradplus.ads.mq;
import com.tradplus.ads.on;
import com.tradplus.ads.rp;
import com.tradplus.ads.up;
import com.tradplus.ads.vp;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.caption.CaptionLiteObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PadEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, ImageActionListener, BoolProvider, ImageItemEditListener, SimpleActionListener, aq, EditDragCallback, TimelineProvider, ToggleListener, PipProvider{

    private PadCoverFragment coverFragment;

    private TextView timeText;
    private LinearLayout bottomBar;

    private RelativeLayout toolbarLayout;

    private BackgroundView backgroundView;

    private FaceView faceView;
    ThumbNailLineGroup thumbLineGroup;
    DataGroupView dataGroupView;
    LinearLayout audioTrackLayout;

    private NoviceTutorialFragment tutorialFragment;

    private boolean isFilterMode;
    private VirtualVideoView videoView;
    private HorizontalEditMenuView bottomMenu2;
    private HorizontalEditMenuView editMenuView2;

    private View contentView;

    private boolean exampleExport;
    int lastPosition;
    private int lastCheckedPosition;

    private boolean isCollageMode;

    private String draftSavePath;
    /**
     * Scenes and the two example flags travel as intent extras. The fade transition is applied
     * straight after the launch.
     */
    public static void start(Activity context, boolean exampleImport, boolean exampleExport, ArrayList<Scene> scenes, int requestCode) {
        Intent intent = new Intent(context, PadEditActivity.class);
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        intent.putExtra("example_import", exampleImport);
        intent.putExtra("example_export", exampleExport);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    public static void startForEdit(Activity context, boolean exampleExport, ArrayList<Scene> scenes, int requestCode) {
        // Opening for editing never imports an example.
        start(context, false, exampleExport, scenes, requestCode);
    }

    private void refreshVideo(int proportion, int dp, boolean refreshCurrent) {
        int[] proxy9 = new int[]{proportion, dp};
        int[] clipSize = new int[]{playerContainer.getWidth(), playerContainer.getHeight()};
        mq defaultLayout = new mq();

        for (int i = 0, size = sceneList.size(); i < size; i++) {
            Scene scene = sceneList.get(i);
            defaultLayout.b(this, scene, proxy9, clipSize);
        }

        // The ratio is read after the loop, because the same array is passed to each layout call.
        // Example: 16 and 9 give 1.78.
        float value = proxy9[0] * 1f / proxy9[1];
        TimeUtils.refreshPreviewLayout(proxy9, clipSize, previewSize, editController, virtualVideo, videoView, () -> startTemplateExport(value, clipSize));
        if (refreshCurrent) {
            Scene scene = getCurrentScene();
            // This expects the current scene to hold at least one media.
            MediaObject mediaObject = scene.getAllMedia().get(0);
            mediaObject.setAnimationList_2(null);
            thumbLineGroup.refresh();
            RectF rectFSrc = mediaObject.getShowRectF();
            if (rectFSrc.isEmpty()) {
                rectFSrc.set(mn.d(mediaObject, playerContainer.getWidth(), playerContainer.getHeight()));
            }
            // The show rect is turned into four corner points in the order left-top, right-top,
            // left-bottom, right-bottom.
            PointF lt = new PointF(rectFSrc.left, rectFSrc.top), rt = new PointF(rectFSrc.right, rectFSrc.top), lb = new PointF(rectFSrc.left, rectFSrc.bottom), rb = new PointF(rectFSrc.right, rectFSrc.bottom);
            mediaObject.setShowPointFs(lt, rt, lb, rb);

            mediaObject.refresh();
            getEditor().refresh();
            // Morphing is offered only when the current scene's first media is placed by corner
            // points, not by rect.
            editMenuFragment.updateMorphState(!sceneList.get(currentSceneIndex).getAllMedia().get(0).isShowByRectF());

        }
    }

    private ExportConfiguration exportConfig;

    private int viewOriginX;

    private int rootX;
    private int pendingHeight;
    private BaseVirtual.Size previewSize;

    private void onEditResult(Intent data) {
        // An edit result reinitialises the analyzer and resumes playback. Any other result ends
        // the draft session and forwards the template result.
        if (TemplateEntry.isEdit(data)) {
            AnalyzerManager.getInstance().init(this);
            setPlaying(true);
            return;
        }
        DraftManager.getInstance().onExit();
        TemplateEntry.onTemplateResult(this);
    }

    private void showCollageEditor(CollageInfo data) {
        if (data == null)
            return;
        new on(this).l(data.getMediaObject(), mediaObject -> replaceCollageMedia(data, mediaObject));
    }

    private void applyCrop(Scene source) {
        editController.A2(getString(R.string.edit_menu_crop), 5);
        MediaObject mediaSrc = source.getAllMedia().get(0);
        MediaObject mediaDst = editController.L0(dataGroupView.getCurrentData().getIndex()).getMediaObject();
        VideoOb videoObSrc = (VideoOb) mediaSrc.getTag();
        if (videoObSrc != null) {
            VideoOb videoObDst = (VideoOb) mediaDst.getTag();
            if (videoObDst != null) {
                videoObDst.setCropMode(videoObSrc.getCropMode());
            } else
                mediaDst.setTag(videoObSrc);
        }
        mediaDst.setAnimationList_2(null);

        // The destination crop is read before the source crop is assigned to it, so the ratio
        // check compares the destination's previous crop with the new one.
        RectF clipRectFDst = mediaDst.getClipRectF();
        mediaDst.setClipRectF(mediaSrc.getClipRectF());
        RectF clipRectFSrc = mediaSrc.getClipRectF();
        RectF rectFDst = mediaDst.getShowRectF();
        if (!clipRectFDst.isEmpty() || !clipRectFSrc.isEmpty()) {
            // An empty clip rect with zero width and height gives a ratio of 0/0 = NaN. Any
            // comparison with NaN is false, so the show area below is then left unchanged.
            float ratioDst = clipRectFDst.width() / clipRectFDst.height();
            float ratioSrc = clipRectFSrc.width() / clipRectFSrc.height();
            // The 0.001 tolerance keeps float rounding from counting as a change. Only a real
            // change of crop ratio resizes the show area, so the cropped frame is not stretched.
            if (Math.abs(ratioSrc - ratioDst) > 0.001F) {// 宽高比发生了改变
                final int width = playerContainer.getWidth();
                final int height = playerContainer.getHeight();

                float length;
                if (rectFDst.isEmpty())
                    length = aspectRatio > 1 ? width : height;
                else
                    length = Math.max(rectFDst.width() * width, rectFDst.height() * height);
                // Example: a 1000x500 container, length 1000 and ratioSrc 2 give w = 1000 and h =
                // 500. Dividing by the container gives w = 1 and h = 1, the full area.
                float w;
                float h;
                if (ratioSrc > 1) { // 横向
                    w = length;
                    h = length / ratioSrc;
                } else { // 纵向
                    w = length * ratioSrc;
                    h = length;
                }
                w /= width;
                h /= height;
                // When the media is placed by corner points, the existing corners are written back
                // unchanged and only the rect path is resized.
                if (!mediaDst.isShowByRectF())
                    mediaDst.setShowPointFs(mediaDst.getLt(), mediaDst.getRt(), mediaDst.getLb(), mediaDst.getRb());
                else {
                    // The rect is rebuilt as centre ± half-extent, so the fractions are halved. In
                    // the example the centre is kept and each side reaches 0.5 from it.
                    w /= 2;
                    h /= 2;
                    PointF center = new PointF(rectFDst.centerX(), rectFDst.centerY());
                    rectFDst = new RectF(center.x - w, center.y - h, center.x + w, center.y + h);
                    mediaDst.setShowRectF(rectFDst);
                }
            }
        }
        if (mediaDst.getShowAngle() != mediaSrc.getShowAngle()) {
            mediaDst.setShowAngle(mediaSrc.getShowAngle());
            keyframeHelper.l(editController.L0(dataGroupView.getCurrentData().getIndex()), true);
            // The drag view takes the angle with the opposite sign to the media's show angle.
            dragMediaView.setAngle(-mediaDst.getShowAngle());
        }
        if (mediaSrc.getFlipType() != mediaDst.getFlipType())
            mediaDst.setFlipType(mediaSrc.getFlipType());
        mediaDst.refresh();
        menuProvider.j3(dataGroupView.getCurrentData().getIndex());
        setEditorState(5);
    }

    private MediaObject resolveMedia(MediaObject mObj) {
        MediaObject original = TimeUtils.getOriginalMedia(mObj);
        return (original != mObj) ? original : mObj;
    }

    private void showReplaceDialog(Scene scene) {
        // Nothing opens when the current scene index is outside the scene list.
        if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) return;
        new on(this).m(scene, newScene -> copySceneSettings(scene, newScene));
    }

    final void seekTo(int n) {
        // The position is clamped to [0, totalDuration] before conversion to SDK time. For
        // example, -50 seeks to 0, and totalDuration + 10 seeks to totalDuration.
        n = Math.max(0, Math.min(n, totalDuration));
        if (videoView != null)
            videoView.seekTo(TimeUtils.toSdkTime(n));
        isFilterMode = false;
    }

    VirtualVideo virtualVideo;
    EffectHandler soundPicker;
    kn menuProvider;
    private ImageView previewIcon;
    EditMenuFragment editMenuFragment;
    rp editController;

    private vp keyframeHelper;
    private up exportHelper;
    private FrameLayout playerContainer;
    private EditDragMediaView dragMediaView;
    private EffectInfo currentEffect;
    private boolean dragMenuShown;

    int currentSceneIndex;
    int totalDuration;
    int audioTrackIndex;
    int selectedIndex;
    List<Scene> sceneList;
    private LinearLayout bottomLayout;

    private CropFragment cropFragment;
    private ViewStub cropStub;

    Handler uiHandler;
    private void onMediaPicked(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null)
            return;
        MediaObject source = data.getParcelableExtra("extra_media_objects");
        if (source == null) return;
        // All three start/end pairs are seeded with the picked media's trim range.
        VideoOb videoOb = new VideoOb(source.getTrimStart(), source.getTrimEnd(), source.getTrimStart(), source.getTrimEnd(), source.getTrimStart(), source.getTrimEnd(), 1, (ExtPicInfo) data.getParcelableExtra("extra_ext_pic_info"), 1);
        Scene scene = VirtualVideo.createScene();
        source.setTag(videoOb);
        scene.addMedia(source);
        editController.z2(getString(R.string.edit_menu_add_media));
        // The picked media replaces the current scene in place. The thumbnail line is replaced at
        // the same index so both stay aligned.
        sceneList.set(currentSceneIndex, scene);

        thumbLineGroup.replace(currentSceneIndex, scene);
        setPlaying(true);
        backToMenu();
        setEditorState(1);
    }

    private void dispatchMenuAction(Scene scene, String newPath, int value) {
        // The action runs when either a scene or a path is given. Value 3 uses only the path, and
        // the other values use the scene.
        if (scene != null || newPath != null) {
            if (value == 1)
                applyCrop(scene);
            else if (value == 2)
                replaceScene(scene);
            else if (value == 3)
                coverFragment.applyPicture(newPath);
            else if (value == 4) menuProvider.H1(scene);
        }
    }

    private final ArrayList<AnimInfo> animInfoList;
    private final boolean autoFlag;

    private void addSoundFromMedia(MediaObject source, int startTime, int dstEndTime) {
        SoundInfo target = new SoundInfo();
        String filePath = source.getMediaPath();
        target.setName(new File(filePath).getName());
        target.setSpeed(source.getSpeed());
        final Object tagObj = source.getTag();
        if (tagObj instanceof VideoOb) {
            CurveInfo curveInfo = ((VideoOb) tagObj).getCurveInfo();
            if (curveInfo != null) {
                curveInfo.setSpeedPoint(source.getSpeedCurvePoints());
                target.setCurveInfo(curveInfo.copy());
            }
        }
        target.setTrimStart(TimeUtils.fromSdkTime(source.getTrimStart()));
        target.setTrimEnd(TimeUtils.fromSdkTime(source.getTrimEnd()));
        target.setStart(startTime);
        target.setEnd(dstEndTime);
        target.setId(TimeUtils.newId());
        target.setPath(filePath);
        target.setMusicFilterType(source.getMusicFilterType());
        target.setAudioFadeIn(source.getAudioFadeIn());
        target.setAudioFadeOut(source.getAudioFadeOut());
        target.setMixFactor(source.getMixFactor());
        editController.G(target, true);
    }

    private final int cutMenuId;
    private final int copyMenuId;

    final void seekAndRefresh(int n) {
        // This seeks the player first, then syncs the timeline's own position to the same time.
        seekTo(n);
        seekToPosition(n);
    }

    private void saveTemplate() {
        exportHelper.p();
        stopPlayback();
        // The word layout's size is recorded as the preview size on the draft info before the
        // template is built.
        int width = videoView.getWordLayout().getWidth();
        int height = videoView.getWordLayout().getHeight();
        ln manager = new ln(this);
        ShortVideoInfoImp info = DraftManager.getInstance().getShortVideoInfoImp();
        info.setPreviewSize(width, height);
        // Both results are posted to the UI thread because they touch views and toasts.
        manager.n(info, exportHelper.j(), new ln.f() {

            private void showTemplateFailure(String error) {
                hideLoading();
                setPlaying(true);
                onToast(error);
            }

            private void showTemplateReady(TemplateInfo info) {
                // The previously saved template is deleted before the new template's path is
                // stored, so only the latest one is kept.
                FileUtils.deleteAll(AppPrefs.getJsonTemplatePath());
                hideLoading();
                onToast(getString(R.string.save_template_complete));
                AppPrefs.setJsonTemplatePath(info.getPath());
                onBackPressed();
            }

            @Override
            public void a(TemplateInfo info) {
                runOnUiThread(() -> showTemplateReady(info));
            }

            @Override
            public void b(String error) {
                runOnUiThread(() -> showTemplateFailure(error));
            }
        });
    }

    private void handleMessage2(Message msg) {

        if (msg.what == 33) {
            setCurrentPosition(getCurrentPosition());
        } else if (msg.what == 32) {
            previewIcon.setVisibility(View.GONE);
        } else if (msg.what == 24) {
            hideLoading();
            setPlaying(true);
        } else if (msg.what == 25) {
            // For a freeze, the message object carries the path of the captured frame image. An
            // empty path does nothing except hide loading.
            String imagePath = (String) msg.obj;
            if (!TextUtils.isEmpty(imagePath)) {
                int n = resolveCurrentSceneIndex();
                // A copy of the current first media is taken before any split, so its placement
                // can be applied to the frozen frame afterwards.
                MediaObject media = sceneList.get(n).getAllMedia().get(0).copy();
                showEditTip(getString(R.string.edit_menu_freeze), 37);
                // When the split at the play position succeeds, the frozen frame is inserted right
                // after the split point at n + 1. The scene list and the thumbnail line are kept
                // at the same indices.
                if (splitAtCurrentPosition(null)) {
                    MediaObject srcMedia = jr.b(imagePath);
                    if (srcMedia != null) {
                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(srcMedia);
                        sceneList.add(n + 1, scene);
                        thumbLineGroup.addScene(n + 1, scene);
                        if (editController.W0() != 6)
                            backToMenu();
                        int[] range = getSceneRange(n + 1);
                        int dstTime = range[0];
                        // The freeze length comes from the new media's duration, converted from
                        // SDK time to the editor's time.
                        int freezeTime = TimeUtils.fromSdkTime(srcMedia.getDuration());

                        editController.H(dstTime, totalDuration, freezeTime);
                        ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                        // The shared current effect has its timeline range set to 0, 0 before it
                        // is attached to the frozen frame.
                        currentEffect.setTimelineRange(0, 0);
                        effectInfos.add(currentEffect);
                        srcMedia.setEffectInfos(effectInfos);

                        if (!media.isShowByRectF())
                            srcMedia.setShowPointFs(media.getLt(), media.getRt(), media.getLb(), media.getRb());
                        else
                            srcMedia.setShowRectF(media.getShowRectF());

                        setPlaying(true);
                        seekAndRefresh(range[0]);
                    } else
                        onToast(getString(R.string.error_freeze_failure));
                    setEditorState(1);
                } else if (n >= 0 && n < sceneList.size()) {
                    MediaObject srcMedia = jr.b(imagePath);
                    if (srcMedia != null) {
                        Scene scene = VirtualVideo.createScene();
                        int[] range = getSceneRange(n);
                        int dstTime = range[0];
                        scene.addMedia(srcMedia);

                        // If the play position is within 100 of the scene's start, the frozen
                        // frame goes before scene n and starts where n started. Otherwise it goes
                        // after n and starts where n ended.
                        if (Math.abs(getCurrentPosition() - range[0]) < 100) {
                            sceneList.add(n, scene);
                            thumbLineGroup.addScene(n, scene);
                            dstTime = range[0];
                        } else {
                            sceneList.add(n + 1, scene);
                            thumbLineGroup.addScene(n + 1, scene);
                            dstTime = range[1];
                        }
                        if (editController.W0() != 6)
                            backToMenu();
                        int freezeTime = TimeUtils.fromSdkTime(srcMedia.getDuration());

                        editController.H(dstTime, totalDuration, freezeTime);
                        ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                        currentEffect.setTimelineRange(0, 0);
                        effectInfos.add(currentEffect);
                        srcMedia.setEffectInfos(effectInfos);
                        if (!media.isShowByRectF())
                            srcMedia.setShowPointFs(media.getLt(), media.getRt(), media.getLb(), media.getRb());
                        else
                            srcMedia.setShowRectF(media.getShowRectF());
                        setPlaying(true);
                        seekAndRefresh(dstTime);
                    } else
                        onToast(getString(R.string.error_freeze_failure));
                    setEditorState(1);
                }
            }
            // Loading is hidden on every path, including an empty image path and a failed freeze.
            hideLoading();
        } else if (msg.what == 26) {
            toolbarLayout.setVisibility(View.GONE);
        } else if (msg.what == 27) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_out);
            timeText.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    timeText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if (msg.what == 28) {
            // The data track is rebuilt only while the audio track layout is showing. The previous
            // selection is restored afterwards, and id 0 is used when nothing was selected.
            if (audioTrackLayout.getVisibility() == View.VISIBLE) {
                TimeDataInfo data = dataGroupView.getCurrentData();
                int oldId = data != null ? data.getId() : 0;
                dataGroupView.start(editController, null);
                dataGroupView.setSelectId(oldId);
            }
        } else if (msg.what == 29) {
            if (thumbLineGroup != null)
                thumbLineGroup.freshCoverBitmap();
        } else if (msg.what == 31) {
            captureCoverIfUnchanged();
        } else if (msg.what == 31) {
            videoView.refresh();
        }
    }



    private void exportVideo(boolean canShowDefinitionDialog, VideoConfig config, boolean isHd) {
        exportHelper.p();
        stopPlayback();
        // This stays true for the whole export. Both cancel and success set it back to false.
        isCollageMode = true;
        ln shortVideoExporter = new ln(this, new ln.e() {
            @Override
            public void a(VirtualVideo editor) {
                loadScenesToVideo(editor, true);
                FaceStickerManager.getInstance().setVideoEditor(editor);
                // 设置封面
                CaptionLiteObject watermark = editController.Q0();
                // An end cover is added only when the cover has changed and the caption object is
                // present.
                if (editController.R0().isChange() && watermark != null) {
                    editor.setEndMedia(editController.R0().getMediaCover(editController.v0()));
                }
                // 设置片尾
                if (FileUtils.isExist(exportConfig.trailerPath)) {
                    editor.setTrailer(new Trailer(exportConfig.trailerPath, exportConfig.trailerDuration, exportConfig.trailerFadeDuration));
                }
            }

            @Override
            public void onCancel() {
                isCollageMode = false;
                onToast(getString(R.string.export_canceled));
                setPlaying(true);
            }

            @Override
            public void onSuccess(String path) {
                isCollageMode = false;
                // The output path is stored before the draft is saved.
                draftSavePath = path;
                saveDraftAll();
            }
        });
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            Bitmap coverBitmap = null;

            private void loadPreview(VirtualVideo editor) {
                DataManager.loadPreviewCopy(editor, sceneList, editController, false);
            }

            @Override
            public void onBackground() {
                // The cover snapshot is built on a background thread from a separate copy of the
                // scenes at the player's video size.
                coverBitmap = SnapshotUtils.createSnapshot(PadEditActivity.this, videoView.getVideoWidth(), videoView.getVideoHeight(), editor -> loadPreview(editor));
            }

            @Override
            public void onEnd() {
                // The cover bitmap is handed over before the export starts, so the exporter has it
                // at hand when the export begins.
                super.onEnd();
                shortVideoExporter.u(coverBitmap);
                shortVideoExporter.t(false, config, isHd, exportHelper.j().getVideoType());
            }
        });

    }

    private float aspectRatio;

    private final int margin;

    private final int cornerRadius;

    private void closeCropThen(int actionType, Scene updatedScene, String replacePath) {
        // Removing the fragment is allowed after the state has been saved. The chosen action runs
        // 150 ms later, after the crop panel is gone.
        getSupportFragmentManager().beginTransaction().remove(cropFragment).commitAllowingStateLoss();
        cropFragment = null;
        cropStub.setVisibility(View.GONE);
        uiHandler.postDelayed(() -> dispatchMenuAction(updatedScene, replacePath, actionType), 150);
    }

    private void updateBackgroundRect(Scene scene) {
        MediaObject mediaObject = scene.getAllMedia().get(0);
        // The video view's screen origin is cached on the first call, with 0 meaning "not yet
        // read". A view that really sits at x = 0 is measured again on every call.
        if (viewOriginX == 0) {
            int[] coords = new int[2];
            videoView.getLocationOnScreen(coords);
            viewOriginX = coords[0];
            pendingHeight = coords[1];

        }

        // The media is fitted to the view's height and centred horizontally. Example: a 1080x600
        // view with 1920x1080 media gives scale 0.556, width 1067 and offsetX 6.7.
        float scale = videoView.getHeight() * 1f / mediaObject.getHeight();
        float resizeWidth = mediaObject.getWidth() * scale;
        float offsetX = (videoView.getWidth() - resizeWidth) / 2;
        backgroundView.setRect((int) (offsetX + viewOriginX), pendingHeight, (int) resizeWidth, videoView.getHeight());
    }

    private void onSoundPicked(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null)
            return;
        SoundInfo newSound = soundPicker.buildSoundInfo(this, data, getCurrentPosition(), totalDuration);
        if (newSound != null) {
            editController.G(newSound, true);
            setPlaying(false);
        }
    }

    private final int defaultZoom;
    private final int minZoom;
    private final int maxZoom;
    private final int zoomStep;

    private final int cropMenuId;
    private void notifyCompletion() {
        // Nothing happens if no listeners have been registered. Only listeners that are
        // PlayerListeners are told about completion.
        if (positionListeners == null)
            return;
        for (int i = 0; i < positionListeners.size(); i++) {
            PositionListener target = positionListeners.valueAt(i);
            if (target instanceof PlayerListener)
                ((PlayerListener) target).onCompletion();
        }
    }

    private SparseArray<PositionListener> positionListeners;

    private void setMenuEnabled(boolean isEnabled) {
        // Every editing menu, including export, is enabled or disabled together.
        HorizontalEditMenuView mainMenu = (HorizontalEditMenuView) $(R.id.rb_edit);
        mainMenu.setEnabled(isEnabled);
        HorizontalEditMenuView audioMenu = (HorizontalEditMenuView) $(R.id.rb_audio);
        audioMenu.setEnabled(isEnabled);
        HorizontalEditMenuView textMenu = (HorizontalEditMenuView) $(R.id.rb_texts);
        textMenu.setEnabled(isEnabled);
        HorizontalEditMenuView stickerMenu = (HorizontalEditMenuView) $(R.id.rb_sticker);
        stickerMenu.setEnabled(isEnabled);
        HorizontalEditMenuView pipMenu = (HorizontalEditMenuView) $(R.id.rb_pip);
        pipMenu.setEnabled(isEnabled);
        HorizontalEditMenuView doodleMenu = (HorizontalEditMenuView) $(R.id.rb_doodle);
        doodleMenu.setEnabled(isEnabled);
        HorizontalEditMenuView particleMenu = (HorizontalEditMenuView) $(R.id.rb_particle);
        particleMenu.setEnabled(isEnabled);
        HorizontalEditMenuView mosaicMenu = (HorizontalEditMenuView) $(R.id.rb_mosaic);
        mosaicMenu.setEnabled(isEnabled);
        HorizontalEditMenuView effectMenu = (HorizontalEditMenuView) $(R.id.rb_effect);
        effectMenu.setEnabled(isEnabled);
        HorizontalEditMenuView filterMenu = (HorizontalEditMenuView) $(R.id.rb_filter);
        filterMenu.setEnabled(isEnabled);
        HorizontalEditMenuView proportionMenu = (HorizontalEditMenuView) $(R.id.rb_proportion);
        proportionMenu.setEnabled(isEnabled);
        HorizontalEditMenuView backgroundMenu = (HorizontalEditMenuView) $(R.id.rb_background);
        backgroundMenu.setEnabled(isEnabled);

        HorizontalEditMenuView adjustMenu = (HorizontalEditMenuView) $(R.id.rb_adjust);
        adjustMenu.setEnabled(isEnabled);
        HorizontalEditMenuView coverMenu = (HorizontalEditMenuView) $(R.id.rb_cover);
        coverMenu.setEnabled(isEnabled);
        HorizontalEditMenuView exportMenu = (HorizontalEditMenuView) $(R.id.btn_export_frame);
        exportMenu.setEnabled(isEnabled);
    }
}
