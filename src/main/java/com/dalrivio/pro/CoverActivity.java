/*
 * Lets the user choose a cover for a list of scenes: none, a frame of the video, or a photo, and
 * returns the choice to the caller. Scenes arrive through the SceneCache singleton, and the aspect
 * ratio and current cover arrive as intent extras; all edits go to a working copy, m_coverBackup.
 * Video mode lazily builds a VirtualVideo player with a scrollable thumbnail timeline. On save, a
 * frame is snapshotted on a worker thread and handed back through mHandler (message 2). Photo mode
 * chains the media picker (request 612) into the picture editor (request 613), whose result comes
 * back as message 1; every exit ends in onBackPressed, which returns the copy only when isChanged
 * is set.
 */
package com.dalrivio.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.pro.picture.EditPictureActivity;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.listener.PlaybackTimeSource;
import com.dalrivio.publik.listener.SelectionListener;
import com.pelvovik.model.MediaCoverInfo;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.ui.edit.ThumbNailLineGrop;
import com.dalrivio.publik.ui.widgets.TimeHorizontalScrollView;
import com.dalrivio.publik.utils.EditConstants;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.SceneCache;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the PlaybackTimeSource for the thumbnail strip, reporting the player position
 * through getCount.
 */
public class CoverActivity extends BaseActivity implements PlaybackTimeSource {

    /**
     * Stays null until video mode is first shown, because showVideoMode calls initVideo only when
     * this is null.
     */
    private VirtualVideo m_vvServer;
    private VirtualVideoView m_vvpContainer;
    private TimeHorizontalScrollView m_hsvTimeLine;
    private ThumbNailLineGrop m_thumbnailGroup;
    private ExtRoundRectSimpleDraweeView m_ivCover;
    private PreviewFrameLayout m_pflContainer;
    private RelativeLayout m_rlCover;
    private LinearLayout m_llEdit;
    private LinearLayout m_llScroll;

    /**
     * In milliseconds: first the sum of the scene durations from initVideo, then replaced by the
     * player's own duration in onPlayerPrepared. seekTo clamps to it.
     */
    private int m_totalDuration;
    /**
     * A working copy filled from the incoming extra with setData; only this copy is changed and
     * sent back as the result.
     */
    private MediaCoverInfo m_coverBackup;
    /**
     * Each listener gets the playback position in ms from notifyProgress.
     */
    private SparseArray<SelectionListener> m_listeners = new SparseArray<>();
    /**
     * Width divided by height. It stays 0 when the "asp" extra is absent.
     */
    private float m_previewAspectRatio = 0f;
    private List<Scene> m_scenes = new ArrayList<>();
    /**
     * Only when true does onBackPressed attach the cover and set RESULT_OK.
     */
    private boolean isChanged = false;

    /**
     * The scene list goes through SceneCache under "intent_extra_scene" rather than the Intent,
     * and onDestroy clears that cache. The context must be an Activity, because it is cast to one
     * to start this screen for a result.
     */
    public static void start(Context context, List<Scene> scenes, float aspectRatio,
                             MediaCoverInfo coverInfo, int requestCode) {

        Intent intent = new Intent(context, CoverActivity.class);
        intent.putExtra("asp", aspectRatio);
        intent.putExtra("extra_cover", coverInfo);
        SceneCache.getInstance().put("intent_extra_scene", scenes);


        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in,
                R.anim.alpha_out);
    }

    /**
     * 0 means no cover, and videoMode or photoMode otherwise. The show*Mode methods set it and
     * saveAndExit reads it.
     */
    private int coverMode = 0;
    private final int videoMode = 1;
    private final int photoMode = 2;

    /**
     * Built on the main thread when the activity is constructed, so its callback runs there even
     * though saveSnapshot posts to it from a worker thread. Each message first dismisses any
     * loading dialog.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            DialogToastHelper.dismissDialog();

            switch (msg.what) {
                // Path of the edited picture from EditPictureActivity. An empty path is ignored
                // and leaves the cover and isChanged untouched.
                case 1:
                    String pathEdit = (String) msg.obj;
                    if (TextUtils.isEmpty(pathEdit)) return false;
                    m_coverBackup.setPhotoPath(pathEdit);
                    isChanged = true;
                    ImageLoader.loadImage(m_ivCover,
                            m_coverBackup.getPhotoPath(),
                            false, m_ivCover.getWidth(), m_ivCover.getHeight(), 1);
                    m_llEdit.setVisibility(View.VISIBLE);
                    break;
                // Snapshot result from saveSnapshot. With a path, the frame becomes a full-area
                // cover at the current position. With no path the cover is left as it was, but the
                // screen still exits, and saveAndExit has already set isChanged.
                case 2:
                    String pathBack = (String) msg.obj;
                    if (!TextUtils.isEmpty(pathBack)) {
                        CaptionLiteObject liteObject = new CaptionLiteObject(null, pathBack);
                        liteObject.setShowRectF(new RectF(0f, 0f, 1f, 1f));
                        liteObject.setTimelineRange(0f,
                                EditConstants.MAX_DURATION);
                        m_coverBackup.setCover(liteObject);
                        m_coverBackup.setCoverVideo(true, TimeUtils.toDisplayTime(currentPosition()));
                        m_coverBackup.setChange(true);
                    }
                    onBackPressed();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vepro_activity_cover);
        
        Intent intent = getIntent();
        MediaCoverInfo backUp = intent.getParcelableExtra("extra_cover");
        m_coverBackup = new MediaCoverInfo();
        m_coverBackup.setData(backUp);
        m_previewAspectRatio = intent.getFloatExtra("asp", m_previewAspectRatio);

        List<Scene> sceneList = SceneCache.getInstance().get("intent_extra_scene");

        // Without scenes there is nothing to preview, so the screen closes before any view is
        // bound. onDestroy's null checks cover this early exit.
        if (sceneList == null || sceneList.size() <= 0) {
            finish();
            return;
        }
        m_scenes.addAll(sceneList);

        // bindViews must run first, because initPlayer and refreshView use the views it looks up.
        bindViews();
        initPlayer();
        refreshView();

    }

    private void refreshView() {
        m_thumbnailGroup.setSceneList(m_scenes);

        if (!TextUtils.isEmpty(m_coverBackup.getPhotoPath())) {
            ImageLoader.loadImage(m_ivCover, m_coverBackup.getPhotoPath(), false, m_ivCover.getWidth(), m_ivCover.getHeight(),
                    1);
        }
        // The radio selection follows the saved cover: no object means none, otherwise isCoverVideo
        // picks video or photo.
        if (m_coverBackup.getCover() == null) {
            showNoneMode();
            ((RadioButton) $(R.id.btn_cover_none)).setChecked(true);
        } else if (m_coverBackup.isCoverVideo()) {
            showVideoMode();
            ((RadioButton) $(R.id.btn_cover_video)).setChecked(true);
        } else {
            showPhotoMode();
            ((RadioButton) $(R.id.btn_cover_photo)).setChecked(true);
        }
        // Applied in every mode, so the photo and placeholder areas share the video's frame shape.
        m_pflContainer.setAspectRatio(m_previewAspectRatio);
    }


    /**
     * Save and Back both commit through saveAndExit, while Close only calls onBackPressed without
     * applying the selected mode.
     */
    private void bindViews() {
        TextView btnExport = $(R.id.btnExport);
        btnExport.setVisibility(View.VISIBLE);

        TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setText(getString(R.string.cover));
        tvTitle.setVisibility(View.VISIBLE);

        $(R.id.btnClose).setOnClickListener(view -> onCloseClick(view));

        btnExport.setText(getString(R.string.save));
        $(R.id.btnExport).setOnClickListener(view -> onExportClick(view));

        m_ivCover = $(R.id.iv_cover);
        m_hsvTimeLine = $(R.id.hsv_timeline);
        m_thumbnailGroup = $(R.id.thumbnail);
        m_thumbnailGroup.setCallBack(this);

        m_pflContainer = $(R.id.pfl_video);
        m_vvpContainer = $(R.id.vvp_video);
        m_rlCover = $(R.id.rl_cover);
        m_llEdit = $(R.id.ll_edit);
        m_llScroll = $(R.id.ll_scroll);

        $(R.id.btn_delete).setOnClickListener(view -> onDeleteClick(view));
        $(R.id.btn_edit).setOnClickListener(view -> onEditClick(view));
        $(R.id.btn_replace).setOnClickListener(view -> onReplaceClick(view));
        $(R.id.btn_add_text).setOnClickListener(view -> onAddTextClick(view));
        m_ivCover.setOnClickListener(view -> onCoverClick(view));
        $(R.id.btn_back).setOnClickListener(view -> onBackClick(view));

        $(R.id.btn_cover_video).setOnClickListener(view -> onVideoClick(view));
        $(R.id.btn_cover_photo).setOnClickListener(view -> onPhotoClick(view));
        $(R.id.btn_cover_none).setOnClickListener(view -> onNoneClick(view));
    }

    /**
     * The mode choice is not applied here. A result is still returned if an edited photo already
     * set isChanged.
     */
    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void onExportClick(View view) {
        saveAndExit();
    }

    /**
     * The cover data is cleared only when a photo exists, but the image view is blanked and the
     * edit bar hidden in every case. The cleared state is returned only once isChanged is true.
     */
    private void onDeleteClick(View view) {
        if (!TextUtils.isEmpty(m_coverBackup.getPhotoPath())) {
            m_coverBackup.setPhotoPath((String) null);
            m_coverBackup.setCover((CaptionLiteObject) null);
            m_coverBackup.setChange(true);
        }

        ImageLoader.loadImage(m_ivCover, "", false, m_ivCover.getWidth(), m_ivCover.getHeight(),
                1);
        m_llEdit.setVisibility(View.GONE);
    }

    /**
     * Edit and Add Text open the same editor with request 613, differing only in the mode argument
     * (0 here, 2 in onAddTextClick). The result reaches mHandler as message 1.
     */
    private void onEditClick(View view) {
        String path = m_coverBackup.getPhotoPath();
        if (!TextUtils.isEmpty(path)) {
            EditPictureActivity.start(this, path, m_previewAspectRatio
                    , getString(R.string.cover), 0, true, 613);
        }
    }

    /**
     * Request 612 is handled in onActivityResult, which passes the first chosen path on to the
     * editor.
     */
    private void onReplaceClick(View view) {
        SelectMediaActivity.start(this, true, 2, 1, 612);
    }

    private void onAddTextClick(View view) {
        String path = m_coverBackup.getPhotoPath();
        if (!TextUtils.isEmpty(path)) {
            EditPictureActivity.start(this, path, m_previewAspectRatio
                    , getString(R.string.cover), 2, true, 613);
        }
    }

    /**
     * Tapping the cover opens the picker only while no photo is set; once a photo exists, the edit
     * bar handles changes.
     */
    private void onCoverClick(View view) {
        if (TextUtils.isEmpty(m_coverBackup.getPhotoPath())) {
            SelectMediaActivity.start(this, true, 2, 1, 612);
        }
    }


    private void onBackClick(View view) {
        saveAndExit();
    }

    private void onVideoClick(View view) {
        showVideoMode();
    }


    private void onPhotoClick(View view) {
        showPhotoMode();
    }

    private void onNoneClick(View view) {
        showNoneMode();
    }

    /**
     * isChanged is set first so that every branch returns a result. Video mode pauses to fix the
     * frame, shows a loading dialog, and snapshots off the main thread; the exit then happens in
     * mHandler message 2. Photo mode wraps the photo path as a full-area cover spanning 0 to
     * MAX_DURATION, or clears the cover when there is no path. None mode clears the cover.
     */
    private void saveAndExit() {
        isChanged = true;
        if (coverMode == videoMode) {
            pausePlayback();
            DialogToastHelper.showLoadingDialog(this, getString(R.string.loading));
            ThreadPoolUtils.executeEx(() -> saveSnapshot());

        } else if (coverMode == photoMode) {
            pausePlayback();
            String path = m_coverBackup.getPhotoPath();
            if (!TextUtils.isEmpty(path)) {
                CaptionLiteObject liteObject = new CaptionLiteObject(null, path);
                liteObject.setShowRectF(new RectF(0f, 0f, 1f, 1f));
                liteObject.setTimelineRange(0f, EditConstants.MAX_DURATION);
                m_coverBackup.setCover(liteObject);
            } else {
                m_coverBackup.setCover((CaptionLiteObject) null);
            }
            m_coverBackup.setCoverVideo(false, 0f);
            m_coverBackup.setChange(true);
            onBackPressed();
        } else {
            m_coverBackup.setCover((CaptionLiteObject) null);
            m_coverBackup.setCoverVideo(false, 0f);
            m_coverBackup.setChange(true);
            onBackPressed();
        }
    }

    /**
     * Runs on a thread-pool worker. The longer side is 1920. With ratio 16/9, width is 1920 and
     * height is (int)(1920 / 1.777…) = 1080; with 0.5625, width is (int)(0.5625 × 1920) = 1080 and
     * height 1920. A ratio of exactly 1 takes the else branch and gives 1920×1920. The bitmap is
     * recycled on every path, and a failure sends message 2 with no path.
     */
    private void saveSnapshot() {
        VirtualVideo.Size snapSize = new VirtualVideo.Size(0, 0);
        if (m_previewAspectRatio > 1) {
            snapSize.width = 1920;
            snapSize.height = (int) (snapSize.width / m_previewAspectRatio);
        } else {
            snapSize.width = (int) (m_previewAspectRatio * 1920);
            snapSize.height = 1920;
        }
        Bitmap snapshot = Bitmap.createBitmap(snapSize.width, snapSize.height,
                Bitmap.Config.ARGB_8888);
        // The frame is taken at the player's current position, converted from ms to display time.
        boolean success = m_vvServer.getSnapshot(this, TimeUtils.toDisplayTime(currentPosition()), snapshot, true);
        if (success) {
            String path = createTempCoverPath();
            try {
                BitmapUtils.saveBitmapToFile(snapshot, true, 100, path);
                snapshot.recycle();
                mHandler.obtainMessage(2, path).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                snapshot.recycle();
                mHandler.obtainMessage(2).sendToTarget();
            }
        } else {
            snapshot.recycle();
            mHandler.obtainMessage(2).sendToTarget();
        }

    }

    private void onPlayClick(View view) {
        togglePlay();
    }


    /**
     * Tapping the video toggles playback. The player callbacks keep the timeline scroll in step
     * with playback and restore the saved cover time once the player is prepared.
     */
    private void initPlayer() {
        m_vvpContainer.setOnClickListener(view -> onPlayClick(view));
        m_vvpContainer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerCompletion() {

            }

            @Override
            public void onPlayerPrepared() {
                // Replaces the scene-sum duration with the duration the player reports.
                m_totalDuration = TimeUtils.toMillis(m_vvServer.getDuration());
                int time = TimeUtils.toMillis(
                        m_coverBackup.getCoverTime());
                // Reopening the screen returns to the frame saved as the cover.
                scrollToTime(time);
            }

            @Override
            public void onGetCurrentPosition(float current) {
                m_thumbnailGroup.updateTimeInfo();

                // Scrolls the timeline to the playback position in ms, then reports the same
                // position to the listeners.
                int ms = TimeUtils.toMillis(current);
                m_hsvTimeLine.scrollToX(m_hsvTimeLine.progressToPixel(ms), false);
                notifyProgress(ms);
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(TAG, "onPlayerError: " + what + ">>>" + extra);
                return super.onPlayerError(what, extra);
            }
        });


        // Gives the thumbnail strip the scene list and the shared scroll view. isBusy always
        // returns true, and the other callbacks do nothing here.
        m_thumbnailGroup.setListener(new ThumbNailLineGrop.LineListener() {
            @Override
            public List<Scene> getScenes() {
                return m_scenes;
            }

            @Override
            public TimeHorizontalScrollView getScrollView() {
                return m_hsvTimeLine;
            }

            @Override
            public void onTrimScroll(boolean b, int offsetTime) {

            }

            @Override
            public void onInsertAt(int time) {
            }

            @Override
            public void setScrollOffset(int offset) {

            }

            @Override
            public boolean isBusy() {
                return true;
            }

            @Override
            public void onIndexSelected(int index) {

            }

            @Override
            public void onDragStart() {

            }

            @Override
            public void seekTo(int time) {

            }
        });
    }

    /**
     * Reuses an existing player by resetting it. The durations are summed in ms so the timeline
     * can be sized before the player is prepared. A build failure is only printed, leaving the
     * preview empty.
     */
    private void initVideo() {
        if (m_vvpContainer == null) return;
        if (m_vvServer == null) {
            m_vvServer = new VirtualVideo();
        } else {
            m_vvServer.reset();
        }
        m_vvpContainer.reset();
        m_vvpContainer.setBackgroundColor(Color.BLACK);
        m_vvpContainer.setPreviewAspectRatio(m_previewAspectRatio);
        m_pflContainer.setAspectRatio(m_previewAspectRatio);

        m_totalDuration = 0;
        for (Scene scene : m_scenes) {
            m_vvServer.addScene(scene);
            m_totalDuration += TimeUtils.toMillis(scene.getDuration());
        }
        updateTimeline(m_totalDuration);
        try {
            m_vvServer.build(m_vvpContainer);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * The line is as many thumb widths as the duration holds thumb durations, rounded up; for
     * example, three thumb durations give three thumb widths. The thumbnail strip is made one
     * screen width wider than the line.
     */
    private void updateTimeline(int duration) {

        int width = CoreUtils.getMetrics().widthPixels;
        int lineWidth = ((int) Math.ceil((TimeUtils.toDisplayTime(duration)
                / EditConstants.THUMB_DURATION) * (EditConstants.THUMB_WIDTH)));
        m_hsvTimeLine.setDuration(duration);
        m_hsvTimeLine.setLineWidth(lineWidth);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) m_thumbnailGroup.getLayoutParams();
        layoutParams.width = width + lineWidth;
        m_thumbnailGroup.setLayoutParams(layoutParams);
    }

    /**
     * The edit bar appears only when a photo path exists. With no photo, tapping the cover opens
     * the picker.
     */
    private void showPhotoMode() {
        coverMode = photoMode;
        m_rlCover.setVisibility(View.GONE);
        m_ivCover.setVisibility(View.VISIBLE);
        m_vvpContainer.setVisibility(View.GONE);
        m_llScroll.setVisibility(View.GONE);
        if (TextUtils.isEmpty(m_coverBackup.getPhotoPath())) {
            m_llEdit.setVisibility(View.GONE);
        } else {
            m_llEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The player is built here on first use, so None and Photo mode never create it.
     */
    private void showVideoMode() {
        coverMode = videoMode;
        if (m_vvServer == null) {
            initVideo();
        }
        m_rlCover.setVisibility(View.GONE);
        m_ivCover.setVisibility(View.GONE);
        m_vvpContainer.setVisibility(View.VISIBLE);
        m_llScroll.setVisibility(View.VISIBLE);
        m_llEdit.setVisibility(View.GONE);
    }

    /**
     * Shows the rl_cover placeholder and hides the photo, the video, the timeline and the edit
     * bar.
     */
    private void showNoneMode() {
        coverMode = 0;
        m_rlCover.setVisibility(View.VISIBLE);
        m_ivCover.setVisibility(View.GONE);
        m_vvpContainer.setVisibility(View.GONE);
        m_llScroll.setVisibility(View.GONE);
        m_llEdit.setVisibility(View.GONE);
    }

    /**
     * Passes the position in ms with both flags false.
     */
    private void notifyProgress(int progress) {
        if (m_listeners == null) return;
        for (int i = 0; i < m_listeners.size(); ++i) {
            m_listeners.valueAt(i).onSelectionChanged(progress, false, false);
        }
    }

    private String createTempCoverPath() {
        return PathManager.tempFilePath("Temp_virtual_cover", "png");
    }

    /**
     * Player position in ms, or 0 once onDestroy has released the view.
     */
    public int currentPosition() {
        if (m_vvpContainer != null) {
            return TimeUtils.toMillis(m_vvpContainer.getCurrentPosition());
        } else {
            return 0;
        }
    }

    private void togglePlay() {
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * When within 100 ms of the end, playback first rewinds to 0. For example, with a total of
     * 10000 and a position of 9950, it restarts from 0.
     */
    private void startPlayback() {
        if (m_vvpContainer == null) return;
        if (Math.abs(currentPosition() - m_totalDuration) < 100) {
            scrollToTime(0);
        }
        m_vvpContainer.start();
    }


    private void pausePlayback() {
        if (m_vvpContainer == null) return;
        m_vvpContainer.pause();

    }

    /**
     * Skipped unless both the view and the player exist, so it does nothing if video mode was
     * never opened.
     */
    private void stopPlayback() {
        if (m_vvpContainer == null || m_vvServer == null) return;
        m_vvpContainer.stop();

    }

    private boolean isPlaying() {
        if (m_vvpContainer == null) return false;
        return m_vvpContainer.isPlaying();
    }


    /**
     * Negative times become 0. seekTo also caps the seek at the total, but the scroll uses the
     * time clamped only at 0.
     */
    private void scrollToTime(int time) {
        time = Math.max(0, time);
        seekTo(time);
        m_hsvTimeLine.scrollToX(m_hsvTimeLine.progressToPixel(time), false);
    }

    /**
     * Clamped into 0..m_totalDuration; for example, 9000 with a total of 8000 seeks to 8000.
     */
    private void seekTo(int progress) {
        int total = m_totalDuration;
        progress = Math.max(0, Math.min(progress, total));
        if (m_vvpContainer != null) {
            m_vvpContainer.seekTo(TimeUtils.toDisplayTime(progress));
        }
    }

    /**
     * The scroll listener is attached here and removed in onPause, so timeline scrolls are handled
     * only while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (m_hsvTimeLine != null) {
            m_hsvTimeLine.setScrollViewListener((int progress, boolean byUser, boolean fromEnd) -> {
                onTimelineScroll(progress, byUser, fromEnd);
            });
        }
    }

    /**
     * A user drag pauses playback. While paused, the player seeks to the scroll view's own
     * progress rather than the argument. A scroll that comes from the end refreshes the whole
     * strip; other scrolls only update its time info. While playing, onGetCurrentPosition drives
     * the scroll, and no seek is made.
     */
    private void onTimelineScroll(int progress, boolean byUser, boolean fromEnd) {
        if (byUser) {
            pausePlayback();
        }

        if (!isPlaying()) {
            seekTo(m_hsvTimeLine.getProgress());
            if (fromEnd) {
                m_thumbnailGroup.refreshTimeline();
            } else {
                m_thumbnailGroup.updateTimeInfo();
            }

            notifyProgress(currentPosition());
        }

    }

    /**
     * Cancelled results and null data are ignored. 612 is the picker, whose first path goes to the
     * editor under 613. 613 is the editor, whose path goes to mHandler as message 1 so it is
     * applied on the main thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 613) {
            if (resultCode == RESULT_OK && data != null) {
                String pathEdit = data.getStringExtra("picture_path");
                mHandler.obtainMessage(1, pathEdit).sendToTarget();

            }
        } else if (requestCode == 612) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> paths = data.getStringArrayListExtra("album_result");
                if (paths != null && paths.size() > 0) {
                    EditPictureActivity.start(this, paths.get(0)
                            , m_previewAspectRatio, getString(R.string.cover)
                            , 1, true, 613);
                }
            }
        }
    }

    /**
     * Close, the save branches and message 2 all exit through here. Without isChanged, no result
     * is set, so the caller sees a cancel.
     */
    @Override
    public void onBackPressed() {
        if (isChanged) {
            Intent intent = new Intent();
            intent.putExtra("extra_cover", m_coverBackup);
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.alpha_in,
                R.anim.alpha_out);
    }

    /**
     * The scroll listener is removed before pausing, so the pause cannot trigger timeline seeks.
     */
    @Override
    public void onPause() {
        if (m_hsvTimeLine != null) {
            m_hsvTimeLine.setScrollViewListener(null);
        }
        super.onPause();
        pausePlayback();
    }

    /**
     * Releases the view before the player, then clears the whole SceneCache that start filled.
     * Every field is null-checked, because onCreate can finish before the views are bound.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
        if (m_vvpContainer != null) {
            m_vvpContainer.cleanUp();
            m_vvpContainer = null;
        }


        if (m_vvServer != null) {
            m_vvServer.release();
            m_vvServer = null;
        }
        SceneCache.getInstance().clear();
        if (m_thumbnailGroup != null) {
            m_thumbnailGroup.release();
            m_thumbnailGroup = null;
        }
    }

    /**
     * The current position converted with MiscUtils.s2ms, or 0 once the view has been released.
     */
    @Override
    public int getCount() {
        if (m_vvpContainer != null) {
            return MiscUtils.s2ms(m_vvpContainer.getCurrentPosition());
        } else {
            return 0;
        }
    }
}
