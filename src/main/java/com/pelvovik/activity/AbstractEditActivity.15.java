package com.pelvovik.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.EffectHandler;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ShotFrameShapeView;
import com.pelvovik.ui.TrackView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.CollageThumbnailManager;
import com.pelvovik.utils.PictureDownloader;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TaskExecutor;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.cache.BitmapCache;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.vm.EditActivityViewModel;
import com.pelvovik.vm.PlayerViewModel;
import com.pelvovik.whisper.ResultText;
import com.tradplus.ads.jn;
import com.tradplus.ads.kn;
import com.tradplus.ads.rp;
import com.tradplus.ads.tp;
import com.tradplus.ads.up;
import com.tradplus.ads.vu;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, SimpleActionListener, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {

    private static SoundInfo soundInfo;
    private View rootView;
    private TaskViewModel taskViewModel;
    EffectHandler activityResultHelper;
    private ImageView playButton;
    private ArrayList<ResultText> resultTexts;
    CenterlineView centerlineView;
    private String audioTag;
    private LinearLayout toolbarLayout;
    private EditActivityViewModel editViewModel;
    private PlayerViewModel playerViewModel;
    ThumbNailLineGroup thumbNailGroup;
    AudioView audioView;
    private ViewGroup minMenuLayout;
    private ImageView minMenuToggle;
    DataTimeLineView dataTimeLineView;
    DataGroupView dataGroupView;
    LinearLayout bottomLayout2;
    kn menuController;
    EditMenuFragment editMenuFragment;
    rp paramHandler;
    private ImageView toolbarIcon;
    private tp captionHelper;
    private up exportHelper;
    private EditDragMediaView dragMediaView;
    private ImageView fullPlayButton;
    ImageView actionIcon;
    private View infoView;
    long lastClickTime;
    int currentIndex;
    private RelativeLayout noviceLayout;
    private RelativeLayout fullScreenLayout;
    private NoviceTutorialFragment noviceTutorialFragment;
    private PreviewFrameLayout previewFrame;
    private ActivityResultLauncher<SafParams> activityLauncher;
    private VirtualVideoView videoView;
    VirtualVideo virtualVideo;
    private FaceView faceView;
    private final ArrayList<AnimInfo> animInfoList;
    private final int minHeight;
    private final int minWidth;
    private final int maxWidth;
    private final int defaultSpacing;
    private final int itemMargin;
    boolean deluxeMode;
    private int dataGroupHeight;
    private UIConfiguration uiConfig;
    int totalDuration;
    private float aspectRatio;
    List<Scene> sceneList;
    private int currentSceneIndex;
    private boolean fullScreen;
    private String currentText;
    private boolean wasPlaying;
    private ExportSelect exportSelect;
    private boolean draftMode;
    private int editMode;
    private boolean booksMode;
    private int lastProgress;
    private boolean hasSaved;
    private int lastLevel;
    int lastPosition2;
    private boolean needsSeekOnComplete;
    private boolean isExporting;
    private boolean initialized;
    Handler handler;
    private int minMenuVisibility;
    private boolean ignoreClick;

    @Override
    public void onBackPressed() {
        // The static sound selection is dropped on every back press, whichever branch handles it.
        soundInfo = null;

        // Back is consumed by the innermost open layer first: menu fragment, then menu, then full
        // screen, and only then the exit handling.
        if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            if (menuController.H2() == 0) {
                onPlayStateChanged(false);
            }
        } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
            menuController.J2();
        } else if (fullScreen) {
            toggleFullScreen();
        } else {
            // Any non-zero state here swallows back without leaving.
            if (exportHelper.p() != 0) {
                return;
            }
            if (draftMode) {
                // Draft mode saves and exits without a confirmation; order matters, the draft is
                // read and saved before the draft manager is told to exit.
                ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
                editViewModel.saveDraft(shortVideoInfoImp);
                DraftManager.getInstance().onExit();
                setResult(RESULT_OK);
                finish();
            } else {
                confirmExit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            onBackPressed();
        } else if (id == R.id.btnExport) {
            // Only the top export button pauses playback before exporting; the video and GIF
            // choices below start directly.
            pauseVideo();
            if (exportHelper.j().isGIFMode()) {
                startExport();
            } else {
                startVideoExport();
            }
        } else if (id == R.id.tv_video) {
            startVideoExport();
        } else if (id == R.id.tv_gif) {
            startExport();
        } else if (id == R.id.btn_export_template) {
            exportSelect = ExportSelect.TEMPLATE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
        } else if (id == R.id.btn_keyframe) {
            removeCurrentKeyFrame();
        } else if (id == R.id.btnFullScreen) {
            toggleFullScreen();
        } else if (id == R.id.btnVisible) {
            onVisibleClick();
        } else {
            int step = paramHandler.W0();
            if (id == R.id.btn_play) {
                // Step 11 is reset to step 0 before play is handled.
                if (step == 11) {
                    if (menuController.H2() == 0) {
                        onPlayStateChanged(false);
                    }
                    paramHandler.N2(0);
                }

                if (captionHelper.i != null && menuController.S1() instanceof SubtitleNewFragment) {
                    // Plays only the selected caption, starting 10 ms after its start and stopping
                    // 50 ms before its end.
                    playSegment(-1, captionHelper.i.getStart() + 10, captionHelper.i.getEnd() - 50);
                } else {
                    togglePlayback();
                }

            } else if (id == R.id.btn_fast_start) {
                onVideoPause();
                if (step == 1) {
                    // Seeks 50 ms inside the clip so the frame shown belongs to that clip and not
                    // to the one next to it.
                    seekAndRefresh(getTrackBounds(thumbNailGroup.getIndex())[0] + 50);
                } else {
                    TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
                    if (currentData != null) {
                        seekAndRefresh(currentData.getTimelineStart());
                    } else {
                        // With nothing selected the jump goes to the very start of the timeline,
                        // and btn_fast_end goes to totalDuration.
                        seekAndRefresh(0);
                    }
                }
            } else if (id == R.id.btn_fast_end) {
                onVideoPause();
                if (step == 1) {
                    // Same 50 ms margin, taken back from the clip end.
                    seekAndRefresh(getTrackBounds(thumbNailGroup.getIndex())[1] - 50);
                } else {
                    TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
                    if (currentData != null) {
                        seekAndRefresh(currentData.getTimelineEnd());
                    } else {
                        seekAndRefresh(totalDuration);
                    }
                }

            } else if (id == R.id.btn_lock) {
                showDialogWindow();
            } else if (id == R.id.btn_reset) {
                resetClip();
            } else if (id == R.id.iv_start) {
                adjustDataTimeline(true);
            } else if (id == R.id.iv_split) {
                trimDataEnd(true);
            } else if (id == R.id.iv_end) {
                adjustDataTimeline(false);
            } else if (id == R.id.iv_split1) {
                trimDataEnd(false);
            } else if (id == R.id.ivNovice) {
                noviceLayout.setVisibility(View.VISIBLE);
                showNoviceTutorial();
            }
        }
    }

    /**
     * 底部点击菜单
     */

    public void onClickMenu(View v) {
        int id = v.getId();
        if (id == R.id.btn_export_frame) {
            //截帧
            ShotFrameShapeView shotFrameShapeView = new ShotFrameShapeView(this, null);
            // Overlay fills the preview frame (-1 means MATCH_PARENT) and the method returns
            // before the main menu is hidden.
            previewFrame.addView(shotFrameShapeView, new RelativeLayout.LayoutParams(-1, -1));
            getEditor().shotFrame();
            shotFrameShapeView.autoDraw();
            return;
        }
        // 暂时隐藏 主菜单，根据情况显示
        findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
        // These four items leave the E2(true) call out.
        if (id == R.id.rb_cover || id == R.id.rb_ruler || id == R.id.rb_watermark || id == R.id.rb_theme) {

        } else {
            menuController.E2(true);
        }
        //二级目录界面
        editMenuFragment = menuController.U1();
        // Without a menu fragment nothing else is changed, but the main menu stays hidden.
        if (editMenuFragment == null) {
            return;
        }
        lastClickTime = 0;

        dragMediaView.setVisibility(View.GONE);
        $(R.id.drag_pip).setVisibility(View.GONE);
        onVideoPause();
        if (id == R.id.rb_edit) {
            enterSceneEditMode(true);

        } else if (id == R.id.rb_audio) {
            openAudioMenu();
        } else if (id == R.id.rb_text) {
            showStickerMenu();
        } else if (id == R.id.rb_sticker) {
            showStickerMenu();
            // An empty list opens E1() right after the sticker menu.
            if (paramHandler.H1().size() <= 0) {
                menuController.E1();
            }
        } else if (id == R.id.rb_pip) {
            showPipMenu();
        } else if (id == R.id.rb_mosaic) {
            showMosaicMenu();
        } else if (id == R.id.rb_effect) {
            enterEffectMode();
        } else if (id == R.id.rb_filter) {
            showFilterMenu();
            if (!paramHandler.d2()) {
                menuController.y1();
            }
        } else if (id == R.id.rb_proportion) {
            paramHandler.N2(2);
            editMenuFragment.onMenuSelected(8);
            editMenuFragment.selectProportion(paramHandler.v0());
            setMenuTitle(getString(R.string.edit_menu_proportion));
        } else if (id == R.id.rb_background) {
            setSelectedIndex(getCurrentIndex());
            thumbNailGroup.setIndex(currentIndex);
            thumbNailGroup.setHideHandle(true);
            editMenuFragment.onMenuSelected(7);
            paramHandler.N2(8);
            setDragMode(true);
            setMenuTitle(getString(R.string.edit_menu_background));
            setToolIconsVisible(false);
            showTopBar();
        } else if (id == R.id.rb_adjust) {
            showFilterMenu();
            if (!paramHandler.j2()) {
                menuController.s1();
            }
        } else if (id == R.id.rb_doodle) {
            enterDoodleMode();
        } else if (id == R.id.rb_cover) {
            saveDraftForCover();
        } else if (id == R.id.rb_ruler) {
            paramHandler.N2(17);
            menuController.N2();
            setMenuTitle(getString(R.string.vemultitrack_ruler));
        } else if (id == R.id.rb_watermark) {
            showWatermarkMenu();
        } else if (id == R.id.rb_theme) {
            paramHandler.N2(18);
            menuController.A3();
            setMenuTitle(getString(R.string.edit_menu_theme));
        }
    }

    /**
     * 轨道编辑菜单
     */

    public void onClickMinMenu(View v) {
        int id = v.getId();
        if (id == R.id.iv_xiao_gone) {
            if(minMenuLayout.getVisibility() == View.VISIBLE) {
                // 8 and 0 are the values of View.GONE and View.VISIBLE.
                minMenuVisibility = 8;
                // Marks the collapse as user-driven so the next click can be ignored.
                ignoreClick = true;
                hideMinMenu();
            }else {
                minMenuLayout.setVisibility(View.VISIBLE);
                minMenuVisibility = 0;
                if(minMenuToggle != null)
                minMenuToggle.setImageResource(R.drawable.vemultitrack_collaps);
            }
        }else if (id == R.id.preview_copy) {
            copyCurrentItem();//复制
        } else if (id == R.id.preview_lift_elongate) {
            elongateStart(true);//拉伸开始
        } else if (id == R.id.preview_lift_move) {
            // Button stays disabled for 500 ms so repeated taps cannot stack trims.
            v.setEnabled(false);
            trimDataStart(true);//裁剪开始
            handler.postDelayed(() -> v.setEnabled(true), 500);
        } else if (id == R.id.preview_spilt_left) {
            // Step 1 cuts the clip itself; every other step trims the selected data item instead.
            if (paramHandler.W0() == 1) {
                cutClip(true);//裁剪
            } else {
                trimDataEnd(true);
            }
        } else if (id == R.id.preview_spilt) {
            //分割
            onSplitClick();
        } else if (id == R.id.preview_spilt_right) {
            if (paramHandler.W0() == 1) {
                cutClip(false);//裁剪
            } else {
                trimDataEnd(false);
            }
        } else if (id == R.id.preview_right_move) {
            v.setEnabled(false);
            trimDataStart(false);//裁剪结束
            handler.postDelayed(() -> v.setEnabled(true), 500);
        } else if (id == R.id.preview_right_elongate) {
            elongateStart(false);
        } else if (id == R.id.preview_delete) {
            deleteSelectedItem();
        }
    }

    public void onLevelMenu(View v) {
        onVideoPause();
        if (v.getId() == R.id.btn_shelter_from) {
            // Hides the play controls only for this one level button.
            $(R.id.rl_play).setVisibility(View.INVISIBLE);
        }
        menuController.d3(v.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataGroupHeight = getResources().getDimensionPixelSize(R.dimen.data_group_height_33);
        tag = getClass().getSimpleName();

        // 检查VECore是否已初始化
        if (!AlvaZa.isInitialized()) {
            Log.e(tag, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }

        editViewModel = new ViewModelProvider(this).get(EditActivityViewModel.class);
        playerViewModel = new ViewModelProvider(this).get(PlayerViewModel.class);
        vu.d().e(this);

        deluxeMode = SdkEntry.getSdkService().getUIConfig().isDeluxe();

        editMode = SdkEntry.getSdkService().getUIConfig().getEditMode();

        resultTexts = getIntent().getParcelableArrayListExtra("_textList");
        audioTag = getIntent().getStringExtra("_textTitle");

        // Every $() and findViewById lookup below depends on this layout being set.
        setContentView(getLayoutId());
        minMenuLayout = $(R.id.xiaoMenuLayout);
        minMenuToggle = $(R.id.iv_xiao_gone);
        infoView = findViewById(R.id.seekLoading);
        booksMode = SdkEntry.getSdkService().getUIConfig().isBooks();

        // Registered in onCreate because result launchers have to be registered before the
        // activity is started.
        activityLauncher = registerForActivityResult(new SAFContract(), result -> handleSafResult(result));
        activityResultHelper = new jn(this);
        AppPrefs.adjustScale(this);
        requestAllPermissions();
    }

    @Override
    protected void onDestroy() {
        // Fields are checked for null because onCreate may have finished early after the engine
        // check.
        super.onDestroy();
        if (taskViewModel != null) {
            taskViewModel.cancelAll();
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (uiConfig != null) {
            // Temporary files whose names start with "reverse" are removed when the activity goes
            // away.
            StoragePaths.deleteFilesStartingWith("reverse");
        }
        if (menuController != null) {
            menuController.s3();
        }
        if (paramHandler != null) {
            paramHandler.D2();
        }
        if (captionHelper != null) {
            captionHelper.x0();
        }
        // Shared UI scale goes back to 1 so other screens are not drawn with this editor's scale.
        UiSizeConfig.setScale(1f);

        if (dragMediaView != null) {
            dragMediaView.recycler();
        }
        // These shared singletons are released here, so the next editor instance starts with them
        // empty.
        TaskExecutor.getInstance().release();
        BitmapCache.getInstance().release();
        PictureDownloader.getInstance().release();
        CollageThumbnailManager.getInstance().release();
        DraftManager.getInstance().onExit();
        if(thumbNailGroup != null) thumbNailGroup.recycler();
        if (dataGroupView != null) dataGroupView.recycler();
        if (audioView != null) audioView.release();
        vu.d().g();
        AnalyzerManager.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onVideoPause();
        // Drops pending message 26, the same one onVideoPause removes in full screen, so it cannot
        // fire while paused.
        handler.removeMessages(26);
        // Flushed on every pause so cached bitmaps on disk survive if the process is killed in the
        // background.
        BitmapCache.getInstance().flushDiskCache();
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen flags are applied again on each resume so returning to the activity keeps
        // the immersive layout.
        if (fullScreen) {
            fullScreenLayout.setVisibility(View.VISIBLE);
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Refresh happens once after coming back from an export, then the flag is cleared.
        if (isExporting) {
            isExporting = false;
            refreshPosition(true);
        }
        if (videoView != null) {
            videoView.refresh();
        }

    }

    @Override
    public void onSeekTo(int msec, boolean seeking) {
        if (seeking) {
            // While dragging, the play icon is shown only if playback is not running.
            if (!isPlaying()) {
                playButton.setImageResource(R.drawable.btn_edit_play);
            }
            seekAndRefresh(msec);
        } else {
            seekTo(msec);
        }
        // Thumbnails are reloaded for both dragging and final seeks.
        reloadThumbnails(true);
    }

    @Override
    public void onPositionChanged(int currentPosition) {

    }

    @Override
    public void onVideoPause() {
        // Can be called before the player exists or after onDestroy cleared it.
        if (videoView == null) {
            return;
        }
        // Read before pause(), otherwise the saved state would always be "not playing".
        wasPlaying = isPlaying();
        menuController.q3();
        videoView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
        if (fullScreen) {
            handler.removeMessages(26);
            fullPlayButton.setImageResource(R.drawable.btn_edit_play);
        }
        playerViewModel.notifyPlayStatus(isPlaying());
    }

    @Override
    public boolean isSeekEnabled() {
        // Seeking is blocked once the project has been saved.
        return !hasSaved;
    }

    @Override
    public void registerPositionListener(PositionListener listener) {
        // Listeners added before the view model exists are dropped, not queued.
        if (playerViewModel != null) {
            playerViewModel.addListener(listener);
        }
    }

    @Override
    public void onTimeDataSelected(int id) {
        // In deluxe mode only the selection and track refresh change; the list search below is
        // skipped.
        if (deluxeMode) {
            dataGroupView.setSelectId(id);
            if (paramHandler.W0() == 5) {
                if (dataGroupView.getCurrentData() != null)
                    menuController.j3(dataGroupView.getCurrentData().getIndex());
            }
            // Ids of zero or less clear the selection without refreshing the track.
            if (id > 0) refreshSelectedTrack();
        } else {
            animateMenuHeight(false);
            if (id > 0) refreshSelectedTrack();
            if (!deluxeMode) {
                centerlineView.setMode(true);
            }

            ArrayList<TimeDataInfo> list = paramHandler.N1();
            int index = -1;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    TimeDataInfo info = list.get(i);
                    if (id == info.getId()) {
                        index = i;
                        int type = info.getType();
                        dataGroupView.start(paramHandler, info);
                        dataGroupView.setSelectId(id);
                        dataTimeLineView.setId(id);
                        // Only these item types need the track panel rebuilt when selected.
                        if (type == 7 || type == 35 || type == 12 || type == 16)
                            updateTrackPanel();
                        break;
                    }

                }
            }
            // No item with this id: selection state is cleared and the centre line leaves
            // selection mode.
            if (index < 0) {
                if (!deluxeMode) {
                    animateMenuHeight(false);
                    captionHelper.r0();
                    dataTimeLineView.setIndex(-1);
                    updateTrackPanel();
                } else {
                    bottomLayout2.setVisibility(View.GONE);
                }
                centerlineView.setMode(false);
            }
        }
    }

    @Override
    public void resetTrackState() {
        if (menuController != null)
            menuController.E3();
    }

    @Override
    public boolean isBooksMode() {
        return booksMode;
    }

    @Override
    public TrackView getCurrentTrackView() {
        if (menuController != null) {
            return menuController.V1();
        }
        return null;
    }

    @Override
    public void onMuteChanged() {
        thumbNailGroup.setMute(paramHandler.f2());
    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {
        if (playerViewModel != null) {
            playerViewModel.removeListener(listener);
        }
    }

    abstract int getLayoutId();

    @Override
    public void applyTransitions(ArrayList<Transition> list) {

        onVideoPause();
        lastLevel = 0;

        if (list.size() > 1) {
            float lastValue = 0;
            // Stops at the shorter of the two lists, so extra transitions or scenes beyond the
            // pair count are left untouched.
            for (int i = 0; i < list.size() && i < sceneList.size(); i++) {
                Transition transition = list.get(i);
                Scene scene = sceneList.get(i);

                // Each transition is capped by the time left in its scene after the previous
                // transition and by half of the next scene. With scenes of 4 s and 6 s and both
                // transitions asked at 3 s: the first gets min(4/2, 3) = 2, then min(2, 6/2) = 2;
                // the second gets min(6 - 2, 3) = 3.
                lastValue = Math.min(lastValue == 0 ? scene.getDuration() / 2.f : scene.getDuration() - lastValue, transition.getDuration());
                if (i + 1 < sceneList.size()) {
                    scene = sceneList.get(i + 1);
                    lastValue = Math.min(lastValue, scene.getDuration() / 2.f);
                }
                transition.setDuration(lastValue);

                scene = sceneList.get(i);
                scene.setTransition(list.get(i));

                virtualVideo.updateScene(scene);
                // Keeps the duration, in ms, of the transition on the current scene only; the
                // others do not affect the preview window.
                lastLevel = i == currentSceneIndex ? TimeUtils.secondsToMs(transition.getDuration()) : lastLevel;
            }
        } else {
            Transition transition = list.get(0);
            // A single transition goes to the current scene; an out-of-range index is replaced by
            // the scene at the current position first.
            if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
                lastClickTime = 0;
                currentSceneIndex = getCurrentIndex();
            }
            Scene scene = sceneList.get(currentSceneIndex);

            // Capped at half the scene so one transition never spans the whole clip.
            transition.setDuration(Math.min(transition.getDuration(), scene.getDuration() / 2f));
            scene.setTransition(list.get(0));

            virtualVideo.updateScene(scene);
            lastLevel = TimeUtils.secondsToMs(transition.getDuration());
        }
        // Preview window is twice the transition length but at least 1500 ms. With a 2000 ms
        // transition and a scene ending at 10000: window 4000, start 10000 - 2000 = 8000, end 4000
        // + 8000 + 50 = 12050, then start moves to 7950.
        lastLevel = (int) Math.max(1500, lastLevel * 2);
        int[] ints = getTrackBounds(currentSceneIndex);
        lastPosition2 = ints[1] - lastLevel / 2;
        // From here lastLevel holds the end position of the preview, not a length, and
        // lastPosition2 its start 50 ms early.
        lastLevel += lastPosition2 + 50;
        lastPosition2 -= 50;
        //强制跳到指定位置刷新画面
        needsSeekOnComplete = true;
        setTouchEnabled(true);
        seekAndRefresh(lastPosition2);
        play();

    }

    @Override
    public void onTextChanged(int index, String text) {

    }

}
