package com.pelvovik.activity;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.pelvovik.R;
import com.pelvovik.adapter.ImageItemEditListener;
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
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.BackgroundView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.aq;
import com.tradplus.ads.kn;
import com.tradplus.ads.mn;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import java.util.ArrayList;
import java.util.List;

/**
 * Editing screen that serves as host and callback target for its own preview, timeline, menus and
 * collage fragment through the interfaces it implements.
 */
public class PadEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, ImageActionListener,
        BoolProvider, ImageItemEditListener, SimpleActionListener, aq, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {

    tp effectHandler;
    int currentSceneIndex;
    kn menuProvider;
    rp editController;
    int selectedIndex;
    List<Scene> sceneList;
    int totalDuration;
    DataGroupView dataGroupView;
    ThumbNailLineGroup thumbLineGroup;
    ThumbHorizontalScrollView thumbScrollView;
    private ExtSeekBar2 progressSeekBar;
    private BackgroundView backgroundView;
    private int menuState;
    private UIConfiguration uiConfig;
    /**
     * 媒体区域预览view
     */
    private FrameLayout playerContainer;
    private EditDragMediaView dragMediaView;
    private final int frameHeight;
    private final int fadeDurationMs;
    private final int cornerRadius;
    private final int copyMenuId;
    private final int cropMenuId;
    private final int cutMenuId;
    private boolean needAspectRatioApply;
    private ImageView fullPlayButton;
    private RelativeLayout albumLayout;
    private PadCollageFragment collageFragment;

    private float aspectRatio;
    private boolean exampleExport;
    private int lastPosition;
    int audioTrackIndex;
    Handler uiHandler;
    private SparseArray<PositionListener> listenerMap;
    private boolean isBusy;

    /**
     * Places the drag overlay over the media. The media's rect and corner points are fractions
     * (0..1) of the preview, so each is scaled by the container's pixel size; for example, left
     * 0.25 in a 1080-wide container is 270 px.
     */
    private void setDragMediaData(MediaObject object) {

        int width = playerContainer.getWidth();
        int height = playerContainer.getHeight();
        if (object.isShowByRectF()) {
            RectF rectF = mn.d(object, width, height);
            // An empty computed rect falls back to the full frame and is written back to the media
            // so later reads agree.
            if (rectF.isEmpty()) {
                rectF = new RectF(0, 0, 1, 1);
                object.setShowRectF(rectF);
                object.refresh();
            } else {
                RectF showRectF = object.getShowRectF();
                // A non-empty rect already stored on the media takes precedence over the computed
                // one.
                if (showRectF != null && !showRectF.isEmpty()) {
                    rectF = showRectF;
                }
            }
            RectF showRect = new RectF(rectF.left * width, rectF.top * height, rectF.right * width, rectF.bottom * height);
            dragMediaView.setData(showRect, -object.getShowAngle());
        } else {
            // Corners go clockwise from the top-left: lt, rt, rb, lb.
            final ArrayList<PointF> showOrderPoints = new ArrayList<>();
            showOrderPoints.add(new PointF(object.getLt().x * width, object.getLt().y * height));
            showOrderPoints.add(new PointF(object.getRt().x * width, object.getRt().y * height));
            showOrderPoints.add(new PointF(object.getRb().x * width, object.getRb().y * height));
            showOrderPoints.add(new PointF(object.getLb().x * width, object.getLb().y * height));
            dragMediaView.setData(showOrderPoints, -object.getShowAngle());
        }
    }

    private void loadShortVideoInfo(MediaObject object) {
        ShortVideoInfoImp localDraft = getShortVideoInfo(object);
        // Without a draft, the duration limit is the sum of the scene durations.
        int maxVideoDuration = localDraft != null ? TimeUtils.toMs(localDraft.getDuration()) : sumSceneDurations();
        editController.O2(maxVideoDuration);
        // The aspect ratio still has to be applied when there is no draft or when the draft stores
        // a proportion of 0.
        needAspectRatioApply = localDraft == null || localDraft.getProportionAsp() == 0f;

        //处理current的宽高
        switch (uiConfig.videoProportion) {

            // Only a v0() of 0 is replaced: proportion 1 passes 1 and proportion 2 passes 16/9.
            // Any other proportion leaves it untouched.
            case 1:
                if (editController.v0() == 0) {
                    editController.F2(1f);
                }
                break;
            case 2:
                if (editController.v0() == 0) {
                    editController.F2(16f / 9);
                }
                break;
        }
        DraftManager.getInstance().setShortInfo(localDraft);
        // runOnUiThread makes this run on the main thread even when this method is called from
        // another thread.
        runOnUiThread(() -> applyShortVideoInfo(localDraft));
    }

    private void showProportion() {
        isBusy = true;
        menuProvider.h3();
    }

    private void initPlayerControls() {
        fullPlayButton.setOnClickListener(v -> onPlayViewClick(v));
        $(R.id.btn_full).setOnClickListener(v -> onHideMenuClick(v));
        progressSeekBar.setHidePrompt();
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            boolean isPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Multiplying by 1f first keeps the division in float. For example, progress
                    // 250 of max 1000 over a total of 8000 gives 2000, where integer division
                    // would give 0.
                    int dest = (int) (progress * 1f / progressSeekBar.getMax() * totalDuration);
                    seekTo(dest);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remembers whether playback was running before the pause, so releasing the thumb
                // resumes only in that case.
                isPlaying = isPlaying();
                onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying) {
                    onVideoStart();
                }
                if (isPlaying()) {
                    // Removing first leaves only one delayed message 26 pending. It fires 5 s
                    // after the last drag ends while playing.
                    uiHandler.removeMessages(26);
                    uiHandler.sendEmptyMessageDelayed(26, 5000L);
                }
            }
        });

        $(R.id.ll_full_screen).setOnClickListener(v -> toggleControls(v));
    }

    private void resetMediaPosition() {
        int param = editController.W0();
        // Only W0() values 1 and 8 reset the media position here; all other values hand off to the
        // menu and effect handlers.
        if (param != 1 && param != 8) {
            menuProvider.i3();
            effectHandler.q0();
        } else {
            // An out-of-range scene index returns without any change or tip.
            if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
                return;
            }
            showEditTip(getString(R.string.reset), 36);
            // Only the first media of the scene is reset, so the scene must hold at least one.
            MediaObject mediaObject = sceneList.get(currentSceneIndex).getAllMedia().get(0);
            int width = playerContainer.getWidth();
            int height = playerContainer.getHeight();
            if (mediaObject.isShowByRectF()) {
                VideoOb videoOb = (VideoOb) mediaObject.getTag();
                if (videoOb != null) {
                    AnimInfo animInfo = videoOb.getAnimInfo();
                    MediaAnimParam animParam = videoOb.getAnimParam();
                    List<AnimationGroup> groups = mediaObject.getAnimGroupList();
                    if (animInfo != null && animParam != null
                            && groups != null && groups.size() >= 1) {
                        TimeUtils.resetAnimation(this, mediaObject, animParam, editController.v0());
                    }
                }
                RectF rectF = new RectF();
                RectF showRectF = mediaObject.getClipRectF();
                float nRatio;
                // The clip rect's shape wins over the source size, so a cropped media is fitted by
                // its cropped ratio.
                if (showRectF != null && !showRectF.isEmpty()) {
                    nRatio = showRectF.width() / showRectF.height();
                } else {
                    nRatio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
                }
                float mRatio = editController.v0();
                // fit the media into the frame by its aspect ratio
                if (nRatio > mRatio) {
                    // A 16:9 media (1.78) in a 1:1 frame gives nW 0.5625 and a centered band from
                    // 0.21875 to 0.78125 in height. A 9:16 media gives the same band in width.
                    float nW = mRatio / nRatio;
                    rectF.set(0, (1 - nW) / 2, 1, (nW + 1) / 2);
                } else {
                    float nW = nRatio / mRatio;
                    rectF.set((1 - nW) / 2, 0, (nW + 1) / 2, 1);
                }
                mediaObject.setShowAngle(0);

                mediaObject.setShowRectF(rectF);
                mediaObject.refresh();

                {
                    Object tag2 = sceneList.get(currentSceneIndex).getTag();
                    // A tag of another type is replaced by a fresh ExtSceneParam, so the reset
                    // angle and rect are kept on the scene.
                    ExtSceneParam extSceneParam = tag2 instanceof ExtSceneParam ? (ExtSceneParam) tag2 : new ExtSceneParam();
                    if (!(tag2 instanceof ExtSceneParam)) {
                        sceneList.get(currentSceneIndex).setTag(extSceneParam);
                    }
                    extSceneParam.setAngle(0);
                    extSceneParam.setMediaShowRectF(rectF);
                }

                RectF showRect = new RectF(rectF.left * width, rectF.top * height, rectF.right * width, rectF.bottom * height);
                dragMediaView.setData(showRect, 0);
            } else {
                mediaObject.setShowAngle(0);
                // Full-frame corners with no rotation.
                mediaObject.setShowPointFs(new PointF(0, 0), new PointF(1.0f, 0), new PointF(0, 1.0f), new PointF(1.0f, 1.0f));

                final ArrayList<PointF> showOrderPoints = new ArrayList<>();
                showOrderPoints.add(new PointF(mediaObject.getLt().x * width, mediaObject.getLt().y * height));
                showOrderPoints.add(new PointF(mediaObject.getRt().x * width, mediaObject.getRt().y * height));
                showOrderPoints.add(new PointF(mediaObject.getRb().x * width, mediaObject.getRb().y * height));
                showOrderPoints.add(new PointF(mediaObject.getLb().x * width, mediaObject.getLb().y * height));
                dragMediaView.setData(showOrderPoints, 0);
            }

            // Runs after both branches so the keyframe update sees the reset position.
            updateKeyframe(true);
            setEditorState(1);
        }

    }

    private void initCollage() {
        backgroundView = (BackgroundView) $(R.id.bg_view);
        albumLayout = (RelativeLayout) $(R.id.ll_gallery);
        if (collageFragment == null) {
            collageFragment = PadCollageFragment.newInstance();
        }
        collageFragment.setBackListener(() -> closeEditMenu());

        // Removing before adding keeps a repeated call from adding the same fragment twice, which
        // FragmentManager rejects. commitAllowingStateLoss lets both commits go through even after
        // the activity state is saved.
        getSupportFragmentManager().beginTransaction().remove(collageFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.ll_collage, collageFragment).show(collageFragment).commitAllowingStateLoss();
    }

    private void splitCurrent() {
        int para = editController.W0();
        if (para == 5) {
            menuProvider.g3();
        } else if (para == 1) {

            // The thumbnail line's index decides the scene; an index outside the scene list aborts
            // the split.
            selectSceneAt(thumbLineGroup.getIndex());
            if (isSelectionOutOfRange()) {
                return;
            }
            splitAtCurrentPosition(getString(R.string.edit_menu_split));
        } else {

            TimeDataInfo<Object> core = dataGroupView.getCurrentData();
            if (core != null) {
                // A split needs at least 100 on each side of the playhead. For example, data
                // spanning 1000–5000 cannot be split at 1050 or at 4950.
                if (core.getTimelineEnd() - getCurrentPosition() < 100 || getCurrentPosition() - core.getTimelineStart() < 100) {
                    onToast(getString(R.string.error_split_no));
                    return;
                } else {

                    effectHandler.r0();
                    showEditTip(getString(R.string.edit_menu_split), core.getType());
                    boolean needUpdateEffect = core.split();
                    if (core.getType() == 32 ||
                            core.getType() == 33 ||
                            core.getType() == 34 ||
                            core.getType() == 300) {
                        menuProvider.x3();
                    }
                    // When split() returns false, the edit state is reset here.
                    if (!needUpdateEffect) {
                        resetEditState();
                    }

                }

            }
        }

    }

    private void extractAudio(MediaObject selected) {
        String path = selected.getMediaPath();
        if (!selected.isHasAudio()) {
            onToast(getString(R.string.video_no_audio));
            return;
        }
        // The name is the text after the last '/'. A path with no slash is used whole, since
        // lastIndexOf returns -1.
        String name = path.substring(path.lastIndexOf("/") + 1);
        SoundInfo soundInfo = new SoundInfo();
        soundInfo.setName(name);
        soundInfo.setTrimStart(0);
        // The whole source is used: the trim runs from 0 to the media's full duration.
        soundInfo.setTrimEnd(TimeUtils.toMs(selected.getDuration()));

        int progress = thumbScrollView.getProgress();
        soundInfo.setStart(progress);
        int end = progress + soundInfo.getTrimEnd() - soundInfo.getTrimStart();
        // The end is clamped to the timeline. For example, a start of 3000 with 8000 of audio on a
        // 10000 timeline ends at 10000.
        soundInfo.setEnd((end > totalDuration) ? totalDuration : end);
        soundInfo.setId(TimeUtils.generateId());
        soundInfo.setPath(path);
        editController.G(soundInfo, true);
        setPlaying(false);

    }

}
