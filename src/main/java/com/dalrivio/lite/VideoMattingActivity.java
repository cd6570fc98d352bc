/*
 * Lets the user preview a video, put it on a chosen background, add music, set volumes, place
 * overlay clips and export the result. The first path from the intent becomes the only media of
 * one Scene, which starts on a green background and is built into a VirtualVideo shown in
 * previewView. Background picks, music picks and overlay edits all change the shared scene, music
 * and collageList, and then refresh or rebuild the preview. Export hands those same objects to an
 * ExportTask through applyToVideo. When the export ends, the preview is reset and rebuilt through
 * applyToVideo again. Music and background pickers report back through onActivityResult, using
 * request codes 1000 and 878.
 */
package com.dalrivio.lite;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.adapter.MattingBgAdapter;
import com.pelvovik.api.SdkEntry;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.facedetect.FaceDetectorBase;
import com.dalrivio.publik.MoreMusicActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.facedata.FrameEffectManager;
import com.dalrivio.publik.remote.EffectSortLoader;
import com.dalrivio.publik.listener.ItemClickListener;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.pelvovik.model.CollageInfo;
import com.dalrivio.publik.model.ExtSceneParam;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.model.BgItem;
import com.pelvovik.ui.DragBorderLineView;
import com.dalrivio.publik.ui.DragMediaView;
import com.dalrivio.publik.ui.HighLightSeekBar;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.CollageStorage;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.AnimUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频抠图
 */

public class VideoMattingActivity extends LiteBaseActivity {

    private VirtualVideoView previewView;
    private HighLightSeekBar seekBar;
    private DragBorderLineView dragBorderLineView;

    private ExtTextView btnBackground, btnMusic;

    protected FrameLayout linearWords;

    private TextView tvMusicName;
    private TextView tvTotalTime, tvCurTime;
    private ImageView btnPlay;

    private TextView tvDefault, tvNetwork, tvLocal, tvVideoMusic;
    private TextView tvMusicType;

    private RecyclerView recyclerView;
    private MattingBgAdapter bgAdapter;

    /**
     * Timeline shown in previewView. rebuildPreview resets it and builds it again after a music
     * pick and after each export, and onDestroy releases it.
     */
    private VirtualVideo virtualVideo;

    /**
     * First media of the scene, with blending enabled. Its tag is read as a VideoOb by
     * syncAnimFrames, and isRotatedVertical reads its show angle.
     */
    private MediaObject videoMedia;
    /**
     * Holds only the single scene, so it can be handed to prepareScenes during preview and export.
     */
    private List<Scene> sceneList = new ArrayList<>();
    /**
     * Tag attached to the scene. It keeps the background color, image path and blur value in step
     * with what the scene is given.
     */
    private ExtSceneParam sceneParam;
    private Scene scene;

    private EffectSortLoader musicLoader;
    /**
     * Despite its name, this address goes to the EffectSortLoader in loadMusicList, and the items
     * it loads fill the background list, not a music list.
     */
    private String cloudMusicUrl = "http://files.example/filemanage2/public/filemanage/file/appData";

    private DragMediaView dragMediaView;
    /**
     * Index 0 is the local picker entry and index 1 is the green entry; loaded items follow.
     * Adapter click positions are read against these indexes.
     */
    private ArrayList<BgItem> bgItems = new ArrayList<>();
    /**
     * Length of the timeline in seconds. It is used to clip the time range of each overlay and to
     * set the seek bar maximum.
     */
    private float duration = 0;
    /**
     * Pixel size of linearWords, captured each time showDragMedia runs. Normalized 0..1
     * coordinates are multiplied by these values to get pixels.
     */
    private int previewWidth, previewHeight;

    /**
     * Pixel width of the current animation frame's unrotated rectangle, set by initAnimDragView.
     * syncAnimFrames divides by it to get the scale factor.
     */
    private float animFrameWidth = 0;
    private int animFrameIndex = 0;
    /**
     * Negated rotation of the drag view. The static overlay path uses it as the media's show
     * angle.
     */
    private float rotateAngle;
    /**
     * Last overlay media added while the activity was running. updateCollageMedia does nothing
     * while this is null.
     */
    private MediaObject collageMedia;

    private ImageView btnSound;
    private TextView tvBottomTitle;
    private ImageView ivCancel;
    private ImageView ivSure;
    private LinearLayout llAudioFactor;
    private LinearLayout llBgFactor;
    private SeekBar sbarVideo;
    private SeekBar sbAudio;
    private SeekBar sbBg;
    private TextView tvVideo;
    private TextView tvAudio;
    private TextView tvBg;

    /**
     * Volume values captured when the volume panel opens. The cancel button writes them back
     * through applyMixFactors, which undoes any slider changes made since.
     */
    private int videoMixFactor;
    private int musicMixFactor;
    private int bgMixFactor;

    /**
     * Music added by the user. Null means the default tab is active and applyToVideo adds no
     * music.
     */
    private Music music;

    /**
     * Set while an export runs, so onResume does not seek or restart the preview in the middle of
     * it.
     */
    private boolean exporting = false;

    /**
     * Adapter position of the selected background. It is -1 until the list loads and then 1, the
     * green entry. It is written back to the adapter when the image picker is cancelled.
     */
    private int selectedBgType = -1;
    private String bgImagePath = null;
    /**
     * Current image or video background, or null when a plain color is used. The background volume
     * row appears only when this is a video.
     */
    private MediaObject bgMedia = null;

    private List<String> mediaPaths;
    /**
     * Overlay currently edited by dragMediaView. Setting it to null makes the next addCollageMedia
     * create a new CollageInfo instead of reusing this one.
     */
    private CollageInfo collageInfo;
    private ArrayList<CollageInfo> collageList = new ArrayList<>();

    /**
     * Message codes for the handler. It has no explicit looper, so it is bound to the thread that
     * created the activity.
     */
    private final int MSG_SHOW_COLLAGE = 120, MSG_SEEK_START = 121, MSG_BG_REFRESH = 122;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_COLLAGE:
                    onCollageUpdated();
                    break;
                case MSG_SEEK_START:
                    // The completion callback has already set currentPosition to 0, so this
                    // delayed seek returns to the start.
                    seekPreview(currentPosition);
                    break;
                case MSG_BG_REFRESH:
                    bgAdapter.setCheckedPath(bgImagePath);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Filled in the order default, network, local, video sound; highlightTab walks it to recolor
     * the tabs.
     */
    private TextView[] musicTabs;
    /**
     * Tab chosen before a picker is launched. It is highlighted only after a successful result
     * arrives.
     */
    private TextView selectedMusicTab;
    private String musicTypeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_matting);
        initViews();
        // initViews finishes the activity when no media paths arrive; initVideo reads the first.
        if (isFinishing()) {
            return;
        }
        initVideo();
        loadMusicList();
        initVolumeViews();
    }

    /**
     * Reads the media list first and calls finish before binding any view when the list is null or
     * empty. This is why onCreate checks isFinishing before anything touches the views.
     */
    private void initViews() {
        setTitleText(R.string.veliteuisdk_video_matting);
        List<String> paths = getIntent().getStringArrayListExtra("extra_media_list");
        this.mediaPaths = paths;
        if (paths == null || paths.size() <= 0) {
            finish();
            return;
        }
        tvCurTime = $(R.id.tvCurTime);
        tvTotalTime = $(R.id.tvTotalTime);
        tvDefault = $(R.id.tv_default);
        tvNetwork = $(R.id.tv_network);
        tvLocal = $(R.id.tv_local);
        tvVideoMusic = $(R.id.tv_video);
        tvMusicName = $(R.id.tv_music_name);
        tvMusicType = $(R.id.music_type);
        musicTabs = new TextView[]{tvDefault, tvNetwork, tvLocal, tvVideoMusic};

        previewView = $(R.id.epvPreview);
        btnBackground = $(R.id.btnBackground);
        btnBackground.setSelected(true);
        btnMusic = $(R.id.btnMusic);
        btnPlay = $(R.id.btnPlay);
        seekBar = $(R.id.sbEditor);
        recyclerView = $(R.id.recyclerView);
        dragBorderLineView = $(R.id.dblView);
        linearWords = $(R.id.linear_words);
        // Returning false leaves each touch to the container's normal handling.
        linearWords.setOnTouchListener((v, event) -> {
            return false;
        });
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // Once the timeline is prepared, the loading dialog is dismissed and playback
                // starts on its own.
                DialogToastHelper.dismissDialog();
                startPlay();
                fixWatermarkRect();
            }

            @Override
            public void onPlayerCompletion() {
                // At the end of playback the position, label, seek bar and preview are all reset
                // to the start before the delayed seek is posted.
                currentPosition = 0;
                pausePlay();
                updateProgressLabel(currentPosition);
                seekPreview(currentPosition);
                seekBar.setProgress(currentPosition);
                // 延迟后再回到起点
                handler.sendEmptyMessageDelayed(MSG_SEEK_START, 500);
            }

            @Override
            public void onGetCurrentPosition(float current) {
                // The player reports seconds and the seek bar works in milliseconds, so 2.5 s
                // becomes a progress of 2500.
                int position = (int) (current * 1000);
                updateProgressLabel(position);
                seekBar.setProgress(position);
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                DialogToastHelper.dismissDialog();
                DialogToastHelper.showTwoButtonDialogTitled(VideoMattingActivity.this, "", getString(R.string.veliteuisdk_preview_error), getString(R.string.veliteuisdk_sure), null, null, null);
                return false;
            }
        });
        btnBackground.setOnClickListener(v -> showBackgroundTab());
        btnMusic.setOnClickListener(v -> showMusicTab());
        btnPlay.setOnClickListener(v -> {
            if (previewView.isPlaying()) {
                pausePlay();
            } else {
                startPlay();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is in milliseconds; dividing by 1000 and truncating gives whole
                    // seconds, so 2750 becomes 2, and that is the value passed to seekPreview.
                    int newPosition = (int) (progress * 1.0f / 1000);
                    seekPreview(newPosition);
                    updateProgressLabel(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pausePlay();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        bgAdapter = new MattingBgAdapter(this);
        // Position 1 is the green color, position 0 opens the image picker, and any other position
        // uses the item's path as the background image.
        bgAdapter.setOnItemClickListener((ItemClickListener<BgItem>) (position, item) -> {
            if (previewView.isPlaying()) {
                pausePlay();
            }
            // setBgImage(null) clears any image and sets the stored color to white, and the green
            // color then replaces that on both the scene and sceneParam.
            if (position == 1) {
                selectedBgType = position;
                setBgImage(null);
                scene.setBackground(ContextCompat.getColor(VideoMattingActivity.this, R.color.vepub_veliteuisdk_matting_green));
                sceneParam.setColor(ContextCompat.getColor(VideoMattingActivity.this, R.color.vepub_veliteuisdk_matting_green));
                virtualVideo.updateScene(scene, true);
            } else if (position == 0) {
                // selectedBgType is left unchanged here. The pick arrives in onActivityResult
                // under request code 878, and a cancel restores the previous check.
                SelectMediaActivity.startForResult(VideoMattingActivity.this, true, 0, 1, 878);
            } else {
                selectedBgType = position;
                String path = item.getPath();
                // An item with an empty path still becomes the selected type, but the background
                // stays as it was.
                if (!TextUtils.isEmpty(path)) {
                    setBgImage(path);
                }
            }
        });
        recyclerView.setAdapter(bgAdapter);

        // Drops the added music, pushes the empty music list to the preview and replays from 0.
        $(R.id.music_default).setOnClickListener(view -> {
            music = null;
            tvMusicName.setText(R.string.veliteuisdk_default_music);
            tvMusicType.setText("");
            pausePlay();
            virtualVideo.clearMusic();
            virtualVideo.updateMusic(previewView);
            seekPreview(0);
            startPlay();
            highlightTab(tvDefault);
        });

        $(R.id.music_network).setOnClickListener(view -> {
            UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
            // The label and tab recorded here are the ones onActivityResult shows when the result
            // carries no local music type of 0 or 1.
            MoreMusicActivity.startCloudMusic(VideoMattingActivity.this, true, uiConfig.newCloudMusicTypeUrl, uiConfig.newCloudMusicUrl, uiConfig.mCloudAuthorizationInfo);
            musicTypeName = getString(R.string.veliteuisdk_add_network_music);
            selectedMusicTab = tvNetwork;
        });

        $(R.id.music_local).setOnClickListener(view -> {
            // The static type is set before launch to pick the kind of local list; type 1 is used
            // by the video sound tab below. The result arrives under request code 1000.
            MoreMusicActivity.localMusicType = 0;
            MoreMusicActivity.startLocalMusic(VideoMattingActivity.this, true, 1000);
            musicTypeName = getString(R.string.veliteuisdk_local_music);
            selectedMusicTab = tvLocal;
        });

        $(R.id.music_video).setOnClickListener(view -> {
            MoreMusicActivity.localMusicType = 1;
            MoreMusicActivity.startLocalMusic(VideoMattingActivity.this, true, 1000);
            musicTypeName = getString(R.string.veliteuisdk_local_voice_music);
            selectedMusicTab = tvVideoMusic;
        });
    }

    // 视频编辑的初始化
    private void initVideo() {
        // Clears any segmentation listener before the new scene is prepared.
        FaceDetectorBase.getInstance().setSegmentationListener((FrameEffectManager.SegmentationListener) null);

        virtualVideo = new VirtualVideo();
        this.scene = new Scene();
        // A path the scene rejects is only logged, and the scene is left without media.
        try {
            scene.addMedia(mediaPaths.get(0));
            sceneList.add(scene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // Reuses an ExtSceneParam already on the scene tag, otherwise attaches a new one, so
        // sceneParam is set from here on.
        Object obj = scene.getTag();
        if (obj instanceof ExtSceneParam) {
            sceneParam = (ExtSceneParam) obj;
        } else {
            sceneParam = new ExtSceneParam();
            scene.setTag(sceneParam);
        }
        scene.setBackground(ContextCompat.getColor(this, R.color.vepub_veliteuisdk_matting_green));
        sceneParam.setColor(ContextCompat.getColor(this, R.color.vepub_veliteuisdk_matting_green));
        try {
            virtualVideo.addScene(scene);

            // Blending is enabled on the main clip, as it is on every overlay in addCollageMedia.
            videoMedia = scene.getAllMedia().get(0);
            videoMedia.setBlendEnabled(true);
            // Passing false prepares the scene for preview; applyToVideo passes true when it
            // prepares for export.
            FaceDetectorBase.getInstance().prepareScene(scene, false);
            virtualVideo.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
        duration = virtualVideo.getDuration();
        // The duration is converted from seconds to milliseconds, so 12.34 s becomes 12340, which
        // sets the seek bar's range.
        int ms = TimeUtils.s2ms(duration);
        tvTotalTime.setText(TimeFormatUtils.formatTime(ms, true, true));
        seekBar.setMax(ms);
    }

    private void loadMusicList() {
        musicLoader = new EffectSortLoader(new EffectSortLoader.SortLoadCallback() {
            @Override
            public void onItemsLoaded(List list, String sortId) {
                // Each load rebuilds the list from scratch: the picker entry, the green entry,
                // then the loaded items in reverse order.
                if (bgItems == null) {
                    bgItems = new ArrayList<>();
                } else {
                    bgItems.clear();
                }
                BgItem localChoose = new BgItem();
                localChoose.setIconResId(R.drawable.vepub_icon_48_music);
                localChoose.setName(getString(R.string.veliteuisdk_local));
                BgItem backgroundItem = new BgItem();
                backgroundItem.setIconResId(R.drawable.vepub_green);
                backgroundItem.setName(getString(R.string.veliteuisdk_transparent));
                bgItems.add(localChoose);
                bgItems.add(backgroundItem);
                // The loaded list is reversed in place before it is appended.
                Collections.reverse(list);
                bgItems.addAll(list);
                // After a load the green entry is shown as checked.
                selectedBgType = 1;
                bgAdapter.addAll(bgItems, selectedBgType);

                // A result that adds nothing beyond the two fixed entries is routed to onFailed,
                // which is empty.
                if (bgItems.size() <= 2) {
                    onFailed();
                }
            }

            @Override
            public void onSortsLoaded(ArrayList<ISortApi> array) {

            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onListLoaded(List list) {

            }
        }, null, cloudMusicUrl, "scale");
        // Starts the load with sort id "0"; the items arrive in onItemsLoaded.
        musicLoader.loadData("0");
    }


    /**
     * The background list and the music row share one area; each tab shows one and hides the
     * other, and toggles the selected state of both buttons.
     */
    private void showBackgroundTab() {
        setViewVisibility(R.id.ll_music, false);
        setViewVisibility(R.id.recyclerView, true);
        btnBackground.setSelected(true);
        btnMusic.setSelected(false);
    }

    private void showMusicTab() {
        setViewVisibility(R.id.ll_music, true);
        setViewVisibility(R.id.recyclerView, false);
        btnBackground.setSelected(false);
        btnMusic.setSelected(true);
    }

    /**
     * Any previous image or video is dropped first. sceneParam then records white with blur -1,
     * whatever the new background is.
     */
    private void setBgImage(String path) {
        bgMedia = null;
        sceneParam.setColor(Color.WHITE);
        sceneParam.setBgBlur(-1);
        if (TextUtils.isEmpty(path)) {
            scene.setBackground(null);
            sceneParam.setBgPath(null);
        } else {
            // If creating the MediaObject fails, the error is only logged and the scene's
            // background is not replaced.
            try {
                bgMedia = new MediaObject(this, path);
                // The background keeps its aspect ratio and expands to fill the frame.
                bgMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                scene.setBackground(bgMedia);
                sceneParam.setBgPath(bgMedia.getMediaPath());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // Pushes the changed background into the preview.
        virtualVideo.updateScene(scene, true);
    }

    /**
     * Swaps the operation panel for the volume panel and captures the current factors into the
     * snapshot fields, the sliders and the labels, so cancel can restore them.
     */
    private void showVolumePanel() {
        $(R.id.audioVolumeParent).setVisibility(View.VISIBLE);
        $(R.id.operationPanel).setVisibility(View.GONE);
        // 原声
        videoMixFactor = this.scene.getAllMedia().get(0).getMixFactor();
        sbarVideo.setProgress(videoMixFactor);
        tvVideo.setText(Integer.toString(videoMixFactor));
        //背景音
        if (bgMedia != null) {
            // Only a video background carries sound, so the background row appears only then.
            if (bgMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                bgMixFactor = bgMedia.getMixFactor();
                sbBg.setProgress(bgMixFactor);
                tvBg.setText(Integer.toString(bgMixFactor));
                llBgFactor.setVisibility(View.VISIBLE);
            } else {
                llBgFactor.setVisibility(View.GONE);
            }
        } else {
            llBgFactor.setVisibility(View.GONE);
        }
        //音乐
        if (music == null) {
            llAudioFactor.setVisibility(View.GONE);
        } else {
            musicMixFactor = music.getMixFactor();
            llAudioFactor.setVisibility(View.VISIBLE);
            sbAudio.setProgress(musicMixFactor);
            tvAudio.setText(Integer.toString(musicMixFactor));
        }
    }


    private void initVolumeViews() {
        btnSound = $(R.id.btnSound);
        tvBottomTitle = $(R.id.tvBottomTitle);
        ivCancel = $(R.id.ivCancel);
        ivSure = $(R.id.ivSure);
        llAudioFactor = $(R.id.llAudioFactor);
        llBgFactor = $(R.id.llBgFactor);
        sbarVideo = $(R.id.sbarVideo);
        sbAudio = $(R.id.sbAudio);
        sbBg = $(R.id.sbBg);
        tvVideo = $(R.id.tvVideo);
        tvAudio = $(R.id.tvAudio);
        tvBg = $(R.id.tvBg);

        tvBottomTitle.setText(getString(R.string.volume));
        btnSound.setOnClickListener(v -> showVolumePanel());
        // Confirming keeps the live slider values; cancelling also writes back the snapshot taken
        // when the panel opened.
        ivSure.setOnClickListener(v -> hideVolumePanel());
        ivCancel.setOnClickListener(v -> {
            hideVolumePanel();
            applyMixFactors();
        });
        sbarVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The clip volume changes live while dragging, and playback resumes when the
                    // finger lifts.
                    scene.getAllMedia().get(0).setMixFactor(progress);
                    tvVideo.setText(Integer.toString(progress));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startPlay();
            }
        });
        sbAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && music != null) {
                    music.setMixFactor(progress);
                    tvAudio.setText(Integer.toString(progress));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startPlay();
            }
        });
        sbBg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    tvBg.setText(Integer.toString(progress));
                    // This slider can only be reached when the background row is shown, which
                    // needs a video background.
                    scene.getBackground().setMixFactor(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startPlay();
            }
        });
    }

    private void hideVolumePanel() {
        $(R.id.audioVolumeParent).setVisibility(View.GONE);
        $(R.id.operationPanel).setVisibility(View.VISIBLE);
    }

    /**
     * Both methods keep the play button's icon in step with the player's state.
     */
    private void startPlay() {
        previewView.start();
        btnPlay.setBackgroundResource(R.drawable.vepub_btn_edit_pause);
    }

    private void pausePlay() {
        previewView.pause();
        btnPlay.setBackgroundResource(R.drawable.vepub_btn_edit_play);
    }

    /**
     * Whole seconds set by updateProgressLabel, so 2750 ms becomes 2. onResume sets it to -1 after
     * it resumes playback.
     */
    private int currentPosition;

    private void seekPreview(int progress) {
        previewView.seekTo(progress);
    }

    /**
     * Also updates currentPosition, so each label update moves the position that onResume and
     * MSG_SEEK_START use.
     */
    private void updateProgressLabel(int progress) {
        currentPosition = (int) (progress * 1.0f / 1000);
        tvCurTime.setText(TimeFormatUtils.formatTime(progress, true, true));
    }

    @Override
    public ExportConfiguration getExportConfig() {
        return SdkEntry.getSdkService().getExportConfig();
    }

    /**
     * Export begins only once the storage permission callback fires.
     */
    @Override
    public void onStorageWithPermissionGranted() {
        exportVideo();
    }

    private void exportVideo() {
        if (previewView.isPlaying()) {
            pausePlay();
        }
        // The flag stops onResume from seeking or playing while the export screen is in front.
        exporting = true;
        ExportTask exportTask = new ExportTask(this, new ExportTask.ExportListener2() {
            @Override
            public void onExportEnd() {
                // After export the preview timeline is rebuilt, because the scene was also added
                // to the export timeline.
                exporting = false;
                rebuildPreview();
            }

            @Override
            public void addData(VirtualVideo video) {
                applyToVideo(video, true);
            }
        });
        exportTask.export(previewView.getPreviewAspectRatio(), exportListener);
    }

    /**
     * Does nothing after onDestroy has cleared previewView. Otherwise it clears the timeline, adds
     * the current content again and rebuilds it.
     */
    private void rebuildPreview() {
        if (previewView == null) {
            return;
        }
        virtualVideo.reset();
        applyToVideo(virtualVideo, false);
        try {
            virtualVideo.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private void applyToVideo(VirtualVideo video, boolean isExport) {
        // Music is set to repeat. If addMusic rejects it, the exception is ignored and the
        // timeline is built without music.
        if (music != null) {
            try {
                music.setEnableRepeat(true);
                video.addMusic(music);
            } catch (InvalidArgumentException e) {
            }
        }
        // The order is music, scene and overlays, and then segmentation is prepared for both the
        // scene list and the overlay list.
        video.addScene(scene);
        CollageStorage.applyCollages(video, collageList);
        FaceDetectorBase.getInstance().prepareScenes(sceneList, isExport);
        FaceDetectorBase.getInstance().prepareCollages(collageList, isExport);
    }

    /**
     * Only one drag view exists at a time: any earlier one is removed and recycled before a new
     * one is built for the given media.
     */
    private void showDragMedia(MediaObject obj) {
        if (dragMediaView != null) {
            linearWords.removeView(dragMediaView);
            dragMediaView.recycle();
            dragMediaView = null;
        }
        previewWidth = linearWords.getWidth();
        previewHeight = linearWords.getHeight();
        // The array holds the container's width and then its height.
        final int[] viewWidth = new int[]{previewWidth, previewHeight};

        // Animated media gets a frame-based drag view, and other media gets one placed from its
        // show rectangle.
        if (obj.getAnimGroupList() != null && obj.getAnimGroupList().size() > 0) {
            initAnimDragView(obj, viewWidth);

        } else {
            initStaticDragView(obj, viewWidth);

        }

        dragMediaView.setCDeleBtn(true);
        dragMediaView.setControl(true);
        dragMediaView.setDelListener(new DragMediaView.DeleteListener() {
            @Override
            public void onDelete(DragMediaView v) {
                // Deleting removes the view and its overlay from collageList and from storage.
                onDragDeleted();
                removeDragView(dragMediaView);
            }

            @Override
            public void onCopy() {
                // Clearing collageInfo makes addCollageMedia create a new entry. The copy is a new
                // overlay built from the first media path, at the same place as none, so it gets a
                // random position.
                collageInfo = null;
                try {
                    MediaObject collageMedia = new MediaObject(mediaPaths.get(0));
                    addCollageMedia(collageMedia);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

            }
        });
        // Snap distance is 20 dp; at density 3 that is 60 px.
        final int slop = CoreUtils.dpToPixel(20);
        dragMediaView.setTouchListener(new DragMediaView.TouchListener() {
            // Remember when and where the last vibration fired, so vibrations can be throttled.
            private long lastTime = 0;
            private int lastX = 0, lastY;

            @Override
            public void onMove() {
                pausePlay();
                if (dragMediaView == null) {
                    return;
                }
                RectF rectF = dragMediaView.getSrcRectF();
                if (dragBorderLineView != null) {
                    int parentWidth = linearWords.getWidth();
                    Point centerPoint = dragMediaView.getCenter();
                    boolean isShowV = false, isShowH = false;
                    // A guide line shows when the view's center is within slop of the container's
                    // center. On a 1080-wide container, a center x of 545 is 5 px off, well under
                    // 60 px, so the vertical line appears.
                    if (Math.abs(centerPoint.x - parentWidth / 2) < slop) {
                        isShowV = true;
                    }
                    dragBorderLineView.showVerticalLine(isShowV);
                    int parentHeight = linearWords.getHeight();
                    if (Math.abs(centerPoint.y - parentHeight / 2) < slop) {
                        isShowH = true;
                    }
                    dragBorderLineView.showHorizontalLine(isShowH);
                    // Vibration fires at most once a second, and only after the center has moved
                    // more than slop from where it last vibrated.
                    if ((isShowV || isShowH)
                            && System.currentTimeMillis() - lastTime > 1000
                            && (Math.abs(lastX - centerPoint.x) > slop
                            || Math.abs(lastY - centerPoint.y) > slop)) {
                        lastTime = System.currentTimeMillis();
                        lastX = centerPoint.x;
                        lastY = centerPoint.y;
                        TimeUtils.vibrate(VideoMattingActivity.this);
                    }
                }
                int rotateAngle = dragMediaView.getRotateAngle();
                VideoMattingActivity.this.rotateAngle = -rotateAngle;
                // Animated media has every frame transformed, while static media simply takes the
                // new rectangle and angle.
                if (obj.getAnimGroupList() != null && obj.getAnimGroupList().size() > 0) {
                    syncAnimFrames(rotateAngle, rectF);
                } else {
                    obj.setShowAngle((int) VideoMattingActivity.this.rotateAngle);
                    obj.setShowRectF(rectF);
                }
                obj.refresh();
                previewView.refresh();
            }

            @Override
            public void onUp() {
                if (dragBorderLineView != null) {
                    dragBorderLineView.showVerticalLine(false);
                    dragBorderLineView.showHorizontalLine(false);
                }
            }
        });
        dragMediaView.setMirrorListener((dragView, flipType) -> flipMedia());
        // The view id is taken from the scene's hash code.
        dragMediaView.setId(scene.hashCode());
        linearWords.addView(dragMediaView);
    }


    /**
     * Scales a normalized rectangle to pixels and truncates each edge. For example, (0.1, 0.2,
     * 0.5, 0.6) on 1000×800 becomes (100, 160, 500, 480).
     */
    private Rect toPixelRect(RectF rect, int viewWidth, int viewHeight) {
        int left = (int) (rect.left * viewWidth);
        int top = (int) (rect.top * viewHeight);
        int right = (int) (rect.right * viewWidth);
        int bottom = (int) (rect.bottom * viewHeight);
        return new Rect(left, top, right, bottom);
    }


    @Override
    protected void onBackClicked() {
        if (previewView.isPlaying()) {
            pausePlay();
        }
        cancelEdit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!exporting) {
            if (currentPosition == 0) {
                previewView.seekTo(0);
            }
            if (currentPosition > 0 && previewView != null) {
                previewView.seekTo(currentPosition);
                currentPosition = -1;
                startPlay();
            }
        }
    }

    /**
     * Nothing is added while the activity is not running, and collageInfo is cleared.
     */
    private void addCollageMedia(MediaObject collageMedia) {
        if (!isRunning) {
            collageInfo = null;
            return;
        }

        // The width starts at 0.3 of the container, and the height is chosen to keep the media's
        // aspect. With a 1080×1920 container and 1920×1080 media, the width is 324 px, the height
        // is 324 / 1.78 ≈ 182 px, and the bottom becomes 182 / 1920 ≈ 0.095.
        RectF rectF = new RectF(0, 0, 0.3f, 0.3f);
        int linearWordsWidth = linearWords.getWidth();
        int linearWordsHeight = linearWords.getHeight();
        float maxSize = rectF.width(), scaleX, scaleY;
        scaleX = linearWordsWidth * 1.0f * maxSize;
        scaleY = (collageMedia.getWidth() + 0f) / (collageMedia.getHeight() + 0f);
        maxSize = scaleX / scaleY / linearWordsHeight;
        rectF.bottom = maxSize;
        RectF showRect = collageInfo != null && collageInfo.getMediaObject() != null ? collageInfo.getMediaObject().getShowRectF() : null;
        // With no previous rectangle, a random offset keeps the box inside 0..1, giving x in [0,
        // 0.7) and y in [0, 1 − bottom). Otherwise the box is centered on the previous rectangle.
        if (showRect == null || showRect.isEmpty()) {
            scaleX = (float) (Math.random() * (1 - rectF.right));
            scaleY = (float) (Math.random() * (1 - rectF.bottom));
            rectF.offset(scaleX, scaleY);
        } else {
            scaleX = showRect.centerX() - rectF.centerX();
            scaleY = showRect.centerY() - rectF.centerY();
            rectF.offset(scaleX, scaleY);
        }

        collageMedia.setShowRectF(rectF);
        collageMedia.setBlendEnabled(true);
        // The clip is trimmed to the shorter of its own length and the main timeline, and it is
        // shown across the whole timeline.
        float cutDuration = Math.min(collageMedia.getIntrinsicDuration(), duration);
        collageMedia.setTimeRange(0, cutDuration);
        if (collageMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            collageMedia.setClearImageDefaultAnimation(true);
        }
        collageMedia.setTimelineRange(0, duration);
        // A new CollageInfo gets a SubInfo with the timeline bounds in milliseconds and the
        // media's hash. An existing one is reused with the new media.
        if (this.collageInfo == null) {
            this.collageInfo = new CollageInfo(collageMedia, null,
                    new SubInfo(TimeUtils.s2ms(collageMedia.getTimelineFrom()),
                            TimeUtils.s2ms(collageMedia.getTimelineTo()),
                            collageMedia.hashCode()));
        } else {
            this.collageInfo.setMedia(collageMedia, null);
        }
        // Each call appends to collageList before the list is applied, so a reused CollageInfo can
        // appear in the list more than once.
        collageList.add(this.collageInfo);
        CollageStorage.applyCollages(virtualVideo, collageList);
        if (isRunning) {
            this.collageMedia = collageMedia;
            // The drag view is shown through the handler instead of directly.
            handler.sendEmptyMessage(MSG_SHOW_COLLAGE);
        } else {
            collageInfo = null;
        }
    }

    private void onCollageUpdated() {
        if (this.collageInfo != null) {
            updateCollageMedia(this.collageInfo);
        }
    }

    /**
     * Needs collageMedia set. It shows the drag view, prepares the overlays for preview and
     * updates storage.
     */
    private void updateCollageMedia(CollageInfo collageInfo) {
        if (collageMedia == null) {
            return;
        }
        showDragMedia(collageInfo.getMediaObject());
        FaceDetectorBase.getInstance().prepareCollages(collageList, false);
        CollageStorage.updateCollage(this.collageInfo);
    }

    /**
     * 移除拖动层
     *
     * @return 是否有删除
     */
    boolean removeDragView(DragMediaView dragView) {
        // Only the first collageList entry whose id matches is removed. The method returns true
        // only when an overlay was being edited, and it clears dragMediaView in both cases.
        pausePlay();
        if (dragView != null) {
            linearWords.removeView(dragView);
            dragView.recycle();
        }
        if (collageInfo != null) {
            for (int i = 0; i < collageList.size(); i++) {
                if (collageList.get(i).getId() == collageInfo.getId()) {
                    collageList.remove(i);
                    break;
                }
            }
            CollageStorage.removeCollage(this.collageInfo);
            previewView.refresh();
            collageInfo = null;
            dragMediaView = null;
            return true;
        }
        dragMediaView = null;
        return false;
    }

    private void syncAnimFrames(int rotationZ, RectF initRect) {
        // Frames come from the main clip's VideoOb tag. The current frame's corners are scaled to
        // pixels and then rotated back by the frame's angle to recover the unrotated rectangle.
        VideoOb item = (VideoOb) videoMedia.getTag();
        MediaAnimParam param = item.getAnimParam();
        List<MediaAnimParam.IFrame> frameList = param.getList();
        final int len = frameList.size();
        MediaAnimParam.IFrame frame = frameList.get(animFrameIndex);
        AnimationObject animationObject = frame.getAnimationObject().copy();
        Point lt = new Point((int) (animationObject.getLt().x * previewWidth), (int) (animationObject.getLt().y * previewHeight));
        Point rt = new Point((int) (animationObject.getRt().x * previewWidth), (int) (animationObject.getRt().y * previewHeight));
        Point rb = new Point((int) (animationObject.getRb().x * previewWidth), (int) (animationObject.getRb().y * previewHeight));
        Point lb = new Point((int) (animationObject.getLb().x * previewWidth), (int) (animationObject.getLb().y * previewHeight));
        float angle = frame.getAngle();
        PointF center = new PointF((lt.x + rb.x) * 0.5f, (lt.y + rb.y) * 0.5f);
        Matrix matrix = new Matrix();
        matrix.setRotate(-angle, center.x, center.y);
        float[] ltpo = new float[2];
        float[] rbpo = new float[2];
        float[] ltp = new float[]{lt.x, lt.y};
        float[] rbp = new float[]{rb.x, rb.y};
        matrix.mapPoints(ltpo, ltp);
        matrix.mapPoints(rbpo, rbp);
        Rect animInitRect = new Rect((int) ltpo[0], (int) ltpo[1], (int) rbpo[0], (int) rbpo[1]);

        // The new angle is the drag rotation minus the frame angle. The scale is the new pixel
        // width divided by the baseline: 0.5 × 1000 / 400 = 1.25. The center shift gives dx and
        // dy.
        float newAngle = rotationZ - angle;
        float scale = initRect.width() * previewWidth / animFrameWidth;
        float centerX = initRect.centerX() * previewWidth;
        float centerY = initRect.centerY() * previewHeight;
        int dx = (int) (centerX - animInitRect.centerX());
        int dy = (int) (centerY - animInitRect.centerY());
        List<AnimationObject> animList = new ArrayList<>();
        // Every frame is transformed with the same shift, rotation and scale, and its target angle
        // is stored. The collected objects then become the clip's animation list.
        for (int i = 0; i < len; i++) {
            frame = param.getList().get(i);
            MediaAnimParam.IFrame iFrame = frame;
            animationObject = iFrame.getAnimationObject().copy();
            iFrame.setDstAngle(AnimUtils.transformFrame(i, animationObject, dx, dy,
                    previewWidth, previewHeight,
                    newAngle, iFrame.getAngle(),
                    scale));
            animList.add(animationObject);
        }
        videoMedia.setAnimationList(animList);
    }

    private void initAnimDragView(MediaObject obj, final int[] viewWidth) {
        // Finds the last frame whose time is at or before the current position. With times 0, 1
        // and 2 at 1.5 s, the loop stops at 2, and subtracting 1 gives 1. A time before the first
        // frame clamps to 0.
        int progress = currentPosition;
        float timePosition = MiscUtils.ms2s(progress);

        VideoOb item = (VideoOb) obj.getTag();
        MediaAnimParam param = item.getAnimParam();
        List<MediaAnimParam.IFrame> frameList = param.getList();
        final int len = frameList.size();
        animFrameIndex = 0;
        while (animFrameIndex < len && frameList.get(animFrameIndex).getAnimationObject().getAtTime() <= timePosition) {
            animFrameIndex++;
        }
        animFrameIndex = Math.max(0, Math.min(len - 1, animFrameIndex - 1));
        MediaAnimParam.IFrame iFrame = frameList.get(animFrameIndex);

        // The drag view starts at the angle stored on the frame by the last sync.
        float finalAngle = iFrame.getDstAngle();

        // The group's object at the same index, unrotated by that angle, gives the rectangle the
        // drag view starts with.
        AnimationGroup group = obj.getAnimGroupList().get(0);
        List<AnimationObject> animationObjectList = group.getAnimationObjectList();
        AnimationObject animationObject = animationObjectList.get(animFrameIndex);
        PointF lp1 = new PointF(animationObject.getLt().x * previewWidth, animationObject.getLt().y * previewHeight);
        PointF rp1 = new PointF(animationObject.getRb().x * previewWidth, animationObject.getRb().y * previewHeight);
        PointF center1 = new PointF((lp1.x + rp1.x) * 0.5f, (lp1.y + rp1.y) * 0.5f);
        Matrix matrix1 = new Matrix();
        matrix1.setRotate(-finalAngle, center1.x, center1.y);
        float[] ltpo1 = new float[2];
        float[] rbpo1 = new float[2];
        float[] ltp1 = new float[]{lp1.x, lp1.y};
        float[] rbp1 = new float[]{rp1.x, rp1.y};
        matrix1.mapPoints(ltpo1, ltp1);
        matrix1.mapPoints(rbpo1, rbp1);
        Rect finalRect = new Rect((int) ltpo1[0], (int) ltpo1[1], (int) rbpo1[0], (int) rbpo1[1]);


        // The frame's own object, unrotated by the frame angle, gives the baseline width that
        // syncAnimFrames scales against.
        AnimationObject dragAnimationObj = iFrame.getAnimationObject();
        PointF lp2 = new PointF(dragAnimationObj.getLt().x * previewWidth, dragAnimationObj.getLt().y * previewHeight);
        PointF rp2 = new PointF(dragAnimationObj.getRb().x * previewWidth, dragAnimationObj.getRb().y * previewHeight);
        PointF center2 = new PointF((lp2.x + rp2.x) * 0.5f, (lp2.y + rp2.y) * 0.5f);
        Matrix matrix2 = new Matrix();
        matrix2.setRotate(-iFrame.getAngle(), center2.x, center2.y);
        float[] ltpo2 = new float[2];
        float[] rbpo2 = new float[2];
        float[] ltp2 = new float[]{lp2.x, lp2.y};
        float[] rbp2 = new float[]{rp2.x, rp2.y};
        matrix2.mapPoints(ltpo2, ltp2);
        matrix2.mapPoints(rbpo2, rbp2);
        Rect initRect = new Rect((int) ltpo2[0], (int) ltpo2[1], (int) rbpo2[0], (int) rbpo2[1]);

        animFrameWidth = initRect.width();
        dragMediaView = new DragMediaView(linearWords.getContext(), finalAngle, viewWidth, finalRect, FlipType.FLIP_TYPE_NONE);
    }

    private void initStaticDragView(MediaObject obj, int[] viewWidth) {
        // A non-empty rectangle that is not the full 1×1 frame is replaced by the media's own show
        // rectangle when that is set. An empty or full-frame rectangle falls back to the full
        // frame zoomed by 0.8, which is stored back on the media.
        RectF rect = AnimUtils.getShowRectF(obj, previewWidth, previewHeight);
        if (!rect.isEmpty() && (rect.width() != rect.height() || rect.width() != 1)) {
            RectF showRect = obj.getShowRectF();
            if (showRect != null && !showRect.isEmpty()) {
                rect = showRect;
            }
        } else {
            rect = MiscUtils.zoomRectF(new RectF(0, 0, 1, 1), 0.8f, 0.8f);
            obj.setShowRectF(rect);
            obj.refresh();
        }
        Rect finalRect = toPixelRect(rect, previewWidth, previewHeight);
        dragMediaView = new DragMediaView(linearWords.getContext(), -obj.getShowAngle(), viewWidth, finalRect, FlipType.FLIP_TYPE_NONE);
    }

    private void onDragDeleted() {

    }

    /**
     * 垂直
     */
    private boolean isRotatedVertical() {
        // Vertical means within 45 degrees of 90 or of 270, with the boundary included. So 100 and
        // 250 count as vertical, and 200 does not, because 200 − 270 is −70.
        int angle = videoMedia.getShowAngle() % 360;
        if (Math.abs(angle - 90) > 45) { //270，
            angle = angle - 270;
            if (Math.abs(angle) > 45) {
                return false;
            }
        }
        return true;
    }

    /**
     * Acts only while a drag view and an overlay both exist. When the clip is vertical each tap
     * toggles the vertical flag, otherwise the horizontal flag, and the result is copied to the
     * overlay media.
     */
    public void flipMedia() {
        if (dragMediaView != null && collageInfo != null) {
            boolean isVertical = isRotatedVertical();
            FlipType flipType = dragMediaView.getFlipType();
            if (isVertical) {
                if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                } else if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                } else if (FlipType.FLIP_TYPE_VERTICAL == flipType) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_NONE);
                } else {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                }
            } else {
                if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                } else if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_NONE);
                } else {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                }
            }
            collageInfo.getMediaObject().setFlipType(dragMediaView.getFlipType());
            collageInfo.getMediaObject().refresh();
            previewView.refresh();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A music pick resets the position to 0. A local type of 0 or 1 from the result overrides
        // the tab recorded at launch. The clip range is converted from ms to s, and the preview is
        // rebuilt with the new music.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                currentPosition = 0;
                updateProgressLabel(currentPosition);
                seekPreview(currentPosition);
                seekBar.setProgress(currentPosition);
                AudioMusicInfo audioInfo = data.getParcelableExtra("musicinfo.....");
                int type = data.getIntExtra("_local_music_type", -1);
                if (type == 0) {
                    musicTypeName = getString(R.string.veliteuisdk_local_music);
                    selectedMusicTab = tvLocal;
                } else if (type == 1) {
                    musicTypeName = getString(R.string.veliteuisdk_local_voice_music);
                    selectedMusicTab = tvVideoMusic;
                }
                Music musicInfo = VirtualVideo.createMusic(audioInfo.getPath());
                musicInfo.setTimeRange(TimeUtils.ms2s(audioInfo.getStart()), TimeUtils.ms2s(audioInfo.getEnd()));
                tvMusicName.setText(audioInfo.getName());
                tvMusicType.setText(musicTypeName);
                music = musicInfo;
                rebuildPreview();
                highlightTab(selectedMusicTab);
            }
        } else if (requestCode == 878) {
            // Only the first picked path is used, and it selects the picker entry at index 0. A
            // cancel or an empty result puts the adapter's check back on the previous selection.
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> pics = data.getStringArrayListExtra("album_result"); //获取路径集合
                if (pics == null || pics.size() <= 0) {
                    return;
                }
                setBgImage(pics.get(0));
                selectedBgType = 0;
            } else {
                bgAdapter.setCheckedIndex(selectedBgType);
            }
        }
    }

    /**
     * The given tab turns white and the others take the ruler color; a null tab leaves all of them
     * grey.
     */
    private void highlightTab(TextView tab) {
        for (int i = 0; i < musicTabs.length; i++) {
            if (musicTabs[i].equals(tab)) {
                tab.setTextColor(getResources().getColor(R.color.veliteuisdk_white));
            } else {
                musicTabs[i].setTextColor(getResources().getColor(R.color.veliteuisdk_ruler_text_color));
            }
        }
    }

    /**
     * Restores the snapshot from showVolumePanel to the clip, any background and the music.
     */
    private void applyMixFactors() {
        scene.getAllMedia().get(0).setMixFactor(videoMixFactor);
        if (scene.getBackground() != null) {
            scene.getBackground().setMixFactor(bgMixFactor);
        }
        if (music != null) {
            music.setMixFactor(musicMixFactor);
        }
    }


    @Override
    public void onBackPressed() {
        pausePlay();
        showExitDialog();
    }

    /**
     * Cancel does nothing; confirm finishes the activity.
     */
    private void showExitDialog() {
        DialogToastHelper.buildTwoButtonDialog(this, getString(R.string.veliteuisdk_dialog_tips), getString(R.string.veliteuisdk_cancel_all_changed),
                getString(R.string.veliteuisdk_cancel), (dialog, which) -> {
                    onExitCancel(dialog, which);
                }, getString(R.string.veliteuisdk_sure), (dialog, which) -> {
                    onExitConfirm(dialog, which);
                }, false, null).show();
    }

    private static void onExitCancel(DialogInterface dialog, int which) {

    }

    private void onExitConfirm(DialogInterface dialog, int which) {
        finish();
        dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped so a delayed seek cannot run after teardown. Both player
        // objects are then released and set to null, so rebuildPreview's null check returns early.
        handler.removeCallbacksAndMessages(null);
        if (previewView != null) {
            previewView.stop();
            previewView.cleanUp();
            previewView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
    }
}
