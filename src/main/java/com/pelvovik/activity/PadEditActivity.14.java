package com.pelvovik.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.TrackView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.cache.BitmapCache;
import com.pelvovik.utils.face.FaceView;
import com.tradplus.ads.aq;
import com.tradplus.ads.kn;
import com.tradplus.ads.rp;
import com.alvaza.BaseVirtualView;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义编辑
 */
public class PadEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, ImageActionListener, BoolProvider, ImageItemEditListener,
        SimpleActionListener, aq, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {

    long beginDuration;
    List<Scene> sceneList;
    VirtualVideo virtualVideo;
    /**
     * Also used by applyTransitions as the start of the transition preview window.
     */
    int audioTrackIndex;
    private boolean isPlaybackReady;
    private boolean isLoaded;
    private boolean isGifMode;
    private TextView sceneText;
    /**
     * Also used by applyTransitions as the end of the transition preview window.
     */
    private int lastCheckedPosition;
    private VirtualVideoView videoView;
    private int lastPosition;
    private ImageView playButton;
    private ImageView fullPlayButton;
    private TimelineView timelineView;
    ThumbNailLineGroup thumbLineGroup;
    DataGroupView dataGroupView;
    kn menuProvider;
    rp editController;

    private boolean fullScreen;
    private boolean isPlaying;
    private HorizontalEditMenuView bottomMenu;
    private View rootView;
    private RelativeLayout toolbarLayout;
    int selectedIndex;
    private boolean reloadPending;
    private float aspectRatio;//宽高比例
    private UIConfiguration uiConfig;
    private final int frameHeight;
    private final int editRequestCode;
    private final int mediaRequestCode;
    private final int musicRequestCode;
    private final int coverRequestCode;
    Handler uiHandler;
    private SparseArray<PositionListener> positionListeners;

    public void onLevelMenu(View view) {
        onVideoPause();
        menuProvider.d3(view.getId());
    }

    @Override
    protected void onPause() {
        super.onPause();

        onVideoPause();

        // Drops pending messages with this code so none fire while paused; onVideoPause also
        // clears them in full screen.
        uiHandler.removeMessages(26);
        BitmapCache.getInstance().flushDiskCache();
    }

    private boolean isCollageMode;

    @SuppressLint("InlinedApi")
    @Override
    protected void onResume() {
        super.onResume();

        // Re-applies the immersive flags in full screen, because the system may bring the bars
        // back while the activity is in the background.
        if (fullScreen) {
            toolbarLayout.setVisibility(View.VISIBLE);
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

        }
        // Resumes playback once after returning from the collage screen; the flag is cleared so
        // later resumes do not auto-play.
        if (isCollageMode) {
            isCollageMode = false;
            setPlaying(true);
        }
        BaseVirtualView view = videoView;
        if (view != null)
            view.refresh();
    }

    @Override
    public void onSeekTo(int position, boolean playing) {
        if (playing)
            seekAndRefresh(position);
        else
            seekTo(position);

        startLoadPicture(true);
    }

    @Override
    public void onVideoPause() {
        if (videoView == null) return;
        // Captured before pause(), since afterwards the player would no longer report playing.
        isPlaying = isPlaying();
        menuProvider.q3();
        videoView.pause();
        playButton.setBackgroundResource(R.drawable.pad_btn_edit_play);
        if (fullScreen) {
            uiHandler.removeMessages(26);
            fullPlayButton.setImageResource(R.drawable.pad_btn_edit_play);
        }
        notifyPlaying();
    }

    @Override
    public boolean isInteractive() {
        // Interaction is allowed only while playback is not ready.
        return !isPlaybackReady;
    }

    public void reloadPreview(boolean export, boolean keepPicture) {
        // Cleared first, so a reload request made while this runs is not lost.
        reloadPending = false;
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        if (export) {
            // Playback is paused before the export preview is loaded.
            onVideoPause();
            DataManager.loadPreview(virtualVideo, editController, 2, false);
            virtualVideo.updateMusic(videoView);

            hideLoading();
        } else {
            if (videoView == null) {
                hideLoading();
                return;
            }
            // Both player and project are reset before rebuilding, so no stale scenes remain.
            videoView.reset();
            virtualVideo.reset();
            videoView.setBackgroundColor(getResources().getColor(R.color.pad_bg_color));
            updatePreviewAspectRatio();

            // With keepPicture set, only the reset and the aspect ratio are applied and nothing is
            // rebuilt.
            if (!keepPicture) {
                loadScenesToVideo(virtualVideo, false);
                try {
                    virtualVideo.build(videoView);
                } catch (InvalidStateException e) {
                    // A failed build is only logged and leaves the preview empty.
                    e.printStackTrace();//preview failed
                }
            }
        }
    }

    @Override
    public void registerPositionListener(PositionListener listener) {
        // Keyed by hashCode, so listeners with equal hashes replace each other; ignored when the
        // map is null.
        if (positionListeners != null)
            positionListeners.append(listener.hashCode(), listener);
    }

    @Override
    public void selectItem(int index) {
        dataGroupView.setSelectId(index);
        if (editController.W0() == 5) {
            TimeDataInfo<Object> info = dataGroupView.getCurrentData();
            if (info != null) {
                menuProvider.j3(info.getIndex());
            }
        }
    }

    @Override
    public void onPathChosen(String path) {
    }

    @Override
    public void refreshEditor() {
        if (menuProvider == null) return;
        menuProvider.E3();
    }

    @Override
    public TrackView getTrackView() {
        return menuProvider != null ? menuProvider.V1() : null;
    }

    @Override
    public void updateItemName(int id, String str) {
        TimeDataInfo dataInfo = dataGroupView.getCurrentData(id);
        // When W0() returns 3 only stickers are renamed; otherwise an update is skipped when there
        // is no data and id is 0.
        if (editController.W0() == 3) {
            if (dataInfo instanceof TimeDataSticker) {
                editController.y0(str, dataInfo);
            }
        } else if ((dataInfo != null || id != 0)) {
            dataGroupView.updateName(dataInfo, id, str);
        }
    }

    @Override
    public boolean isEditEnabled() {
        return false;
    }

    @Override
    public boolean isDragEnabled() {
        return false;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean hasPendingChange() {
        return false;
    }

    @Override
    public void onEdit(int id) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onToggleChanged(boolean enabled) {
    }

    @Override
    public void onSwitchChanged(boolean enabled) {
    }

    @Override
    public void onMenuReset() {
    }

    @Override
    public void syncMuteState() {
        thumbLineGroup.setMute(editController.f2());
    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {
        if (positionListeners != null)
            positionListeners.remove(listener.hashCode());
    }


    @Override
    public void applyTransitions(ArrayList<Transition> transitions) {
        onVideoPause();
        lastCheckedPosition = 0;
        if (transitions.size() > 1) {//All effects
            float preSceneDuration = 0;
            // Stops at the shorter of the two lists, so extra transitions or scenes are left
            // unchanged.
            for (int i = 0; i < transitions.size() && i < sceneList.size(); i++) {
                Transition temp = transitions.get(i);
                Scene scene = sceneList.get(i);
                // The first scene with a transition gets up to half its length; a later one gets
                // its length minus the previous transition, so neighbouring transitions cannot
                // overlap. With 4 s and 3 s scenes and 1 s transitions, both stay 1 s.
                float ans = preSceneDuration == 0 ? (scene.getDuration() / 2f) : (scene.getDuration() - preSceneDuration);
                ans = Math.min(ans, temp.getDuration());

                if (i + 1 < sceneList.size()) {
                    Scene sceneNext = sceneList.get(i + 1);
                    // A transition also may not exceed half of the next scene, which it overlaps.
                    ans = Math.min(ans, sceneNext.getDuration() / 2f);
                }
                temp.setDuration(ans);//Set conversion effect time
                scene.setTransition(transitions.get(i));
                virtualVideo.updateScene(scene);
                preSceneDuration = ans;
                lastCheckedPosition = i == selectedIndex ? TimeUtils.toMilliseconds(temp.getDuration()) : lastCheckedPosition;
            }
        } else {

            Transition temp = transitions.get(0);
            // An out-of-range selection falls back to the current scene and resets beginDuration.
            if (selectedIndex < 0 || selectedIndex >= sceneList.size()) {
                beginDuration = 0;
                selectedIndex = resolveCurrentSceneIndex();
            }
            Scene scene = sceneList.get(selectedIndex);
            // A single transition is capped at half of its scene.
            float ans = Math.min(temp.getDuration(), scene.getDuration() / 2f);
            temp.setDuration(ans);
            scene.setTransition(transitions.get(0));
            virtualVideo.updateScene(scene);
            lastCheckedPosition = TimeUtils.toMilliseconds(temp.getDuration());
        }
        // The preview window is twice the transition, but at least 1500 ms.
        lastCheckedPosition = Math.max(1500, lastCheckedPosition * 2);
        int start = getSceneRange(selectedIndex)[1];
        // The window is centred on the end of the selected scene and padded by 50 on each side. A
        // 1000 ms transition and a scene ending at 4000 gives 2950 to 5050.
        audioTrackIndex = start - (lastCheckedPosition) / 2;
        lastCheckedPosition = audioTrackIndex + lastCheckedPosition + 50;
        audioTrackIndex -= 50;
        // Playback is limited to the window computed above, starting at its beginning.
        setTrimMode(true);
        seekAndRefresh(audioTrackIndex);
        startPlayback();
    }

    private enum ExportType {
        DEFAULT_EXPORT,
        TEMPLATE_EXPORT,
        EXAMPLE_EXPORT,
        EDIT_COVER,
        EXPORT_GIF
    }

    private PadCollageFragment collageFragment;
    private final int cornerRadius;
    private boolean isExporting;
    private FaceView faceView;

}
