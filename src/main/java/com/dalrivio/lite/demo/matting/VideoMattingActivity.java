/*
 * Builds an editing screen around the first picked media: it sits in a single-scene VirtualVideo
 * preview, and the user can drag, rotate, flip, copy and delete it and its picture-in-picture
 * copies. The user can also change the background (solid color, picked media or blurred source),
 * music, aspect ratio and matting stroke settings through tab fragments that call back through
 * MattingCallback, and then export. Setup runs onCreate → initView → init → showKeyingTab →
 * initSize, and each step stops early if the activity is finishing. Structural changes go through
 * rebuildVideo, which resets mVirtualVideo and videoView and re-adds sceneList, collages and
 * bgMusic via buildVideo, while background or stroke tweaks use updateScene or refresh instead.
 * sceneList index 0 is always the main scene. The seek bar works in milliseconds and the player is
 * seeked in whole seconds.
 */
package com.dalrivio.lite.demo.matting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalrivio.publik.facedata.FrameEffectManager;
import com.dalrivio.publik.remote.ProportionModel;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.FlipType;
import com.alvaza.models.MattingStrokeObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.ExportDialog;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.demo.matting.fragment.AdjustFragment;
import com.dalrivio.lite.demo.matting.fragment.KeyingBgFragment;
import com.dalrivio.lite.demo.matting.fragment.KeyingFragment;
import com.dalrivio.lite.demo.matting.fragment.KeyingMusicFragment;
import com.dalrivio.lite.demo.matting.fragment.KeyingProportionFragment;
import com.dalrivio.lite.fragment.MusicFragment;
import com.dalrivio.lite.ui.color.ColorFragment;
import com.dalrivio.lite.ui.color.TextColorpickerView;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.dalrivio.publik.ui.DragMediaView;
import com.dalrivio.publik.ui.HighLightSeekBar;
import com.pelvovik.utils.CommonStyleUtils;
import com.tradplus.ads.MediaShowRectHelper;
import com.dalrivio.publik.utils.CollagePipManager;
import com.dalrivio.publik.utils.SnapshotCapture;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频抠图
 */
public class VideoMattingActivity extends LiteBaseActivity implements MattingCallback {

    private PreviewFrameLayout previewFrame;  // 预览容器（控制宽高比）

    private VirtualVideoView videoView;  // 视频播放器

    private DragBorderLineView borderLineView;  // 拖拽边框辅助线

    private FrameLayout containerLayout;  // 媒体对象容器

    private ImageView playButton;  // 播放/暂停按钮

    private HighLightSeekBar seekBar;  // 进度条

    private TextView curTimeText;  // 当前播放时间

    private TextView totalTimeText;  // 总时长

    private TextColorpickerView colorPicker;  // 颜色选择器

    private LinearLayout backgroundBtn;  // 背景抠像

    private LinearLayout musicBtn;  // 音乐抠像

    private LinearLayout keyingBtn;  // 抠像编辑

    private LinearLayout proportionBtn;  // 画面比例

    /**
     * Icon and label pairs for the four bottom tabs; clearTabSelection and the show*Tab methods
     * toggle each pair's selected state together.
     */
    private ImageView backgroundIcon;

    private TextView backgroundLabel;

    private ImageView musicIcon;

    private TextView musicLabel;

    private ImageView keyingIcon;

    private TextView keyingLabel;

    private ImageView proportionIcon;

    private TextView proportionLabel;

    private ColorFragment colorFragment;
    /**
     * onCreate replaces the initial -2 with the green matting color, so the first matting mode
     * switch with isMatting applies a solid green background; setBackgroundMedia and applyMatting
     * put -2 back.
     */
    private int curBgColor = -2; // -2 表示未使用纯色背景
    /**
     * Only index 0 is ever read; initView finishes the activity when the list is null or empty.
     */
    private List<String> mediaList;
    /**
     * Preview pipeline shared by every preview path: rebuildVideo resets and rebuilds it, while
     * background changes call updateScene on it directly.
     */
    private VirtualVideo mVirtualVideo;
    /**
     * init adds exactly one scene; index 0 is the main scene everywhere, and deleting the main
     * media in selectMedia replaces that slot.
     */
    private List<Scene> sceneList = new ArrayList<>();
    /**
     * Output size filled by computeOutputSize; stays null until initSize runs at the end of
     * onCreate.
     */
    private BaseVirtual.Size mSize;

    /**
     * When true, the next onPlayerPrepared also posts updatePreviewLayout; setProgress sets it
     * again so a ratio change repeats that step.
     */
    private boolean isFirstPrepared = true;

    /**
     * Whole seconds, written by updateTimeDisplay (65400 ms becomes 65). onResume treats 0 as
     * "seek to start" and a positive value as "seek and resume", then stores -1.
     */
    private int mPlayPosition;
    /**
     * Seconds, read once from mVirtualVideo after the first rebuild in init.
     */
    private float duration = 0;

    /**
     * Non-null only while a picked image or video is the background; setBackgroundColor and
     * applyMatting clear it.
     */
    private MediaObject bgMediaObject = null;

    /**
     * Routes picked colors either to the matting stroke (true) or to the scene background (false).
     */
    private boolean isEraserModle = false;

    /**
     * buildVideo registers frame effects only while this is true; otherwise it clears the media
     * draw listeners.
     */
    private boolean hasMatting = false;
    /**
     * Picture-in-picture copies; the last entry is treated as topmost by pickMediaAt and is
     * reselected after a delete.
     */
    private ArrayList<CollageInfo> collages = new ArrayList<CollageInfo>();

    private CollageInfo selectCollageInfo;  // 当前选中的贴纸

    // Fragment 相关
    private MusicFragment musicFragment;       // 音乐选择面板
    private Fragment adjustFragment;           // 调整面板
    private BaseFragment currentFragment;      // 当前显示的Fragment
    private KeyingBgFragment keyingBgFragment; // 背景抠像面板
    private KeyingFragment keyingFragment;     // 抠像编辑面板
    private KeyingProportionFragment keyingProportionFragment; // 画面比例面板
    private KeyingMusicFragment keyingMusicFragment; // 音乐抠像面板

    /**
     * Tags the snapshot bitmap that takeSnapshot hands from a worker thread to the handler.
     */
    private final int MSG_SNAPSHOT = 123;

    /**
     * Created on the main thread during activity construction, so snapshot messages run on the UI
     * thread, where the color picker is shown over the bitmap with a full-frame rect.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SNAPSHOT) {
                Bitmap bitmap = (Bitmap) msg.obj;
                colorPicker.setVisibility(View.VISIBLE);
                RectF backRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
                colorPicker.setOriginalDrawable(bitmap, 0, backRect, previewFrame.getWidth(), previewFrame.getHeight());
            }
            return false;
        }
    });

    /**
     * initView and init can call finish(); the isFinishing checks stop the later steps, which
     * would otherwise read an empty media list or a missing scene.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velite_activity_video_keying);

        curBgColor = ContextCompat.getColor(this, R.color.vepub_veliteuisdk_matting_green);
        initView();
        if (isFinishing()) {
            return;
        }
        init();
        if (isFinishing()) {
            return;
        }

        // 默认显示抠像编辑面板
        showKeyingTab();

        initSize();
    }

    // ==================== 底部Tab切换点击事件 ====================
    /** 背景抠像 Tab */

    private void onBgTabClick(View v) {
        showBackgroundTab();
    }

    /** 画面比例 Tab */
    private void onProportionTabClick(View v) {
        showProportionTab();
    }

    /** 音乐抠像 Tab */
    private void onMusicTabClick(View v) {
        showMusicKeyingTab();
    }

    /** 抠像编辑 Tab */
    private void onKeyingTabClick(View v) {
        showKeyingTab();
    }

    // ==================== Fragment切换与Tab状态管理 ====================

    /** 清空Tab选择状态 */
    private void clearTabSelection() {
        backgroundIcon.setSelected(false);
        backgroundLabel.setSelected(false);
        musicIcon.setSelected(false);
        musicLabel.setSelected(false);
        keyingIcon.setSelected(false);
        keyingLabel.setSelected(false);
        proportionIcon.setSelected(false);
        proportionLabel.setSelected(false);
    }

    /** 显示背景抠像面板 */
    private void showBackgroundTab() {
        clearTabSelection();
        backgroundIcon.setSelected(true);
        backgroundLabel.setSelected(true);
        if (keyingBgFragment == null) {
            keyingBgFragment = KeyingBgFragment.newInstance();
        }
        switchFragment(keyingBgFragment);
    }

    /** 显示画面比例面板 */
    private void showProportionTab() {
        clearTabSelection();
        proportionIcon.setSelected(true);
        proportionLabel.setSelected(true);
        if (keyingProportionFragment == null) {
            keyingProportionFragment = KeyingProportionFragment.newInstance();
        }
        switchFragment(keyingProportionFragment);
    }

    /** 显示音乐抠像面板 */
    private void showMusicKeyingTab() {
        clearTabSelection();
        musicIcon.setSelected(true);
        musicLabel.setSelected(true);
        if (keyingMusicFragment == null) {
            keyingMusicFragment = KeyingMusicFragment.newInstance();
        }
        switchFragment(keyingMusicFragment);
    }

    /** 显示抠像编辑面板 */
    private void showKeyingTab() {
        clearTabSelection();
        keyingIcon.setSelected(true);
        keyingLabel.setSelected(true);
        if (keyingFragment == null) {
            keyingFragment = KeyingFragment.newInstance();
        }
        switchFragment(keyingFragment);
    }

    /** 切换Fragment */
    private void switchFragment(BaseFragment targetFragment) {
        if (targetFragment == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // 隐藏当前Fragment
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        // 显示或添加目标Fragment
        if (!targetFragment.isAdded()) {
            ft.remove(targetFragment);
            ft.add(R.id.ll_fragment, targetFragment).show(targetFragment).commitAllowingStateLoss();
        } else {
            ft.show(targetFragment).commitAllowingStateLoss();
        }

        currentFragment = targetFragment;
    }

    /**
     * The panel fragment is created only when absent; choosing a sound resets playback to 0,
     * builds bgMusic trimmed to the chosen start and end (converted from milliseconds to seconds),
     * updates the music tab's label and rebuilds. The label update relies on keyingMusicFragment
     * having been created by showMusicKeyingTab.
     */
    private void showMusicPanel() {
        if(musicFragment==null) {
            musicFragment = new MusicFragment();
            musicFragment.setListener(new MusicFragment.MusicSelectListener() {
                @Override
                public void onSoundSelected(AudioMusicInfo audioMusicInfo) {
                    updateTimeDisplay(0);
                    onSeekTo(0);
                    seekBar.setProgress(0);
                    bgMusic = BaseVirtual.createMusic(audioMusicInfo.getPath());
                    bgMusic.setTimeRange(TimeUtils.msToSecond(audioMusicInfo.getStart()), TimeUtils.msToSecond(audioMusicInfo.getEnd()));

                    // 更新音乐名称显示
                    keyingMusicFragment.setMusicName(audioMusicInfo.getName());
                    // 重新构建视频
                    rebuildVideo();

                    hideMusicPanel();
                }

                @Override
                public void onCancel() {
                    hideMusicPanel();
                }
            });
            changeFragment(R.id.ll_music_fragment,musicFragment);
        }
        $(R.id.ll_music_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * Removing, recycling and nulling the fragment means the next showMusicPanel builds a fresh
     * one with a fresh listener.
     */
    private void hideMusicPanel() {
        $(R.id.ll_music_fragment).setVisibility(View.GONE);
        if(musicFragment!=null){
            getSupportFragmentManager().beginTransaction().remove(musicFragment).commitAllowingStateLoss();
            musicFragment.recycle();
            musicFragment=null;
        }
    }

    /**
     * Nothing happens while exporting. A position of 0 only seeks to the start; a positive
     * position seeks there and resumes play, then -1 is stored until updateTimeDisplay writes a
     * new position.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!exporting) {
            if(mPlayPosition == 0){
                videoView.seekTo(0);
            }
            if(mPlayPosition > 0 && videoView!=null){
                videoView.seekTo(mPlayPosition);
                mPlayPosition = -1;
                playVideo();

            }
        }
    }

    /**
     * Bails out before any view lookup when no media was passed, which is why onCreate checks
     * isFinishing afterwards.
     */
    private void initView(){
        mediaList = getIntent().getStringArrayListExtra("extra_media_list");
        if(mediaList == null || mediaList.size() <= 0){
            finish();
            return;
        }

        setupTitleBar(R.string.veliteuisdk_video_matting);

        previewFrame = $(R.id.pfl_video);
        videoView = $(R.id.epvPreview);
        borderLineView = $(R.id.dblView);
        containerLayout = $(R.id.linear_words);
        playButton = $(R.id.btnPlay);
        seekBar = $(R.id.sbEditor);
        curTimeText = $(R.id.tvCurTime);
        totalTimeText = $(R.id.tvTotalTime);
        colorPicker = $(R.id.text_color_picker);

        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float v) {
                int time = (int) (v*1000);
                updateTimeDisplay(time);
                seekBar.setProgress(time);
            }

            @Override
            public void onPlayerCompletion() {
                mPlayPosition = 0;
                pauseVideo();
                resetPlayback();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                DialogUtils.cancelLoading();
                DialogUtils.showAlertDialog(VideoMattingActivity.this, "", getString(R.string.veliteuisdk_preview_error), getString(R.string.veliteuisdk_sure), null, null, null);
                return false;
            }

            @Override
            public void onPlayerPrepared() {
                DialogUtils.cancelLoading();
                if (isFirstPrepared) {
                    updatePreviewFrameAspect(videoView.getVideoWidth(), videoView.getVideoHeight());
                    isFirstPrepared = false;
                } else {
                    previewFrame.setAspectRatio((float) videoView.getVideoWidth() / videoView.getVideoHeight());
                }
                fixWatermarkRect();

            }
        });

        containerLayout.setOnTouchListener((v, event) -> onCanvasTouch(v, event));

        playButton.setOnClickListener(v -> onPlayClick(v));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    onSeekTo((int) (progress * 1.0f / 1000));
                    updateTimeDisplay(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pauseVideo();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        colorPicker.setListener(new TextColorpickerView.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                if (isEraserModle) {
                    setStrokeColor(color);
                } else {
                    setBackgroundColor(color);
                }
            }

            @Override
            public void onUp() {
                int color = colorPicker.getColor();
                if (isEraserModle) {
                    setStrokeColor(color);
                } else {
                    setBackgroundColor(color);
                    keyingBgFragment.showColor(colorPicker.getColor());
                }
                colorPicker.setVisibility(View.GONE);
            }
        });

        // 绑定底部Tab点击事件
        bindViews();

    }

    /**
     * Returns false so this listener does not consume the touch; selection happens as a side
     * effect.
     */
    private boolean onCanvasTouch(View v, MotionEvent event) {
        pickMediaAt(event.getX(), event.getY());
        return false;
    }

    /** 根据触摸点选中画中画或主媒体 */
    private boolean pickMediaAt(float x, float y) {
        int width = containerLayout.getWidth();
        int height = containerLayout.getHeight();
        // 先从最上层的画中画开始查找
        for (int i = collages.size() - 1; i >= 0; i--) {
            CollageInfo collageInfo = collages.get(i);
            RectF showRectF = collageInfo.getMediaObject().getShowRectF();
            Matrix matrix = new Matrix();
            matrix.setRotate(-collageInfo.getMediaObject().getAngle(), showRectF.centerX(), showRectF.centerY());
            float[] dst = new float[2];
            matrix.mapPoints(dst, new float[]{x / width, y / height});
            if (showRectF.contains(dst[0], dst[1])) {
                selectCollageInfo = collageInfo;
                selectMedia(collageInfo.getMediaObject());
                return true;
            }
        }
        for (int i = 0; i < sceneList.size(); i++) {
            Scene scene = sceneList.get(i);
            MediaObject media = scene.getAllMedia().get(0);
            RectF showRectF = media.getShowRectF();
            // Media without a show rect gets the rect that fits its aspect ratio inside the
            // container, converted back to 0–1 fractions.
            if (showRectF == null || showRectF.isEmpty()) {
                Rect rect = new Rect();
                MiscUtils.fixShowRect(media.getWidth() * 1.0f / media.getHeight(), width, height, rect);
                float w = width;
                float h = height;
                showRectF = new RectF(rect.left * 1.0f / w, rect.top * 1.0f / h, rect.right * 1.0f / w,
                        rect.bottom * 1.0f / h);
            }
            Matrix matrix = new Matrix();
            matrix.setRotate(-scene.getAllMedia().get(0).getAngle(), showRectF.centerX(), showRectF.centerY());
            float[] dst = new float[2];
            matrix.mapPoints(dst, new float[]{x / width, y / height});
            if (showRectF.contains(dst[0], dst[1])) {
                selectCollageInfo = null;
                selectMedia(media);
                return true;
            }
        }
        return false;
    }

    /**
     * Callers pass whole seconds, which go to the player unchanged.
     */
    private void onSeekTo(int time){
        videoView.seekTo(time);
    }

    /**
     * playVideo and pauseVideo swap the button's drawable so it always shows the opposite action.
     */
    private void playVideo() {
        videoView.start();
        playButton.setBackgroundResource(R.drawable.vepub_edit_music_pause);
    }

    private void onPlayClick(View v) {
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    @Override
    public void pauseVideo() {
        videoView.pause();
        playButton.setBackgroundResource(R.drawable.vepub_edit_music_play);

    }
    /**
     * The index argument is applied as a background color int.
     */
    @Override
    public void removeStroke(int mLineIndex) {
        setBackgroundColor(mLineIndex);
    }

    /**
     * Clears the other two background modes so updateStroke later re-applies this color;
     * updateScene changes the preview without a full rebuild.
     */
    private void setBackgroundColor(int color){
        isBlurBg = false;
        bgMediaObject = null;
        curBgColor = color;
        sceneList.get(0).setBackground(curBgColor);
        mVirtualVideo.updateScene(sceneList.get(0));
    }

    /**
     * Clears color and blur first; a non-empty path becomes a muted, aspect-expanding background
     * media. If creating that media throws, the error is logged and the scene keeps its previous
     * background. An empty path removes the background.
     */
    private void setBackgroundMedia(String url){
        isBlurBg = false;
        curBgColor = -2;
        bgMediaObject = null;
        if(!TextUtils.isEmpty(url)) {
            try {
                bgMediaObject = new MediaObject(this, url);
                bgMediaObject.setAudioMute(true);
                bgMediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                sceneList.get(0).setBackground(bgMediaObject);
            }catch (InvalidArgumentException e){
                e.printStackTrace();
            }
        }else {
            sceneList.get(0).setBackground(null);
        }
        mVirtualVideo.updateScene(sceneList.get(0));
    }

    /**
     * Runs the offscreen render on a pool thread so the UI thread is not blocked.
     */
    private void captureSnapshotAsync() {
        ThreadPoolUtils.executeEx(() -> {
            takeSnapshot();
        });
    }

    /**
     * Renders copies of the current scenes in a separate VirtualVideo at the preview frame's size,
     * aspect and current position, then releases it. Only a successful render posts the bitmap to
     * the handler, 200 ms later.
     */
    private void takeSnapshot() {
        Bitmap snapshot = Bitmap.createBitmap(previewFrame.getWidth(), previewFrame.getHeight(), Bitmap.Config.ARGB_8888);
        float position = videoView.getCurrentPosition();
        VirtualVideo invisibleVideo = new VirtualVideo();
        invisibleVideo.setPreviewAspectRatio(previewFrame.getWidth() * 1.0f / previewFrame.getHeight());
        for (Scene scene : sceneList) {
            invisibleVideo.addScene(scene.copy());
        }

        boolean success = invisibleVideo.getSnapshot(this, Math.max(0f, position), snapshot, true);
        invisibleVideo.release();
        if (success) {
            Message msg = handler.obtainMessage(MSG_SNAPSHOT, snapshot);
            handler.sendMessageDelayed(msg, 200L);
        }
    }

    /**
     * Takes milliseconds; stores whole seconds in mPlayPosition as a side effect, so every display
     * update also moves the resume point.
     */
    private void updateTimeDisplay(int position){
        mPlayPosition = (int) (position*1.0f/1000);
        String time = TimeFormatUtils.formatTime(position,true,true);
        curTimeText.setText(time);

    }

    /**
     * Hands the preview frame's current pixel size to CommonStyleUtils; it is posted after an
     * aspect change so the frame has been measured again.
     */
    private void updatePreviewLayout(){
        int pre_width = previewFrame.getWidth();
        int pre_height = previewFrame.getHeight();
        CommonStyleUtils.setPreviewSize(pre_width, pre_height);
    }

    /**
     * Builds the single main scene from the first path plus a separate MediaObject of the same
     * file (sourceMedia, later the blurred background), and keeps the source frame rate for
     * export. Images get their default animation cleared, and the media fills the full frame. A
     * bad path finishes the activity.
     */
    private void init(){
        if(mVirtualVideo == null){
            mVirtualVideo = new VirtualVideo();
        }

        try{
            Scene scene = new Scene();
            scene.addMedia(mediaList.get(0));
            sourceMedia = new MediaObject(mediaList.get(0));
            VideoConfig sourceInfo = new VideoConfig();
            VirtualVideo.getMediaInfo(mediaList.get(0), sourceInfo);
            exportFps = sourceInfo.getVideoFrameRate();
            if(scene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_IMAGE_TYPE){
                scene.getAllMedia().get(0).setClearImageDefaultAnimation(true);
            }
            RectF rectF = new RectF(0.0f,0.0f,1.0f,1.0f);
            scene.getAllMedia().get(0).setShowRectF(rectF);
            sceneList.add(scene);
        }catch (InvalidArgumentException e){
            e.printStackTrace();
            finish();
            return;
        }
        rebuildVideo();

        // Duration in seconds becomes the seek bar's maximum in milliseconds, e.g. 12.5 s gives
        // 12500.
        duration = mVirtualVideo.getDuration();
        int endTime = TimeUtils.secondToMs(duration);
        String time = TimeFormatUtils.formatTime(0,true,true);
        curTimeText.setText(time);
        String timeEnd = TimeFormatUtils.formatTime(endTime,true,true);
        totalTimeText.setText(timeEnd);

        seekBar.setMax(endTime);

        // Posted with a delay because selectMedia reads the container's width and height.
        containerLayout.postDelayed(() -> selectFirstMedia(), 100);
    }

    private void selectFirstMedia() {
        selectMedia(sceneList.get(0).getAllMedia().get(0));
    }

    /**
     * At most one drag overlay exists; selectMedia removes and recycles the previous one before
     * creating another.
     */
    private DragMediaView dragMediaView;
    private int viewWidth, viewHeight;

    /**
     * Scales a 0–1 rect to pixels with truncation: (0.1,0.2,0.9,0.8) on 1000x500 gives
     * (100,100,900,400).
     */
    private Rect toRect(RectF rectF, int width, int height) {
        return new Rect((int) (rectF.left * width), (int) (rectF.top * height),(int) (rectF.right * width), (int) (rectF.bottom * height));
    }

    /**
     * An empty rect or an exact full-frame 1x1 rect is treated as freshly added media: it is
     * scaled by 0.8 with MiscUtils.zoomRectF and written back to the media. Otherwise the media's
     * own non-empty show rect wins over the helper's result. The overlay gets the negated show
     * angle.
     */
    private void createDragView(MediaObject media, int[] parentViewSize) {
        RectF rectF = MediaShowRectHelper.getShowRect(media, viewWidth, viewHeight);
        if (rectF.isEmpty() || (rectF.width() == rectF.height() && rectF.width() == 1.0f)){
            //新贴的图片
            rectF=MiscUtils.zoomRectF(new RectF(0.0f,0.0f,1.0f,1.0f),0.8f,0.8f);
            media.setShowRectF(rectF);
            media.refresh();
        }else{
            //已经进行过编辑的图片,重新进入；
            RectF rectF1 = media.getShowRectF();
            if(rectF1!=null&&!rectF1.isEmpty()){
                rectF = rectF1;
            }
        }
        Rect rect = toRect(rectF, viewWidth, viewHeight);

        dragMediaView = new DragMediaView(containerLayout.getContext(), -media.getShowAngle(), parentViewSize, rect, FlipType.FLIP_TYPE_NONE);

    }

    /**
     * Replaces the overlay for the given media and wires flip, delete, copy and drag callbacks
     * that all act on that media.
     */
    private void selectMedia(final MediaObject media) {
        if (dragMediaView != null) {
            containerLayout.removeView(dragMediaView);
            dragMediaView.recycle();
            dragMediaView = null;
        }
        viewWidth = containerLayout.getWidth();
        viewHeight = containerLayout.getHeight();
        createDragView(media, new int[]{containerLayout.getWidth(), containerLayout.getHeight()});

        dragMediaView.setCDeleBtn(true);
        dragMediaView.setShowControl(true);
        dragMediaView.setControl(true);

        dragMediaView.setDelListener(new DragMediaView.OnDelListener() {
            @Override
            public void onFlip() {
                toggleFlip(media);
            }

            @Override
            public void onDelete(DragMediaView view) {
                // The main media cannot be deleted while no collage exists.
                if(collages.size()<1){
                    onToast(getString(R.string.velite_matting_delete_tips));
                    return;
                }
                if(selectCollageInfo!=null){
                    collages.remove(selectCollageInfo);
                    CollagePipManager.removePip(selectCollageInfo);
                    selectCollageInfo=null;
                }else{
                    CollageInfo collageInfo=collages.remove(0);
                    CollagePipManager.removePip(collageInfo);
                    Scene scene = new Scene();
                    scene.addMedia(collageInfo.getMediaObject());
                    sceneList.set(0,scene);
                }

                if(collages.size()>0){
                    selectCollageInfo=collages.get(collages.size()-1);
                    selectMedia(selectCollageInfo.getMediaObject());
                }else{
                    selectMedia(sceneList.get(0).getAllMedia().get(0));
                }
                rebuildVideo();
            }
            @Override
            public void onCopy() {
                selectCollageInfo =createCollageFromMedia(media.copy());
                collages.add(selectCollageInfo);
                selectMedia(selectCollageInfo.getMediaObject());
                rebuildVideo();
            }
        });

        dragMediaView.setTouchListener(new DragMediaView.TouchListener() {
            private final int touchSlop = CoreUtils.dpToPixel(20);
            private int lastX = 0, lastY = 0;
            private long lastTime = 0;
            @Override
            public void onRectChange() {
                pauseVideo();
                // 判断是否需要辅助线方式
                if (dragMediaView == null) return;

                RectF rectF = dragMediaView.getSrcRectF();

                if (borderLineView != null){
                    int containerSize = containerLayout.getWidth();
                    Point point = dragMediaView.getCenter();
                    // 纵向中线
                    boolean show0 = (Math.abs(point.x - (containerSize / 2)) < touchSlop);
                    borderLineView.setVerticalLineVisible(show0);
                    // 横向中线
                    containerSize = containerLayout.getHeight();
                    boolean show1 = (Math.abs(point.y - (containerSize / 2)) < touchSlop);
                    borderLineView.setHorizontalLineVisible(show1);

                    if ((show0 || show1) && (System.currentTimeMillis() - lastTime) > 1000) {
                        // 默认上一次中心位置都是 (0,0) 时那么都需要相差 touchSlop 以上才能执行震动
                        if ((Math.abs(lastX - point.x) > touchSlop) || (Math.abs(lastY - point.y) > touchSlop)) {
                            lastTime = System.currentTimeMillis();
                            lastX = point.x;
                            lastY = point.y;
                            TimeUtils.vibrate(VideoMattingActivity.this);
                        }
                    }
                }

                // Angle and rect are written back to the media and refreshed in place, with no
                // rebuild.
                int angle = dragMediaView.getRotateAngle();
                media.setShowAngle(-angle);
                media.setShowRectF(rectF);
                media.refresh();
                videoView.refresh();
            }

            @Override
            public void onTouchUp() {
                if (borderLineView != null){
                    // 纵向
                    borderLineView.setVerticalLineVisible(false);
                    // 横向
                    borderLineView.setHorizontalLineVisible(false);
                }
            }
        });

        dragMediaView.setId(sceneList.get(0).hashCode());
        containerLayout.addView(dragMediaView);
    }

    /**
     * Starts from the selected collage's rect, or the main media's rect, and shifts it right by
     * 0.02 (2% of the width) so the copy is visibly offset. The copy gets blending and spans the
     * whole video duration on both ranges.
     */
    private CollageInfo createCollageFromMedia(MediaObject copy) {
        RectF rect;
        if(selectCollageInfo!=null){
            rect=selectCollageInfo.getMediaObject().getShowRectF();
        }else{
            rect=sceneList.get(0).getAllMedia().get(0).getShowRectF();
        }
        rect.left+=0.02f;
        rect.right+=0.02f;
        copy.setShowRectF(rect);

        copy.setBlendEnabled(true);

        copy.setTimeRange(0, videoView.getDuration());
        copy.setTimelineRange(0, videoView.getDuration());

        CollageInfo collageInfo = new CollageInfo(copy, null, null);
        return collageInfo;
    }


    /**
     * Toggles between no flip and horizontal; any other flip type resets to none. Refreshes in
     * place without a rebuild.
     */
    public void toggleFlip(MediaObject media) {
        if (dragMediaView == null || media == null) {
            return;
        }
        FlipType flipType = media.getFlipType();
        if (flipType == FlipType.FLIP_TYPE_NONE) {
            flipType = FlipType.FLIP_TYPE_HORIZONTAL;
        } else {
            flipType = FlipType.FLIP_TYPE_NONE;
        }
        media.setFlipType(flipType);
        media.refresh();
        videoView.refresh();
    }
    /**
     * Set only by updateStroke; setFeather, setAlpha, setEdgeBlur, setBrushOpacity, setBrushType,
     * setStrokeColor and erase mode all dereference it, so updateStroke must run first.
     */
    private MattingStrokeObject mattingStroke;

    /**
     * Set by the music panel or by request 1000 and cleared by clearStrokes; it only reaches the
     * preview through buildVideo.
     */
    private Music bgMusic;
    /**
     * Stops and cleans the view before releasing the VirtualVideo it was built from, then nulls
     * both.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stop();
            videoView.cleanUp();
            videoView = null;
        }
        if (mVirtualVideo != null) {
            mVirtualVideo.release();
            mVirtualVideo = null;
        }
    }

    @Override
    public ExportConfiguration getExportConfig() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    /**
     * Same file as the main media, kept separately so applyMatting can blur it as a background.
     */
    private MediaObject sourceMedia=null;
    /**
     * The source video's frame rate, which the export keeps (0 when unknown: the configured rate).
     */
    private int exportFps;
    private boolean isBlurBg=false;

    /**
     * Starts at -1 so the first updateStroke call always counts as a mode change.
     */
    private int matting_mode=-1;
    @Override
    public void setEraseMode(boolean isErase) {
        isEraserModle = isErase;
        showColorPanel(isErase?mattingStroke.getColor():curBgColor);
    }

    /**
     * Set while the export dialog is open; onResume skips seeking and auto-play during that time.
     */
    private boolean exporting=false;

    /**
     * The fragment is added once into ll_color_fragment and later only recolored. Confirm applies
     * the color and hides the container while the fragment stays added. Live changes apply the
     * color without syncing the background tab; a background-mode confirm relies on
     * keyingBgFragment existing.
     */
    private void showColorPanel(int color) {
        if(colorFragment==null) {
            colorFragment = ColorFragment.newInstance(color);
            getSupportFragmentManager().beginTransaction().add(R.id.ll_color_fragment, colorFragment)
                    .show(colorFragment).commitAllowingStateLoss();
            colorFragment.setColorListener(new ColorFragment.ColorSelectListener() {
                @Override
                public void onConfirm(boolean iscancel, int color) {
                    if(isEraserModle) {
                        setStrokeColor(color);
                    }else {

                        setBackgroundColor(color);
                        keyingBgFragment.showColor(color);
                    }
                    $(R.id.ll_color_fragment).setVisibility(View.GONE);
                }

                @Override
                public void onColorChanged(int color) {
                    if(isEraserModle) {
                        setStrokeColor(color);
                    }else {
                        setBackgroundColor(color);

                    }
                }
            });
        }else{
            // 如果已存在，只更新颜色，不重新创建
            colorFragment.setColor(color);
        }
        $(R.id.ll_color_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * Updates the keying tab swatch, then reattaches the stroke to the main media; no rebuild
     * follows.
     */
    private void setStrokeColor(int color) {
        keyingFragment.showColor(color);
        mattingStroke.setColor(color);
        sceneList.get(0).getAllMedia().get(0).setMattingStrokeObject(mattingStroke);
    }

    /**
     * Drops the background music and its label, then rebuilds so the preview plays without it.
     */
    @Override
    public void clearStrokes() {
        pauseVideo();
        // 清空音乐
        bgMusic = null;
        keyingMusicFragment.setMusicName(null);
        rebuildVideo();
    }

    /**
     * Stores the flag as erase mode and starts the snapshot that later shows the color picker.
     */
    @Override
    public void setStrokeVisible(boolean isVisible) {
        isEraserModle = isVisible;
        captureSnapshotAsync();
    }

    /**
     * True only when the last mode passed to updateStroke was 4.
     */
    @Override
    public boolean isStrokeVisible() {
        return matting_mode==4;
    }

    /**
     * A change of mode re-applies the background in fixed priority: solid color first, then picked
     * media, then the blurred source. It then stores the new stroke on the main media and
     * rebuilds. Repeating the same mode with mode > 1 instead opens a fresh AdjustFragment that
     * replaces any earlier one, unless the effect failed to load and left no stroke. Repeating
     * mode 0 or 1 only updates hasMatting.
     */
    @Override
    public void updateStroke(int mode,MattingStrokeObject mattingStroke,boolean isMatting) {
        // Stored before any rebuild below, because buildVideo reads it to decide whether to
        // register frame effects.
        hasMatting=isMatting;
        if(videoView.isPlaying()){
            pauseVideo();
        }
        if(matting_mode!=mode){
            //切换了抠图模式
            if(isMatting){
                if(curBgColor!=-2){
                    sceneList.get(0).setBackground(curBgColor);
                }else if(bgMediaObject!=null){
                    sceneList.get(0).setBackground(bgMediaObject);
                }else if(isBlurBg){
                    sceneList.get(0).setBackground(sourceMedia);
                }
            }
            this.mattingStroke=mattingStroke;
            sceneList.get(0).getAllMedia().get(0).setMattingStrokeObject(this.mattingStroke);
            rebuildVideo();
        }else if(mode>1 && this.mattingStroke != null){
            // 创建新的调整Fragment
            AdjustFragment newFragment = AdjustFragment.newInstance();
            newFragment.setCallback(new AdjustFragment.Callback2() {
                @Override
                public ArrayList<AdjustMenu2> getItems() {
                    return new ArrayList<>();
                }

                @Override
                public MattingStrokeObject getStroke() {
                    return VideoMattingActivity.this.mattingStroke;
                }

                @Override
                public void onItemChanged(AdjustMenu2 item, boolean isStart) {
                    pauseVideo();
                }

                @Override
                public void onSure() {
                    $(R.id.ll_adjust_fragment).setVisibility(View.GONE);
                    if(adjustFragment != null){
                        getSupportFragmentManager().beginTransaction().remove(adjustFragment).commitAllowingStateLoss();
                        adjustFragment = null;
                    }
                }
            });
            // replace swaps out any earlier adjust panel in ll_adjust_fragment; onSure removes
            // whichever panel is current.
            adjustFragment = newFragment;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.ll_adjust_fragment, newFragment).commitAllowingStateLoss();
            $(R.id.ll_adjust_fragment).setVisibility(View.VISIBLE);
        }
        this.matting_mode=mode;
    }

    /**
     * Applies the size as the main media's mix factor.
     */
    @Override
    public void setBrushSize(int size) {
        sceneList.get(0).getAllMedia().get(0).setMixFactor(size);
    }

    /**
     * Index 1 opens the media picker with request 878, which is handled in onActivityResult; any
     * other index uses the path directly as the background.
     */
    @Override
    public void setStrokeLabel(int mLineIndex,String path) {

        if(mLineIndex==1) {
            SelectMediaActivity.startForResult(this, true,
                    0, 1, 878);
        }else{
            setBackgroundMedia(path); // 图片/视频
        }
    }

    /**
     * setFeather, setEdgeBlur, setAlpha, setBrushOpacity and setBrushType each change one stroke
     * value and reattach the stroke to the main media without rebuilding.
     */
    @Override
    public void setFeather(float feather) {
        mattingStroke.setLine(feather);
        sceneList.get(0).getAllMedia().get(0).setMattingStrokeObject(mattingStroke);
    }

    /**
     * Only has an effect once background music exists.
     */
    @Override
    public void setMattingMode(int mode) {
        if(bgMusic!=null) {
            bgMusic.setMixFactor(mode);
        }
    }

    @Override
    public void setEdgeBlur(float progress) {
        mattingStroke.setOffSetX(progress);
        sceneList.get(0).getAllMedia().get(0).setMattingStrokeObject(mattingStroke);
    }
    /**
     * The dialog builds the export video through buildVideo in export mode. Because buildVideo
     * releases all frame effects, cancelling rebuilds the preview. A pool task renders a cover
     * snapshot at the video's size and then passes the cover, aspect ratio, source fps and image
     * flag to the dialog.
     */
    private void exportVideo(){
        if (videoView.isPlaying()) {
            pauseVideo();
        }
        exporting=true;
        ExportDialog exportDialog = new ExportDialog(this, new ExportDialog.ExportListener2() {
            @Override
            public void onBuildVideo(VirtualVideo video) {
                buildVideo(video, true);
            }

            @Override
            public void onCancel() {
                exporting=false;
                rebuildVideo();
            }
        });


        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private Bitmap mBitmap = null;

            private void build(final VirtualVideo instance){
                buildVideo(instance, true);
            }

            @Override
            public void onBackground() {
                mBitmap = SnapshotCapture.createSnapshot(VideoMattingActivity.this,videoView.getVideoWidth(),videoView.getVideoHeight(), instance -> {
                    build(instance);
                });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                exportDialog.setCoverBitmap(mBitmap);
                exportDialog.setOutputAspect((float) videoView.getVideoWidth() / videoView.getVideoHeight(), VideoMattingActivity.this.exportFps, sceneList.get(0).getAllMedia().get(0).getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
            }
        });
    }


    /**
     * Shared by preview and export and fed the same scene and collage objects. All frame effects
     * are released first, then scenes, collages and repeating music are added; music that throws
     * InvalidArgumentException is skipped. Without matting, extra draw listeners are cleared so
     * earlier effects stop drawing.
     */
    private void buildVideo(final VirtualVideo virtualVideo,boolean isExport){
        FrameEffectManager.getInstance().releaseAll();
        int count = sceneList.size();
        for (int i = 0; i < count; i++) {
            virtualVideo.addScene(sceneList.get(i));
        }
        CollagePipManager.setUp(virtualVideo,collages);
        if(bgMusic!=null){
            try {
                bgMusic.setEnableRepeat(true);
                virtualVideo.addMusic(bgMusic);
            }catch (InvalidArgumentException e){
                // 音乐无效时不添加
            }
        }


        if(hasMatting) {
            FrameEffectManager.getInstance().addScenes(sceneList, isExport);
            FrameEffectManager.getInstance().addCollages(collages, isExport);
        }else{
            for (Scene scene : sceneList) {
                scene.getAllMedia().get(0).setExtraDrawListener(null);
            }
            for(CollageInfo collageInfo : collages){
                collageInfo.getMediaObject().setExtraDrawListener(null);
            }
        }
    }
    /**
     * Switches the background to the blurred source. An existing Gaussian blur config is reused
     * and any other type is replaced; either way intensity is set to 0.1 and the scene updates in
     * place.
     */
    @Override
    public void applyMatting(){
        isBlurBg=true;
        bgMediaObject=null;
        curBgColor = -2;
        sourceMedia.setMixFactor(0);
        VisualFilterConfig.BlurConfig blurConfig = sourceMedia.getBlurConfig();
        if (blurConfig == null || blurConfig.getBlurType() != VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN) {
            blurConfig = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN);
        }
        blurConfig.setIntensity(0.1f);
        sourceMedia.setBlurConfig(blurConfig);
        sceneList.get(0).setBackground(sourceMedia);
        mVirtualVideo.updateScene(sceneList.get(0));
    }

    /**
     * Pauses and opens the music panel.
     */
    @Override
    public void resetMatting() {
        pauseVideo();
        showMusicPanel();
    }

    private float previewRatio = 1;
    /**
     * Both pipeline and view are reset before rebuilding; a zero aspectRatio falls back to
     * defaultAspectRatio. Playback returns to 0 only if build succeeds; an InvalidStateException
     * is logged and the position is left as it was.
     */
    private void rebuildVideo(){
        mVirtualVideo.reset();

        videoView.reset();
        videoView.setPreviewAspectRatio((aspectRatio==0)?defaultAspectRatio:aspectRatio);

        buildVideo(mVirtualVideo,false);
        try {
            mVirtualVideo.build(videoView);
            resetPlayback();
        }catch (InvalidStateException e){
            e.printStackTrace();
        }
    }

    private void resetPlayback() {
        updateTimeDisplay(0);
        onSeekTo(0);
        seekBar.setProgress(0);
    }

    /**
     * E.g. 1920x1080 gives 1.777…; the layout update is posted so it reads the frame after
     * relayout.
     */
    private void updatePreviewFrameAspect(int width, int height) {
        previewRatio =  (width + 0.0f) / height;
        previewFrame.setAspectRatio(previewRatio);

        previewFrame.post(() -> {
            updatePreviewLayout();
        });
    }


    @Override
    public void onBackPressed() {
        if($(R.id.ll_music_fragment).getVisibility()==View.VISIBLE) {
            musicFragment.onBackPressed();
            return;
        }

        pauseVideo();
        createQuitDialog();
    }

    @Override
    protected void onExport() {
        if (videoView.isPlaying()) {
            pauseVideo();
        }
        // A granted permission arrives at onStorageWithPermissionGranted, which starts
        // exportVideo.
        checkStoragePermission(0);
    }


    /**
     * Runs after init, since the size is computed from sceneList.
     */
    private void initSize() {
        mSize = new BaseVirtual.Size(0, 0);
        computeOutputSize();
        applyPreviewAspect();
    }

    /**
     * Width is seeded with the view's maximum preview size and height with 0; the library fills in
     * both from the scenes and aspectRatio. Adding 0.0f forces float division, e.g. 1280/720 gives
     * 1.777….
     */
    private void computeOutputSize() {
        mSize.set(videoView.getPreviewMaxWH(), 0);
        BaseVirtual.getMediaObjectOutSize(sceneList, aspectRatio, mSize);
        defaultAspectRatio = mSize.width / (mSize.height + 0.0f);
    }

    private void applyPreviewAspect() {
        if (aspectRatio == 0) {
            previewFrame.setAspectRatio((float) mSize.getWidth() / mSize.getHeight());
        } else {
            previewFrame.setAspectRatio(aspectRatio);
        }
    }

    /**
     * Scenes are re-proportioned only when the new output ratio differs exactly from the ratio the
     * video had before the change; the preview is rebuilt in every case.
     */
    private void changeAspect(float oldRatio) {
        computeOutputSize();
        applyPreviewAspect();
        float newRatio = mSize.width / (mSize.height + 0.0f);
        if (newRatio != oldRatio) {
            ProportionModel aspectHelper = new ProportionModel();
            for (Scene scene : sceneList) {
                aspectHelper.applyProportion(this,scene, newRatio);
            }
        }
        rebuildVideo();
    }
    // 当前生效的比例；有可能是0，即还没设置过。此时由mSize决定
    // 当比例为0时，第一次进需要获取宽高值
    private float defaultAspectRatio, aspectRatio;

    /**
     * Looks up the tab views and routes each tab's click to its show*Tab method.
     */
    private void bindViews() {
        // 底部Tab点击事件
        backgroundBtn = $(R.id.btnBackground);
        keyingBtn = $(R.id.btnKeying);
        proportionBtn = $(R.id.btnProportion);
        musicBtn = $(R.id.btnMusic);
        backgroundIcon = $(R.id.iv_background);
        backgroundLabel = $(R.id.tv_background);

        musicIcon = $(R.id.iv_music);
        musicLabel = $(R.id.tv_music);

        keyingIcon = $(R.id.iv_keying);
        keyingLabel = $(R.id.tv_keying);

        proportionIcon = $(R.id.iv_proportion);
        proportionLabel = $(R.id.tv_proportion);

        backgroundBtn.setOnClickListener(v -> onBgTabClick(v));
        musicBtn.setOnClickListener(v -> onMusicTabClick(v));
        keyingBtn.setOnClickListener(v -> onKeyingTabClick(v));
        proportionBtn.setOnClickListener(v -> onProportionTabClick(v));
    }

    @Override
    public void setProgress(float progress) {
        if (dragMediaView != null) {
            containerLayout.removeView(dragMediaView);
            dragMediaView.recycle();
            dragMediaView = null;
        }
        pauseVideo();
        float oldRatio = videoView.getVideoWidth() / (videoView.getVideoHeight() * 1.0f);
        aspectRatio = progress;
        isFirstPrepared = true;
        changeAspect(oldRatio);
    }

    @Override
    public String getPath() {
        return mediaList.get(0);
    }

    @Override
    public void setAlpha(float alpha) {
        // Stores the value with setAlpha on the stroke.
        mattingStroke.setAlpha(alpha);
        sceneList.get(0).getAllMedia().get(0).setMattingStrokeObject(mattingStroke);
    }

    @Override
    public void setBrushOpacity(float opacity) {
        // Stores the value with setOffSetY on the stroke.
        mattingStroke.setOffSetY(opacity);
        sceneList.get(0).getAllMedia().get(0).setMattingStrokeObject(mattingStroke);

    }

    @Override
    public void setBrushType(int brushType) {
        // Stores the brush type with setColor on the stroke.
        mattingStroke.setColor(brushType);
        sceneList.get(0).getAllMedia().get(0).setMattingStrokeObject(mattingStroke);
    }

    @Override
    public void onStorageWithPermissionGranted() {
        exportVideo();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 only stores the trimmed music and resets the position; the music reaches
        // the preview at the next rebuildVideo.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                mPlayPosition = 0;
                updateTimeDisplay(0);
                onSeekTo(0);
                seekBar.setProgress(0);

                AudioMusicInfo audioMusicInfo = (AudioMusicInfo) data.getParcelableExtra("musicinfo.....");
                Music music = BaseVirtual.createMusic(audioMusicInfo.getPath());
                music.setTimeRange(TimeUtils.msToSecond(audioMusicInfo.getStart()), TimeUtils.msToSecond(audioMusicInfo.getEnd()));
                bgMusic = music;
            }
        } else if (requestCode == 878) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> pathS = data.getStringArrayListExtra("album_result");
                if (pathS == null || pathS.size() <= 0) {
                    return;
                }
                // 设置背景并添加到自定义背景列表
                setBackgroundMedia(pathS.get(0));
                if (keyingBgFragment != null) {
                    keyingBgFragment.addCustomBackground(pathS.get(0));
                }
            }
        }else if (requestCode == 201 || requestCode == 300) {
            // 转发给 MusicFragment
            if (musicFragment != null) {
                musicFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
