/*
 * Drives a music-video editing screen: it takes a SoundInfo from the launching intent, builds a
 * one-scene VirtualVideo from a background image, a blend-mask video and a custom-draw overlay,
 * and plays it in a VirtualVideoView with a play button, time labels and a seek bar. onCreate must
 * run initView, initPlayer, initParamHandler and loadDefaultMedia in that order, because each step
 * uses views, the player or the EditDataHandler created by the one before. The bottom menu buttons
 * open one editing fragment at a time in ll_menu_fragment, tracked by currentFragment and
 * fragmentType. The activity also serves as the EditorHost that those fragments call back into.
 */
package com.pelvovik.demo.musicvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.musicvideo.fragemnt.edit.BackgroundFragment;
import com.pelvovik.demo.musicvideo.fragemnt.edit.FrameFragment;
import com.pelvovik.demo.musicvideo.fragemnt.edit.LyricsAnimationFragment;
import com.pelvovik.demo.musicvideo.fragemnt.edit.LyricsEditFragment;
import com.pelvovik.demo.musicvideo.fragemnt.edit.ProgressFragment;
import com.pelvovik.demo.musicvideo.fragemnt.edit.ThemeFragment;
import com.pelvovik.demo.musicvideo.fragemnt.edit.TitleAnimationFragment;
import com.pelvovik.demo.musicvideo.mode.MusicVideoItem;
import com.pelvovik.demo.musicvideo.utils.StatsReporter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.ReboundHScrollView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.ProgressTextOverlay;
import com.tradplus.ads.EditDataHandler;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditMusicVideoActivity extends BaseActivity implements EditorHost {

    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView exportButton;
    private TextView surroundButton;
    private TextView musicButton;
    private ReboundHScrollView menuScrollView;
    private RelativeLayout videoLayout;
    private VirtualVideoView videoView;
    private PreviewFrameLayout previewLayout;
    private EditDragView stickerDragView;
    private FrameLayout container;
    private EditDragMediaView pipDragView;
    private EditDragMediaView mediaDragView;
    private DragBorderLineView borderLineView;
    private ImageView playButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ExtSeekBar2 seekBar;
    /**
     * Required input read from the "music_result" extra; onCreate finishes the activity when it is
     * missing.
     */
    private SoundInfo soundInfo;
    private LinearLayout menuLayout;
    private ThemeFragment themeFragment;
    private LyricsAnimationFragment lyricsAnimationFragment;
    private BackgroundFragment backgroundFragment;
    private LyricsEditFragment lyricsEditFragment;
    private TitleAnimationFragment titleAnimationFragment;
    private ProgressFragment progressFragment;
    private FrameFragment frameFragment;
    /**
     * Created in initPlayer and recreated by reloadVideo if null; released and cleared in
     * onDestroy.
     */
    private VirtualVideo editorVideo;
    /**
     * Holds the music, proportion and collage data; DataManager.loadPreview reads it when the
     * video is built or refreshed.
     */
    private EditDataHandler paramHandler;
    /**
     * Fallback aspect ratio that updatePreviewAspectRatio uses only when paramHandler reports a
     * proportion of 0.
     */
    private float previewAspectRatio = 0;
    /**
     * Scene list shared by loadMaterial (which fills it), buildVideo (which adds it to the video)
     * and the EditorHost getters; loadMaterial leaves exactly one scene in it.
     */
    private List<Scene> sceneList = new ArrayList<>();
    /**
     * Timeline length in milliseconds; it stays 10000 unless the sound reports a positive
     * duration, and it bounds seeking, progress display, media range, mask effect and overlay.
     */
    private int durationMs = 10000;
    /**
     * Path of the blend-mask video that buildVideo adds over the whole timeline.
     */
    private String mvEffectPath;
    /**
     * Overlay drawn on each frame by the custom draw object added in buildVideo; it must exist
     * before the first build, so onCreate creates it before loadDefaultMedia.
     */
    private ProgressTextOverlay previewHelper;

    /**
     * Casts context to Activity and obj to SoundInfo, so any other type throws ClassCastException;
     * the "music_result" key must match the one onCreate reads.
     */
    public static void start(Context context, Object obj) {
        Intent intent = new Intent(context, EditMusicVideoActivity.class);
        intent.putExtra("music_result", (SoundInfo) obj);
        ((Activity) context).startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Player cleanup runs before the VirtualVideo is released, and both references are nulled
        // so later callbacks see null instead of released objects.
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (editorVideo != null) {
            editorVideo.release();
            editorVideo = null;
        }
        // Drops the fragment manager reference taken in initView.
        fragmentManager = null;
    }

    /**
     * Forwards container, player, video, pause, menu visibility and position to this activity; the
     * other callbacks do nothing. The aspect value passed to setEditorProportion is ignored, and
     * isPlaying reports true only while the menu is hidden.
     */
    private void initParamHandler() {
        // Must be set up before loadDefaultMedia, which calls addMusic on it and, through
        // loadMaterial and reloadVideo, getProportion.
        paramHandler = new EditDataHandler(this, null,null);
        paramHandler.setEditor(new EditDataHandler.EditorCallback() {
            @Override
            public FrameLayout getContainer() {
                return EditMusicVideoActivity.this.getContainer();
            }

            @Override
            public VirtualVideoView getEditor() {
                return EditMusicVideoActivity.this.getEditor();
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return EditMusicVideoActivity.this.getEditorVideo();
            }

            @Override
            public void setEditorProportion(float aspect) {
                onVideoPause();
            }

            @Override
            public boolean isPlaying() {
                return menuLayout.getVisibility() == View.GONE;
            }

            @Override
            public void setPlaybackEnabled(boolean enabled) {

            }

            @Override
            public List<Scene> getSceneList() {
                return null;
            }

            @Override
            public int getPlayerPosition() {
                return EditMusicVideoActivity.this.getCurrentPosition();
            }

            @Override
            public void setScenes(ArrayList<Scene> newScenes) {
            }

            @Override
            public void refreshTimeline() {
            }

            @Override
            public void removeTimelineAt(int index, boolean update) {
            }

            @Override
            public void updateTimeData(TimeDataInfo item, int index) {
            }

            @Override
            public void refreshCover() {
            }

            @Override
            public void onSeekTo(int mSec, boolean start) {
            }

            @Override
            public void refreshEditor(boolean setScene) {
            }

            @Override
            public void selectItem(int index) {
            }
        });
    }

    /**
     * Sets the timeline length from the sound, shows the total time, registers the music with
     * paramHandler and then builds the first video from a fixed background image under external
     * storage.
     */
    private void loadDefaultMedia() {
        StatsReporter.init(this, "musicVideo", "1422");
        // secondsToMs converts the sound's duration; a duration of 0 or less keeps the 10000 ms
        // default.
        if (soundInfo.getDuration() > 0)
            durationMs = TimeUtils.secondsToMs(soundInfo.getDuration());
        totalTimeView.setText(getTime(durationMs));
        paramHandler.addMusic(soundInfo, false);
        mvEffectPath = new File(Environment.getExternalStorageDirectory(), "1422/color_video1422.mp4").getAbsolutePath();
        // The default mask path is kept so that each theme selection can restore it before
        // rebuilding.
        savedMvEffectPath = mvEffectPath;
        String videoPath = new File(Environment.getExternalStorageDirectory(), "1422/bg1422.jpg").getAbsolutePath();
        // loadMaterial rebuilds the whole video, so durationMs and mvEffectPath must already be
        // set here.
        loadMaterial(videoPath);


    }

    /**
     * Installs the preview touch handler, creates the VirtualVideo and wires player callbacks to
     * the progress UI and play button.
     */
    private void initPlayer() {
        previewLayout.setOnTouchListener((v, event) -> {
                    if (event.getPointerCount() == 1) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                        }
                    }
                    // Returning false leaves every touch unconsumed, so views under or around the
                    // preview still receive them.
                    return false;
                }
        );

        // Must exist before loadDefaultMedia, whose call to reloadVideo(false) resets and rebuilds
        // this instance.
        editorVideo = new VirtualVideo();

        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float currentPosition) {
                // The player reports position in seconds; it is converted to milliseconds because
                // updateProgress and the seek bar work in ms.
                updateProgress(TimeUtils.secondsToMs(currentPosition));
            }

            @Override
            public boolean onPlayerError(int errorNum, int errorCode) {
                return false;
            }

            @Override
            public void onPlayerCompletion() {
                // When playback ends, the icon returns to the play state so the next tap on
                // togglePlay starts again.
                playButton.setImageResource(R.drawable.btn_edit_play);
            }

            @Override
            public void onPlayerPrepared() {
                // Posted so the container's width and height are read on a later UI-thread pass,
                // not during the prepare callback.
                previewLayout.post(() -> setPreviewScreen());
            }
        });

        videoView.setOnInfoListener((what, extra, data) -> false);
        videoView.setOnSeekCompleteListener(mSec -> {

        });

    }

    /**
     * Passes the container's current pixel size to CommonStyleUtils as the preview size; the size
     * is 0 if the container has not been laid out yet.
     */
    private void setPreviewScreen() {
        int w = container.getWidth();
        int h = container.getHeight();
        CommonStyleUtils.setPreviewSize(w, h);

    }

    /**
     * Adds every scene, loads paramHandler's preview data and media analysis, then layers a
     * full-length blend mask and a custom draw over the same durationMs range; p is passed to both
     * loadPreview and extraMedia.
     */
    private void buildVideo(VirtualVideo mEditorVideo, boolean p) {
        for (Scene scene : sceneList) {
            mEditorVideo.addScene(scene);
            int time = (int) scene.getDuration();

        }
        DataManager.loadPreview(mEditorVideo, paramHandler, 0, p);
        AnalyzerManager.getInstance().extraMedia(sceneList, p);

        // The mask covers 0 to durationMs, so a change of durationMs needs a rebuild to stretch
        // it.
        final BlendEffectObject effect = new BlendEffectObject(mvEffectPath, BlendEffectObject.EffectObjectType.MASK);
        effect.setTimelineRange(0, TimeUtils.msToSeconds(durationMs));
        mEditorVideo.addMVEffect(effect);

        // The custom draw spans the full timeline and delegates each frame to previewHelper, so
        // progress flags set through ProgressFragment appear without rebuilding.
        mEditorVideo.addCustomDraw(new CustomDrawObject(TimeUtils.msToSeconds(durationMs)) {

            @Override
            public void draw(CanvasObject canvasObject, float v) {
                previewHelper.draw(canvasObject, v);
            }

            @Override
            public CustomDrawObject copy() {
                return null;
            }
        });

    }

    /**
     * Two refresh paths: a preview refresh keeps the built scenes and only reloads preview data
     * and music, while a full refresh resets player and video and rebuilds everything.
     */
    public void reloadVideo(boolean preview) {
        if (editorVideo == null) editorVideo = new VirtualVideo();
        // Playback is paused first so the music update does not run against a playing stream.
        if (preview) {
            onVideoPause();
            DataManager.loadPreview(editorVideo, paramHandler, 2, false);
            editorVideo.updateMusic(videoView);
        } else {
            // Both the view and the video are reset before buildVideo, otherwise scenes and
            // effects from the previous build would be added on top of them.
            videoView.reset();
            editorVideo.reset();
            videoView.setBackgroundColor(Color.BLACK);
            updatePreviewAspectRatio();
            buildVideo(editorVideo, false);
            // A failed build is only logged, so the view stays reset with nothing built.
            try {
                editorVideo.build(videoView);
            } catch (InvalidStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds all views by id, keeps the support fragment manager for showFragment, and then lays
     * out the menu and attaches listeners.
     */
    private void initView() {
        titleBar = (RelativeLayout) $(R.id.rlTitle);
        backButton = (ImageView) $(R.id.ivBack);
        exportButton = (TextView) $(R.id.tvExport);
        surroundButton = (TextView) $(R.id.tvSurround);
        musicButton = (TextView) $(R.id.tvMusic);
        playButton = (ImageView) $(R.id.btn_play);
        currentTimeView = (TextView) $(R.id.tv_current_time);
        totalTimeView = (TextView) $(R.id.tv_total_time);
        seekBar = (ExtSeekBar2) $(R.id.sb_time);
        seekBar.setHidePrompt();
        playButton = (ImageView) $(R.id.btn_play);
        menuScrollView = (ReboundHScrollView) $(R.id.rsMenu);
        videoLayout = (RelativeLayout) $(R.id.rl_video);
        videoView = (VirtualVideoView) $(R.id.vvp_video);
        previewLayout = (PreviewFrameLayout) $(R.id.pfl_video);
        stickerDragView = (EditDragView) $(R.id.drag_sticker);
        container = (FrameLayout) $(R.id.linear_container);
        pipDragView = (EditDragMediaView) $(R.id.drag_pip);
        mediaDragView = (EditDragMediaView) $(R.id.drag_media);
        borderLineView = (DragBorderLineView) $(R.id.dbl_view);
        menuLayout = (LinearLayout) $(R.id.ll_menu_fragment);
        fragmentManager = getSupportFragmentManager();

        // Runs here because it measures the first menu item, which needs the inflated layout.
        adjustMenuMargins();
        bindListeners();
    }

    private void bindListeners() {
        playButton.setOnClickListener(this::togglePlay);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps seek bar progress to milliseconds: progress 250 with max 1000 and
                    // durationMs 10000 gives 0.25 × 10000 = 2500 ms; only user drags seek, so
                    // updateProgress's own setProgress calls do not seek back.
                    seekTo((int) (1.0f * progress / EditMusicVideoActivity.this.seekBar.getMax() * durationMs));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback and shows the play icon; releasing does not resume it.
                videoView.pause();
                playButton.setImageResource(R.drawable.btn_edit_play);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        backButton.setOnClickListener(this::onBackClicked);
        exportButton.setOnClickListener(this::onExportClicked);
        surroundButton.setOnClickListener(this::onSurroundingClicked);
        musicButton.setOnClickListener(this::onMusicClicked);
    }

    /**
     * The theme fragment and its listener are created once and reused; each selection swaps the
     * background and rebuilds.
     */
    private void showTheme() {
        if (themeFragment == null) {
            themeFragment = ThemeFragment.newInstance();
            themeFragment.setSelectListener(new ThemeFragment.ThemeSelectListener() {
                @Override
                public void onSelect(int position, Object data) {
                    MusicVideoItem themeItem = (MusicVideoItem) data;
                    String videoPath = themeItem.getBgUrl().replace("file:///android_asset/", "asset://");
                    Log.e(tag, "====>mMVEffectPath: ===》" + mvEffectPath);
                    // Restores the default mask path so every theme is built with the same mask
                    // effect.
                    mvEffectPath = savedMvEffectPath;
                    loadMaterial(videoPath);
                }
            });
        }
        showFragment(themeFragment, true, 1);
    }

    private void showLyricsAnimation() {
        if (lyricsAnimationFragment == null) {
            lyricsAnimationFragment = LyricsAnimationFragment.newInstance();
        }
        showFragment(lyricsAnimationFragment, true, 2);
    }

    private void showBackground() {
        if (backgroundFragment == null) {
            // The URL is read once from uiConfig on first creation; later calls reuse that
            // fragment.
            backgroundFragment = BackgroundFragment.newInstance(uiConfig.backgroundUrl);
        }
        showFragment(backgroundFragment, true, 3);
    }


    private void showLyricsEdit() {
        if (lyricsEditFragment == null) {
            lyricsEditFragment = LyricsEditFragment.newInstance();
        }
        showFragment(lyricsEditFragment, true, 4);
    }

    private void showTitleAnimation() {
        if (titleAnimationFragment == null) {
            titleAnimationFragment = TitleAnimationFragment.newInstance();
        }
        showFragment(titleAnimationFragment, true, 5);

    }

    private void showProgress() {
        if (progressFragment == null) {
            progressFragment = ProgressFragment.newInstance();
        }
        // The listener is set again on every call, including when the fragment is reused; flags go
        // straight to previewHelper, which the custom draw object uses on each frame.
        progressFragment.setListener(new ProgressFragment.ProgressListener() {
            @Override
            public void onChanged(boolean justShowHead, boolean progressAnimation) {
                previewHelper.setDisplayFlags(justShowHead, progressAnimation);
                Log.e(tag, "isJust:===> " + justShowHead + "=isCountdown===>" + progressAnimation);
            }
        });

        showFragment(progressFragment, true, 6);
    }

    private void showFrame() {
        if (frameFragment == null) {
            frameFragment = FrameFragment.newInstance();
        }
        showFragment(frameFragment, true, 7);
    }

    /**
     * Replaces the scene list with one scene holding one media item at path, stretched over 0 to
     * durationMs, and then does a full rebuild.
     */
    private void loadMaterial(String path) {
        sceneList.clear();
        Log.e(tag, "path===>: " + path + "<><><>mMVEffectPath<><><" + mvEffectPath);
        Scene scene = VirtualVideo.createScene();
        // If MediaObject rejects the path, the exception is only logged and the scene is still
        // added without media.
        try {
            MediaObject mediaObject = new MediaObject(this, path);
            mediaObject.setTimelineRange(0, TimeUtils.msToSeconds(durationMs));
            scene.addMedia(mediaObject);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        sceneList.add(scene);
        reloadVideo(false);
    }

    /**
     * Flips between pause and play based on the view's live state and sets the icon to the next
     * action.
     */
    private void togglePlay(View view) {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.btn_edit_play);
        } else {
            playButton.setImageResource(R.drawable.btn_edit_pause);
            videoView.start();
        }
    }

    /**
     * Only the label is clamped to 0 to durationMs; the seek bar value uses the raw time, e.g.
     * 2500 ms of 10000 with max 1000 gives progress 250.
     */
    private void updateProgress(int timeMs) {
        String timeStr = getTime(Math.max(0, Math.min(timeMs, durationMs)));
        currentTimeView.setText(timeStr);
        seekBar.setProgress((int) (1f * timeMs / durationMs * seekBar.getMax()));
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onExportClicked(View view) {

    }

    private void onSurroundingClicked(View view) {

    }

    private void onMusicClicked(View view) {

    }

    /**
     * Matches the tapped view's id to one of seven menu fragments; any other id does nothing.
     */
    public void onClickMenu(View view) {
        int id = view.getId();
        if (id == R.id.em_theme_and_map) {//选主题
            showTheme();
        } else if (id == R.id.em_lyrics_animation) {//歌词动画
            showLyricsAnimation();
        } else if (id == R.id.rb_ediem_select_backgroundt) {//选择背景
            showBackground();
        } else if (id == R.id.em_add_lyrics) {//添加歌词
            showLyricsEdit();
        } else if (id == R.id.em_title_animation) {//标题动画
            showTitleAnimation();
        } else if (id == R.id.em_progress_bar) {//进度条
            showProgress();
        } else if (id == R.id.em_colorful_border) {//彩色边框
            showFrame();
        }
    }

    /**
     * Measures the first menu item and uses its width as the width of every item to space the row;
     * the first item gets a fixed 16dp left margin and the other six get leftMargin.
     */
    private void adjustMenuMargins() {
        int style = R.id.em_theme_and_map;
        $(style).measure(0, 0);
        int w = $(style).getMeasuredWidth();
        // Free width split into seven gaps, e.g. a 1080 px screen with 120 px items gives (1080 −
        // 720) / 7 = 51 px.
        int space = (CoreUtils.getMetrics().widthPixels - w * 6) / 7;
        // The spacing passed on is at least 4dp, even when the items are wider than the screen and
        // space is negative.
        int leftMargin = TimeUtils.getItemSpacing(6, w, 0, Math.max(CoreUtils.dip2px(this, 4), space));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) $(style).getLayoutParams();
        layoutParams.setMargins(CoreUtils.dip2px(this, 16), 0, 0, 0);
        $(style).setLayoutParams(layoutParams);


        style = R.id.em_lyrics_animation;
        layoutParams = (LinearLayout.LayoutParams) $(style).getLayoutParams();
        layoutParams.setMargins(leftMargin, 0, 0, 0);
        $(style).setLayoutParams(layoutParams);

        style = R.id.rb_ediem_select_backgroundt;
        layoutParams = (LinearLayout.LayoutParams) $(style).getLayoutParams();
        layoutParams.setMargins(leftMargin, 0, 0, 0);
        $(style).setLayoutParams(layoutParams);

        style = R.id.em_add_lyrics;
        layoutParams = (LinearLayout.LayoutParams) $(style).getLayoutParams();
        layoutParams.setMargins(leftMargin, 0, 0, 0);
        $(style).setLayoutParams(layoutParams);

        style = R.id.em_title_animation;
        layoutParams = (LinearLayout.LayoutParams) $(style).getLayoutParams();
        layoutParams.setMargins(leftMargin, 0, 0, 0);
        $(style).setLayoutParams(layoutParams);

        style = R.id.em_progress_bar;
        layoutParams = (LinearLayout.LayoutParams) $(style).getLayoutParams();
        layoutParams.setMargins(leftMargin, 0, 0, 0);
        $(style).setLayoutParams(layoutParams);

        style = R.id.em_colorful_border;
        layoutParams = (LinearLayout.LayoutParams) $(style).getLayoutParams();
        layoutParams.setMargins(leftMargin, 0, 0, 0);
        $(style).setLayoutParams(layoutParams);
    }


    /**
     * Prefers the proportion stored in paramHandler; a value of exactly 0 means none is set and
     * the field fallback is used.
     */
    private void updatePreviewAspectRatio() {
        float proportion = paramHandler.getProportion();
        if (proportion != 0) {
            videoView.setPreviewAspectRatio(proportion);
        } else {
            videoView.setPreviewAspectRatio(previewAspectRatio);
        }
    }


    /**
     * Clamps to the timeline before converting to seconds, e.g. 12000 ms with durationMs 10000
     * seeks to 10000 ms; it does nothing if the view is gone.
     */
    private void seekTo(int mSecond) {
        mSecond = Math.max(0, Math.min(mSecond, durationMs));
        if (videoView != null)
            videoView.seekTo(TimeUtils.msToSeconds(mSecond));
    }

    /**
     * Removing rather than hiding lets the fragment be added again later; fragmentType 0 means no
     * menu is open.
     */
    public void removeCurrentFragment() {
        if (currentFragment != null) {
            fragmentManager.beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        }
        fragmentType = 0;
        currentFragment = null;
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * Hides whatever menu is open, attaches the fragment to ll_menu_fragment if needed or shows it
     * again, reveals and optionally slides in the menu, then records fragment and type.
     */
    private void showFragment(BaseFragment fragment, boolean anim, int type) {
        if (fragment == null) return;
        if (currentFragment != null)
            fragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        // A fragment that is not added is first removed in its own transaction so the add starts
        // from a detached state.
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fragmentManager.beginTransaction().add(R.id.ll_menu_fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        menuLayout.setVisibility(View.VISIBLE);
        if (anim) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
            menuLayout.startAnimation(animation);
        }
        // Type codes 1 to 7 follow the menu order in onClickMenu; onMenuExit checks for 6.
        fragmentType = type;
        currentFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns at once when the menu is already hidden; otherwise slides it out and clears the
     * fragment only after the animation.
     */
    private void hideMenu() {
        if (menuLayout.getVisibility() == View.GONE) {
            return;
        }
        Animation slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        menuLayout.startAnimation(slideOutAnimation);
        // The listener is attached right after startAnimation; removeCurrentFragment sets the menu
        // to GONE in onAnimationEnd.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeCurrentFragment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Obtained in initView and cleared in onDestroy.
     */
    private FragmentManager fragmentManager = null;
    private BaseFragment currentFragment;
    /**
     * Code of the open menu fragment; 0 when none is shown.
     */
    private int fragmentType = 0;
    /**
     * Read from the SDK in onCreate; showBackground uses its backgroundUrl.
     */
    private UIConfiguration uiConfig = null;
    /**
     * Default mask path set in loadDefaultMedia and restored on each theme selection.
     */
    private String savedMvEffectPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "EditMusicVideoActivity";
        setContentView(R.layout.activity_edit_music_video);
        // Without the sound extra there is nothing to edit, so the activity closes before any view
        // or player is set up.
        soundInfo = getIntent().getParcelableExtra("music_result");
        if (soundInfo == null) {
            finish();
            return;
        }
        uiConfig=SdkEntry.getSdkService().getUIConfig();
        // Created before the first build because the custom draw object delegates to it.
        previewHelper=new ProgressTextOverlay(this);
        initView();
        initPlayer();
        initParamHandler();
        loadDefaultMedia();
        // Runs after loadDefaultMedia so the overlay gets the duration taken from the sound, not
        // the 10000 ms default.
        previewHelper.setDuration(durationMs);

    }

    @Override
    public void onSeekTo(int mSec, boolean start) {
        seekTo(mSec);
    }

    @Override
    public void updateMargins(int left, int top, int rightMargin) {

    }

    @Override
    public boolean isIndexSelected(int index) {
        return false;
    }

    @Override
    public void onVideoPause() {
        videoView.pause();
    }

    @Override
    public void registerPositionListener(PositionListener listener) {

    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {

    }

    /**
     * Assumes loadMaterial has already run; with an empty sceneList this throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Scene getCurrentScene() {
        return sceneList.get(0);
    }

    @Override
    public void onItemChanged(int index, String model) {
    }

    @Override
    public void onEditStateChanged(boolean p) {

    }

    /**
     * Returns the live list, so callers that change it change what the next buildVideo adds.
     */
    @Override
    public List<Scene> getSceneList() {
        return sceneList;
    }


    @Override
    public void onTypeChanged(int type) {

    }

    @Override
    public int[] getLocation() {
        return new int[0];
    }

    @Override
    public void onEditCanceled() {
    }

    @Override
    public void onEditCompleted() {
    }

    @Override
    public void onPositionChanged(int currentPosition) {
    }

    @Override
    public boolean addEffect(EffectInfo effectInfo, String sceneName, boolean isSticker) {
        return false;
    }

    @Override
    public void onWordChanged(String word) {

    }

    @Override
    public void setAlbumMode(boolean album) {
    }

    @Override
    public void setTransitions(ArrayList<Transition> arrayList) {

    }

    @Override
    public void onScaleChanged(boolean scale, int[] pos) {

    }

    @Override
    public ImageView getPreviewImageView() {
        return null;
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public void onReset() {
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public boolean isPreviewing() {
        return false;
    }

    @Override
    public int getSceneNum() {
        return 0;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean isTouchAllowed(float v, float v1) {
        return true;
    }

    @Override
    public void onProportionChanged(float po) {
    }


    /**
     * Collages come from paramHandler, not from the activity's own state.
     */
    @Override
    public List<CollageInfo> getCollageList() {
        return paramHandler.getCollages();
    }


    @Override
    public FrameLayout getContainer() {
        return container;
    }

    /**
     * Converts the player's position in seconds to milliseconds, the unit used by the rest of this
     * class.
     */
    @Override
    public int getCurrentPosition() {
        return TimeUtils.secondsToMs(videoView.getCurrentPosition());
    }

    @Override
    public int getDuration() {
        return durationMs;
    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return editorVideo;
    }

    @Override
    public EditDataHandler getParamHandler() {
        return paramHandler;
    }

    /**
     * Reports the player's real state, unlike the callback given to paramHandler, which reports
     * whether the menu is hidden.
     */
    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Fragments ask for a refresh here; true takes the light preview path and false does a full
     * rebuild.
     */
    @Override
    public void refreshEditor(boolean preview) {
        reloadVideo(preview);
    }

    @Override
    public void onMenuExit(boolean unbindTimeline) {
        // 6 is the progress bar menu
        if (fragmentType == 6) {
            // Resets the video right away while the menu slides out; no rebuild follows in this
            // method.
            editorVideo.reset();
        }
        hideMenu();
    }

}
